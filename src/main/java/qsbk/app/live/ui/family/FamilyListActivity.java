/*
 * Hosts the family ranking in a blank layout: the screen holds no list of its own and adds one
 * FamilyRankFragment under the content view, tagged so that it is added only once.
 */
package qsbk.app.live.ui.family;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * 家族列表：本周家族排行，可由此创建家族（我的 -> 我的家族）
 */
@Route(path = "/family/list")
public class FamilyListActivity extends BaseActivity {
    private static final String TAG_FAMILY_RANK = "family_rank_fragment";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    protected void initView() {
        // a recreated screen gets its list back from the fragment manager
        if (getSupportFragmentManager().findFragmentByTag(TAG_FAMILY_RANK) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FamilyRankFragment(), TAG_FAMILY_RANK).commitAllowingStateLoss();
        }
    }

    /**
     * Nothing loads here; the fragment fetches its own data.
     */
    @Override
    protected void initData() {
    }
}

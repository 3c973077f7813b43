/*
 * Hosts the teen video list fragment and the way out of teen mode. launch starts this screen as
 * the root of a fresh task, clearing whatever was there. The fragment is added only when none is
 * found under its tag, so a recreated activity keeps the one the fragment manager restored instead
 * of stacking a second. Exit opens the teen-mode page, where the mode can be switched off. Back is
 * handed to BackPressHelper instead of simply closing this screen.
 */
package qsbk.app.remix.ui.adolescent;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.util.BackPressHelper;

/**
 * The only screen of teen mode: the teen video list, with a way out through the teen-mode page.
 */
@Route(path = "/user/adolescent")
public class AdolescentVideoListActivity extends BaseActivity {
    private static final String TAG_LIST = "adolescent_video_list";

    public static void launch(Context context) {
        Intent intent = new Intent(context, AdolescentVideoListActivity.class);
        // Clearing the task leaves this screen with nothing beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescent_video_list;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_adolescent_exit).setOnClickListener(this::onExitClick);
    }

    @Override
    protected void initData() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_LIST);
        // A restored fragment is found by tag and reused; adding again would put two lists in the
        // container.
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.adolescent_container, new AdolescentVideoListFragment(), TAG_LIST)
                    .commitAllowingStateLoss();
        }
    }

    private void onExitClick(View v) {
        Tracker.onClick(v);
        // Only the teen-mode page can turn the mode off, so exit goes there rather than to the
        // main screen.
        AdolescentModeActivity.launch(this);
    }

    @Override
    public void onBackPressed() {
        BackPressHelper.getInstance().onBackPressed(this);
    }
}

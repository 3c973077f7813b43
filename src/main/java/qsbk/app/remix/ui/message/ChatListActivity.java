/*
 * Shows the chat list screen by adding a NewMessageTabFragment, built with true, to this
 * activity's container. The tag lookup keeps a recreated activity from adding a second copy on top
 * of the restored fragment. When the activity is not the task root, its window gets a transparent
 * background.
 */
package qsbk.app.remix.ui.message;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.message.NewMessageTabFragment;
import qsbk.app.remix.R;

@Route(path = "/message/chatlist")
public class ChatListActivity extends BaseActivity {
    private static final String TAG_CHAT_LIST = "chat_list_fragment";

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        attachContentFragment();
        if (!isTaskRoot()) {
            getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_list;
    }

    private void attachContentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CHAT_LIST);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.chat_list_aty_fl_container, NewMessageTabFragment.newInstance(true), TAG_CHAT_LIST).commitAllowingStateLoss();
        }
    }
}

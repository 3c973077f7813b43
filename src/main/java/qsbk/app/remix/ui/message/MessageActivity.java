/*
 * Shows the message center: a titled screen with a MessageFragment added once under a fixed tag.
 * The up button logs the click and then goes back. As on the chat list screen, the tag check stops
 * a restored activity from stacking a duplicate fragment, and a window that is not the task root
 * is made transparent.
 */
package qsbk.app.remix.ui.message;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;

@Route(path = "/message/center")
public class MessageActivity extends BaseActivity {
    private static final String TAG_MESSAGE = "message_fragment";

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.message));

        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpClick(v);
            }
        });

        attachContentFragment();
        if (!isTaskRoot()) {
            getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }


    private void attachContentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_MESSAGE);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.msg_aty_fl_container, MessageFragment.newInstance(), TAG_MESSAGE).commitAllowingStateLoss();
        }
    }

    /**
     * Reports the click to the analytics Tracker, then handles it as a back press, so the up
     * button behaves like the system back key.
     */
    private void onUpClick(View v) {
        Tracker.onClick(v);
        onBackPressed();
    }

}

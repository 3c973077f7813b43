/*
 * Shows whether teen mode is on and flips it. initData reads the flag from AccountManager to pick
 * the state text and the button label. A click inverts the stored flag, starts a fresh task at
 * either the teen video list or the main entry screen, and closes this page.
 */
package qsbk.app.remix.ui.adolescent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.LaunchConfigHelper;

/**
 * Turns teen mode on or off. On, the app shows only the teen video list; off, the main screen.
 */
public class AdolescentModeActivity extends BaseActivity {

    private TextView mSwitchBtn;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AdolescentModeActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_adolescent_mode;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.adolescent_mode));
        mSwitchBtn = findViewById(R.id.btn_adolescent_switch);
        mSwitchBtn.setOnClickListener(this::onSwitchClick);
    }

    @Override
    protected void initData() {
        boolean on = AccountManager.getInstance().isAdolescentMode();
        ((TextView) findViewById(R.id.tv_adolescent_state)).setText(on ? R.string.adolescent_mode_state_on : R.string.adolescent_mode_state_off);
        // The button names the action, the opposite of the state: with the mode on it offers to
        // close it.
        mSwitchBtn.setText(on ? R.string.adolescent_mode_close : R.string.adolescent_mode_open);
    }

    private void onSwitchClick(View v) {
        Tracker.onClick(v);
        // The new value is saved before the target screen is picked and started, so whichever
        // screen opens already reads the new mode.
        boolean on = !AccountManager.getInstance().isAdolescentMode();
        AccountManager.getInstance().setAdolescentMode(on);
        Intent intent = new Intent(this, on ? AdolescentVideoListActivity.class : LaunchConfigHelper.getMainEntryClass(this));
        // NEW_TASK with CLEAR_TASK drops every activity of the current task, including screens
        // from the old mode, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

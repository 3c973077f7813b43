/*
 * A LoginActivity shown with its own dialog layout over a transparent window background, in which
 * the register button leads to phone binding.
 */
package qsbk.app.remix.ui.login;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.remix.R;
import qsbk.app.remix.util.AccountManager;

public class LoginDialogActivity extends LoginActivity {
    @Override
    public void finish() {
        super.finish();
        if (AccountManager.getInstance().isLogin()) {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
    }

    @Override
    protected void initData() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                toBindPhone();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_dialog;
    }
}

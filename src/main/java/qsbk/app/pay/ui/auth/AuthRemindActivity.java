/*
 * Shows a prompt on a transparent window with the text passed in the "msg" extra. Confirm hands
 * off to the current user info provider's auth flow and closes the screen; cancel only closes it.
 * A missing message closes the screen at once, and every close plays the roll-down exit animation.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.pay.R;

public class AuthRemindActivity extends BaseActivity {

    private TextView cancel;
    private TextView content;
    private TextView confirm;

    private String msg;

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish(), so every exit path, including the early exit for an
        // empty message, uses this animation pair.
        overridePendingTransition(R.anim.still_when_up, R.anim.roll_down);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_remind;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null){
            msg = intent.getStringExtra("msg");
        }
        // A null intent and a missing extra both leave msg null, which counts as empty here. The
        // screen then closes before any listener is attached.
        if (TextUtils.isEmpty(msg)){
            finish();
            return;
        }
        // content is assigned in initView, so initView must have run before this line or it throws
        // a NullPointerException.
        content.setText(msg);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The work goes to whatever provider AppHelper holds. SdkInitializer installs
                // RemixUserInfoProvider, which first requests auth info and then opens real-name
                // auth.
                AppHelper.getInstance().getUserInfoProvider().toAuth(getActivity());
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        this.cancel = findViewById(R.id.cancel);
        this.content = findViewById(R.id.content);
        this.confirm = findViewById(R.id.confirm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a transparent window background, the screen underneath stays visible around the
        // prompt layout.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}

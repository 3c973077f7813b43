/*
 * Shows the screen for a failed manual review with two buttons. Both open AUTH_URL in the common
 * web page through ARouter, the second with manual=1 appended, and then close this screen.
 */
package qsbk.app.pay.ui.auth;

import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.pay.R;
import qsbk.app.pay.databinding.ActivityAuthFailManualBinding;

/**
 * 人工审核未通过：可以重新认证，或重新提交人工审核。
 */
public class AuthFailManualActivity extends BaseActivity {

    /**
     * AuthFailTimeLimitActivity reads this too and appends the same manual=1 query, so changing it
     * changes both screens.
     */
    static final String AUTH_URL = "https://static.app.example/html/authen.html";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_fail_manual;
    }

    @Override
    protected void initView() {
        ViewGroup content = findViewById(android.R.id.content);
        ActivityAuthFailManualBinding binding = ActivityAuthFailManualBinding.bind(content.getChildAt(0));
        binding.tvAuth.setOnClickListener(v -> openAuthPage(AUTH_URL));
        binding.tvRemanual.setOnClickListener(v -> openAuthPage(AUTH_URL + "?manual=1"));
    }

    @Override
    protected void initData() {
    }

    private void openAuthPage(String url) {
        ARouter.getInstance().build("/web/common")
                .withString("url", url)
                .withString("title", getString(R.string.withdraw_auth_tips))
                .navigation(this);
        // Finishing after navigating means back from the web page skips this screen.
        finish();
    }
}

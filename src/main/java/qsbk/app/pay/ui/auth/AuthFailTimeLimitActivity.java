/*
 * Shows the screen for a failed verification once the day's attempts are used up. initView sets
 * the reminder text and wires two views to toManual, which opens the manual-review web page and
 * closes this screen.
 */
package qsbk.app.pay.ui.auth;

import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.pay.R;
import qsbk.app.pay.databinding.ActivityAuthFailTimelimitBinding;

/**
 * 认证失败且当天次数已用完：只能明天再试，或申请人工审核。
 */
public class AuthFailTimeLimitActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_fail_timelimit;
    }

    @Override
    protected void initView() {
        ViewGroup content = findViewById(android.R.id.content);
        ActivityAuthFailTimelimitBinding binding = ActivityAuthFailTimelimitBinding.bind(content.getChildAt(0));
        binding.tvRemind.setText(R.string.pay_auth_time_limit);
        binding.tvManual.setOnClickListener(v -> toManual());
        // The button and the surrounding row do the same thing, so a tap on either reaches manual
        // review.
        binding.tvFailManualRel.setOnClickListener(v -> toManual());
    }

    @Override
    protected void initData() {
    }

    private void toManual() {
        // This builds the same URL as the manual button of AuthFailManualActivity, from its
        // AUTH_URL plus manual=1, with the same title string.
        ARouter.getInstance().build("/web/common")
                .withString("url", AuthFailManualActivity.AUTH_URL + "?manual=1")
                .withString("title", getString(R.string.withdraw_auth_tips))
                .navigation(this);
        finish();
    }
}

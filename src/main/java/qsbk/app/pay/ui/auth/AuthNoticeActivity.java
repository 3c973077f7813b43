/*
 * Shows the notice before real-name verification. initData reads the url and title extras and
 * shows the title. Tapping agree opens the url in the common web page, passes the same title,
 * returns RESULT_OK to the caller and closes.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.pay.R;
import qsbk.app.pay.databinding.ActivityAuthNoticeBinding;

/**
 * 实名认证须知。同意后打开 "url" 指向的认证页面，并以 RESULT_OK 结束。
 */
public class AuthNoticeActivity extends BaseActivity {

    private String mUrl;
    private String mTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_notice;
    }

    @Override
    protected void initView() {
        setUp();
        ActivityAuthNoticeBinding binding = ActivityAuthNoticeBinding.bind(findViewById(R.id.activity_fqa));
        binding.tvAgree.setOnClickListener(v -> onAgree());
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
        }
        // An empty or missing title leaves the screen's default title in place.
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
    }

    private void onAgree() {
        // Without a url no page opens, but the caller still gets RESULT_OK and the screen still
        // closes.
        if (!TextUtils.isEmpty(mUrl)) {
            ARouter.getInstance().build("/web/common")
                    .withString("url", mUrl)
                    .withString("title", mTitle)
                    .navigation(this);
        }
        setResult(RESULT_OK);
        finish();
    }
}

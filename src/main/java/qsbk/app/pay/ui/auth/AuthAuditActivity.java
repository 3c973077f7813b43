/*
 * Shows the screen for data that is waiting on review; initView binds the layout and makes the
 * back button close the screen, and there is no data to load.
 */
package qsbk.app.pay.ui.auth;

import android.view.ViewGroup;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.pay.R;
import qsbk.app.pay.databinding.ActivityAuthAudit2Binding;

/**
 * 人工审核中：资料已提交，等待审核结果。
 */
public class AuthAuditActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_audit2;
    }

    @Override
    protected void initView() {
        ViewGroup content = findViewById(android.R.id.content);
        // The layout's root is the first child of the content frame, so the binding is made from
        // that existing view.
        ActivityAuthAudit2Binding binding = ActivityAuthAudit2Binding.bind(content.getChildAt(0));
        binding.tvBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
    }
}

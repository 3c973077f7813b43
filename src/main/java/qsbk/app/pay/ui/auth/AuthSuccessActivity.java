/*
 * Shows a confirmation screen for successful auth on a transparent window: it inflates the success
 * layout, calls setUp, sets the auth title and loads no data.
 */
package qsbk.app.pay.ui.auth;

import android.os.Bundle;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.pay.R;

public class AuthSuccessActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_success;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initData() {

    }
}

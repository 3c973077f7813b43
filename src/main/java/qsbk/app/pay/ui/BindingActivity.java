/*
 * Collects a withdrawal account and a holder name, then binds them on the server after the user
 * confirms. Tapping confirm checks both fields and opens a warning dialog. Only the dialog's
 * positive action calls bind(), which posts both fields. A response whose "err" is 0 stores the
 * values in AppSettings under the current user id, returns RESULT_OK and closes the screen. Any
 * other "err" leaves the screen open with no message.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.pay.R;

public class BindingActivity extends BaseActivity {

    protected EditText et_withdraw_account;
    protected EditText et_withdraw_name;
    protected TextView confirm_tv;

    /**
     * Started with startActivityForResult so the caller learns through requestCode and RESULT_OK
     * that a bind succeeded.
     */
    public static void launch(Activity aty, int requestCode) {
        final Intent intent = new Intent(aty, BindingActivity.class);
        aty.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_binding_account_activity;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.pay_acount_bind_now));
        setUp();

        et_withdraw_account = findViewById(R.id.et_withdraw_account);
        et_withdraw_name = findViewById(R.id.et_withdraw_name);

        confirm_tv = findViewById(R.id.confirm_tv);
        confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The account is checked before the name, so when both are empty only the account
                // toast appears. Whitespace-only text passes isEmpty.
                String account = et_withdraw_account.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.Long(getString(R.string.pay_withdraw_fill_in_account));
                    return;
                }

                String name = et_withdraw_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.Long(getString(R.string.pay_withdraw_fill_in_name));
                    return;
                }

                // No request is sent yet; the server call waits for the positive action of the
                // dialog.
                showWarnDialog();
            }
        });
    }

    protected void bind() {
        // The parameters come from getParams, which reads both fields when the request is built
        // rather than when confirm was tapped.
        HttpClient.getInstance().post("https://live.example/user/bind/account", new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("account", et_withdraw_account.getText().toString());
                params.put("name", et_withdraw_name.getText().toString());
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                // optInt yields 0 when "err" is absent, so a response without that key is treated
                // as a successful bind.
                if (object.optInt("err") == 0) {
                    ToastUtils.Short(R.string.auth_bind_success);
                    // The fields are read again when the response arrives, so the stored values
                    // are whatever the inputs hold at that moment.
                    String account = et_withdraw_account.getText().toString();
                    String name = et_withdraw_name.getText().toString();

                    // Both values are keyed by the current user id, so each signed-in user keeps
                    // separate saved details.
                    AppSettings.INSTANCE.setAlipayCount(UserInfoHelper.getUserId(), account);
                    AppSettings.INSTANCE.setAlipayName(UserInfoHelper.getUserId(), name);

                    // The result is set before finish() so the calling activity receives
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    protected void showWarnDialog() {
        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);
                // Only this action calls bind(). The negative action just runs the default
                // handling of the base builder.
                bind();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment dialog) {
                super.onNegativeActionClicked(dialog);
            }
        };
        builder.message(getString(R.string.auth_bind_alipay))
                .positiveAction(getString(R.string.pay_withdraw_confirm))
                .negativeAction(getString(R.string.pay_withdraw_giveup));
        AppHelper.showDialogFragment(this, builder);
    }
}

/*
 * Runs a two-step phone binding: ask for an SMS code for the entered number, then send the number
 * and code together. One TextWatcher keeps each button enabled only while the fields it needs have
 * text. mCountDownTimer, present only during the 60-second wait after a code was sent, keeps the
 * get-code button disabled meanwhile. Both requests first pass the 11-digit check and are tied to
 * this activity's lifecycle. A successful bind returns the number as the result and closes the
 * screen.
 */
package qsbk.app.remix.ui.mobilebind;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.remix.R;

/**
 * Binds a phone number to the signed-in account with an SMS code. On success the result carries
 * the bound number under "content". Extra "from": 2 when opened right after login, where the
 * user may skip.
 */
@Route(path = "/user/mobile/bind")
public class MobileBindActivity extends BaseActivity {
    /**
     * The "from" value that shows the skip link; any other value, including the default 0, hides
     * it.
     */
    public static final int FROM_LOGIN = 2;

    private EditText mPhoneEt;
    private EditText mCodeEt;
    private TextView mGetCodeTv;
    private TextView mBindBtn;
    /**
     * Non-null only while a countdown runs; updateButtons relies on that to leave the get-code
     * button alone.
     */
    private CountDownTimer mCountDownTimer;
    private int mFrom;

    public static void launch(Activity activity, int from) {
        Intent intent = new Intent(activity, MobileBindActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_bind;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.mobile_bind_title));
        mPhoneEt = findViewById(R.id.et_phone);
        mCodeEt = findViewById(R.id.et_code);
        mGetCodeTv = findViewById(R.id.btn_get_code);
        mBindBtn = findViewById(R.id.btn_bind);
        mGetCodeTv.setOnClickListener(this::onGetCodeClick);
        mBindBtn.setOnClickListener(this::onBindClick);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields share this watcher, so any edit re-checks both buttons.
                updateButtons();
            }
        };
        mPhoneEt.addTextChangedListener(watcher);
        mCodeEt.addTextChangedListener(watcher);
    }

    @Override
    protected void initData() {
        mFrom = getIntent().getIntExtra("from", 0);
        View skip = findViewById(R.id.tv_skip);
        skip.setVisibility(mFrom == FROM_LOGIN ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(v -> {
            Tracker.onClick(v);
            finish();
        });
        // Sets the first enabled state, since the watcher fires only on later edits.
        updateButtons();
    }

    private void updateButtons() {
        // During the countdown the get-code button stays disabled whatever the phone field holds.
        if (mCountDownTimer == null) {
            mGetCodeTv.setEnabled(mPhoneEt.length() > 0);
        }
        // Only checks that both fields have text; the number format is checked on click.
        mBindBtn.setEnabled(mPhoneEt.length() > 0 && mCodeEt.length() > 0);
    }

    private String getPhone() {
        return mPhoneEt.getText().toString().trim();
    }

    private boolean checkPhone() {
        String phone = getPhone();
        // Needs exactly 11 characters, all digits, after trimming the ends. "13800000000" passes,
        // while "1380000000" (10 digits) or "138 0000 0000" (inner spaces) show the format error.
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            showSnackbar(getString(R.string.login_phone_number_format_not_right));
            return false;
        }
        return true;
    }

    private void onGetCodeClick(View v) {
        Tracker.onClick(v);
        if (!checkPhone()) return;
        RequestBuilder.url("https://main-server.example/v1/userphonebind/getcode")
                .method(Request.Method.POST)
                .lifecycle(this)
                .tag("mobile_bind_code")
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("phone_number", getPhone());
                    return params;
                })
                .onSuccess((RequestBuilder.ResponseConsumer) res -> onCodeSent(res))
                .onFailed((code, msg) -> showSnackbar(msg))
                .request();
    }

    /**
     * The response body is not used; reaching success is enough to start the countdown.
     */
    private void onCodeSent(BaseResponse res) {
        showSnackbar(getString(R.string.register_verify_code_sent));
        mGetCodeTv.setEnabled(false);
        // 60 000 ms with a tick every 1 000 ms. Each tick shows the whole seconds left, e.g. 45
        // 300 ms remaining shows "45s".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeTv.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Clearing the timer first lets updateButtons enable the button again when a phone
                // number is present.
                mCountDownTimer = null;
                mGetCodeTv.setText(R.string.register_get_verify_code);
                updateButtons();
            }
        }.start();
    }

    private void onBindClick(View v) {
        Tracker.onClick(v);
        if (!checkPhone()) return;
        // Number and code are taken at click time, so onBound reports exactly the number that was
        // sent, even if the field changes during the request.
        final String phone = getPhone();
        final String code = mCodeEt.getText().toString().trim();
        RequestBuilder.url("https://main-server.example/v1/userphonebind/bind")
                .method(Request.Method.POST)
                .lifecycle(this)
                .tag("mobile_bind")
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("phone_number", phone);
                    params.put("ident_code", code);
                    return params;
                })
                .onPreExecute(() -> showSavingDialog(R.string.mobile_bind_processing))
                .onSuccess((RequestBuilder.ResponseConsumer) res -> onBound(phone))
                .onFailed((errCode, msg) -> showSnackbar(msg))
                .onFinished(this::hideSavingDialog)
                .request();
    }

    private void onBound(String phone) {
        AppSettings.INSTANCE.setPhoneBind(false);
        ToastUtils.Short(R.string.mobile_bind_success);
        Intent data = new Intent();
        data.putExtra("content", phone);
        // RESULT_OK with the number under "content" tells the caller the bind succeeded. Skip and
        // Back close without this data.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so its ticks no longer touch this screen's views after it is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}

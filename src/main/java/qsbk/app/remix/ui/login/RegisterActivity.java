/*
 * Signs a user in by phone number and SMS verification code, or resets the password when started
 * with the "from" extra set to "forgetPwd". initView binds the views and listeners, and initData
 * must run after it because it uses those views to read the intent, adapt the layout to the mode
 * and attach watchers. Tapping the get-code button validates the phone, requests a code and, on
 * success, starts a 60-second countdown held in mCountDownTimer. Submitting validates the inputs,
 * posts them, and on success stores the returned account, then either lets LaunchConfigHelper
 * finish this screen or restarts the main entry screen in a fresh task.
 */
package qsbk.app.remix.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import app.core.stat.StatManager;
import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.SimpleTextWatcher;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.receiver.PushProcessor;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.LaunchConfigHelper;

/**
 * Registered under this ARouter path, so other screens can open it by path rather than by class.
 */
@Route(path = "/user/mobile/login")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button mRegisterBtn;
    private EditText mPhoneEt;
    private EditText mPwdEt;
    private EditText mCodeEt;
    private ImageView mClearPhoneIv;
    private ImageView mClearPwdIv;
    private ImageView mClearCodeIv;
    private TextView mGetCodeTv;
    /**
     * Holds the "from" intent extra; only the exact value "forgetPwd" switches to reset mode, and
     * null or any other value gives sign-in mode.
     */
    private String mFrom;
    /**
     * Non-null exactly while the resend countdown runs; startCountDown sets it, and its onFinish
     * and onDestroy clear it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Request code for the password-login screen; onActivityResult treats it and
     * REQUEST_INFO_COMPLETE the same way.
     */
    private static final int REQUEST_MOBILE_LOGIN = 1;
    private static final int REQUEST_INFO_COMPLETE = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * The getters read the fields' current text at call time, so validators and the lazily built
     * request params always see what is on screen.
     */
    public String getCode() {
        return mCodeEt.getText().toString();
    }

    public String getPhone() {
        return mPhoneEt.getText().toString();
    }

    public String getPwd() {
        return mPwdEt.getText().toString();
    }

    @Override
    protected void initData() {
        // The "content" extra pre-fills the phone number, matching what onClick passes to
        // MobileLoginActivity under the same key.
        Intent intent = getIntent();
        if (intent != null) {
            mFrom = intent.getStringExtra("from");
            mPhoneEt.setText(intent.getStringExtra("content"));
        }
        // Reset mode shows the password row, while sign-in mode hides the tips and shows the
        // password-login link instead.
        if (isFromForgetPwd()) {
            setTitle(getResources().getString(R.string.register_forget_pwd));
            mPwdEt.setHint(getResources().getString(R.string.login_pwd_hint_new));
            findViewById(R.id.ll_password).setVisibility(View.VISIBLE);
            findViewById(R.id.line_password).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_tips).setVisibility(View.GONE);
            findViewById(R.id.tv_pwd_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_login_way_tips).setVisibility(View.VISIBLE);
            setTitle(getResources().getString(R.string.login_register));
        }
        // Each watcher shows the clear icon while its field has text and re-evaluates the buttons;
        // only the phone field affects the get-code button.
        mPhoneEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mClearPhoneIv.setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
                setCommitBtnEnable();
                setGetCodeBtnEnable();
            }
        });
        // The focus listeners hide a field's clear icon when it loses focus, while the text
        // watchers show it on any edit regardless of focus.
        mPhoneEt.setOnFocusChangeListener((v, hasFocus) -> updatePhoneClearVisibility(v, hasFocus));
        mPwdEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mClearPwdIv.setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
                setCommitBtnEnable();
            }
        });
        mPwdEt.setOnFocusChangeListener((v, hasFocus) -> updatePwdClearVisibility(v, hasFocus));
        mCodeEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mClearCodeIv.setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
                setCommitBtnEnable();
            }
        });
        mCodeEt.setOnFocusChangeListener((v, hasFocus) -> updateCodeClearVisibility(v, hasFocus));
        // Called explicitly because the phone text was set above before any watcher was attached,
        // so no watcher ran for it.
        setCommitBtnEnable();
        setGetCodeBtnEnable();
    }

    @Override
    protected void initView() {
        setUp();
        // Views must be bound here before initData, which dereferences them without null checks.
        mGetCodeTv = findViewById(R.id.btn_get_code);
        mRegisterBtn = findViewById(R.id.btn_register);

        mPhoneEt = findViewById(R.id.et_phone);
        mPwdEt = findViewById(R.id.et_pwd);
        mCodeEt = findViewById(R.id.et_code);
        mClearPhoneIv = findViewById(R.id.iv_clear);
        mClearPwdIv = findViewById(R.id.iv_clear_pwd);
        mClearCodeIv = findViewById(R.id.iv_clear_code);

        mGetCodeTv.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mClearPhoneIv.setOnClickListener(this);
        mClearPwdIv.setOnClickListener(this);
        mClearCodeIv.setOnClickListener(this);
        findViewById(R.id.tv_pwd_login).setOnClickListener(this);
    }

    protected boolean isFromForgetPwd() {
        return "forgetPwd".equals(mFrom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either child result closes this screen too, and only RESULT_OK is passed on to this
        // screen's caller; cancelling also finishes it.
        if (requestCode == REQUEST_MOBILE_LOGIN || requestCode == REQUEST_INFO_COMPLETE){
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.btn_get_code:
                // The old code is cleared and the code field focused before the request, so a
                // stale code cannot be submitted with the new one.
                if (checkPhone()) {
                    mCodeEt.setText("");
                    mCodeEt.requestFocus();
                    requestCode();
                }
                break;
            case R.id.btn_register:
                // The checks short-circuit, so only the first failing rule shows its snackbar; the
                // password is checked only in reset mode.
                if (checkPhone() && checkCode() && (isFromForgetPwd() ? checkPwd() : true)) {
                    requestRegister();
                    StatLogger.onEvent("mobile_login_phone_click");
                }
                // The keyboard is hidden whether or not validation passed, so the snackbar is not
                // covered.
                KeyBoardUtils.hideSoftInput(this);
                break;
            case R.id.iv_clear:
                mPhoneEt.setText("");
                break;
            case R.id.iv_clear_code:
                mCodeEt.setText("");
                break;
            case R.id.iv_clear_pwd:
                mPwdEt.setText("");
                break;
            // This link is visible only in sign-in mode; the typed phone goes along as "content"
            // so the other screen can pre-fill it.
            case R.id.tv_pwd_login:
                Intent intent = new Intent();
                intent.setClass(this, MobileLoginActivity.class);
                intent.putExtra("content",getPhone());
                startActivityForResult(intent,REQUEST_MOBILE_LOGIN);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    public void setCommitBtnEnable() {
        // Only non-empty lengths are tested here; format rules are enforced on click. For example,
        // phone "1" with an empty code disables the button.
        boolean enable = mPhoneEt.length() > 0 && mCodeEt.length() > 0 && ( isFromForgetPwd() ? mPwdEt.length() > 0 : true);
        mRegisterBtn.setEnabled(enable);
        if (!enable) {
            mRegisterBtn.setBackgroundResource(R.drawable.login_btn_bg_disable);
        } else {
            mRegisterBtn.setBackgroundResource(R.drawable.login_btn_bg);
        }
    }

    public void setGetCodeBtnEnable() {
        // While the countdown runs the button stays disabled; without this return, typing in the
        // phone field would re-enable it early.
        if (mCountDownTimer != null) {
            return;
        }
        boolean enable = mPhoneEt.length() > 0;
        mGetCodeTv.setEnabled(enable);
        if (!enable) {
            mGetCodeTv.setBackgroundResource(R.drawable.login_btn_bg_disable);
        } else {
            mGetCodeTv.setBackgroundResource(R.drawable.login_btn_bg);
        }
    }

    protected void toPushUserBind() {
        PushProcessor.toBindPush(true);
    }

    /**
     * Rules are checked in order: empty, contains a space, then exact length 6. For example, "12
     * 345" fails on the space and "12345" fails on length.
     */
    private boolean checkCode() {
        String code = getCode();
        if (TextUtils.isEmpty(code)) {
            showSnackbar(getString(R.string.register_verify_code_require));
            return false;
        } else if (code.contains(" ")) {
            showSnackbar(getString(R.string.register_verify_code_not_blank));
            return false;
        } else if (code.length() != 6) {
            showSnackbar(getString(R.string.register_verify_code_error));
            return false;
        }
        return true;
    }

    /**
     * Order is empty, space, exactly 11 characters, then digits only. For example, "1380013800a"
     * passes the length check but fails the digit check.
     */
    private boolean checkPhone() {
        String phone = getPhone();
        if (TextUtils.isEmpty(phone)) {
            showSnackbar(getString(R.string.login_phone_number_require));
            return false;
        } else if (phone.contains(" ")) {
            showSnackbar(getString(R.string.login_phone_number_not_blank));
            return false;
        } else if (phone.length() != 11) {
            showSnackbar(getString(R.string.login_phone_number_length_not_right));
            return false;
        } else if (!TextUtils.isDigitsOnly(phone)) {
            showSnackbar(getString(R.string.login_phone_number_format_not_right));
            return false;
        }
        return true;
    }
    /**
     * Accepts 6 to 20 characters inclusive with no content rule; a 5-character password fails and
     * a 20-character one passes.
     */
    private boolean checkPwd() {
        String password = getPwd();
        if (TextUtils.isEmpty(password)) {
            showSnackbar(getString(R.string.register_password_require));
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            showSnackbar(getString(R.string.register_password_condition));
            return false;
        }
        return true;
    }
    /**
     * The focus helpers report the change to Tracker first, then show the icon only for a focused,
     * non-empty field.
     */
    private void updatePhoneClearVisibility(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        mClearPhoneIv.setVisibility(mPhoneEt.length() != 0 && hasFocus ? View.VISIBLE : View.GONE);
    }
    private void updatePwdClearVisibility(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        mClearPwdIv.setVisibility(mPwdEt.length() != 0 && hasFocus ? View.VISIBLE : View.GONE);
    }

    private void updateCodeClearVisibility(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        mClearCodeIv.setVisibility(mCodeEt.length() != 0 && hasFocus ? View.VISIBLE : View.GONE);
    }

    private void finishWithResultOk() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The response body is not read; a successful reply only triggers the message and the
     * countdown.
     */
    private void onCodeSent(BaseResponse res) {
        showSnackbar(getString(R.string.register_verify_code_sent));
        startCountDown();
    }

    /**
     * The hide is posted through mHandler instead of run directly inside the request's finish
     * callback.
     */
    private void hideSavingDialogSafely() {
        mHandler.post(this::hideSavingDialog);
    }

    /**
     * The server's message is shown as is; no countdown starts, so the user can request again
     * right away.
     */
    private void onCodeRequestFailed(int code, String msg) {
        showSnackbar(msg);
    }

    private Map buildCodeParams() {
        Map m = new HashMap();
        m.put("phone_number", getPhone());
        // The "source" value tells the server which flow the code is for: "retrieve" in reset
        // mode, "codesign" otherwise.
        m.put("source", isFromForgetPwd() ? "retrieve" : "codesign");
        return m;
    }

    /**
     * The params are built by method reference when the request runs, so they reflect the phone
     * number at that moment.
     */
    private void requestCode() {
        RequestBuilder.url("https://api.liveapp.example/v1/user/phone/getcode")
                .method(Request.Method.GET)
                .lifecycle(this)
                .tag("get_check_code")
                .isSilent(true)
                .params(this::buildCodeParams)
                .onPreExecute(this::showCodeProcessingDialog)
                .onSuccess((RequestBuilder.ResponseConsumer) res -> onCodeSent(res))
                .onFinished(this::hideSavingDialogSafely)
                .onFailed((code, msg) -> onCodeRequestFailed(code, msg))
                .request();
    }

    private void requestRegister() {
        // The endpoint depends on the mode; a failure is only reported through RemixStat, and
        // onFinished hides the dialog either way.
        RequestBuilder.url(isFromForgetPwd() ? "https://api.liveapp.example/v1/user/phone/retrieve"
                        : "https://api.liveapp.example/v1/user/phone/codesignin")
                .method(Request.Method.POST)
                .lifecycle(this)
                .tag("register")
                .onPreExecute(this::showRegisterProcessingDialog)
                .params(this::buildRegisterParams)
                .onFailed((code, msg) -> RemixStat.statLoginFail(true, "", msg))
                .onSuccess((RequestBuilder.ResponseConsumer) res -> onRegisterSuccess(res))
                .onFinished(this::hideSavingDialog)
                .request();
    }

    private void showCodeProcessingDialog() {
        showSavingDialog(getString(R.string.register_verify_code_processing));
    }

    @SuppressLint("SetTextI18n")
    private void startCountDown() {
        // Disabled at once so repeated taps cannot send several code requests during the
        // countdown.
        mGetCodeTv.setEnabled(false);//禁止连续点击
        mGetCodeTv.setBackgroundResource(R.drawable.login_btn_bg_disable);
        mGetCodeTv.setText(getString(R.string.register_verify_code_resent_60));
        //倒计时
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59400 ms remaining shows "59s".
                mGetCodeTv.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Cleared first, so setGetCodeBtnEnable no longer returns early once the countdown
                // is over.
                mCountDownTimer = null;
                mGetCodeTv.setEnabled(true);
                mGetCodeTv.setBackgroundResource(R.drawable.login_btn_bg);
                mGetCodeTv.setText(getString(R.string.register_get_verify_code));
            }
        }.start();
    }

    private void showRegisterProcessingDialog() {
        showSavingDialog(getString(R.string.register_commit_processing));
    }

    /**
     * In reset mode the new password is sent through Md5Utils.encryptMD5 rather than as typed.
     */
    private Map buildRegisterParams() {
        Map m = new HashMap();
        m.put("phone_number", getPhone());
        m.put("ident_code", getCode());
        if (isFromForgetPwd()) {
            m.put("password", Md5Utils.encryptMD5(getPwd()));
        }
        // "pre" carries the uid saved by the previous successful sign-in and is left out when none
        // has been stored.
        String lastLoginUid = AppSettings.INSTANCE.getLastLoginUid();
        if (!TextUtils.isEmpty(lastLoginUid)) {
            m.put("pre", lastLoginUid);
        }
        return m;
    }

    private void onRegisterSuccess(BaseResponse res) {
        // Only the integer 1 counts as a new account; any other value is treated as an existing
        // one.
        boolean isNewId = res.getSimpleDataInt("isnewid") == 1;

        if (isFromForgetPwd()) {
            ToastUtils.Long(R.string.registerreset_password);
        } else {
            ToastUtils.Long(isNewId ? R.string.register_success : R.string.login_success);
        }

        String tk = res.getSimpleDataStr("token");
        // The user object is parsed from the "user" field and then given the separate "user_sig"
        // value before it is stored.
        User user = BaseResponseExKt.getResponse(res, "user", new TypeToken<User>() {
        });
        user.trtcUserSig = res.getSimpleDataStr("user_sig");

        // The previous account is cleared before the new user and token are set, so none of its
        // data mixes with the new session.
        AccountManager.getInstance().clearAccount(false);
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setToken(tk);
        LoginDataManager.getInstance().addNewLoginDataIfNotExists(new LoginData(user,tk,0));

        // Saved here so the next buildRegisterParams can send it as "pre".
        AppSettings.INSTANCE.setLastLoginUid(user.getPlatformIdStr());

        toPushUserBind();

        // The steps in this branch run for sign-in only; a password reset skips the new-user
        // guide, launch-config flag, recommendation setting and stats.
        if (!isFromForgetPwd()) {
            AppSettings.INSTANCE.setLivePushDefaultSharePlatform(-1);

            long uid = AccountManager.getInstance().getUserId();
            // The new-account flag drives both the forced launch-config update and the guide state
            // for this uid.
            LaunchConfigHelper.setForceUpdate(isNewId);
            GuideManager.setState(getApplicationContext(), uid, isNewId);

            boolean isRcmdFollow = res.getSimpleDataBoolean("isrcmdfollow");
            AppSettings.INSTANCE.setRcmdFollow(isRcmdFollow);

            StatManager.onEvent("login_success", "0", isNewId);
            RemixStat.statLoginSuccess(true, "");
            AppSettings.INSTANCE.setPhoneBind(false);
        }

        TemplateUtils.instance().deleteConfigAndUpdate();
        // When update returns true it takes over and later calls finishWithResultOk; when it
        // returns false, the main entry screen is started in a cleared task and this one finishes.
        if (!LaunchConfigHelper.update(this,this::finishWithResultOk)) {
            Intent intent = new Intent(this, LaunchConfigHelper.getMainEntryClass(this));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

}

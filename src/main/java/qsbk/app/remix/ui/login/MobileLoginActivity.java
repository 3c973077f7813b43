/*
 * Runs the phone-and-password sign-in screen: text watchers keep the clear icons and the login
 * button in step with the two fields, and a login tap checks the input, then posts the phone
 * number with an MD5 hash of the password. On success the server's user and token replace the
 * stored account, several app settings are updated from the response, and push binding and
 * template refresh are started. The screen finishes with RESULT_OK only once the launch config
 * update calls back. The register, forgot-password and code-login screens are opened for a result,
 * and whatever they return also closes this screen.
 */
package qsbk.app.remix.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.SimpleTextWatcher;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.receiver.PushProcessor;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.LaunchConfigHelper;

public class MobileLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by every screen this activity starts, so onActivityResult handles all of their
     * returns in one branch.
     */
    private static final int REQUEST_CODE_REGISTER = 1;

    private EditText mPhoneEt, mPwdEt;
    private ImageView mClearPhoneIv, mClearPwdIv;
    private Button mLoginBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    protected void initData() {
        setUp();
        setTitle(getResources().getString(R.string.login_register));
        Intent intent = getIntent();
        if (intent != null) {
            String phone = intent.getStringExtra("content");
            // The watchers are attached after this prefill, so it does not fire them; the explicit
            // setCommitBtnEnable call at the end brings the button in line with a prefilled number
            // instead.
            mPhoneEt.setText(phone);
        }
        mPhoneEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the icon whenever there is text, regardless of focus; the focus listener
                // hides it again once the field loses focus.
                mClearPhoneIv.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                setCommitBtnEnable();
            }
        });
        mPhoneEt.setOnFocusChangeListener((v, hasFocus) -> onPhoneFocusChange(v, hasFocus));

        mPwdEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mClearPwdIv.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                setCommitBtnEnable();
            }
        });
        mPwdEt.setOnFocusChangeListener((v, hasFocus) -> onPwdFocusChange(v, hasFocus));


        // Without this the button keeps its layout state until the first keystroke, even when a
        // phone number was passed in.
        setCommitBtnEnable();
    }

    @Override
    protected void initView() {
        mLoginBtn = findViewById(R.id.btn_login);
        mPhoneEt = findViewById(R.id.et_phone);
        mPwdEt = findViewById(R.id.et_pwd);
        mClearPhoneIv = findViewById(R.id.iv_clear);
        mClearPwdIv = findViewById(R.id.iv_clear_pwd);

        mLoginBtn.setOnClickListener(this);
        mClearPhoneIv.setOnClickListener(this);
        mClearPwdIv.setOnClickListener(this);
        findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
        findViewById(R.id.tv_code_login).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Built for every click but used only by the two branches that open RegisterActivity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_clear_pwd:
                mPwdEt.setText("");
                break;
            case R.id.iv_clear:
                mPhoneEt.setText("");
                break;
            case R.id.btn_login:
                // The button is enabled by any non-empty text, so the real format checks happen
                // here. The request is sent only if both checks pass, and the keyboard is hidden
                // whatever the outcome.
                if (checkPhone() && checkPwd()) {
                    requestLogin();
                    StatLogger.onEvent("mobile_login_phone_click");
                }
                KeyBoardUtils.hideSoftInput(this);
                break;

            case R.id.btn_forget_pwd:
                intent.setClass(this, RegisterActivity.class);
                intent.putExtra("from", "forgetPwd");
                intent.putExtra("content", getPhone());
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                break;
            case R.id.tv_code_login:
                intent.setClass(this, RegisterActivity.class);
                intent.putExtra("content", getPhone());
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    private void onPhoneFocusChange(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        mClearPhoneIv.setVisibility((mPhoneEt.length() != 0 && hasFocus) ? View.VISIBLE : View.GONE);
    }

    /**
     * The checks run in order and stop at the first failure, each showing its own snackbar. For
     * example, "138 0000 0000" fails on the space before its length is looked at, and "1380000000"
     * (10 characters) fails the exact-11 length check.
     */
    private boolean checkPhone() {
        String content = getPhone();
        if (TextUtils.isEmpty(content)) {
            showSnackbar(getResources().getString(R.string.login_phone_number_require));
            return false;
        }
        if (content.contains(" ")) {
            showSnackbar(getResources().getString(R.string.login_phone_number_not_blank));
            return false;
        }

        if (content.length() != 11) {
            showSnackbar(getResources().getString(R.string.login_phone_number_length_not_right));
            return false;
        }
        return true;
    }

    /**
     * Accepts 6 to 20 characters inclusive, so a 5-character "abc12" and any 21-character input
     * both get the same condition message.
     */
    private boolean checkPwd() {
        String content = getPwd();
        if (TextUtils.isEmpty(content)) {
            showSnackbar(getResources().getString(R.string.login_password_require));
            return false;
        }
        if (content.length() < 6 || content.length() > 20) {
            showSnackbar(getResources().getString(R.string.login_password_condition));
            return false;
        }
        return true;
    }

    /**
     * 密码栏焦点变化
     *
     * @param v        View
     * @param hasFocus 是否获得焦点
     */
    private void onPwdFocusChange(View v, boolean hasFocus) {
        Tracker.onFocusChange(v, hasFocus);
        mClearPwdIv.setVisibility((mPwdEt.length() != 0 && hasFocus) ? View.VISIBLE : View.GONE);
    }

    //region login

    public String getPhone() {
        return mPhoneEt.getText().toString();
    }

    public String getPwd() {
        return mPwdEt.getText().toString();
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The server receives only the MD5 hash, never the plain password. "pre" carries the uid saved
     * by the previous successful login and is left out when none was stored.
     */
    private Map buildLoginParams() {
        Map params = new HashMap();
        params.put("phone_number", getPhone());
        params.put("password", Md5Utils.encryptMD5(getPwd()));
        String lastLogin = AppSettings.INSTANCE.getLastLoginUid();
        if (!TextUtils.isEmpty(lastLogin))
            params.put("pre", lastLogin);
        return params;
    }

    private void showLoginProgress() {
        showSavingDialog(getResources().getString(R.string.login_processing));
    }

    /**
     * Runs only for a successful response. Its order matters: the old account is cleared before
     * the new user and token are set, and the uid saved here is what the next buildLoginParams
     * sends as "pre". The same "isnew" flag drives both the forced launch update and the guide
     * state for the new uid.
     */
    private void handleLoginSuccess(BaseResponse response) {
        ToastUtils.Long(R.string.login_success);
        String token = response.getSimpleDataStr("token");
        User user = BaseResponseExKt.getResponse(response, "user", new TypeToken<User>() {});
        user.trtcUserSig = response.getSimpleDataStr("user_sig");
        AccountManager.getInstance().clearAccount(false);
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setToken(token);
        LoginDataManager.getInstance().addNewLoginDataIfNotExists(new LoginData(user, token, 0));
        AppSettings.INSTANCE.setLastLoginUid(user.getPlatformIdStr());
        boolean isNewUser = response.getSimpleDataBoolean("isnew");
        LaunchConfigHelper.setForceUpdate(isNewUser);
        long uid = AccountManager.getInstance().getUserId();
        GuideManager.setState(getActivity(), uid, isNewUser);
        AppSettings.INSTANCE.setRcmdFollow(response.getSimpleDataBoolean("isrcmdfollow"));
        StatManager.onEvent("login_success", "0", isNewUser);
        RemixStat.statLoginSuccess(true, "");
        AppSettings.INSTANCE.setPhoneBind(false);
        toPushUserBind();
        TemplateUtils.instance().deleteConfigAndUpdate();
        // The screen is closed only after the launch config update calls back, not straight after
        // the account is stored.
        LaunchConfigHelper.update(this, () -> finishWithSuccess());
    }

    private void requestLogin() {
        // Params are built lazily through the supplier. The progress dialog shown before sending
        // is hidden in onFinished, so it closes on both success and failure. A failure only
        // records a stat here and shows nothing to the user.
        RequestBuilder.url("https://api.service.example/v1/user/phone/signin")
                .method(Request.Method.POST)
                .lifecycle(this)
                .tag("mobile_login")
                .params(() -> buildLoginParams())
                .onPreExecute(() -> showLoginProgress())
                .onSuccess((RequestBuilder.ResponseConsumer) response -> handleLoginSuccess(response))
                .onFailed((code, msg) -> RemixStat.statLoginFail(true, "", msg))
                .onFinished(this::hideSavingDialog)
                .request();
    }

    //endregion

    public void setCommitBtnEnable() {
        boolean isPhone = mPhoneEt.length() > 0;
        boolean isPwd = mPwdEt.length() > 0;
        boolean isEnable = isPhone && isPwd;
        mLoginBtn.setEnabled(isEnable);
        if (!isEnable) {
            mLoginBtn.setBackgroundResource(R.drawable.login_btn_bg_disable);
        } else {
            mLoginBtn.setBackgroundResource(R.drawable.login_btn_bg);
        }
    }

    protected void toPushUserBind() {
        PushProcessor.toBindPush(true);
    }
}

/*
 * Runs the login screen: a looping background video, a row of sign-in buttons, a user-protocol
 * checkbox, and a one-key phone login page supplied by an SDK. The one-key chain runs in order:
 * checkOneKeyLogin starts SDK init, then onOneKeyInitResult, onPhoneInfoResult,
 * getOneKeyLoginPhoneSuccess and openLoginAuth, and finally onOneKeyLoginResult posts the SDK
 * token to the fast sign-in endpoint. Third-party buttons go through the base class and come back
 * into requestBind, which posts to the sign-in endpoint. Every successful path ends in
 * onLoginSuccess, which stores the account and routes on through LaunchConfigHelper or toNext.
 * Three flags are shared by the SDK callbacks and lifecycle methods: whether the auth page is
 * open, whether the one-key check has run, and whether the video can play.
 */
package qsbk.app.remix.ui.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.google.android.exoplayer2.Player;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.utils.DomainConfigLoader;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import qsbk.app.remix.ui.mobilebind.MobileBindActivity;
import qsbk.app.remix.util.BackPressHelper;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.LaunchConfigHelper;
import qsbk.app.remix.util.AppRouter;

/**
 * The router path lets other screens open this page by path rather than by class. The click
 * listener set here serves both the page's own buttons and the copies of those buttons added to
 * the SDK auth page.
 */
@Route(path = "/user/login")
public class LoginActivity extends BaseBindActivity implements View.OnClickListener {

    /**
     * Values for the "from" intent extra read in initData. FROM_SPLASH adds a version check and
     * the privacy dialog before one-key login. FROM_ACCOUNT_MANAGER skips the back-press handling
     * in finish.
     */
    public static final int FROM_NORMAL = 0;
    public static final int FROM_ACCOUNT_MANAGER = 1;
    public static final int FROM_SPLASH = 2;

    private static final String TAG = "LoginActivity";
    /**
     * onActivityResult treats these two codes, and also 0, as possibly returning from a login
     * flow. Only REQUEST_CODE_REGISTER is used to start an activity in this class.
     */
    private static final int REQUEST_CODE_INFO_COMPLETE = 1000;
    private static final int REQUEST_CODE_REGISTER = 1;

    protected ImageView mLoginBgIV;
    protected View mLoginPhone;
    protected View mLoginWechat;
    protected View mLoginSina;
    protected View mLoginQQ;
    protected View mLoginQiubai;
    protected CheckBox mCbUserProtocol;
    protected LoginAutoPlayVideoView mVideoView;

    /**
     * Set once in initData from the intent and read again in finish.
     */
    protected int mFromType = FROM_NORMAL;
    /**
     * True while the SDK auth page is covering this screen. onResume and onPhoneInfoTimeout use it
     * so they do not redraw the normal options or start mobile login underneath that page.
     */
    private boolean mOneKeyLoginPageOpen;
    /**
     * Set only once playLoginVideo has a non-empty URL, so resumeVideoPlay does nothing when no
     * video was ever loaded.
     */
    private boolean mLoginVideoPlayable;
    /**
     * When true, toBindPhone goes straight to mobile login instead of retrying the one-key flow.
     * It is set by a successful auth page open, or by phone-info codes 1023 and 200027, and
     * cleared when the auth page fails to open.
     */
    private boolean mOneKeyLoginChecked;

    /**
     * Builds the body for requestBind from the current token, sns, openid and expires values. It
     * is passed as a method reference, so the values are read when the request is built, not when
     * requestBind is called.
     */
    private Map getSignInParams() {
        Map params = new HashMap();
        params.put("token", token);
        params.put("sns", sns);
        params.put("openid", openid);
        params.put("expires", Long.toString(expires));
        String lastLoginUid = AppSettings.INSTANCE.getLastLoginUid();
        // "pre" carries the uid saved by the previous onLoginSuccess and is left out entirely on a
        // first login, when none is stored.
        if (!TextUtils.isEmpty(lastLoginUid)) {
            params.put("pre", lastLoginUid);
        }
        return params;
    }

    /**
     * Runs as the request's pre-execute hook. The isFinishing check avoids opening a dialog on an
     * activity that is already closing.
     */
    private void showLoginProgressDialog() {
        if (!isFinishing()) {
            showSavingDialog(R.string.login_processing);
        }
    }

    private void handleSignInSuccess(int loginType, BaseResponse res) {
        onLoginSuccess(res, loginType);
    }

    /**
     * Only the login-type label and the message reach the statistics call; the error code is not
     * passed on.
     */
    private void reportLoginFailure(int loginType, int code, final String message) {
        RemixStat.statLoginFail(true, getLoginTypeForStat(loginType), message);
    }

    private void startVideoPlayback() {
        mVideoView.start();
    }

    /**
     * Undoes the hiding done in getOneKeyLoginPhoneSuccess and clears any progress dialog. Each
     * view is null-checked because the layout may not contain it.
     */
    private void showLoginOptionsNow() {
        View loginOptions = findViewById(R.id.container_login_options);
        if (loginOptions != null) {
            loginOptions.setVisibility(View.VISIBLE);
        }
        View up = findViewById(R.id.iv_up);
        if (up != null) {
            up.setVisibility(View.VISIBLE);
        }
        hideSavingDialog();
    }

    /**
     * If the user closed the dialog without agreeing, the page closes. Otherwise the one-key chain
     * starts, which initData had postponed until this dialog was dismissed.
     */
    private void onPrivacyDialogDismissed(DialogInterface dialog) {
        if (!AppSettings.INSTANCE.getUserPrivacyPolicy()) { //未同意隐私政策，则关闭页面
            finish();
        } else {
            checkOneKeyLogin();
        }
    }

    /**
     * Scheduled 2000 ms after toBindPhone restarts one-key init, as a fallback in case the SDK
     * never opens its page.
     */
    private void onPhoneInfoTimeout() {
        hideSavingDialog();
        // The auth page may already be open. In that case the one-key flow owns the
        // screen and no fallback is made.
        if (!mOneKeyLoginPageOpen) {
            toMobileLogin();
        }
    }

    /**
     * First step of the one-key chain, logged as step "1". Only code 1022 moves on to fetching
     * phone info. Any other code is recorded and the chain stops, leaving the normal buttons in
     * place.
     */
    private void onOneKeyInitResult(int code, final String msg) {
        RemixLogger.d(TAG, "getInitStatus " + code + " - " + msg);
        statOneKeyLogin("1", code, msg);
        switch (code) {
            case 1022: //“初始化成功”的回调
                OneKeyLoginManager.getInstance().getPhoneInfo((status, result) -> onPhoneInfoResult(status, result));
                break;
            default:
                StatManager.onEvent("OneKeyLogin", "init", code, msg);
                break;
        }
    }

    /**
     * Code 2 reports the auth page's own protocol checkbox. Copying it into mCbUserProtocol also
     * saves it to AppSettings through the checkbox listener, so both screens share one stored
     * state.
     */
    private void onAuthActionChanged(int code, int state, String value) {
        switch (code) {
            case 2: //同步授权页协议勾选状态
                if (mCbUserProtocol != null) {
                    mCbUserProtocol.setChecked(state > 0);
                }
                break;
        }
    }

    /**
     * Configures and opens the SDK auth page once phone info is ready. The local options and the
     * up arrow are hidden first, so only the SDK page shows over the video.
     */
    private void getOneKeyLoginPhoneSuccess() {
        boolean hasFocus = hasWindowFocus();
        RemixLogger.d(TAG, "getOneKeyLoginPhoneSuccess isOnResume="
                + isOnResume + ", isFinishing=" + isFinishing()
                + ", btnClickable=" + mLoginPhone.isClickable()
                + ", hasWindowFocus=" + hasFocus);
        // Clickable is false between a button click and the next onResume or focus regain, so a
        // click already in progress suppresses the auth page. When the only missing condition is
        // window focus, the else branch retries after a post instead of giving up.
        if (isOnResume && !isFinishing() && mLoginPhone.isClickable() && hasFocus) {
            View loginOptions = findViewById(R.id.container_login_options);
            if (loginOptions != null) {
                loginOptions.setVisibility(View.GONE);
            }
            View up = findViewById(R.id.iv_up);
            if (up != null) {
                up.setVisibility(View.GONE);
            }
            hideSavingDialog();
            ShanYanUIConfig.Builder mBuilder;
            mBuilder = new ShanYanUIConfig.Builder();
            mBuilder.setAuthBGImgPath(new ColorDrawable(Color.TRANSPARENT));
            mBuilder.setStatusBarColor(Color.TRANSPARENT);
            mBuilder.setLightColor(true);
            mBuilder.setAuthNavTransparent(true);
            mBuilder.setLogoHidden(true);//设置Logo图标是否隐藏
            mBuilder.setShanYanSloganHidden(true);//设置底部闪验标是否隐藏
            // The same value of 12 is used for the close button's height, width and left offset,
            // all in dp.
            int navReturnBtnSize = 12;
            mBuilder.setNavReturnBtnHeight(navReturnBtnSize);//尺寸单位：DP
            mBuilder.setNavReturnBtnWidth(navReturnBtnSize);//尺寸单位：DP
            mBuilder.setNavReturnBtnOffsetX(navReturnBtnSize);
            mBuilder.setNavReturnImgPath(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_login_close, null));
            mBuilder.setNavText("");

            // btnW is in pixels, and the SDK's button width wants dp, so it is divided by density.
            // For example, on a 1080 px screen at density 3 where dp2Px(70) gives 210, btnW is 870
            // px and btnWidthDp is 290.
            int btnW = DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(70);
            int btnH = 50;
            int btnMarginBottomDp = 223;
            float density = getResources().getDisplayMetrics().density;
            // Guards the division below against a zero or negative density.
            if (density <= 0) { //密度取值异常时使用默认值
                density = 3f;
            }
            int btnWidthDp = (int) (btnW / density);

            mBuilder.setNumberBold(true);//设置号码栏字体是否加粗
            mBuilder.setNumberColor(Color.WHITE);//设置号码栏字体颜色
            mBuilder.setNumberSize(24);//设置号码栏字体大小

            mBuilder.setNumFieldHeight(btnH);//高度单位：dp
            int numBtnOffset = 151;
            mBuilder.setNumFieldOffsetX(numBtnOffset); //设置号码栏相对屏幕左边偏移
            // The login button's bottom edge is 223 dp from the screen bottom and it is 50 dp
            // tall, so its top is at 273 dp. 223 + 50 + 20 = 293 puts the number field's bottom
            // edge 20 dp above the button.
            mBuilder.setNumFieldOffsetBottomY(btnMarginBottomDp + btnH + 20);//设置号码栏相对底部Y偏移

            RelativeLayout.LayoutParams numFieldLayoutParams = new RelativeLayout.LayoutParams(btnW, DisplayUtils.dp2Px(btnH));
            // The custom label view uses the same 293 dp bottom margin, converted to pixels, and
            // the same height, so it lies under the SDK number field. The 151 dp X offset above
            // shifts the number to the right of the label text.
            numFieldLayoutParams.setMargins(0, 0, 0, DisplayUtils.dp2Px(btnMarginBottomDp + btnH + 20));
            numFieldLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            numFieldLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            TextView numFieldCustomView = new TextView(getActivity());
            numFieldCustomView.setTextColor(Color.WHITE);
            numFieldCustomView.setTextSize(16);
            numFieldCustomView.setText("本机号码  |");
            numFieldCustomView.setBackgroundResource(R.drawable.login_phone_btn_bg);
            numFieldCustomView.setGravity(Gravity.CENTER_VERTICAL);
            numFieldCustomView.setPadding(DisplayUtils.dp2Px(30), 0, 0, 0);
            numFieldCustomView.setLayoutParams(numFieldLayoutParams);
            mBuilder.addCustomView(numFieldCustomView, false, false, null);

            mBuilder.setLogBtnImgPath(ResourcesCompat.getDrawable(getResources(), R.drawable.login_wechat_btn_bg, null));//登录按钮背景图
            mBuilder.setLogBtnWidth(btnWidthDp);
            mBuilder.setLogBtnHeight(btnH);
            mBuilder.setLogBtnText("一键登录");//登录按钮文字
            mBuilder.setLogBtnTextColor(Color.WHITE);
            mBuilder.setLogBtnTextSize(16);
            mBuilder.setLogBtnTextBold(true);
            mBuilder.setLogBtnOffsetBottomY(btnMarginBottomDp);//设置登录按钮相对于底部Y偏移

            RelativeLayout.LayoutParams customLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customLayoutParams.setMargins(0, 0, 0, DisplayUtils.dp2Px(94));
            customLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            customLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            View customView = getLayoutInflater().inflate(R.layout.item_login_one_key_custom_view, null, false);
            customView.setLayoutParams(customLayoutParams);
            // These ids match the page's own buttons, so taps on the auth page run the same
            // onClick, which then closes the auth page.
            customView.findViewById(R.id.btn_phone).setOnClickListener(this);
            customView.findViewById(R.id.btn_wechat).setOnClickListener(this);
            customView.findViewById(R.id.btn_qq).setOnClickListener(this);
            customView.findViewById(R.id.btn_sina).setOnClickListener(this);
            customView.findViewById(R.id.btn_qiubai).setOnClickListener(this);
            mBuilder.addCustomView(customView, false, false, null);

            mBuilder.setAppPrivacyColor(getResources().getColor(R.color.transparent_50_percent_white), Color.parseColor("#32C5FF"));
            //自定义协议开发者协议文字
            String privacyUrl = handleRequestUrl("https://static.videoapp.example/html/policy.html");
            mBuilder.setAppPrivacyOne(getResources().getString(R.string.setting_about_user_protocol), privacyUrl);
            String privacyUrl2 = handleRequestUrl("https://static.videoapp.example/html/remix-policy.html");
            mBuilder.setAppPrivacyTwo(getResources().getString(R.string.setting_about_privacy_policy), privacyUrl2);
            mBuilder.setPrivacyTextSize(12);//协议栏字体大小
            mBuilder.setPrivacyOffsetBottomY(37);
            //隐私条款未勾选时的自定义toast
            Toast toast = Toast.makeText(getApplicationContext(), R.string.login_protocol_toast, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            mBuilder.setPrivacyCustomToast(toast);
            mBuilder.setCheckBoxMargin(0, 0, 2, 0);

            // The visible branch starts the auth page checkbox from the saved setting. The hidden
            // branch forces agreement to true on both checkboxes, so onClick's protocol check
            // cannot block.
            if (isUserProtocolCheckBoxVisible()) {
                boolean isChecked = AppSettings.INSTANCE.getUserProtocolCheckBox();
                mBuilder.setPrivacyState(isChecked);
                if (mCbUserProtocol != null) {
                    mCbUserProtocol.setChecked(isChecked);
                }
                mBuilder.setCheckBoxHidden(false);
                mBuilder.setCheckedImgPath(ResourcesCompat.getDrawable(getResources(), R.drawable.login_user_protocol_checkbox, null));
            } else {
                mBuilder.setPrivacyState(true);
                if (mCbUserProtocol != null) {
                    mCbUserProtocol.setChecked(true);
                }
                mBuilder.setCheckBoxHidden(true);
            }
            mBuilder.setOperatorPrivacyAtLast(true);
            mBuilder.setPrivacyGravityHorizontalCenter(true);
            mBuilder.setPrivacyText("我已阅读并同意", "、", "和", "、", "并授权本平台获取手机号码");
            mBuilder.setSloganHidden(false);
            mBuilder.setSloganTextSize(12);
            mBuilder.setSloganTextColor(getResources().getColor(R.color.transparent_50_percent_white));
            mBuilder.setSloganOffsetBottomY(15);
            // The action listener is registered before the page opens, so checkbox changes are
            // mirrored from the first one on.
            OneKeyLoginManager.getInstance().setActionListener((code, state, value) -> onAuthActionChanged(code, state, value));
            OneKeyLoginManager.getInstance().setAuthThemeConfig(mBuilder.build(), null);
            // The first callback reports whether the page opened (step "3"). The second reports
            // the login attempt made from that page (step "4").
            OneKeyLoginManager.getInstance().openLoginAuth(false, (code, result) -> onOpenLoginAuthResult(code, result),
                    (code, result) -> onOneKeyLoginResult(code, result));
        } else if (isOnResume && !isFinishing() && mLoginPhone.isClickable() && !hasFocus) {
            postDelayed(() -> getOneKeyLoginPhoneSuccess());
        }
    }

    /**
     * Adds the package and app name to an SDK privacy link, using "&" when a query string is
     * already present. For example, ".../policy.html" becomes
     * ".../policy.html?package=P&appname=N", and the result is then passed through
     * HttpClient.handleRequestUrl.
     */
    private String handleRequestUrl(String url) {
        url += url.contains("?") ? "&" : "?";
        url += "package=" + getPackageName();
        url += "&appname=" + getString(R.string.app_name);
        return HttpClient.handleRequestUrl(url);
    }

    /**
     * Code 1000 is the only one treated as the page having opened. Any other code resets both
     * flags and brings back the normal login options.
     */
    private void onOpenLoginAuthResult(int code, final String result) {
        RemixLogger.d(TAG, "getOpenLoginAuthStatus " + code + " - " + result);
        statOneKeyLogin("3", code, result);
        switch (code) {
            case 1000:
                mOneKeyLoginChecked = true;
                mOneKeyLoginPageOpen = true;
                // If this activity finished while the SDK was opening its page, the page is closed
                // at once so it is not left behind.
                if (isFinishing()) {
                    OneKeyLoginManager.getInstance().finishAuthActivity();//页面已结束，关闭授权页
                } else {
                    resumeVideoPlay(20);
                }
                break;
            default:
                mOneKeyLoginChecked = false;
                mOneKeyLoginPageOpen = false;
                StatManager.onEvent("OneKeyLogin", "getOpenLoginAuthStatus", code, result);
                showLoginOptions();
                break;

        }
    }

    /**
     * Loads the saved agreement state into the checkbox and saves every change back. Both the
     * container and the label text flip the box. If the layout has no checkbox, no clicks are
     * bound at all.
     */
    private void initUserProtocolCheckBox(TextView tvUserProtocol) {
        mCbUserProtocol = findViewById(R.id.cb_user_protocol);
        if (mCbUserProtocol == null) {
            RemixLogger.d(TAG, "initUserProtocolCheckBox: mCbUserProtocol is null, return");
            return;
        }
        mCbUserProtocol.setChecked(AppSettings.INSTANCE.getUserProtocolCheckBox());
        mCbUserProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            com.bytedance.applog.tracker.Tracker.onCheckedChanged(buttonView, isChecked);
            AppSettings.INSTANCE.setUserProtocolCheckBox(isChecked);
        });
        bindClick(R.id.container_user_protocol, view -> onUserProtocolContainerClick(view));
        bindClick(tvUserProtocol, view -> onUserProtocolLabelClick(view));
    }

    /**
     * Handles the login result from the auth page. Code 1000 exchanges the SDK token for an
     * account, 1011 closes this screen, and any other code shows the SDK message and falls back
     * through toBindPhone.
     */
    private void onOneKeyLoginResult(int code, final String result) {
        RemixLogger.d(TAG, "getOneKeyLoginStatus " + code + " - " + result);
        statOneKeyLogin("4", code, result);
        switch (code) {
            case 1000: //登录成功
                try {
                    // The token is stored in the shared token field. If the JSON cannot be parsed,
                    // the field keeps its earlier value, and that value is what gets posted.
                    token = new JSONObject(result).optString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OneKeyLoginManager.getInstance().finishAuthActivity();
                statLoginOptionEvent("okl");
                // Success is recorded as one-key login type FLAG_MOBILE_ONE_KEY. On failure the
                // normal options come back. lifecycle(this) ties the request to this activity.
                RequestBuilder.url("https://api.videoapp.example/v1/user/phone/fast/signin")
                        .method(Request.Method.POST)
                        .lifecycle(this)
                        .params("phone_token", token)
                        .onSuccess((RequestBuilder.ResponseConsumer) res -> onOneKeyLoginSuccess(res))
                        .onFailed((errCode, msg) -> onOneKeyLoginFailed(errCode, msg))
                        .request();
                break;
            case 1011:
                finish();
                break;
            //其余错误都弹出Toast
            default:
                ToastUtils.Short(result);
                StatManager.onEvent("OneKeyLogin", "getOneKeyLoginStatus", code, result);
                // toBindPhone either opens mobile login, if a one-key check already ran, or
                // restarts the one-key chain with the 2 s fallback.
                toBindPhone();
                break;

        }
    }

    /**
     * Assumes mCbUserProtocol is non-null; it is only bound after initUserProtocolCheckBox has
     * found the checkbox.
     */
    private void onUserProtocolContainerClick(View view) {
        com.bytedance.applog.tracker.Tracker.onClick(view);
        mCbUserProtocol.setChecked(!mCbUserProtocol.isChecked());
    }

    /**
     * Shared end of every login path. It closes the auth page, replaces the stored account with
     * the response's user and token, and records login data and statistics. It then either lets
     * LaunchConfigHelper take over or restarts the main entry as a fresh task.
     */
    private void onLoginSuccess(BaseResponse res, int loginType) {
        ToastUtils.Long(R.string.login_success);
        saveLastLoginPlatform(loginType); //记录最后一次登录的平台
        OneKeyLoginManager.getInstance().finishAuthActivity();
        mOneKeyLoginPageOpen = false;

        final String loginTypeStr = getLoginTypeForStat(loginType);

        String token = res.getSimpleDataStr("token");
        User user = BaseResponseExKt.getResponse(res, "user", new TypeToken<User>() {
        });
        user.loginType = loginTypeStr;
        user.trtcUserSig = res.getSimpleDataStr("user_sig");

        // The old account is cleared before the new user and token are set, so no state from a
        // previous account mixes with the new one.
        AccountManager.getInstance().clearAccount(false);
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setToken(token);

        LoginDataManager.getInstance().addNewLoginDataIfNotExists(new LoginData(user, token, loginType));
        // This uid becomes the "pre" parameter in the next getSignInParams.
        AppSettings.INSTANCE.setLastLoginUid(user.getPlatformIdStr());


        toPushUserBind();

        TemplateUtils.instance().deleteConfigAndUpdate(); //删除配置并更新
        // A new registration forces an update check and is passed to GuideManager along with the
        // user id.
        boolean isnew = res.getSimpleDataBoolean("isnew"); //是否新注册
        LaunchConfigHelper.setForceUpdate(isnew); //强制进行版本更新检测
        long loginUserId = AccountManager.getInstance().getUserId();
        GuideManager.setState(getActivity(), loginUserId, isnew);
        AppSettings.INSTANCE.setRcmdFollow(res.getSimpleDataBoolean("isrcmdfollow"));

        StatManager.onEvent("login_success", loginType, isnew);
        RemixStat.statLoginSuccess(true, loginTypeStr);
        //更新用户手机绑定状态
        JSONObject userJsonObject = res.getData("user");
        // A missing user object or field defaults to 1. The stored flag is true only when bound_ph
        // is 0; for example, bound_ph 0 stores true, and toNext then opens the phone bind page.
        int boundPh = (userJsonObject != null ? userJsonObject.optInt("bound_ph", 1) : 1);
        AppSettings.INSTANCE.setPhoneBind(boundPh == 0);
        // When update returns true, toNext runs later from the callback. When it returns false,
        // the main entry class starts with NEW_TASK and CLEAR_TASK, which drops this login screen
        // and any stack under it.
        if (!LaunchConfigHelper.update(this, () -> {
            toNext();
        })) {
            Intent startMain = new Intent(this, LaunchConfigHelper.getMainEntryClass(this));
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startMain);
            finish();
        }
    }

    private void onUserProtocolLabelClick(View view) {
        com.bytedance.applog.tracker.Tracker.onClick(view);
        mCbUserProtocol.setChecked(!mCbUserProtocol.isChecked());
    }

    /**
     * An empty URL falls back to the cached one (source 0). A server URL (source 1) is played and
     * cached for the next visit. For example, after a failed config request the cached URL plays
     * and is not saved again. With neither URL, nothing plays and mLoginVideoPlayable stays false.
     */
    private void playLoginVideo(String videoUrl) {
        int videoUrlSource = 1;
        if (TextUtils.isEmpty(videoUrl)) {
            videoUrl = AppSettings.INSTANCE.getLoginPageVideoUrl();
            videoUrlSource = 0;
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            mVideoView.setAutoPlay(true);
            mVideoView.setMute(false);
            mVideoView.setVideoPath(videoUrl);
            mVideoView.setHidePlayIcon(true);
            mVideoView.start();
            mLoginVideoPlayable = true;

            if (videoUrlSource != 0) { //非本地，则缓存到本地
                AppSettings.INSTANCE.setLoginPageVideoUrl(videoUrl);
            }
        }
    }

    /**
     * Second step, logged as "2". Code 1022 opens the auth page. Other codes stop the chain, and
     * only 1023 and 200027 mark the one-key check as done.
     */
    private void onPhoneInfoResult(int code, final String data) {
        RemixLogger.d(TAG, "getPhoneInfoStatus " + code + " - " + data);
        statOneKeyLogin("2", code, data);
        switch (code) {
            case 1022:
                getOneKeyLoginPhoneSuccess();
                break;
            default:
                mOneKeyLoginChecked = code == 1023 || code == 200027;
                StatManager.onEvent("OneKeyLogin", "getPhoneInfoStatus", code, data);
                break;
        }
    }

    /**
     * Silent, so a failed config request shows no error. onBackgroundVideoFailed still plays the
     * cached video.
     */
    private void requestBackgroundVideo() {
        RequestBuilder.url("https://api.videoapp.example/v1/config/loginpagevideo")
                .lifecycle(this).tag(TAG).isSilent(true)
                .onSuccess((RequestBuilder.ResponseConsumer) res -> onBackgroundVideoConfig(res))
                .onFailed((code, msg) -> onBackgroundVideoFailed(code, msg))
                .request();
    }

    /**
     * Does nothing unless a video was loaded. A positive delay posts the start; onResume and
     * onOpenLoginAuthResult pass 20 ms, while a focus gain passes 0 and starts at once.
     */
    private void resumeVideoPlay(long delay) {
        if (mLoginVideoPlayable) {
            if (delay <= 0) {
                mVideoView.start();
            } else {
                postDelayed(() -> {
                    startVideoPlayback();
                }, delay);
            }
        }
    }

    /**
     * Maps a login type to a default share platform. For example, type 1 saves 2, type 2 saves 3
     * and type 3 saves 5. Type 5 and any other type leave platform at -1, so nothing is saved.
     */
    private void saveLastLoginPlatform(int loginType) {
        int platform = -1;
        switch (loginType) {
            case 1: //微信
                platform = 2;
                break;
            case 2: //微博
                platform = 3;
                break;
            case 3: //qq
                platform = 5;
                break;
            case 5: //一键登录
                break;
        }
        if (platform > 0) {
            AppSettings.INSTANCE.setLivePushDefaultSharePlatform(platform);
        }
    }

    /**
     * The background image stays visible until the player reports STATE_READY, so the user never
     * sees an empty player. The video request is sent only when the player view exists.
     */
    private void setupVideoPlayerView() {
        if (mVideoView == null) {
            RemixLogger.d(TAG, "setupVideoPlayerView: mVideoPlayerView is null and return immediately");
            return;
        }
        mVideoView.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    mLoginBgIV.setVisibility(View.GONE);
                }
            }
        });
        requestBackgroundVideo();
    }

    /**
     * Posted instead of run directly. When called from onResume, this lets the restore happen
     * after the lifecycle call returns.
     */
    private void showLoginOptions() {
        postDelayed(() -> showLoginOptionsNow());
    }

    /**
     * Touches outside cannot dismiss the dialog, so the dismiss handler only runs when the dialog
     * itself closes.
     */
    private void showUserPrivacyPolicyDialog() {
        LoginUserProtocolDialog dialog = new LoginUserProtocolDialog(this);
        dialog.setOnDismissListener((dialogInterface) -> onPrivacyDialogDismissed(dialogInterface));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Logs each one-key step twice: once with the raw step, code and message, and once as a named
     * step. Flag "1" maps to 3, "2" to 0, "3" to 1 and "4" to 2.
     */
    private void statOneKeyLogin(String flag, int code, final String msg) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("loginOneKeyInitStep", flag);
            ext.put("loginOneKeyInitCode", code + "");
            ext.put("loginOneKeyInitErrorMsg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatLogger.onEvent("loginOneKeyInitResult", ext);

        int flagInt;
        switch (flag) {
            case "1": //初始化
                flagInt = 3;
                break;
            case "2": //预取号
                flagInt = 0;
                break;
            case "3": //拉起授权页
                flagInt = 1;
                break;
            case "4": //获取成功
                flagInt = 2;
                break;
            default:
                flagInt = -1;
                break;
        }
        // Only 0, 1 and 2 have their own labels. Both 3 and an unknown flag (-1) are reported with
        // the init label.
        StatLogger.onEvent("mobile_phone_get_finish", "steps", flagInt == 0 ? "预取号" : (flagInt == 1 ? "拉起授权页" : (flagInt == 2 ? "获取成功" : "初始化")));
    }

    private void onOneKeyLoginSuccess(BaseResponse res) {
        onLoginSuccess(res, FLAG_MOBILE_ONE_KEY);
    }

    /**
     * Opened for a result with REQUEST_CODE_REGISTER, so returning from it goes through
     * onActivityResult.
     */
    private void toMobileLogin() {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/mobile/login").navigation(this, REQUEST_CODE_REGISTER);
        statLoginOptionEvent("ph");
    }

    /**
     * Sets adolescent mode from the user's isYoungBoys field, then chooses the next screen in
     * priority order: phone binding, then the adolescent list, then the base class's task-root
     * navigation. In every case this page returns RESULT_OK and closes.
     */
    private void toNext() {
        User user = qsbk.app.remix.util.AccountManager.getInstance().getUser();
        AccountManager.getInstance().setAdolescentMode(user != null && user.isYoungBoys == 1);

        if (AppSettings.INSTANCE.getPhoneBind()) { //用户手机未绑定，进入手机绑定页
            MobileBindActivity.launch(this, MobileBindActivity.FROM_LOGIN);
        } else if (AccountManager.getInstance().isAdolescentMode()) { //已进入未成年人模式，则跳转到青少年视频列表
            AdolescentVideoListActivity.launch(this);
        } else if (isTaskRoot()) { //如果当前为任务栈根
            // Called through super because this class overrides the method with an empty body.
            super.finishNavigateWhenIsTaskRoot();
        }
        setResult(RESULT_OK);
        finish();
    }

    private void onOneKeyLoginFailed(int code, String msg) {
        showLoginOptions();
    }

    /**
     * The video object is read from the response's parent JSON. When it is absent, nothing plays,
     * not even the cached URL.
     */
    private void onBackgroundVideoConfig(BaseResponse res) {
        JSONObject videoJsonObject = res.parent.optJSONObject("loginpagevideo");
        if (videoJsonObject != null) {
            playLoginVideo(videoJsonObject.optString("video_url"));
        }
    }

    private void onBackgroundVideoFailed(int code, String msg) {
        playLoginVideo("");
    }

    /**
     * Entry point of the one-key chain. It is called again from the privacy dialog,
     * onActivityResult and toBindPhone, and each call re-initialises the SDK with a fresh
     * callback.
     */
    protected void checkOneKeyLogin() {
        OneKeyLoginManager.getInstance().setDebug(RemixLogger.LOGGABLE);
        OneKeyLoginManager.getInstance().init(getApplicationContext(), "YOUR_SHANYAN_APP_ID", (code, result) -> onOneKeyInitResult(code, result));
    }

    /**
     * Runs after the activity has been told to finish. When the page was not opened from the
     * account manager and no one is logged in, leaving is also passed to BackPressHelper.
     */
    @Override
    public void finish() {
        super.finish();
        if (mFromType != FROM_ACCOUNT_MANAGER && !AccountManager.getInstance().isLogin()) {
            BackPressHelper.getInstance().onBackPressed(null, true);
        }
    }

    /**
     * When opened from the splash screen, one-key login waits for privacy agreement. All other
     * sources start it at once. The video setup runs in both cases.
     */
    @Override
    protected void initData() {
        super.initData();
        mFromType = getIntent().getIntExtra("from", FROM_NORMAL);
        getWindow().setBackgroundDrawableResource(R.color.white);
        if (mFromType != FROM_SPLASH) {
            checkOneKeyLogin();
        } else {
            AppRouter.checkVersionUpdate(this);
            if (!AppSettings.INSTANCE.getUserPrivacyPolicy()) { //如果没有同意隐私政策，打开隐私弹窗
                showUserPrivacyPolicyDialog();
            } else {
                checkOneKeyLogin();
            }
        }
        setupVideoPlayerView();
    }

    /**
     * Turns the two policy phrases inside the label into tappable links. Each span covers the
     * first occurrence of the phrase's string resource in the label text.
     */
    protected void initUserProtocol() {
        TextView tvUserProtocol = findViewById(R.id.tv_user_protocol);
        if (tvUserProtocol == null) {
            RemixLogger.e(TAG, "initUserProtocol: tvUserProtocol is null and return immediately");
            return;
        }
        String allText = tvUserProtocol.getText().toString();

        String protocolText = getString(R.string.login_user_protocol);
        int protocolTextStartIndex = allText.indexOf(protocolText);
        int protocolTextEndIndex = protocolTextStartIndex + protocolText.length();
        SpannableString spannableString = new SpannableString(allText);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "https://static.videoapp.example/html/policy.html?package=" + getPackageName();
                AppRouter.toOpenLocalWeb(getActivity(), url, "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocolTextStartIndex, protocolTextEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyText = getString(R.string.login_privacy_policy);
        int privacyTextStartIndex = allText.indexOf(privacyText);
        int privacyTextEndIndex = privacyTextStartIndex + privacyText.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "https://static.videoapp.example/html/remix-policy.html?package=" + getPackageName();
                AppRouter.toOpenLocalWeb(getActivity(), url, "");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#32C5FF"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, privacyTextStartIndex, privacyTextEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is needed for the ClickableSpans to receive taps. The transparent
        // highlight hides the tap flash.
        tvUserProtocol.setText(spannableString);
        tvUserProtocol.setHighlightColor(Color.TRANSPARENT);
        tvUserProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        initUserProtocolCheckBox(tvUserProtocol);
    }

    /**
     * Button fields are looked up before initUserProtocol because later code, including onClick
     * and onResume, uses them without null checks.
     */
    @Override
    protected void initView() {
        setUp();
        mVideoView = findViewById(R.id.video_player_view);
        mLoginBgIV = findViewById(R.id.iv_login_bg);
        mLoginPhone = findViewById(R.id.btn_phone);
        mLoginWechat = findViewById(R.id.btn_wechat);
        mLoginSina = findViewById(R.id.btn_sina);
        mLoginQQ = findViewById(R.id.btn_qq);
        mLoginQiubai = findViewById(R.id.btn_qiubai);
        mLoginPhone.setOnClickListener(this);
        mLoginWechat.setOnClickListener(this);
        mLoginSina.setOnClickListener(this);
        mLoginQQ.setOnClickListener(this);
        mLoginQiubai.setOnClickListener(this);

        initUserProtocol();
    }

    /**
     * When the user is logged in after any of the listed request codes, the flow moves on.
     * Otherwise the one-key chain is restarted, so the auth page can reappear after the user backs
     * out of another screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登录成功：手机注册成功、信息补充完备或关闭授权页
        if (AppRouter.isLogin() && (requestCode == REQUEST_CODE_INFO_COMPLETE
                || requestCode == REQUEST_CODE_REGISTER || requestCode == 0)) {
            toNext();
        } else {
            checkOneKeyLogin();
        }
    }

    /**
     * Taps are blocked with a toast while the protocol box is unchecked. Phone and register show
     * no progress dialog here, because the phone path may show its own.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        //判断多选框是否选中
        if (isUserProtocolCheckBoxVisible() && mCbUserProtocol != null && !mCbUserProtocol.isChecked()) {
            ToastUtils.Short(R.string.login_protocol_toast);
            return;
        }
        final int id = v.getId();
        if (id != R.id.register && id != R.id.btn_phone) {
            showSavingDialog(getResources().getString(R.string.login_ready));
        }
        // All five buttons are disabled until onResume or a window focus gain turns them back on.
        // This also blocks getOneKeyLoginPhoneSuccess while a choice is in progress.
        mLoginPhone.setClickable(false);
        mLoginWechat.setClickable(false);
        mLoginSina.setClickable(false);
        mLoginQQ.setClickable(false);
        mLoginQiubai.setClickable(false);
        switch (id) {
            case R.id.btn_phone:
                toBindPhone();
                break;
            case R.id.btn_wechat:
                toBindWechat();
                break;
            case R.id.btn_sina:
                toBindSina();
                break;
            case R.id.btn_qq:
                toBindQQ();
                break;
            case R.id.btn_qiubai:
                toBindQiubai();
                break;
            default:
                hideSavingDialog();
                break;
        }
        // A tap on the auth page's copy of a button also lands here, so the page is closed and
        // marked closed whichever screen the tap came from.
        mOneKeyLoginPageOpen = false;
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * OneKeyLoginManager is a singleton that holds lambdas capturing this activity, so its
     * listeners are removed when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stop();
        }
        OneKeyLoginManager.getInstance().removeAllListener();
        OneKeyLoginManager.getInstance().unregisterOnClickPrivacyListener();
    }

    /**
     * Options are restored only when the auth page is not covering the screen. Buttons are
     * re-enabled after any click that disabled them, and the video resumes after 20 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mOneKeyLoginPageOpen) { //没有拉起授权页
            showLoginOptions();
        }
        hideSavingDialog();
        mLoginPhone.setClickable(true);
        mLoginWechat.setClickable(true);
        mLoginSina.setClickable(true);
        mLoginQQ.setClickable(true);
        mLoginQiubai.setClickable(true);
        //恢复视频播放
        resumeVideoPlay(20);
        StatLogger.onEvent("mobile_login_page_visit");
    }

    /**
     * Refreshes the domain config on every focus change. Regaining focus, for example after a
     * dialog or the auth page closes, re-enables the buttons and resumes the video at once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DomainConfigLoader.refreshDomain(getApplicationContext());
        if (hasFocus) {
            hideSavingDialog();
            mLoginPhone.setClickable(true);
            mLoginWechat.setClickable(true);
            mLoginSina.setClickable(true);
            mLoginQQ.setClickable(true);
            mLoginQiubai.setClickable(true);
            resumeVideoPlay(0);
        }
    }

    /**
     * Empty, so any call dispatched to this class does nothing. toNext calls the base version
     * directly through super.
     */
    @Override
    protected void finishNavigateWhenIsTaskRoot() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * Third-party sign-in. The progress dialog opens before sending and is hidden when the request
     * finishes. Success and failure are reported with the given login type.
     */
    @Override
    protected void requestBind(int loginType) {
        RequestBuilder.url("https://api.videoapp.example/v1/user/signin")
                .method(Request.Method.POST)
                .lifecycle(this)
                .tag("Third_Part_Login")
                .header("Source", "android_" + AppInfo.getSystemVersion())
                .params(this::getSignInParams)
                .onPreExecute(this::showLoginProgressDialog)
                .onSuccess((RequestBuilder.ResponseConsumer) res -> handleSignInSuccess(loginType, res))
                .onFailed(((code, msg) -> reportLoginFailure(loginType, code, msg)))
                .onFinished(this::hideSavingDialog)
                .request();
    }

    /**
     * If a one-key check already ran, the user goes straight to mobile login. Otherwise the
     * one-key chain is retried, with a 2 s fallback to mobile login.
     */
    protected void toBindPhone() {
        if (mOneKeyLoginChecked) {
            toMobileLogin();
        } else {
            showSavingDialog();
            // Unless the auth page has opened 2 s after init starts again, onPhoneInfoTimeout
            // hides the dialog and falls back to mobile login.
            postDelayed(() -> onPhoneInfoTimeout(), 2000);

            checkOneKeyLogin();
        }
    }

    /**
     * The default case falls through to case 0, so any unknown type, such as 7, gets the same
     * label as type 0.
     */
    private String getLoginTypeForStat(int loginType) {
        String loginTypeStr;
        switch (loginType) {
            default:
            case 0:
                loginTypeStr = "手机号登录";
                break;
            case 1:
                loginTypeStr = "微信";
                break;
            case 2:
                loginTypeStr = "微博";
                break;
            case 3:
                loginTypeStr = "QQ";
                break;
            case 4:
                loginTypeStr = "糗百";
                break;
            case 5:
                loginTypeStr = "手机一键登录";
                break;
        }
        return loginTypeStr;
    }

    /**
     * 用户协议对号是否显示
     *
     * @return true => 显示; false => 不显示
     */
    private boolean isUserProtocolCheckBoxVisible() {
        // Returns a constant, so every caller in this class takes the branch for a visible
        // checkbox.
        return true;
    }
}

/*
 * Base login and binding activity that gets third-party credentials from WeChat, Weibo, QQ or
 * Qiubai and hands them to a subclass. Each toBind* method starts one provider's authorization.
 * That provider's callback writes the shared protected fields (sns, type, openid, token, expires
 * and, for some providers, nickname and icon) and then calls the abstract requestBind with the
 * matching BIND_ACCOUNT_* code. WeChat answers through a local broadcast registered in onCreate,
 * followed by a token exchange in getWXToken. QQ, Weibo and Qiubai answers are routed through
 * onActivityResult. Failures and cancellations hide the saving dialog and show a message.
 */
package qsbk.app.remix.ui.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import lib.open.qiushibaike.com.AuthListener;
import lib.open.qiushibaike.com.QiubaiApi;
import lib.open.qiushibaike.com.QiubaiAuth;
import lib.open.qiushibaike.com.QiubaiException;
import lib.open.qiushibaike.com.QiubaiRequestTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import qsbk.app.core.net.okhttp.OkHttpHelper;
import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.LocalBroadcastManagerHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.receiver.PushProcessor;
import qsbk.app.remix.ui.share.WeiboAuthHelper;

public abstract class BaseBindActivity extends BaseActivity {
    private static final String TAG = "BaseBindActivity";

    /**
     * Credential fields shared by all providers: each provider callback overwrites them just
     * before requestBind reads them, and a field a provider does not set keeps whatever an earlier
     * attempt stored.
     */
    protected String sns;
    protected String type;
    protected String openid;
    protected String token;
    protected long expires;
    protected String nickname;
    protected String icon;
    protected String gender;

    /**
     * Code-for-token exchange URL; the positional placeholders take, in order, the WeChat app id,
     * the app secret and the authorization code.
     */
    private static final String WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code";
    /**
     * Sent as the state of the WeChat auth request and also used as the local broadcast action;
     * getWXToken ignores replies whose state differs.
     */
    public static final String WX_STATE = "remix_login";

    private IWXAPI mWechat;
    private IWBAPI mWBAPI;
    private Tencent mTencent;
    private IUiListener mQqLoginListener;
    private QiubaiAuth mQiubai;

    /**
     * Result codes carried by BindItem.resultCode and passed to requestBind; doBind acts only on
     * WECHAT, SINA and QQ.
     */
    public static final int BIND_ACCOUNT_MOBILE = 0;
    public static final int BIND_ACCOUNT_WECHAT = 1;
    public static final int BIND_ACCOUNT_SINA = 2;
    public static final int BIND_ACCOUNT_QQ = 3;
    public static final int BIND_ACCOUNT_QSBK = 4;

    /**
     * A separate numbering that matches BIND_ACCOUNT_* for 0 to 4 and adds 5 for one-key mobile
     * login.
     */
    public static final int FLAG_MOBILE = 0;
    public static final int FLAG_WECHAT = 1;
    public static final int FLAG_SINA = 2;
    public static final int FLAG_QQ = 3;
    public static final int FLAG_QSBK = 4;
    public static final int FLAG_MOBILE_ONE_KEY = 5;

    /**
     * One bind option for the UI: its icon, its label and the BIND_ACCOUNT_* code that doBind
     * switches on.
     */
    protected static class BindItem {
        public final int iconResId;
        public final String title;
        public final int resultCode;

        public BindItem(int iconResId, String title, int result) {
            this.iconResId = iconResId;
            this.title = title;
            resultCode = result;
        }
    }

    /**
     * Starts WeChat authorization; the answer does not come back here but through the WX_STATE
     * broadcast handled in onCreate.
     */
    protected void toBindWechat() {
        // check installed
        mWechat = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
        mWechat.registerApp(getString(R.string.wechat_appid));
        // When WeChat is not installed the method returns early, so no request is sent and no stat
        // event is logged.
        if (!mWechat.isWXAppInstalled()) {
            hideSavingDialog();
            showSnackbar(getResources().getString(R.string.login_wechat_not_installed));
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for user info, and the state lets getWXToken match the
        // reply to this request.
        req.scope = "snsapi_userinfo";
        req.state = WX_STATE;
        mWechat.sendReq(req);

        statLoginOptionEvent("wx");
    }

    protected void toBindSina() {
        // The Weibo API is created and registered once per activity and reused on later attempts;
        // onActivityResult forwards results to it only from this point on.
        if (mWBAPI == null) {
            mWBAPI = WBAPIFactory.createWBAPI(this);
            mWBAPI.registerApp(getApplicationContext(), WeiboAuthHelper.getWbAuthInfo(getApplicationContext()));
        }

        mWBAPI.authorize(this, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                BaseBindActivity.this.token = token.getAccessToken();
                openid = token.getUid();
                // If reading the expiry throws, the error is only printed and expires keeps its
                // previous value; binding still goes ahead.
                try {
                    expires = token.getExpiresTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nickname = token.getScreenName();
                sns = "wb";
                type = "2";
                requestBind(BIND_ACCOUNT_SINA);
            }

            @Override
            public void onError(com.sina.weibo.sdk.common.UiError uiError) {
                hideSavingDialog();
                showSnackbar(getResources().getString(R.string.login_authorize_weibo_fail));
            }

            @Override
            public void onCancel() {
                hideSavingDialog();
                showSnackbar(getResources().getString(R.string.login_user_cancel_authorize_weibo));
            }
        });

        statLoginOptionEvent("wb");
    }

    protected void toBindQQ() {
        // A new listener is made per attempt, and onActivityResult passes QQ results to it while
        // it is non-null. Error and cancel clear it, but success leaves it set.
        mQqLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // Any failure here ends in the catch, with the exception message appended to the
                // snackbar: for example a result that is not a JSONObject, or a missing openid,
                // access_token or expires_in key.
                try {
                    JSONObject response = (JSONObject) o;
                    RemixLogger.d("QQ", "onComplete");
                    openid = response.getString("openid");
                    token = response.getString("access_token");
                    expires = response.getLong("expires_in");
                    sns = "qq";
                    type = "1";
                    requestBind(BIND_ACCOUNT_QQ);
                } catch (Exception e) {
                    RemixLogger.e("QQ", "onComplete parse error", e.getMessage());
                    hideSavingDialog();
                    showSnackbar(getResources().getString(R.string.login_authorize_qq_fail) + ": " + e.getMessage());
                }
            }

            @Override
            public void onError(UiError uiError) {
                RemixLogger.e("QQ", "onError", uiError);
                hideSavingDialog();
                showSnackbar(getResources().getString(R.string.login_authorize_qq_fail));
                mQqLoginListener = null;
            }

            @Override
            public void onCancel() {
                hideSavingDialog();
                showSnackbar(getResources().getString(R.string.login_user_cancel_authorize_qq));
                mQqLoginListener = null;
            }

            @Override
            public void onWarning(int code) {
                RemixLogger.w("QQ", "onWarning " + code);
            }
        };
        mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
        // If createInstance returns null no login screen opens, yet the stat event below is still
        // logged.
        if (mTencent != null) {
            mTencent.login(this, "all", mQqLoginListener);
        }

        statLoginOptionEvent("qq");
    }

    protected void toBindQiubai() {
        mQiubai = new QiubaiAuth(
                getString(R.string.qiubai_appid),
                "https://open.sdk.example/sdk/default.html",
                this
        );
        // Qiubai authorization runs only when SSO is supported; otherwise a toast is shown and the
        // dialog hidden.
        if (mQiubai.isSupportSSO()) {
            mQiubai.authorize(new AuthListener() {
                @Override
                public void onComplete(JSONObject result) {
                    RemixLogger.d("Qiubai Auth success");
                    // optString and optLong never throw: a missing key yields an empty string or
                    // 0, which getQiubaiUserInfo then uses as it is.
                    getQiubaiUserInfo(result.optString("access_token"), result.optString("open_id"), result.optLong("expire_in"));
                }

                @Override
                public void onAuthException(QiubaiException e) {
                    hideSavingDialog();
                    ToastUtils.Short(e.getMsg());
                }

                @Override
                public void onCancel() {
                    hideSavingDialog();
                    ToastUtils.Short(R.string.login_user_cancel_authorize_qiubai);
                }
            });
        } else {
            ToastUtils.Short(R.string.login_qiubai_not_installed_or_not_support);
            hideSavingDialog();
        }

        statLoginOptionEvent("qb");
    }

    /**
     * Exchanges the WeChat authorization code for an access token over HTTP, then stores the token
     * and calls requestBind. A state other than WX_STATE only hides the dialog.
     */
    protected void getWXToken(String state, String code) {
        if (!WX_STATE.equals(state)) {
            hideSavingDialog();
            return;
        }
        @SuppressLint("DefaultLocale")
        String url = String.format(WX_ACCESS_TOKEN, getString(R.string.wechat_appid), getString(R.string.wechat_appsecret), code);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.get();
            // enqueue runs the request asynchronously and OkHttp calls back on its own worker
            // thread; both callbacks defer their UI work through postDelayed.
            OkHttpHelper.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RemixLogger.d(TAG, "live activity access onFailure:" + e.getMessage());
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSavingDialog();
                            showSnackbar(getResources().getString(R.string.login_authorize_wechat_fail));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    RemixLogger.d(TAG, "live activity access response code:" + response.code());
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The body is read inside the posted runnable. A body that is not
                                // JSON, or one missing the access_token, openid or expires_in key
                                // (such as an error reply), lands in the catch and shows the
                                // WeChat failure message.
                                JSONObject json_parser = new JSONObject(response.body().string());
                                token = json_parser.getString("access_token");
                                openid = json_parser.getString("openid");
                                expires = json_parser.getLong("expires_in");
                                sns = "wx";
                                type = "3";
                                requestBind(BIND_ACCOUNT_WECHAT);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                hideSavingDialog();
                                showSnackbar(getResources().getString(R.string.login_authorize_wechat_fail));
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void toPushUserBind() {
        PushProcessor.toBindPush(true);
    }

    /**
     * Dispatches a chosen BindItem to its provider; MOBILE, QSBK and any other code fall through
     * with no action.
     */
    protected void doBind(BindItem item) {
        switch (item.resultCode) {
            case BaseBindActivity.BIND_ACCOUNT_WECHAT:
                toBindWechat();
                break;
            case BaseBindActivity.BIND_ACCOUNT_SINA:
                toBindSina();
                break;
            case BaseBindActivity.BIND_ACCOUNT_QQ:
                toBindQQ();
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receives the WeChat auth result broadcast under the WX_STATE action; intents lacking a
        // state or code are dropped before getWXToken.
        LocalBroadcastManagerHelper.get(this)
                .setReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String state = intent.getStringExtra("state");
                        String code = intent.getStringExtra("code");
                        if (state == null || code == null)
                            return;

                        getWXToken(state, code);
                    }
                })
                .register(WX_STATE);
    }

    /**
     * Fetches the Qiubai user profile with the token from toBindQiubai, then fills the shared
     * fields, including nickname and icon, and calls requestBind.
     */
    @SuppressLint("StaticFieldLeak")
    public void getQiubaiUserInfo(final String access_token, final String open_id, final long expire_in) {
        new QiubaiRequestTask() {
            @Override
            public String getJSONResp() throws IOException {
                QiubaiApi api = new QiubaiApi();
                return api.getUserInfo(access_token, open_id);
            }

            @Override
            protected void onPostExecute(Pair<Integer, String> errorAndMessage) {
                // A first value of 0 counts as success; any other value shows the returned message
                // in a toast. In this path the saving dialog is hidden before requestBind is
                // called.
                if (errorAndMessage.first == 0) {
                    JSONObject jsonObject = getJSONObj();
                    openid = open_id;
                    token = access_token;
                    expires = expire_in;
                    sns = "qb";
                    type = "4";
                    nickname = jsonObject.optString("nick");
                    icon = jsonObject.optString("icon");
                    hideSavingDialog();
                    requestBind(BaseBindActivity.BIND_ACCOUNT_QSBK);
                } else {
                    hideSavingDialog();
                    ToastUtils.Short(getString(R.string.login_qiubai_request_user_info_error, errorAndMessage.second));
                }
            }
        }.run();
    }

    /**
     * Forwards the activity result to each SDK that has been started: Qiubai once toBindQiubai has
     * run, QQ while its listener is live, and Weibo once its API exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mQiubai != null) {
            mQiubai.onActivityResult(requestCode, resultCode, data);
        }
        if (mQqLoginListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQqLoginListener);
        }
        if (mWBAPI != null) {
            mWBAPI.authorizeCallback(this, requestCode, resultCode, data);
        }
    }

    /**
     * Maps a provider code to the label used for stats. For example, "okl" gives the one-key
     * mobile label, while null, empty, "ph" and any unknown code all give the phone-number login
     * label.
     */
    protected String getLoginOptionForStat(String loginResult) {
        if (TextUtils.isEmpty(loginResult)) {
            return "手机号登录";
        }
        switch (loginResult) {
            case "wb":
                return "微博";
            case "wx":
                return "微信";
            case "qb":
                return "糗百";
            case "qq":
                return "QQ";
            case "okl":
                return "手机一键登录";
            case "ph":
                return "手机号登录";
            default:
                return "手机号登录";
        }
    }

    /**
     * Implemented by subclasses and called after the shared credential fields are filled, with the
     * BIND_ACCOUNT_* code of the provider.
     */
    protected abstract void requestBind(int resultCode);

    /**
     * Logs two events per attempt: the raw provider code and its readable label from
     * getLoginOptionForStat.
     */
    protected void statLoginOptionEvent(String option) {
        StatLogger.onEvent("loginSelectWays", "loginOption", option);
        StatLogger.onEvent("mobile_login_button_click", "login_type", getLoginOptionForStat(option));
    }
}

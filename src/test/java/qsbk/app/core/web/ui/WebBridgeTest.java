package qsbk.app.core.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import app.core.user.UserInfoProvider;
import qsbk.app.core.R;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.web.plugin.feature.ChargePlugin;

/** A page in WebActivity calls native plugins through prompt("__native_call=>...") and gets its callback. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private int payRequestCode;

    private WebActivity open(ActivityController<WebActivity> controller) {
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        AppHelper.init(RuntimeEnvironment.getApplication(), 2L, "salt", "test");
        AppHelper.getInstance().setUserInfoProvider(new UserInfoProvider() {
            @Override public User getUser() { return null; }
            @Override public void setUser(User user) { }
            @Override public String getToken() { return null; }
            @Override public void setToken(String token) { }
            @Override public boolean isLogin() { return true; }
            @Override public long getBalance() { return 0; }
            @Override public long getPackageCoin() { return 0; }
            @Override public void setBalance(long balance, long packageCoin) { }
            @Override public void onLogout(String tips) { }
            @Override public void toLogin(Activity activity, int requestCode) { }
            @Override public void toMain(Activity activity, String tab, String subTab) { }
            @Override public void toUserPage(Activity activity, User user, String source, int feedType) { }
            @Override public void toShare(Activity activity, CommonVideo video, String source, int type) { }
            @Override public void toAuth(Activity activity) { }
            @Override public void shareImage(Activity activity, String imgUrl, int inviteType, qsbk.app.core.web.plugin.Callback callback) { }
            @Override public void toPay(Activity activity, String from, int requestCode) { payRequestCode = requestCode; }
        });
        return controller.setup().get();
    }

    private static void prompt(WebActivity activity, String call) {
        QsbkWebView webView = activity.findViewById(R.id.webview);
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "__native_call=>" + call, "", new JsPromptResult(result -> { }));
        assertTrue(handled);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastScript(WebActivity activity) {
        ShadowWebView webView = shadowOf((QsbkWebView) activity.findViewById(R.id.webview));
        return webView.getLastEvaluatedJavascript();
    }

    @Test
    public void chargeCallFromPageIsAnsweredWhenPayReturns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://m.app.example/activity/charge.html");
        WebActivity activity = open(Robolectric.buildActivity(WebActivity.class, intent));
        QsbkWebView webView = activity.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://m.app.example/activity/charge.html?appname="));

        prompt(activity, "{\"modul\":\"charge\",\"method\":\"charge\",\"callbackId\":\"7\",\"args\":{}}");
        assertEquals(ChargePlugin.CHARGE_CODE, payRequestCode);

        activity.onActivityResult(ChargePlugin.CHARGE_CODE, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.__native_callback && window.__native_callback(\"7\","
                + "{\"status\":0,\"msg\":\"\",\"data\":\"充值成功\"})", lastScript(activity));
    }

    @Test
    public void unknownModelIsAnsweredWithAnErrorAndCloseFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://m.app.example/a.html");
        WebActivity activity = open(Robolectric.buildActivity(WebActivity.class, intent));

        prompt(activity, "{\"modul\":\"camera\",\"method\":\"open\",\"callbackId\":\"8\"}");
        assertEquals("window.__native_callback && window.__native_callback(\"8\","
                + "{\"status\":1,\"msg\":\"model:camera is not exist...\",\"data\":\"\"})", lastScript(activity));

        prompt(activity, "{\"modul\":\"close\"}");
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the JavaScript-to-native bridge of WebActivity from the page side. Each case opens the
 * activity with a "url" extra and feeds a "__native_call=>" prompt to the web chrome client's
 * onJsPrompt. The prompt's JSON body names a module ("modul"), a method, a callbackId and args.
 * The main looper is then drained so posted work runs. Replies come back as a script that calls
 * window.__native_callback with the callbackId and a status/msg/data object; the test reads it as
 * the shadow WebView's last evaluated JavaScript. TestSetup records what the signed-in user's
 * hooks and the stat service received, and the cases compare against those records.
 */
package qsbk.app.core.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.JsPromptResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.R;
import qsbk.app.core.TestSetup;
import qsbk.app.core.web.plugin.feature.ChargePlugin;

/** A page in WebActivity calls native plugins through prompt("__native_call=>...") and gets its callback. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Rule
    public final TestSetup app = new TestSetup();


    /**
     * Builds WebActivity through the full create-start-resume lifecycle so that its WebView and
     * chrome client exist before any prompt.
     */
    private static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Sends one bridge call as the page would. An empty default value and a JsPromptResult that
     * ignores its answer are enough, because replies travel back by script, not through the prompt
     * result.
     */
    private static void prompt(WebActivity activity, String call) {
        QsbkWebView webView = activity.findViewById(R.id.webview);
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "__native_call=>" + call, "", new JsPromptResult(result -> { }));
        // onJsPrompt must return true for a "__native_call=>" message, meaning the bridge consumed
        // it instead of letting a prompt dialog show.
        assertTrue(handled);
        // Plugins may post their work or their reply to the main thread; idling runs it before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the most recent evaluateJavascript call is kept, so each check must read right after
     * the call it expects.
     */
    private static String lastScript(WebActivity activity) {
        ShadowWebView webView = shadowOf((QsbkWebView) activity.findViewById(R.id.webview));
        return webView.getLastEvaluatedJavascript();
    }

    @Test
    public void chargeCallFromPageIsAnsweredWhenPayReturns() {
        WebActivity activity = open("https://m.app.example/activity/charge.html");
        QsbkWebView webView = activity.findViewById(R.id.webview);
        // The loaded URL is the page address with an "appname=" query appended, so the extra is
        // not loaded verbatim.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://m.app.example/activity/charge.html?appname="));

        prompt(activity, "{\"modul\":\"charge\",\"method\":\"charge\",\"callbackId\":\"7\",\"args\":{}}");
        // The charge call reaches the signed-in user's pay hook with ChargePlugin.CHARGE_CODE as
        // its request code, and no reply is sent yet.
        assertEquals(List.of("toPay " + ChargePlugin.CHARGE_CODE), TestSetup.signedIn.calls);

        // The pay result arrives through onActivityResult under that same code; this is what lets
        // the plugin answer callback 7 with status 0.
        activity.onActivityResult(ChargePlugin.CHARGE_CODE, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.__native_callback && window.__native_callback(\"7\","
                + "{\"status\":0,\"msg\":\"\",\"data\":\"充值成功\"})", lastScript(activity));
    }

    @Test
    public void unknownModelIsAnsweredWithAnErrorAndCloseFinishes() {
        WebActivity activity = open("https://m.app.example/a.html");

        // "camera" names no module the bridge knows, so it answers callback 8 itself with status
        // 1, a message naming the module, and empty data.
        prompt(activity, "{\"modul\":\"camera\",\"method\":\"open\",\"callbackId\":\"8\"}");
        assertEquals("window.__native_callback && window.__native_callback(\"8\","
                + "{\"status\":1,\"msg\":\"model:camera is not exist...\",\"data\":\"\"})", lastScript(activity));

        // The close module needs no method or callbackId; it finishes the activity.
        prompt(activity, "{\"modul\":\"close\"}");
        assertTrue(activity.isFinishing());
    }

    /** A page of a host not the app's own calls no plugin. */
    @Test
    public void pagesOfOtherHostsCallNoPlugin() {
        WebActivity activity = open("https://m.app.example/activity/charge.html");
        QsbkWebView webView = activity.findViewById(R.id.webview);
        // The prompt's url argument names another host, so although the message matches, the
        // charge plugin is never reached and no pay call is recorded.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://other.test/a.html",
                "__native_call=>{\"modul\":\"charge\",\"method\":\"charge\",\"args\":{}}", "", new JsPromptResult(result -> { }));
        assertEquals(List.of(), TestSetup.signedIn.calls);
    }

    /** The page's stat events reach the stat service; the same event again within two seconds is dropped. */
    @Test
    public void pageEventsAreLoggedOnceInTwoSeconds() {
        SystemClock.sleep(2000); // a device up for a while
        WebActivity activity = open("https://m.app.example/gift.html");
        String event = "{\"modul\":\"statistics\",\"method\":\"on_event\",\"args\":{\"name\":\"gift_page_%s\"%s}}";
        // The optional "data" arg is itself a JSON string; it is logged after the event name, here
        // as {"tab":"hot"}.
        prompt(activity, String.format(event, "view", ",\"data\":\"{\\\"tab\\\":\\\"hot\\\"}\""));
        // This repeats the first event's name within two seconds, so it is dropped although its
        // data differs; repeats are judged by event name.
        prompt(activity, String.format(event, "view", ""));
        // A different name is logged straight away.
        prompt(activity, String.format(event, "share", ""));
        SystemClock.sleep(2000);
        // Two seconds after the first view, the same name is logged again, which gives three
        // entries in all.
        prompt(activity, String.format(event, "view", ""));
        assertEquals(List.of("gift_page_view {\"tab\":\"hot\"}", "gift_page_share", "gift_page_view"), TestSetup.events);
    }

    /** A page opens another page (closing after its timeout once loaded), the task centre and a live room. */
    @Test
    public void pagesOpenPagesTheTaskCentreAndRooms() throws Exception {
        WebActivity activity = open("https://m.app.example/a.html");
        // The url carries "timeout=3000"; the opener passes the url whole and also copies that
        // value into a long "timeout" extra.
        prompt(activity, "{\"modul\":\"open_web\",\"method\":\"activity\",\"args\":{\"url\":\"https://m.app.example/b.html?timeout=3000\"}}");
        // TestSetup.started() hands back the intent of the activity started last.
        Intent page = TestSetup.started();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.app.example/b.html?timeout=3000", page.getStringExtra("url"));
        assertEquals(3000, page.getLongExtra("timeout", 0));

        prompt(activity, "{\"modul\":\"task\",\"method\":\"open_task\"}");
        assertEquals("qsbk.app.live.ui.task.UserTaskActivity", TestSetup.started().getComponent().getClassName());

        // uid 77 reaches the live room as the "userId" string extra.
        prompt(activity, "{\"modul\":\"live\",\"method\":\"open_live\",\"args\":{\"uid\":\"77\",\"source\":2,\"platform_id\":\"9\"}}");
        Intent room = TestSetup.started();
        assertEquals("qsbk.app.live.ui.LivePullActivity", room.getComponent().getClassName());
        assertEquals("77", room.getStringExtra("userId"));
    }

    /** A page opened with a title hands its share info; the share button it shows opens the share. */
    @Test
    public void shareButtonOfATitledPageOpensTheShare() {
        // A "title" extra is what makes the activity take share info from the page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://m.app.example/a.html").putExtra("title", "活动");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        QsbkWebView webView = activity.findViewById(R.id.webview);
        ((WebActivity.ShareInfoBridge) shadowOf(webView).getJavascriptInterface("GetWebShareInfo")).onWebShareInfo(
                "标题", "内容", "https://img.app.example/a.jpg", "https://m.app.example/a.html");
        // The page's GetWebShareInfo interface was called directly with title, text, image and
        // link; the share button shows only after the main looper runs the posted update.
        shadowOf(Looper.getMainLooper()).idle();

        View share = activity.findViewById(R.id.iv_action);
        assertEquals(View.VISIBLE, share.getVisibility());
        // Finger.tap sends a real touch so the click goes through the view's own listener; the
        // share hook then records "toShare web".
        Finger.tap(share);
        assertEquals(List.of("toShare web"), TestSetup.signedIn.calls);
    }
}

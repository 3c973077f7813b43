/*
 * A WebView wired for calls in both directions with its page. init enables JavaScript and DOM
 * storage and builds the NativeCallDispatcher around a WebPluginProxy for the given host and
 * plugin map; calls from the page into native reach that dispatcher. reqWeb goes the other way and
 * records a callback so the page's reply can be matched to it. init must run before reqWeb for
 * replies to be tracked, and onDestroy tears the dispatcher down.
 */
package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.bridge.WebResponseCallback;
import qsbk.app.core.bridge.expose.NativeCallDispatcher;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.plugin.WebPluginProxy;

/**
 * 带原生插件桥的 WebView
 * init 之后页面的 prompt("__native_call=>...") 由 NativeCallChromeClient 交给 {@link #getExposeApi()}，
 * 原生以 {@link #reqWeb} 调用页面的 window.__web_call。
 */
public class QsbkWebView extends WebView {
    public static final String JS_WEB_CALL = "__web_call";

    private NativeCallDispatcher mExposeApi;

    public QsbkWebView(Context context) {
        super(context);
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QsbkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(WebHost host, Map<String, Class<? extends WebPlugin>> pluginMap) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mExposeApi = new NativeCallDispatcher(new WebPluginProxy(host, this, pluginMap));
    }

    public NativeCallDispatcher getExposeApi() {
        return mExposeApi;
    }

    /**
     * 请求页面：window.__web_call({modul, method, args, callbackId})，页面以 responseId 回答
     */
    public void reqWeb(String module, String action, String args, WebResponseCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("modul", module);
            request.put("method", action);
            request.put("args", args);
            // Before init, after onDestroy, or with no callback, the request goes out without a
            // callbackId, so no reply can be routed back.
            if (callback != null && mExposeApi != null) {
                request.put("callbackId", mExposeApi.recordRequest(callback));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String script = "window." + JS_WEB_CALL + " && window." + JS_WEB_CALL + "(" + request + ")";
        // Posted to the view's thread, so reqWeb can be called from any thread.
        post(() -> evaluateJavascript(script, null));
    }

    /**
     * 销毁插件
     */
    public void onDestroy() {
        if (mExposeApi != null) {
            mExposeApi.onDestroy();
            // Nulled so that a second onDestroy does nothing.
            mExposeApi = null;
        }
    }
}

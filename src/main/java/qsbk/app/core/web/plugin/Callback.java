/*
 * Delivers a plugin's result back to the page that asked for it, identified by its callback id.
 * sendResult builds a status/msg/data JSON object and posts a script to the WebView's thread,
 * which calls window.__native_callback only if the page has defined it.
 */
package qsbk.app.core.web.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件回调
 * 把插件的结果交回页面：window.__native_callback(callbackId, {status, msg, data})。
 * status 0 为成功，1 为出错（msg 为出错信息）。
 */
public class Callback {
    public static final String JS_CALLBACK = "__native_callback";

    private final WebView mWebView;
    private final String mCallbackId;

    public Callback(WebView webView, String callbackId) {
        this.mWebView = webView;
        this.mCallbackId = callbackId;
    }

    /** Reports plain success, with no message or data. */
    public void sendResult() {
        sendResult(0, "", "");
    }

    public void sendResult(int status, String msg, String data) {
        // 页面没有要回调时不回
        if (mWebView == null || TextUtils.isEmpty(mCallbackId)) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("msg", msg);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSONObject.quote escapes the id into a JavaScript string literal, and the result object
        // is embedded as a JSON literal. The leading guard makes the call do nothing when the page
        // lacks the function.
        final String script = "window." + JS_CALLBACK + " && window." + JS_CALLBACK + "("
                + JSONObject.quote(mCallbackId) + "," + result + ")";
        // WebView 只能在它的 UI 线程上调用
        mWebView.post(() -> mWebView.evaluateJavascript(script, null));
    }
}

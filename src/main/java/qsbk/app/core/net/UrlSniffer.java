/*
 * Probes a URL with an asynchronous GET on the shared OkHttp client, sending the default web
 * headers, and loads it into a web view only after a 2xx or 3xx answer; otherwise the web view is
 * destroyed. checkUrlIsAvailable posts one of its two callbacks to AppHelper's handler, so they
 * run on that handler's thread rather than OkHttp's worker thread. Failures are also sent to
 * StatManager.
 */
package qsbk.app.core.net;

import android.view.View;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import qsbk.app.core.net.okhttp.OkHttpHelper;
import app.core.stat.StatManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.web.ui.QsbkWebView;

public class UrlSniffer {

    private static final String TAG = "URLSniffer";

    public static void checkUrlIsAvailable(final String url, final Runnable onSuccessCallback, final Runnable onFailureCallback) {
        try {
            Map<String, String> headers = HttpClient.getDefaultWebHeaders(url);
            final Request.Builder requestBuilder = new Request.Builder().url(url).get();
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // Null header values are skipped because OkHttp's addHeader does not accept them.
                if (value != null) {
                    requestBuilder.addHeader(key, value);
                }
            }
            Request request = requestBuilder.build();
            OkHttpHelper.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String error = e.getMessage();
                    RemixLogger.d(TAG, "url " + url + " sniffer onFailure:" + error);
                    StatManager.onEvent(TAG, url, "onFailure", error);
                    AppHelper.getInstance().getHandler().post(onFailureCallback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    int code = response.code();
                    String message = response.message();
                    RemixLogger.d(TAG, "url " + url + " sniffer onResponse code:" + code + ", message:" + message);
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The body is never read; closing it frees the connection for reuse.
                        body.close();
                    }
                    // Example: a 404 or 500 goes to the failure path and is reported with its code
                    // and message.
                    if (code >= 200 && code < 400) {
                        AppHelper.getInstance().getHandler().post(onSuccessCallback);
                    } else {
                        StatManager.onEvent(TAG, url, code, message);
                        AppHelper.getInstance().getHandler().post(onFailureCallback);
                    }
                }
            });
        } catch (Throwable t) {
            RemixLogger.d(TAG, "url " + url + " sniffer error", t);
            // A failure before enqueue, such as an invalid URL, still ends in the failure
            // callback.
            AppHelper.getInstance().getHandler().post(onFailureCallback);
        }
    }

    public static void sniffer(final QsbkWebView webView, final String url){
        sniffer(webView, url, null);
    }

    public static void sniffer(final QsbkWebView webView, final String url, final Runnable onSuccess){
        // The URL is loaded with freshly built headers, and the view is made visible only after
        // the probe succeeds; onSuccess runs only if a web view was given.
        checkUrlIsAvailable(url, () -> {
            if (webView != null) {
                webView.loadUrl(url, HttpClient.getDefaultWebHeaders(url));
                webView.setVisibility(View.VISIBLE);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }
        }, () -> {
            // failure callback
            if (webView != null) {
                // 链接不可用，直接释放掉
                try {
                    // Teardown errors are only logged, so the failure callback never throws on the
                    // handler thread.
                    webView.onDestroy();
                    webView.destroy();
                } catch (Throwable t) {
                    RemixLogger.d(TAG, "url " + url + " sniffer webview destroy error", t);
                }
            }
        });
    }

}

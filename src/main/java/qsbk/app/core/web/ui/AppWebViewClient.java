/*
 * Decides where each WebView navigation goes. Links to .apk files and URLs that DomainConfig
 * rejects are sent to the system with ACTION_VIEW. Other URLs are offered to the Alipay PayTask H5
 * interceptor, and the base class handles them only if it declines. Page start and finish events
 * go to Tracker before the base class sees them, and any SSL error cancels the load.
 */
package qsbk.app.core.web.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.RemixLogger;

public class AppWebViewClient extends WebViewClient {
    /**
     * The URL is handed to whatever activity resolves ACTION_VIEW for it. NEW_TASK is set because
     * the context comes from the WebView and is not guaranteed to be an Activity. If startActivity
     * throws, for example when nothing can handle the URI, the error is printed and the link is
     * still treated as handled.
     */
    private void downloadAPK(Context context, String url) {
        RemixLogger.d("download url:" + url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Tracker.onPageFinished(this, view, url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Tracker.onPageStarted(this, view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler is cancelled rather than told to proceed, so a page with any certificate
        // error does not load.
        handler.cancel();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        RemixLogger.d("url:" + url);

        // Matches both a trailing ".apk" and an ".apk" path followed by a query, e.g.
        // "app.apk?v=2". Returning true keeps the WebView from loading the file itself.
        if (url.endsWith(".apk") || url.contains(".apk?")) {
            downloadAPK(view.getContext(), url);
            return true;
        }

        // URLs that DomainConfig rejects leave the WebView. If the system cannot start an activity
        // for them, returning false lets the WebView try the URL itself.
        if (!DomainConfig.isValidUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        boolean handled = false;
        // PayTask needs an Activity. With any other context, handled stays false and the base
        // class decides.
        if (view.getContext() instanceof Activity) {
            final Activity activity = (Activity) view.getContext();
            // Let Alipay intercept H5 payment pages; load the return url or close when done
            PayTask alipay = new PayTask(activity);
            handled = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    // A non-empty return URL is loaded through view.post, because WebView methods
                    // must run on its UI thread and the callback is not known to arrive there.
                    String returnUrl = result.getReturnUrl();
                    if (!TextUtils.isEmpty(returnUrl)) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(returnUrl);
                            }
                        });
                    } else {
                        // With no return URL, the hosting activity is closed unless it is already
                        // finishing.
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }

                    }
                }
            });
        }
        // False means the interceptor did not take the URL, so default WebView handling applies.
        if (!handled) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }
}

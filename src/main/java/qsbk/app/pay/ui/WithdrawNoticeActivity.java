/*
 * Shows a withdrawal notice web page in a WebView inside a swipe-to-refresh container. The URL
 * comes unchanged from the "url" intent extra. The spinner runs while a page loads and stops when
 * loading finishes or fails. Pull-to-refresh reloads that URL. The back key steps back through web
 * history before it closes the screen.
 */
package qsbk.app.pay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.pay.R;

public class WithdrawNoticeActivity extends BaseActivity {

    private WebView wv_notice;
    private SwipeRefreshLayout refresher;
    private String mUrl;
    private boolean isLoaded = false;

    private void loadUrl(String url) {
        // A null URL, such as one from a missing extra, returns before the spinner starts, so
        // nothing loads. Cache is off and JavaScript is on for each call.
        if (url == null) return;
        refresher.setRefreshing(true);
        WebSettings s = wv_notice.getSettings();
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        s.setJavaScriptEnabled(true);
        wv_notice.loadUrl(url);
        wv_notice.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Tracker.onPageFinished(this, view, url);
                super.onPageFinished(view, url);
                // This is the only place isLoaded is set; it becomes true after the first page
                // finishes and never resets.
                isLoaded = true;
                refresher.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Both failure callbacks stop the spinner so a failed load does not leave it
                // spinning.
                refresher.setRefreshing(false);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                refresher.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading here keeps every followed link inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Tracker.onPageStarted(this, view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_notice_activity;
    }

    @Override
    protected void initData() {
        try {
            // The posted runnable runs after initData returns, so it sees the mUrl assigned a few
            // lines below.
            refresher.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(mUrl);
                }
            });
            Intent extras = getIntent();
            if (extras != null) {
                mUrl = extras.getStringExtra("url");
            }
        } catch (Exception e) {
            // Any exception while reading the extra only shows a toast; the refresh listener is
            // still attached below.
            ToastUtils.Long(R.string.withdraw_web_wrong);
        }

        refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A refresh loads the same mUrl again; cache is disabled on every load.
                loadUrl(mUrl);
            }
        });
    }

    @Override
    protected void initView() {
        wv_notice = findViewById(R.id.wv_notice);
        refresher = findViewById(R.id.refresher);
        setTitle(getString(R.string.pay_withdraw_system_notice));
        setUp();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while one exists; only then does the activity handle
        // the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_notice.canGoBack()) {
            wv_notice.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Shows a withdrawal help web page in a WebView inside a swipe-to-refresh container. The URL comes
 * from the "url" intent extra and has an appname query parameter added. The spinner runs while a
 * page loads and stops when loading finishes or fails. Pull-to-refresh reloads the same URL. The
 * back key steps back through web history before it closes the screen.
 */
package qsbk.app.pay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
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

public class WithdrawHelpActivity extends BaseActivity {

	private WebView wv_help;
	private SwipeRefreshLayout refresher;
	private String mUrl;
	private boolean isLoaded = false;

	/**
	 * A null URL returns before the spinner starts. Cache is off and JavaScript is on for every
	 * load.
	 */
	private void loadUrl(String url) {
		if (url == null) return;
		refresher.setRefreshing(true);
		WebSettings s = wv_help.getSettings();
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setJavaScriptEnabled(true);
		wv_help.loadUrl(url);
		wv_help.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				Tracker.onPageFinished(this, view, url);
				super.onPageFinished(view, url);
				isLoaded = true;
				refresher.setRefreshing(false);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				refresher.setRefreshing(false);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				refresher.setRefreshing(false);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any page with a certificate error is cancelled rather than shown.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every followed link loads inside this WebView, not in an external browser.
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
		return R.layout.pay_withdraw_help;
	}

	@Override
	protected void initData() {
		try {
			// post defers the first load until after the rest of initData, so mUrl is already read
			// and extended when it runs.
			refresher.post(new Runnable() {
				@Override
				public void run() {
					loadUrl(mUrl);
				}
			});
			Intent extras = getIntent();
			if (extras != null) {
				mUrl = extras.getStringExtra("url");
				// The parameter is added once here; refreshes reuse the extended mUrl and do not
				// add it again.
				addDefaultParams();
			}
		} catch (Exception e) {
			// Any exception while reading the extra only shows a toast; the screen stays open.
			ToastUtils.Long(R.string.withdraw_web_wrong);
		}

		refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				loadUrl(mUrl);
			}
		});
	}

	@Override
	protected void initView() {
		wv_help = findViewById(R.id.wv_help);
		refresher = findViewById(R.id.refresher);
		setTitle(getString(R.string.pay_withdraw_help));
		setUp();
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	public void addDefaultParams() {
		// An empty or null URL is left unchanged.
		if(!TextUtils.isEmpty(mUrl)) {
			if(mUrl.contains("?")) {
				mUrl += "&appname=" + getString(R.string.app_name);
			} else {
				mUrl += "?appname=" + getString(R.string.app_name);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous web page while one exists; only then does the activity handle
		// the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_help.canGoBack()) {
			wv_help.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Centered dialog that loads a web page in a QsbkWebView and acts as its WebHost. Web plugins from
 * the PluginRegistry get the host activity through it, and activity launches are passed on to that
 * activity. The dialog closes itself on a main-frame HTTP error, on a load error, or when the page
 * asks to close, and dismiss destroys the web view. initData uses mWebView, which initView
 * assigns.
 */
package qsbk.app.live.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

import qsbk.app.core.bridge.PluginRegistry;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.AppWebViewClient;
import qsbk.app.core.web.ui.NativeCallChromeClient;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class LiveStartUpDialog extends BaseDialog implements WebHost {
    private final Activity mActivity;
    private final String mWebUrl;
    private QsbkWebView mWebView;

    public LiveStartUpDialog(Activity context, String webPageUrl) {
        super(context);
        mActivity = context;
        mWebUrl = webPageUrl;
    }

    public LiveStartUpDialog(Activity context, int themeResId, String webPageUrl) {
        super(context, themeResId);
        mActivity = context;
        mWebUrl = webPageUrl;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_start_up_dialog;
    }

    @Override
    public void dismiss() {
        // The web view is destroyed and cleared before the dialog closes, so a second dismiss
        // skips the destroy.
        if (mWebView != null) {
            mWebView.onDestroy();
            mWebView = null;
        }
        super.dismiss();
    }

    @Override
    protected void initData() {
        // The URL may be rewritten by HttpClient; whether it changed decides which default headers
        // are sent.
        String handledUrl = HttpClient.handleRequestUrl(mWebUrl);

        boolean urlChanged = !mWebUrl.equals(handledUrl);
        Map<String, String> headers = HttpClient.getDefaultWebHeaders(urlChanged);
        mWebView.loadUrl(handledUrl, headers);
    }

    @Override
    protected void initView() {
        setUp();
        mWebView = findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Software rendering goes with the transparent background so the page can draw over the
        // dimmed screen.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.init(this, PluginRegistry.getInstance().getPluginMap());
        mWebView.setWebViewClient(new AppWebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                //主页面加载出错时关闭窗口
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback closes the dialog on any load error it reports, without
                // checking the frame.
                dismiss();
            }
        });
        mWebView.setWebChromeClient(new NativeCallChromeClient() {
            @Override
            public void onCloseAction() {
                dismiss();
            }
        });
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    public Activity getCurActivity() {
        return mActivity;
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {

    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // The plugin argument is not used; the result goes to the host activity.
        mActivity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Loads the given URL, with JavaScript on, in a web view docked at the bottom of the screen.
 * dismiss stops the loading, closes the dialog and then destroys the web view. Because the view is
 * destroyed, the dialog's page cannot be shown again once it is dismissed.
 */
package qsbk.app.live.widget.game;

import android.content.Context;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

/**
 * A game's help page (rules, rankings) shown in a web view over the bottom of the room.
 */
public class GameWebHelpDialog extends BaseDialog {

    private final String mUrl;
    private WebView mWebView;

    public GameWebHelpDialog(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_web_help_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.web_view);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this view instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void dismiss() {
        // mWebView is null after a first dismiss, so a second dismiss skips the web view calls.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.dismiss();
        if (mWebView != null) {
            // Destroyed only after the dialog has closed, so the view is no longer on screen when
            // it is torn down.
            mWebView.destroy();
            mWebView = null;
        }
    }
}

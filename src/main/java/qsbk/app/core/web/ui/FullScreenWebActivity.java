/*
 * Shows a web page full screen, with a transparent web view background and a transparent status
 * bar, on top of WebActivity's layout and view setup. Every launch overload ends in one ARouter
 * navigation to "/web/full" that carries url, title and timeout as extras, and the injected fields
 * read them back by the same names. Opening and closing both use no transition animation. On
 * Android P and later the window extends into the display cutout on short edges.
 */
package qsbk.app.core.web.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.R;

@Route(path = "/web/full")
public class FullScreenWebActivity extends WebActivity {

    @Autowired(name = "url")
    public String injectUrl;

    @Autowired(name = "title")
    public String injectTitle;

    @Autowired(name = "timeout")
    public long injectTimeout = 0L;

    /**
     * Passes a null title and a timeout of 0.
     */
    public static void launch(Context context, String url) {
        launch(context, url, null, 0);
    }

    public static void launch(Context context, String url, long timeout) {
        launch(context, url, null, timeout);
    }

    public static void launch(Context context, String url, String title, long timeout) {
        ARouter.getInstance()
                .build("/web/full")
                .withString("url", url)
                .withString("title", title)
                .withLong("timeout", timeout)
                .withTransition(0, 0)
                .navigation(context);
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so that closing also has no animation, matching the
        // withTransition(0, 0) used at launch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.core_fullscreen_webview_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        try {
            if (mWebView != null) mWebView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }catch (Throwable th) {
            th.printStackTrace();
        }
    }


    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
    }

    @Override
    protected void onDestroy() {
        ViewGroup mRoot = findViewById(R.id.ll_web);
        // Detaches the web view from the ll_web container before the base class tears the activity
        // down.
        if (mRoot != null) mRoot.removeView(mWebView);
        super.onDestroy();
    }
}

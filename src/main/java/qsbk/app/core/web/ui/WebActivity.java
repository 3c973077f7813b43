/*
 * Shows a web page in a QsbkWebView with a progress bar, optional share and close buttons, and a
 * native-call bridge. initView wires the WebView's clients and the GetWebShareInfo JavaScript
 * interface. initData reads url, title and timeout from the Intent, adds the appname parameter to
 * .html URLs and loads the page. When a load finishes, injected script sends the page's share
 * fields to ShareInfoBridge, which fills mShareInfo and shows or hides the share button. A
 * positive timeout finishes the activity after each finished load, and pauses and resumes reach
 * both the WebView and the page.
 */
package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.RomUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.R;
import qsbk.app.core.bridge.PluginRegistry;
import qsbk.app.core.bridge.WebCommand;
import qsbk.app.core.bridge.WebResponseCallback;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.net.HttpClient;
import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ActivityLifecycleHub;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.web.plugin.WebPlugin;

/**
 * 用于显示web页面的activity
 */
@Route(path = "/web/common")
public class WebActivity extends BaseActivity implements WebHost {
    private static final String TAG = "WebActivity";

    @Autowired(name = "url")
    public String url;
    @Autowired(name = "title")
    public String title;
    /**
     * 单位毫秒
     */
    @Autowired(name = "timeout")
    public long timeout;

    protected ImageButton mShareBtn;
    protected ImageButton mCloseBtn;

    protected QsbkWebView mWebView;

    private Share mShareInfo;
    private boolean isOnPause = false;
    private boolean mActivityFinishFlag = false;
    private ProgressBar progressBar;
    private WebPlugin mPlugin;

    private boolean isNeedImmersiveStatusBar = false;

    private void finishAfterTimeout() {
        RemixLogger.e(TAG, "WebView onPageFinished timeout=" + timeout + ", finish");
        finish();
    }

    /**
     * A timeout of zero or less turns auto-closing off; initData sets 0 when the extra is missing.
     * Each finished load posts another delayed finish, so the first one to fire closes the
     * activity timeout ms after the first finished load.
     */
    private void delayToDestroy() {
        if (timeout <= 0) return;
        postDelayed(() -> finishAfterTimeout(), timeout);
    }

    /**
     * Does nothing until ShareInfoBridge has received a complete set of share fields. The share
     * data is wrapped in a CommonVideo whose thumbnail is the share image and handed to the
     * user-info provider's share flow with the source "web". The share URL is logged with the
     * share_web event.
     */
    private void onShareClick(View v) {
        if (mShareInfo != null) {
            CommonVideo video = new CommonVideo();
            video.share = mShareInfo;
            video.thumbnailUrl = video.share.imageUrl;
            AppHelper.getInstance().getUserInfoProvider().toShare(getCurActivity(), video, "web");
            StatManager.onEvent("share_web", mShareInfo.url);
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Request code for which a RESULT_OK result makes onActivityResult reload the current page URL
     * through loadUrl.
     */
    private static final int SHARE_NO_LOGIN_REQUEST_CODE = 799;

    public static void launch(Context context, String url) {
        launch(context, url, null);
    }

    /**
     * 加载微信支付页面,需要从url中取出refer
     */
    private void loadWxPayUrlWithReferer(String url){
        String refer = null;
        try{
            Uri uri = Uri.parse(url);
            refer = uri.getQueryParameter("wx_pay_refer");
        } catch (Exception e){
            e.printStackTrace();
        }
        Map<String,String> extraHeaders = new HashMap<>();
        if(!TextUtils.isEmpty(refer)){
            extraHeaders.put("Referer","https://" + refer);
        }
        //vivo或android6.0及以下：用loadDataWithBaseURL以refer为baseUrl跳转
        if(RomUtils.isVivo() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
            if (mWebView != null) {
                // The page is loaded as a one-line redirect script whose base URL is the referer,
                // so the navigation starts from that origin. JSONObject.quote turns the URL into
                // an escaped JavaScript string literal, so quotes or backslashes in it stay inside
                // the literal.
                mWebView.loadDataWithBaseURL("https://" + refer,"<script>window.location.href=" + JSONObject.quote(url) + ";</script>",
                        "text/html","utf-8",null);
            }
        } else { //其他情况直接带Referer请求头加载
            if (mWebView != null) {
                // extraHeaders is empty when no referer was found, so the URL then loads without
                // extra headers.
                mWebView.loadUrl(url, extraHeaders);
                RemixLogger.e(TAG, url);
            }
        }
    }

    /**
     * Logs a page-visit event only for a title containing the one marker phrase checked below; an
     * empty or any other title logs nothing.
     */
    private void stat(String title){
        if (TextUtils.isEmpty(title)) {
            return;
        }
        String event = "";
        if (title.contains("特惠礼包")) {
            event = "mobile_package_page_visit";
        }
        if (!TextUtils.isEmpty(event)) {
            StatLogger.onEvent(event);
        }
    }

    /**
     * 给html页面的url添加默认参数，仅供url包含.html的页面
     */
    public void addDefaultParams(){
        // Rewrites the url field, so it has to run before loadUrl(url), and each call appends
        // another appname parameter. For example, .../a.html becomes .../a.html?appname=<app
        // name>, while .../a.html?x=1 becomes .../a.html?x=1&appname=<app name>. URLs without
        // .html, or a missing WebView, leave url unchanged.
        if (mWebView == null || TextUtils.isEmpty(url)) {
            return;
        }
        String patternStr = ".html";
        if(!url.contains(patternStr)){
            return;
        }
        if (url.contains("?")) {
            url = url + "&appname=" + getString(R.string.app_name);
        } else {
            url = url + "?appname=" + getString(R.string.app_name);
        }
        // Pages that receive the parameter are also loaded with the WebView cache disabled.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected int getLayoutId() {
        // Reads isNeedImmersiveStatusBar, which onCreate sets from showMode before calling
        // super.onCreate.
        return isNeedImmersiveStatusBar ? R.layout.core_webview_activity_have_status_bar : R.layout.core_webview_activity;
    }

    public String getUrl() {
        return url;
    }

    protected WebViewClient getWebViewClient() {
        return new AppWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page title replaces any title passed in the Intent, and stat checks it. The
                // injected script then reads the page's window.shareImg, shareTitle, shareContent
                // and shareUrl and passes them to ShareInfoBridge.onWebShareInfo.
                String title = view.getTitle();
                setTitle(title);
                stat(title);
                // get share info from web page
                mWebView.loadUrl("javascript:(function(){"
                        + "    var imgUrl = window.shareImg;"
                        + "    var title = window.shareTitle;"
                        + "    var content = window.shareContent;"
                        + "    var shareUrl = window.shareUrl;"
                        + "    GetWebShareInfo.onWebShareInfo(title, content, imgUrl, shareUrl);"
                        + "})()");
                // The close button is shown only when the WebView has history to go back through.
                if (mCloseBtn != null) {
                    mCloseBtn.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
                }
                delayToDestroy();
            }
        };
    }

    @Override
    protected void initData() {
        // Re-reads the same extras the ARouter injector sets; a missing timeout becomes 0 here.
        Intent data = getIntent();
        if (data != null) {
            url = data.getStringExtra("url");
            title = data.getStringExtra("title");
            timeout = data.getLongExtra("timeout", 0);
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // The share button starts hidden and appears only once ShareInfoBridge receives complete
        // share fields.
        if (mShareBtn != null) {
            mShareBtn.setVisibility(View.GONE);
            mShareBtn.setImageResource(R.drawable.core_web_share);
            mShareBtn.setOnClickListener(this::onShareClick);
        }
        // addDefaultParams must rewrite url before it is loaded; an empty url makes loadUrl finish
        // the activity.
        addDefaultParams();
        loadUrl(url);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initView() {
        setOnUpClickListener(this::onBackClick);
        mShareBtn = findViewById(R.id.iv_action);
        progressBar = findViewById(R.id.progressbar);
        mCloseBtn = findViewById(R.id.iv_close);
        if (mCloseBtn != null) {
            mCloseBtn.setOnClickListener(this::onCloseClick);
        }

        // Without a WebView the activity finishes at once and mWebView stays null, which is why
        // the other methods check it.
        mWebView = findViewById(R.id.webview);
        if (mWebView == null) {
            RemixLogger.e(TAG, "WebView is null, return");
            finish();
            return;
        }
        mWebView.init(this, PluginRegistry.getInstance().getPluginMap());
        mWebView.setWebViewClient(getWebViewClient());
        // A close call from the page finishes immediately. A finish call only sets
        // mActivityFinishFlag, so the next back press closes the activity instead of going back in
        // history.
        mWebView.setWebChromeClient(new NativeCallChromeClient() {
            @Override
            public void onCloseAction() {
                finish();
            }

            @Override
            public void onFinishAction() {
                mActivityFinishFlag = true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (progressBar != null) {
                    // The bar reappears whenever a new load reports progress below 100 and is
                    // hidden when progress reaches 100.
                    if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);

                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });

        // The name GetWebShareInfo must match the object the onPageFinished script calls.
        mWebView.addJavascriptInterface(new ShareInfoBridge(), "GetWebShareInfo");
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return isNeedImmersiveStatusBar;
    }

    /**
     * load url in current web view
     * <p>
     * 1、如果url为空则关闭WebActivity
     * 2、如果url中包含wx_pay_refer参数则通过Referer重新加载
     * 3、其他直接加载
     */
    protected void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            RemixLogger.e(TAG, "url is empty!!!");
            finish();
        } else {
            // URLs carrying wx_pay_refer skip handleRequestUrl and the default headers.
            if (!TextUtils.isEmpty(url) && url.contains("wx_pay_refer")) {
                loadWxPayUrlWithReferer(url);
            } else {
                final String handledUrl = HttpClient.handleRequestUrl(url);
                // getDefaultWebHeaders is told whether handleRequestUrl changed the URL, found by
                // comparing the original with the handled string.
                final Map<String, String> extraMap = HttpClient.getDefaultWebHeaders(!(url.equals(handledUrl)));
                if (mWebView != null) {
                    mWebView.loadUrl(handledUrl, extraMap);
                    RemixLogger.e(TAG, handledUrl);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK for SHARE_NO_LOGIN_REQUEST_CODE or request code 199 reloads the WebView's
        // current URL through loadUrl, so it goes through handleRequestUrl and the default headers
        // again. Request code 1 with result code 11 only reloads the page as it is. Every result
        // is also passed to the plugin last set through setFocusPlugin or startActivityForResult.
        if (mWebView != null && (requestCode == SHARE_NO_LOGIN_REQUEST_CODE || requestCode == 199) && resultCode == Activity.RESULT_OK) {
            loadUrl(mWebView.getUrl());
        }
        if (mWebView != null && requestCode == 1 && resultCode == 11) {
            mWebView.reload();
        }
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A finish call from the page, a missing WebView or an empty history closes the activity;
        // otherwise back moves through the page history.
        if (mActivityFinishFlag || mWebView == null || !mWebView.canGoBack()) {
            finish();
        } else {
            mWebView.goBack();   //返回前一个页面
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // showMode 2, which launch sends for a transparent bar, turns on the immersive layout. It
        // is read before super.onCreate because getLayoutId and isStatusBarTransparent depend on
        // it.
        isNeedImmersiveStatusBar = getIntent().getIntExtra("showMode", 0) == 2;
        super.onCreate(bundle);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Pauses and resumes of this activity are reported to the page as hide and show lifecycle
        // commands through reqWeb.
        ActivityLifecycleHub.INSTANCE.addObserver(this, new DefaultLifecycleObserver() {
            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                reqWeb(new WebCommand.HideLifecycleCommand());
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                reqWeb(new WebCommand.ShowLifecycleCommand());
            }
        });
    }

    @Override
    protected void onDestroy() {
        //清理web数据
        CookieSyncManager.createInstance(this);
        // CookieManager is one instance for the whole process, so closing this screen clears the
        // cookies of every WebView in the app. removeAllCookies is the Lollipop-and-later call,
        // and removeAllCookie is the older one.
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }

        if (mWebView != null) {
            mWebView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // The WebView's public onPause is called through reflection, and isOnPause is set
                // only if that call returns normally.
                Class clazz = mWebView.getClass();
                Method method = clazz.getMethod("onPause");
                method.invoke(mWebView, null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // isOnPause makes this a no-op until onPause has paused the WebView, so the first
            // resume after creation does not call the WebView's onResume.
            if (isOnPause) {
                if (mWebView != null) {
                    Class clazz = mWebView.getClass();
                    Method method = clazz.getMethod("onResume");
                    method.invoke(mWebView, null);
                }
                isOnPause = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重新加载原url
    public void reloadUrl() {
        loadUrl(url);
    }

    public void reqWeb(String module, String action, String args, WebResponseCallback callback) {
        // Requests are dropped when there is no WebView.
        if (mWebView != null) {
            mWebView.reqWeb(module, action, args, callback);
        }
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    @Override
    public void setFocusPlugin(WebPlugin plugin) {
        mPlugin = plugin;
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        // The plugin is remembered so that onActivityResult passes the result back to it.
        mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    /* Bridge for JS call native functions */
    public class ShareInfoBridge {
        public ShareInfoBridge() {
        }

        @JavascriptInterface
        public void onWebShareInfo(String title, String content, String imgUrl, String url) {
            // All four fields must be non-empty and not the literal string "undefined". Otherwise
            // mShareInfo keeps whatever it already held, and the button reflects the last complete
            // set.
            if (!(TextUtils.isEmpty(title) || "undefined".equals(title)) && !(TextUtils.isEmpty(content) || "undefined".equals(content)) && !(TextUtils.isEmpty(imgUrl) || "undefined".equals(imgUrl)) && !(TextUtils.isEmpty(url) || "undefined".equals(url))) {
                mShareInfo = new Share();
                mShareInfo.caption = title;
                mShareInfo.wbInfo = content;
                mShareInfo.imageUrl = imgUrl;
                mShareInfo.url = url;
            }

            // JavascriptInterface methods run on a WebView background thread, so the button update
            // is posted through mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mShareBtn != null) {
                        mShareBtn.setVisibility(mShareInfo != null ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 启动web页面，页面加载完成timeout毫秒后关闭
     */
    public static void launch(Context context, String url, long timeout) {
        // No title is passed, so the title comes from the page once it loads.
        launch(context, url, null, false, timeout);
    }

    /**
     * 启动web页面
     */
    public static void launch(Context context, String url, String title) {
        launch(context, url, title, false, 0);
    }

    public void reloadUrl(String url) {
        loadUrl(url);
    }

    public void reqWeb(WebCommand command) {
        // A null command is ignored; otherwise its model, action, args and response callback go to
        // the WebView.
        if (command != null) {
            reqWeb(command.getModel(), command.getAction(), command.getArgs(), command.getResp());
        }
    }

    /**
     * 启动web页面
     */
    public static void launch(Context context, String url, String title, boolean isTransparentBar, long timeout) {
        // Values travel as Intent extras under the keys read by the injector and initData;
        // showMode is 2 for a transparent bar and 0 otherwise.
        ARouter.getInstance()
                .build("/web/common")
                .withString("url", url)
                .withString("title", title)
                .withLong("timeout", timeout)
                // onCreate reads showMode with getIntExtra
                .withInt("showMode", isTransparentBar ? 2 : 0)
                .navigation(context);
    }

}

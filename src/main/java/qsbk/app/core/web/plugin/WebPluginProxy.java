/*
 * Routes calls from a web page to plugins by model name. The constructor builds one instance for
 * each registered class up front. Each exec looks up the plugin, binds the host and reports an
 * unknown model or a JSONException to the page through a Callback with code 1. onDestroy tears
 * down and forgets every instance, after which every model reports as not existing.
 */
package qsbk.app.core.web.plugin;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.web.ui.WebHost;

/**
 * 插件中转站
 * 按model转发到不同的插件
 */
public class WebPluginProxy {
    private static final String TAG = "WebPluginProxy";
    private final Map<String, WebPlugin> mPluginMap = new HashMap<>();
    private final Map<String, Class<? extends WebPlugin>> mPluginClassMap;
    private final WebHost mContext;
    private final WebView mWebView;

    public WebPluginProxy(WebHost context, WebView webView, Map<String, Class<? extends WebPlugin>> pluginClassMap) {
        this.mContext = context;
        this.mWebView = webView;
        this.mPluginClassMap = pluginClassMap;
        init();
    }

    /**
     * The first instance stored for a model is kept, and later ones are ignored.
     */
    private void addModel(String model, WebPlugin plugin) {
        if (!mPluginMap.containsKey(model)) {
            mPluginMap.put(model, plugin);
        }
    }

    /**
     * Instances come from the no-argument newInstance. A null class entry, or a class that fails
     * to construct, is printed and skipped, so its model later reports as not existing.
     */
    private void init() {
        for (String model : mPluginClassMap.keySet()) {
            try {
                addModel(model, Objects.requireNonNull(mPluginClassMap.get(model)).newInstance());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 执行插件操作
     *
     * @param model      模块名
     * @param action     指令
     * @param callbackId 回调id
     * @param args       参数，由插件自己处理
     */
    public void exec(String model, String action, String callbackId, String args) {
        RemixLogger.debug(TAG, "model = %s, action = %s, callbackId = %s, args = %s", model, action, callbackId, args);
        WebPlugin plugin = mPluginMap.get(model);
        // The callback is built before the lookup, so the missing-model error reaches the page
        // under the same callbackId.
        Callback callback = new Callback(mWebView, callbackId);
        if (plugin == null) {
            callback.sendResult(1, "model:" + model + " is not exist...", "");
        } else {
            // The host is rebound on every call, so a plugin uses this proxy's host before its
            // exec runs.
            plugin.setContext(mContext);
            try {
                plugin.exec(action, args, callback);
            } catch (JSONException e) {
                callback.sendResult(1, e.getMessage(), "");
                e.printStackTrace();
            }
        }
    }

    /**
     * 销毁插件管理
     */
    public void onDestroy() {
        for (WebPlugin plugin : mPluginMap.values()) {
            plugin.onDestroy();
        }
        mPluginMap.clear();
    }
}

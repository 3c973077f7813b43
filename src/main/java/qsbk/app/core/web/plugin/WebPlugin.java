/*
 * Base class for plugins that a web page drives. The string entry point turns the argument text
 * into a JSON object, marks this plugin as the host's focused plugin, and then hands off to the
 * subclass's JSON overload.
 */
package qsbk.app.core.web.plugin;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.web.ui.WebHost;

/**
 * 插件基类
 *
 */
public abstract class WebPlugin {
    /**
     * Host used by the string exec and by subclasses. It is dereferenced there, so setContext must
     * run before any exec.
     */
    protected WebHost mContext;

    /**
     * 执行插件操作
     *
     * @param action   指令
     * @param args     参数，如果有多个参数可以放在JSONObject中通过key取出
     * @param callback 回调，返回数据
     */
    public void exec(String action, String args, Callback callback) throws JSONException {
        JSONObject object = null;
        // Empty or null text skips parsing, and text that fails to parse is printed and dropped,
        // so subclasses get null args in both cases.
        if (!TextUtils.isEmpty(args)) {
            try {
                object = new JSONObject(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mContext.setFocusPlugin(this);
        exec(action, object, callback);
    }

    public abstract void exec(String action, JSONObject args, Callback callback) throws JSONException;

    /**
     * 生命周期接口，销毁
     */
    public abstract void onDestroy();

    /**
     * 生命周期接口，activity返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    public WebHost getContext() {
        return mContext;
    }

    public void setContext(WebHost context) {
        this.mContext = context;
    }
}

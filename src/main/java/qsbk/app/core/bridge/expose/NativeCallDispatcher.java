/*
 * Parses each JSON message the page sends and routes it one of two ways. A message with a
 * non-empty responseId answers an earlier native request, so it goes to the callback stored by
 * recordRequest. Any other message is forwarded to the WebPluginProxy as a plugin call.
 */
package qsbk.app.core.bridge.expose;

import android.text.TextUtils;

import org.json.JSONObject;

import qsbk.app.core.bridge.CallbackRegistry;
import qsbk.app.core.bridge.WebResponseCallback;
import qsbk.app.core.web.plugin.WebPluginProxy;

/**
 * 页面调用原生的分发
 * 页面以 prompt("__native_call=>{json}") 调用，json 为
 * {"modul": 插件, "method": 指令, "callbackId": 回调id, "args": 参数}，交给 WebPluginProxy；
 * 页面回答原生的请求（{@link #recordRequest}）时 json 为 {"responseId": 请求id, "data": {...}}。
 */
public class NativeCallDispatcher {
    private final WebPluginProxy mPluginProxy;
    private final CallbackRegistry mCallbackRegistry = new CallbackRegistry();

    public NativeCallDispatcher(WebPluginProxy pluginProxy) {
        this.mPluginProxy = pluginProxy;
    }

    public void callByCallInfo(String callInfo) {
        JSONObject call;
        // Text that is not a JSON object is dropped after its stack trace is printed.
        try {
            call = new JSONObject(callInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String responseId = call.optString("responseId");
        if (!TextUtils.isEmpty(responseId)) {
            // An id with no stored callback gets no delivery, and the answer is discarded.
            WebResponseCallback callback = mCallbackRegistry.removeNode(responseId);
            if (callback != null) {
                callback.webResponse(call.optJSONObject("data"));
            }
            return;
        }
        Object args = call.opt("args");
        // Missing fields reach exec as "" through optString. Absent or JSON-null args become "",
        // and objects or arrays are passed on as their JSON text.
        mPluginProxy.exec(call.optString("modul"), call.optString("method"),
                call.optString("callbackId"), args == null || args == JSONObject.NULL ? "" : args.toString());
    }

    /**
     * 记下原生向页面请求的回调，返回页面回答时带的 responseId
     */
    public String recordRequest(WebResponseCallback callback) {
        return mCallbackRegistry.recordNode(callback);
    }

    public void onDestroy() {
        mPluginProxy.onDestroy();
    }
}

/*
 * Intercepts JavaScript prompt() calls that carry the native-call prefix from the app's own hosts.
 * It runs the finish or close hooks that subclasses override, then passes the same JSON payload to
 * the QsbkWebView's NativeCallDispatcher.
 */
package qsbk.app.core.web.ui;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;

import qsbk.app.core.bridge.expose.NativeCallDispatcher;
import qsbk.app.core.net.DomainConfig;

public class NativeCallChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        // Only pages of the app's own hosts reach the native bridge.
        if(message.startsWith("__native_call=>") && DomainConfig.isSupportedHost(url)) {
            // The rest of the message is a JSON object; for example {"method":"finish"} triggers
            // onFinishAction.
            String callInfo = message.substring("__native_call=>".length());
            try {
                JSONObject callInfoJsonObject = new JSONObject(callInfo);
                String method = callInfoJsonObject.optString("method");
                String modul = callInfoJsonObject.optString("modul");
                // A "close" in either the method or modul field triggers onCloseAction. A parse
                // failure is only printed, and the raw payload still goes to the dispatcher.
                if (("finish").equals(method)) {
                    onFinishAction();
                } else if (("close").equals(method) || ("close").equals(modul)) {
                    onCloseAction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view must be a QsbkWebView, or this cast throws.
            QsbkWebView webView = (QsbkWebView) view;
            NativeCallDispatcher exposeApi = webView.getExposeApi();
            if (exposeApi != null) {
                exposeApi.callByCallInfo(callInfo);
            }
            // Confirming and returning true ends the prompt without showing a dialog.
            result.confirm();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    public void onCloseAction(){}

    public void onFinishAction(){}
}

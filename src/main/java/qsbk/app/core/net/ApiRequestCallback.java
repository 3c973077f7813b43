package qsbk.app.core.net;

import java.util.Map;

import org.json.JSONObject;

/**
 * Callback of one API request. RequestHelper reads its params and headers when it builds the
 * request, then calls onPreExecute, onSuccess or onFailed, and onFinished. Every method does
 * nothing by default.
 */
public class ApiRequestCallback {
    /**
     * The final URL the request went to, set by RequestHelper once the handler has rewritten it.
     */
    public String url;

    public Map<String, String> getParams() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    public void onPreExecute() {
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailed(int code, String msg) {
    }

    public void onFinished() {
    }
}

package qsbk.app.core.net.response;

import org.json.JSONObject;

/**
 * A successful API body: the parsed object (parent) and its text (response). The simple-data
 * getters read top-level keys of the body.
 */
public class BaseResponse {
    public final JSONObject parent;
    public final String response;

    public BaseResponse(JSONObject parent) {
        this.parent = parent != null ? parent : new JSONObject();
        this.response = this.parent.toString();
    }

    public boolean contains(String key) {
        return parent.has(key);
    }

    public JSONObject getData(String key) {
        return parent.optJSONObject(key);
    }

    public String getSimpleDataStr(String key) {
        return parent.optString(key);
    }

    public int getSimpleDataInt(String key) {
        return parent.optInt(key);
    }

    public long getSimpleDataLong(String key) {
        return parent.optLong(key);
    }

    public boolean getSimpleDataBoolean(String key) {
        return parent.optBoolean(key);
    }
}

/*
 * Receives the JSON response delivered to a recorded callback.
 */
package qsbk.app.core.bridge;

import org.json.JSONObject;

public interface WebResponseCallback {
    void webResponse(JSONObject aResponseJsonObj);
}

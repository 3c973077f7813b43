/*
 * Keeps WebResponseCallback objects under generated string ids so a later response can find its
 * callback. recordNode stores a callback and returns its key; removeNode takes the callback out
 * and returns it.
 */
package qsbk.app.core.bridge;

import java.util.HashMap;

public class CallbackRegistry {

    private HashMap<String, WebResponseCallback> mRouteMap;
    private int mCallbackId = 0;

    public CallbackRegistry() {
        mRouteMap = new HashMap<>();
    }

    /**
     * Counts 1, 2, … 1000, then goes back to 0, so ids repeat after 1001 calls. Being
     * synchronized, two concurrent calls never read the same step.
     */
    private synchronized int generateId() {
        ++mCallbackId;
        if (mCallbackId > 1000) {
            mCallbackId = 0;
        }
        return mCallbackId;
    }

    /**
     * record callback
     *
     * @param callback callback
     * @return callback id
     */
    public String recordNode(WebResponseCallback callback) {

        int id = generateId();
        String key = Integer.toString(id);
        mRouteMap.put(key, callback);

        return key;
    }

    public WebResponseCallback removeNode(String aNodeId) {

        // Returns null when the id is not stored.
        WebResponseCallback nodeData = mRouteMap.get(aNodeId);
        mRouteMap.remove(aNodeId);

        return nodeData;
    }
}

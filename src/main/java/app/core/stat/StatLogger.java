/*
 * Static front for event reporting. The onEvent overloads that take extra data turn it into a
 * JSONObject, pass it to the StatService fetched from AppHelper's user info provider, and then
 * write a debug log line. The string, map and single-pair overloads check their input; on empty
 * data they log an error and return, so nothing reaches the service. The d, w and e helpers prefix
 * each message with a host name and log it under one shared tag.
 */
package app.core.stat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;

public class StatLogger {
    private static final String TAG = "StatService";

    /**
     * getService and get do the same lookup and keep no copy, so each call asks the provider
     * again.
     */
    public static StatService getService() {
        return AppHelper.getInstance().getUserInfoProvider().getStatService();
    }

    public static StatService get() {
        return AppHelper.getInstance().getUserInfoProvider().getStatService();
    }

    public static void onEvent(String key) {
        get().onEvent(key);
        RemixLogger.d(TAG, "onEvent: eventName = %s", key);
    }

    public static void onEvent(String key, String extraKey, String extraValue) {
        // Only the value is checked here; an empty extraKey is caught by the Object overload. The
        // cast to Object picks that overload, so this method does not call itself.
        if (!TextUtils.isEmpty(extraValue)) {
            onEvent(key, extraKey, (Object) extraValue);
        } else {
            RemixLogger.e(TAG, "onEvent: key or value is null or empty");
        }
    }

    public static void onEvent(String key, String extraKey, Object extraValue) {
        if (TextUtils.isEmpty(extraKey) || extraValue == null) {
            RemixLogger.e(TAG, "onEvent: key or value is null or empty");
            return;
        }
        // The single pair becomes a one-entry map so it takes the map path, e.g. ("from", 3) ends
        // up as {"from":3}.
        Map<String, Object> map = new HashMap<>();
        map.put(extraKey, extraValue);
        onEvent(key, map);
    }

    public static void onEvent(String key, Map<String, Object> extraMap) {
        if (extraMap == null || extraMap.isEmpty()) {
            RemixLogger.e(TAG, "onEvent: onEvent: extraMap is null or empty, return");
            return;
        }
        JSONObject jsonObj = new JSONObject(extraMap);
        onEvent(key, jsonObj);
    }

    /**
     * Raw JSON text is parsed here. Malformed text is logged and the event is dropped, so the
     * caller gets no exception.
     */
    public static void onEvent(String key, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            RemixLogger.e(TAG, "onEvent: extraJson is null or empty, return");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            onEvent(key, jsonObj);
        } catch (JSONException e) {
            RemixLogger.e(TAG, "onEvent: new JSONObject but occur error", e);
        }
    }

    /**
     * Every overload with extra data ends here, and this is the only one that rejects an empty
     * event name.
     */
    public static void onEvent(String eventName, JSONObject aExtraJsonObj) {
        if (TextUtils.isEmpty(eventName)) {
            RemixLogger.w(TAG, "onEvent: eventName is null or empty, return");
            return;
        }

        get().onEvent(eventName, aExtraJsonObj);

        // Pretty-printing with a 4-space indent runs only when logging is on. Any Throwable from
        // toString is replaced by its message, so the debug line is still written.
        if (RemixLogger.LOGGABLE) {
            String str = null;
            try {
                str = aExtraJsonObj.toString(4);
            } catch (Throwable e) {
                str = e.getMessage();
            }
            RemixLogger.d(TAG, "onEvent: eventName = %s, extraJsonObj = %s", eventName, str);
        }
    }

    public static void debug(String host, String msg, Object... args) {
        d(host, msg, args);
    }

    public static void d(String host, String msg, Object... args) {
        // Host and message are joined with ":::", so every line shares the StatService tag and
        // still shows its source.
        RemixLogger.d(TAG, host + ":::" + msg, args);
    }

    public static void w(String host, String msg, Object... args) {
        RemixLogger.w(TAG, host + ":::" + msg, args);
    }

    public static void e(String host, String msg, Object... args) {
        RemixLogger.e(TAG, host + ":::" + msg, args);
    }
}

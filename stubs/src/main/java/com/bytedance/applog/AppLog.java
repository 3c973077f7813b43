// Stand-in for the bytedance applog analytics SDK (com.bytedance.applog.AppLog). Plain: events are
// dropped, nothing is sent; the device and install ids are empty, as they are before the SDK has
// registered with its server.
package com.bytedance.applog;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public final class AppLog {
    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
    }

    public static void setHeaderInfo(HashMap<String, Object> headerInfo) {
    }

    public static void setUserUniqueID(String id) {
    }

    public static void flush() {
    }

    public static void onEventV3(String event) {
    }

    public static void onEventV3(String event, JSONObject params) {
    }

    /**
     * No A/B test config is fetched, so every key answers its default.
     */
    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }

    public static String getDid() {
        return "";
    }

    public static String getSsid() {
        return "";
    }

    public static String getAid() {
        return "";
    }

    public static String getIid() {
        return "";
    }

    public static String getUdid() {
        return "";
    }
}

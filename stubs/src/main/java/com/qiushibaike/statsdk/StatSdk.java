// Stand-in for the vendor stat SDK (com.qiushibaike.statsdk.StatSdk) that app/core/stat wraps.
// Plain: events are dropped and nothing is reported.
package com.qiushibaike.statsdk;

import android.content.Context;

public final class StatSdk {
    private StatSdk() {
    }

    public static void init(String appKey, Context context) {
    }

    public static void setDebug(boolean debug) {
    }

    public static void setAppInfo(String version, String channel, String deviceId) {
    }

    public static void setHeaderExtras(String deviceId, String oaid, String statDeviceId) {
    }

    public static void forceReport(Context context) {
    }

    public static void onEvent(Context context, String event, String userId, String param1, String param2, String param3) {
    }
}

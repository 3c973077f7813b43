// Stand-in for the NOS upload SDK's logger (com.netease.cloud.nos.android.utils.LogUtil): writes to
// android.util.Log.
package com.netease.cloud.nos.android.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static String makeLogTag(Class<?> cls) {
        return "NOS_" + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

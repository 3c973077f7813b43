/*
 * Wraps the stat SDK behind static calls. init turns reporting on and starts the flush clock.
 * setParamConfig passes the app version, channel and device ids to the SDK. Each onEvent forwards
 * an event with the current user id and three parameters; events sent before init are dropped.
 * After an event, a forced report is sent once more than ten minutes have passed since the last
 * one.
 */
package app.core.stat;

import android.content.Context;

import com.qiushibaike.statsdk.StatSdk;
import com.qiushibaike.statsdk.StatSdkConfig;

import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.OaidHelper;

public class StatManager {
    /**
     * Gates forceReport and onEvent; init sets it to true and nothing here clears it.
     */
    private static boolean sInitialized = false;
    private static long sLastForceStatTime = 0L;
    /**
     * 10 * 60 * 1000 ms = 600000 ms, ten minutes.
     */
    private static final long FORCE_STAT_INTERVAL = 10 * 60 * 1000;

    public static void init(Context context, String umeng) {
        sInitialized = true;
        StatSdk.init("remix001", context.getApplicationContext());
        StatSdkConfig.getInstance().setExtra(umeng);
        // Starting the clock here means the first forced report comes more than ten minutes after
        // init.
        sLastForceStatTime = System.currentTimeMillis();
    }

    public static void setParamConfig(Context context, String channel, String umeng) {
        StatSdk.setDebug(false);
        StatSdk.setAppInfo(AppInfo.getAppVersion(), channel, umeng);
        StatSdk.setHeaderExtras(umeng, OaidHelper.instance().getLocalOAID(), StatLogger.get().getDeviceId());
    }

    public static void forceReport() {
        if (sInitialized) {
            StatSdk.forceReport(AppHelper.getInstance().getAppContext());
        }
    }

    /**
     * Example: with the last report at t=0 and an event at t=600001 ms, the gap exceeds 600000, so
     * a report is sent and the clock resets to now.
     */
    private static void forceStatIfNeed() {
        if (System.currentTimeMillis() - sLastForceStatTime > FORCE_STAT_INTERVAL) {
            forceReport();
            sLastForceStatTime = System.currentTimeMillis();
        }
    }

    public static void onEvent(String event) {
        // The shorter overloads fill the missing parameters with empty strings.
        StatManager.onEvent(event, "");
    }

    public static void onEvent(String event, Object param1) {
        StatManager.onEvent(event, param1, "");
    }

    public static void onEvent(String event, Object param1, Object param2) {
        StatManager.onEvent(event, param1, param2, "");
    }

    public static void onEvent(String event, Object param1, Object param2,
                               Object param3) {
        if (sInitialized) {
            // The parameters go through String.valueOf, so a null param arrives as "null".
            StatSdk.onEvent(AppHelper.getInstance().getAppContext(), event, UserInfoHelper.getUserIdStr(), String.valueOf(param1), String.valueOf(param2), String.valueOf(param3));
            forceStatIfNeed();
        }
    }
}

/*
 * Helpers around the system notification service: cancelling posted notifications by id or all at
 * once, and checking whether the app may show notifications. Both cancel methods log through
 * RemixLogger and swallow any Throwable. The permission check uses NotificationManagerCompat on
 * API 24 and up. On older releases it reads the post-notification op from AppOpsManager through
 * reflection.
 */
package qsbk.app.core.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {

    protected static final String TAG = "NotificationUtils";
    /**
     * AppOpsManager 中发送通知权限的字段名
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    /**
     * Any error from the service, including a null manager, is printed and dropped, so callers
     * never see it.
     */
    public static void cancelNotification(int id) {
        RemixLogger.d(TAG, "cancel notification " + id);
        try {
            getNotificationManager().cancel(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An instance method, unlike cancelNotification, so callers need a NotificationUtils object.
     */
    public void cancelAllNotification() {
        RemixLogger.d(TAG, "cancel all notification");
        try {
            getNotificationManager().cancelAll();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected static NotificationManager getNotificationManager() {
        return (NotificationManager) AppHelper.getInstance().getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean isNotificationAllow(Context context) {
        // A null context counts as allowed.
        if (context == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            return manager.areNotificationsEnabled();
        } else {
            Context appContext = context.getApplicationContext();
            AppOpsManager appOpsMgr = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = appContext.getApplicationInfo();
            String pkg = appContext.getPackageName();
            int uid = appInfo.uid;
            Class appOpsCls;
            try {
                appOpsCls = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsCls.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsCls.getDeclaredField(OP_POST_NOTIFICATION);
                // The op field is static, so the object passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // A result of 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as blocked.
                return ((int) checkOpNoThrowMethod.invoke(appOpsMgr, value, uid, pkg) == 0);
            } catch (Throwable e) {
                e.printStackTrace();
                return true;
            }
        }
    }
}

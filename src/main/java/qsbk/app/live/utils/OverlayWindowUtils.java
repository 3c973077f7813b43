/*
 * Checks whether the app may draw windows over other apps, and sends the user to a screen where
 * they can grant that. checkPermission picks its method by API level: true below KitKat, a
 * reflective AppOpsManager.checkOp call from API 19 to 22, and Settings.canDrawOverlays from
 * Marshmallow on. jumpManageOverlayPermission tries the standard overlay settings screen first,
 * then vendor screens chosen from the device type string, then the app details page. Each step
 * runs only if the one before it throws.
 */
package qsbk.app.live.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

public class OverlayWindowUtils {
    private static final String TAG = "OverlayWindowUtils";

    /***
     * 检测是否有在顶部悬浮窗权限
     *
     * @return true：已经打开权限 false：没有打开权限
     */
    public static boolean checkPermission(Context context) {
        final int version = Build.VERSION.SDK_INT;
        // There is no check below API 19; the answer is true.
        if (version < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (version < Build.VERSION_CODES.M) {//4.4-5.1
            try {
                // AppOpsManager is reached through reflection. The service name is read from
                // Context.APP_OPS_SERVICE, and a value that is not a String returns false.
                Class<?> clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                Object o = field.get(clazz);

                if (!(o instanceof String)) {
                    return false;
                }
                String opsVal = (String) o;
                Method method1 = clazz.getMethod("getSystemService", String.class);
                Object appOpsService = method1.invoke(context, opsVal);

                Class<?> clazz2 = Class.forName("android.app.AppOpsManager");
                Field field2 = clazz2.getDeclaredField("MODE_ALLOWED");
                field2.setAccessible(true);

                // checkOp takes an op code, a uid and a package name and returns a mode int. That
                // int is compared below with MODE_ALLOWED, which is also read reflectively.
                Method method2 = clazz2.getMethod("checkOp", int.class, int.class, String.class);

                Object result = method2.invoke(appOpsService, 24 /*OP_SYSTEM_ALERT_WINDOW*/, Binder.getCallingUid(), context.getPackageName());
                int opsMode = (Integer) result;
                return opsMode == field2.getInt(clazz2);
            } catch (Throwable e) {
                return false;
            }
        } else {//6.0或更高
            // From API 23 the platform call gives the answer directly.
            return Settings.canDrawOverlays(context);
        }
    }

    public static void jumpManageOverlayPermission(Context context) {
        ToastUtils.Short(R.string.jump_settings);
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI opens the settings screen on this app's own entry.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Throwable e) {
            try {
                jumpManageOverlayPermissionAdapter(context);
            } catch (Throwable e1) {
                AppSettingsUtils.jumpAppDetailSettings(context);
            }
        }
    }

    /***
     * 跳转悬浮窗设置页面
     */
    private static void jumpManageOverlayPermissionAdapter(Context context) {
        // Vendor names are compared with equals, so case must match. An unmatched device leaves
        // the Intent with only the new-task flag, and if startActivity throws, the caller handles
        // it.
        String mobileType = AppSettingsUtils.getMobileType();
        RemixLogger.d(TAG, "******************当前手机型号为：" + mobileType);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        if (mobileType.equals("Xiaomi")) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setPackage("com.miui.securitycenter");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            // The MIUI permission editor learns which app to show from the "extra_pkgname" extra.
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (packageManager.resolveActivity(intent, 0) == null) {
                // The fallback class is set without a further resolve check.
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            }
        } else if (mobileType.equals("HUAWEI")) {
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            // Each candidate is tried only when the one before it does not resolve. The last one
            // is set without a check.
            if (packageManager.resolveActivity(intent, 0) == null) {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    if (packageManager.resolveActivity(intent, 0) == null) {
                        intent.setClassName("com.Android.settings", "com.android.settings.permission.TabItem");
                    }
                }
            }
        } else if (mobileType.equals("ulong") || mobileType.equals("QiKU")) {
            intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            if (packageManager.resolveActivity(intent, 0) == null) {
                intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            }
        } else if (mobileType.equals("OPPO")) {
            // There is no resolve check for this vendor, so a missing component makes
            // startActivity throw.
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        } else if (mobileType.equals("vivo")) {
            intent.setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity"));
            if (packageManager.resolveActivity(intent, 0) == null) {
                intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
            }
        } else if (mobileType.equals("Meizu")) {
            intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
            // The Meizu action carries the target package in a "packageName" extra.
            intent.putExtra("packageName", context.getPackageName());
        }
        context.startActivity(intent);
    }
}

/*
 * Opens the phone vendor's auto-start management screen so the user can let the app launch itself,
 * and records that this was offered for the running app version. jumpAutoStartPage saves the
 * version code first. It then picks an Intent target by comparing the device type string with
 * known vendor names, and tries fallback components where the first choice may not resolve.
 * Devices with no match go to the system app-details page. Any exception while building or
 * starting the Intent ends at AppSettingsUtils.jumpAppDetailSettings. isEnabled reads the saved
 * version back, so it turns true once a jump has been attempted for this build.
 */
package qsbk.app.live.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

public class AutoStartUtils {
    private static final String TAG = "OpenAutoStartUtil";

    /**
     * True when the saved version is at least the running version code. For example, saved 120
     * with current 120 gives true, but running version 121 makes it false again until the page is
     * opened once more.
     */
    public static boolean isEnabled() {
        return AppSettings.INSTANCE.getOpenAppAutoStartVersion() >= AppInfo.getAPPVersionCode();
    }

    public static void jumpAutoStartPage(Context context) {
        ToastUtils.Short(R.string.jump_settings);
        // The version is saved before the jump is tried, so a jump that fails or is backed out of
        // still counts as done for this build.
        AppSettings.INSTANCE.setOpenAppAutoStartVersion(AppInfo.getAPPVersionCode());
        try {
            Intent intent = new Intent();
            // Lets startActivity work when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = context.getPackageManager();

            // The branches below compare with equals, so they are case-sensitive and must match
            // the strings getMobileType returns exactly.
            String mobileType = AppSettingsUtils.getMobileType();
            RemixLogger.e(TAG, "******************当前手机型号为：" + mobileType);
            // This branch has no resolve check. If the component is absent, startActivity throws
            // and the catch block opens the app details page instead.
            if (mobileType.equals("Xiaomi")) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (mobileType.equals("Letv") || mobileType.equals("LeMobile")) {
                intent.setAction("com.letv.android.permissionautoboot");
                // resolveActivity returns null when nothing on the device handles the Intent. The
                // fallback then sets an explicit component, which decides the target ahead of the
                // action when the Intent is launched.
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.letv.android.letvsafe/.AutobootManageActivity"));
                }
            } else if (mobileType.equals("samsung")) {
                intent.setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity"));
                }
            } else if (mobileType.equals("HUAWEI")) {
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
                // Each nested check tries the next candidate only when the previous one did not
                // resolve. The last candidate is set without a check and relies on the catch block
                // if it is missing too.
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"));
                    if (packageManager.resolveActivity(intent, 0) == null) {
                        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                    }
                }
            } else if (mobileType.equals("vivo")) {
                intent.setComponent(ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity"));
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
                    if (packageManager.resolveActivity(intent, 0) == null) {
                        intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity"));
                    }
                }
            } else if (mobileType.equals("Meizu")) {
                intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity"));
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
                }
            } else if (mobileType.equals("OPPO")) {
                intent.setComponent(ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity"));
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity"));
                }
            } else if (mobileType.equals("ulong") || mobileType.equals("QiKU")) {
                intent.setClassName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
                if (packageManager.resolveActivity(intent, 0) == null) {
                    intent.setComponent(ComponentName.unflattenFromString("com.yulong.android.coolsafe/.ui.activity.memclean.MemoryCleanSettingActivity"));
                }
            } else if (mobileType.equals("Meitu")) {
                intent.setComponent(ComponentName.unflattenFromString("com.meitu.mobile.security.autorun/.AutorunActivity"));
            } else {
                // Default for every other device type: the standard per-app settings screen,
                // addressed by a "package" URI built from this app's package name.
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppSettingsUtils.jumpAppDetailSettings(context);
        }
    }
}

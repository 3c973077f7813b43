/*
 * Opens the system settings page for this app and reports the device manufacturer. A failure to
 * start the settings screen is logged, not thrown.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class AppSettingsUtils {
    private AppSettingsUtils() {
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void jumpAppDetailSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // A context that is not an activity has no task to start into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            RemixLogger.e("AppSettingsUtils", "jumpAppDetailSettings", e);
        }
    }

    public static String getMobileType() {
        return Build.MANUFACTURER;
    }
}

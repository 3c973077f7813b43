/*
 * Thin wrappers over the AndroidX permission check and request that do nothing for a null context
 * or activity. A dialog explains a refused permission and sends the user to the app's settings
 * page. Pass-throughs let callers make callback-driven group requests with the utilcode
 * PermissionUtils under this package's name.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean checkPermission(Context context, String permission) {
        // A null context reads as not granted instead of throwing.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Uses request code 0, so in onRequestPermissionsResult these results look the same as any
        // other request made with code 0.
        requestPermissions(activity, permissions, 0);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Tells why a denied permission is needed and offers the app's settings page to grant it.
     */
    public static void askForPermission(Activity activity, String message) {
        // No dialog is built for an activity that is finishing, because its window may already be
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> AppSettingsUtils.jumpAppDetailSettings(activity))
                .show();
    }

    /**
     * Requests a permission group (e.g. "STORAGE") with a callback.
     */
    public static com.blankj.utilcode.util.PermissionUtils permission(String... permissions) {
        return com.blankj.utilcode.util.PermissionUtils.permission(permissions);
    }

    /**
     * Gives callers a callback type named in this package, while the utilcode library invokes it.
     */
    public interface SimpleCallback extends com.blankj.utilcode.util.PermissionUtils.SimpleCallback {
    }
}

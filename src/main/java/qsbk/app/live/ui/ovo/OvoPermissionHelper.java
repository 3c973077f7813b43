/*
 * Decides whether the video chat needs more permissions before it starts, and can show the anchor
 * permission dialog. isNeedRequestPermission uses OvoHelper.isAnchor to choose between a long
 * check list for anchors and a short one for ordinary users.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.content.Context;

import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.AutoStartUtils;
import qsbk.app.live.utils.LivePermissionChecker;
import qsbk.app.live.widget.live.LivePermissionDialog;

public final class OvoPermissionHelper {

    public static boolean isNeedRequestPermission(Context context) {
        // Anchor status reflects the last saved privilege, so the list chosen follows whatever the
        // most recent anchor-info refresh stored.
        return OvoHelper.isAnchor() ?
                isNeedRequestPermissionOfAnchor(context) : isNeedRequestPermissionOfUser(context);
    }

    /**
     * 是否需要申请聊客模式所需权限
     */
    public static boolean isNeedRequestPermissionOfAnchor(Context context) {
        // Any single missing item makes this true: camera, microphone, storage, either location
        // level, the live permission check or auto-start.
        return !PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO)
                || !PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || !LivePermissionChecker.checkPermission(context)
                || !AutoStartUtils.isEnabled();
    }

    /**
     * 是否需要申请聊友模式所需权限
     * 需要的权限包括：相机权限，麦克风权限
     */
    public static boolean isNeedRequestPermissionOfUser(Context context) {
        // Only camera and microphone matter here; storage, location and auto-start are not checked
        // for ordinary users.
        return !PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Titles the dialog with the video chat string and passes fixed values for the remaining
     * arguments.
     */
    public static void showRequestPermissionDialogOfAnchor(Context context) {
        LivePermissionDialog.show(
                context,
                context.getString(R.string.user_ovo_video),
                true,
                true,
                0
        );
    }
}

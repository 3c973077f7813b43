package qsbk.app.live.utils;

import android.content.Context;

import qsbk.app.core.utils.NotificationUtils;

/**
 * The permissions a video-call anchor needs beyond the runtime ones: notifications, so calls can
 * ring, and the overlay window, so a call can float over other screens (the same checks
 * LivePermissionDialog shows).
 */
public class LivePermissionChecker {

    public static boolean checkPermission(Context context) {
        return NotificationUtils.isNotificationAllow(context) && OverlayWindowUtils.checkPermission(context);
    }
}

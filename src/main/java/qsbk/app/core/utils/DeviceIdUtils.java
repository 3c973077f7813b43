/*
 * Returns a device identifier: unless the privacy policy is accepted and READ_PHONE_STATE is
 * granted, callers get a locally generated id; otherwise the id comes from AppInfo. The local id
 * is read from AppSettings when the class initialises, or is created and saved there when empty,
 * so it persists across launches.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIdUtils {
    private final static String PREFIX = "A987CD20BE654321";
    private static String sDeviceId = "";

    static{
        initLocalDeviceId();
    }

    public static String getDeviceId() {
        if (!hasAgreePrivacyProtocol()
                || !PermissionUtils.checkPermission(AppHelper.getInstance().getAppContext(), "android.permission.READ_PHONE_STATE")) {
            return sDeviceId;
        }
        return AppInfo.getDeviceId();
    }

    /**
     * 是否同意隐私协议
     */
    private static boolean hasAgreePrivacyProtocol() {
        return AppSettings.INSTANCE.getUserPrivacyPolicy();
    }
    
    private static void initLocalDeviceId() {
        AppSettings sp = AppSettings.INSTANCE;
        sDeviceId = sp.getDid();
        if (TextUtils.isEmpty(sDeviceId)) {
            // The fixed prefix is followed by the first 16 characters of the MD5 of a random UUID.
            sDeviceId = PREFIX + Md5Utils.encryptMD5(UUID.randomUUID().toString()).substring(0, 16);
            sp.setDid(sDeviceId);
        }
    }

    public static String getDeviceId(boolean getGlobalId) {
        if (!hasAgreePrivacyProtocol()
                || !PermissionUtils.checkPermission(AppHelper.getInstance().getAppContext(), "android.permission.READ_PHONE_STATE")) {
            return sDeviceId;
        }
        return AppInfo.getDeviceId(getGlobalId);
    }
}

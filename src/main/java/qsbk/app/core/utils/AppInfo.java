/*
 * Reads version, build time and channel from the package manager and manifest meta-data, and
 * device facts from Build and Settings. Each lookup goes through the context held by AppHelper, so
 * AppHelper.init must come first. The channel is cached in sChannel on first use: setChannelIfNeed
 * can set it beforehand, otherwise getChannel reads the manifest and falls back to "remix". The
 * channel tests and the prefix helper all build on that cached value.
 */
package qsbk.app.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Facts about the installed app and the device: version, channel, device model and id.
 */
public final class AppInfo {
    private static final String DEFAULT_CHANNEL = "remix";
    private static final String META_CHANNEL = "UMENG_CHANNEL";
    private static final String META_BUILD_TIME = "BUILD_TIME";
    /**
     * Once set to a non-empty value, it never changes for the rest of the process.
     */
    private static String sChannel;

    private AppInfo() {
    }

    private static Context context() {
        return AppHelper.getInstance().getAppContext();
    }

    /**
     * Any lookup failure gives null, which the callers turn into "" or 0.
     */
    private static PackageInfo packageInfo() {
        try {
            Context c = context();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersionName() {
        return getAppVersion();
    }

    @SuppressWarnings("deprecation")
    public static int getAPPVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The value may be stored as a number, so String.valueOf turns it into text. A missing
            // key or a failure gives null.
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getBuildTime() {
        String time = metaData(context(), META_BUILD_TIME);
        return time != null ? time : "";
    }

    /**
     * The channel named in the manifest's meta-data, or null.
     */
    public static String getUmengChannel(Context context) {
        return metaData(context, META_CHANNEL);
    }

    /**
     * The channel written into the package; this build carries it in the manifest.
     */
    public static String getChannelFromZipFile(Context context) {
        return getUmengChannel(context);
    }

    public static void setChannelIfNeed(String channel) {
        // Only the first non-empty value sticks, and only if getChannel hasn't already cached one.
        if (TextUtils.isEmpty(sChannel) && !TextUtils.isEmpty(channel)) {
            sChannel = channel;
        }
    }

    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(sChannel)) {
            String channel = getUmengChannel(context);
            // An empty or missing manifest value caches "remix", so later calls never read the
            // manifest again.
            sChannel = TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
        }
        return sChannel;
    }

    public static String getChannel() {
        return getChannel(context());
    }

    /**
     * The channel's letters before its first digit or separator, e.g. "huawei" of "huawei_12".
     */
    public static String getAppChannelPrefix(Context context) {
        String channel = getChannel(context);
        int end = 0;
        // Walks the leading letters. "huawei_12" stops at index 6 and gives "huawei". "360abc"
        // stops at 0, so the whole channel is returned.
        while (end < channel.length() && Character.isLetter(channel.charAt(end))) {
            end++;
        }
        return end > 0 ? channel.substring(0, end) : channel;
    }

    public static boolean isGoogleChannel() {
        return getChannel().toLowerCase().startsWith("google");
    }

    public static boolean isOppoChannel() {
        return getChannel().toLowerCase().startsWith("oppo");
    }

    public static boolean isCloudTestChannel() {
        return getChannel().toLowerCase().contains("cloudtest");
    }

    public static int getSystemSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Devices before Android 7 count as old: heavy effects are skipped on them.
     */
    public static boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static String getDeviceId() {
        return getDeviceId(false);
    }

    /**
     * The Android id, or with getGlobalId the OAID when the system gave one.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(boolean getGlobalId) {
        if (getGlobalId) {
            // An empty OAID falls back to the Android id.
            String oaid = OaidHelper.instance().getLocalOAID();
            if (!TextUtils.isEmpty(oaid)) {
                return oaid;
            }
        }
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android id becomes "".
        return id != null ? id : "";
    }
}

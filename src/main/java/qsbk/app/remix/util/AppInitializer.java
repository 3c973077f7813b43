/*
 * Starts third-party SDKs only after the user has accepted the privacy policy. The work is split
 * into a UI-thread phase and a work-thread phase, and init runs them in that order. While consent
 * is missing, each phase returns before its flag is set, so it can be called again after consent.
 * After it succeeds, its static flag turns any later call into a no-op. The UI phase sets up the
 * stat SDK, push, StatLogger and crash reporting with the app channel. The work phase moves to a
 * thread pool when it is called on the main thread.
 */
package qsbk.app.remix.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.Logger;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import app.core.user.UserInfoHelper;
import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DeviceIdUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.remix.receiver.PushProcessor;

public final class AppInitializer {

    private final static String TAG = "DelayInitComponents";

    /**
     * 是否初始化了UIThread客户端的底层
     */
    private static boolean sHasInitialedOnUiThread;
    /**
     * 是否初始化了WorkThread客户端的底层
     */
    private static boolean sHasInitialedOnWorkThread;

    private AppInitializer() {
        // for util class
    }

    /**
     * 获取用户隐私政策是否同意
     * @return true为同意
     */
    private static boolean hasAgreePrivacyProtocol() {
        return AppSettings.INSTANCE.getUserPrivacyPolicy();
    }

    public static void init(Application application) {
        initOnUiThread(application);
        initOnWorkThread(application);
    }

    /**
     * 初始化bugly
     */
    private static void initBugly(Context context, String channel, boolean isDebug) {
        // Joins the version name and the version code. For example, "2.0" and 10 give "2.0_10".
        String versionName = AppInfo.getAppVersion() + "_" + AppInfo.getAPPVersionCode();
        String userId = UserInfoHelper.getUserIdStr();
        String buildTime = AppInfo.getBuildTime();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(versionName);
        strategy.setAppChannel(channel);

        // 初始化SDK
        CrashReport.initCrashReport(context, isDebug ? "BUGLY_DEBUG_APP_ID" : "BUGLY_APP_ID", isDebug, strategy);
        // 设置是否为开发设备
        CrashReport.setIsDevelopmentDevice(context, isDebug);
        //设置构建的时间
        CrashReport.setSdkExtraData(context, "build_time", buildTime);

        // The id comes from UserInfoHelper at init time. AccountManager.setUser sets it again on
        // each later login.
        CrashReport.setUserId(userId);
    }

    /**
     * 初始化客户端的底层，这个函数是用来初始化一些不依赖于数据的东西
     */

    public static void initOnUiThread(Application application) {
        RemixLogger.d(TAG, "initOnUiThread() called");
        // Consent is checked before the flag, so a call made without consent leaves the flag false
        // and a later call still initializes.
        if (!hasAgreePrivacyProtocol()) {
            RemixLogger.d(TAG, "initOnUiThread: hasAgreePrivacyProtocol is false, return");
            return;
        }
        if (sHasInitialedOnUiThread) {
            RemixLogger.d(TAG, "initOnUiThread: sHasInitialedOnUiThread is true, return");
            return;
        }
        final String channel = AppInfo.getChannel(application);// 获取应用渠道号
        initQsbkStatSdk(application, channel);
        initPush(application);
        StatLogger.get().init(application, channel);
        // RemixLogger.LOGGABLE selects the debug app id and marks the device as a development
        // device.
        initBugly(application, channel, RemixLogger.LOGGABLE);
        // The flag is set only after every step above returns. If one of them throws, the flag
        // stays false.
        sHasInitialedOnUiThread = true;
        RemixLogger.d(TAG, "initOnUiThread: initialed");
    }

    /**
     * 初始化客户端的底层，这个函数是用来初始化一些不依赖于数据的作用于后台线程的东西, 在主线程调用时会转到后台线程执行
     */
    public static void initOnWorkThread(final Context context) {
        RemixLogger.d(TAG, "initOnWorkThread() called");
        if (!hasAgreePrivacyProtocol()) {
            RemixLogger.d(TAG, "initOnWorkThread: hasAgreePrivacyProtocol is false, return");
            return;
        }
        if (sHasInitialedOnWorkThread) {
            RemixLogger.d(TAG, "initOnWorkThread: sHasInitialedOnWorkThread is true, return");
            return;
        }
        // The main thread is never blocked: the work goes to AsyncTask's shared pool there and
        // runs inline on other threads.
        if (isMainThread()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> initOnWorkThreadDirectly(context));
        } else {
            initOnWorkThreadDirectly(context);
        }
        // The flag is set as soon as the work is dispatched, before the background work finishes.
        sHasInitialedOnWorkThread = true;
        RemixLogger.d(TAG, "initOnWorkThread: initialed");
    }

    private static void initOnWorkThreadDirectly(final Context context) {

    }

    /**
     * Registers push, then routes the push SDK's log output into RemixLogger under the "push" tag:
     * messages with a Throwable as errors, the rest as debug.
     */
    private static void initPush(Context context) {
        //register push
        PushProcessor.registerPush();
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                RemixLogger.e("push", content, t);
            }

            @Override
            public void log(String content) {
                RemixLogger.d("push", content);
            }

            @Override
            public void setTag(String tag) {
                RemixLogger.d("push", "setTag " + tag);
            }
        });
    }

    /**
     * 初始化统计模块
     */
    private static void initQsbkStatSdk(Context context, String channel) {
        // The stat SDK starts only when both permissions are granted. Otherwise it is skipped, and
        // initOnUiThread still marks its phase done.
        if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            final String deviceId = DeviceIdUtils.getDeviceId();
            StatManager.setParamConfig(context, channel, deviceId);
            StatManager.init(context, deviceId);
        }
    }

    private static boolean isMainThread() {
        // True only when the calling thread's looper is the main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}

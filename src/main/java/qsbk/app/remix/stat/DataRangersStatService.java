/*
 * Backs the StatService interface with the AppLog analytics SDK, the MonitorCrash crash reporter
 * and ApmInsight performance monitoring. init must run first: it picks a debug or release app id
 * and name from RemixLogger.LOGGABLE, starts all three with that id, keeps the MonitorCrash handle
 * and schedules a delayed init event. After that, setUser and clearUser set or drop the AppLog
 * user headers and id, the onEvent overloads forward events through an environment filter, and
 * logException forwards to MonitorCrash.
 */
package qsbk.app.remix.stat;

import android.app.Application;
import android.os.AsyncTask;

import com.apm.insight.MonitorCrash;
import com.apm.insight.h_2;
import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import app.core.stat.StatService;
import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.DeviceIdUtils;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.RemixLogger;

public class DataRangersStatService implements StatService {

    private static final String TAG = "DataRangers";

    private static final String APP_ID_DEBUG = "189800";

    private static final String APP_ID_RELEASE = "189796";
    private static final String APP_NAME_DEBUG = "remix_test";
    private static final String APP_NAME_RELEASE = "remix";
    /**
     * Set only by init; while it is null, logException does nothing.
     */
    private MonitorCrash monitorCrash;

    @Override
    public void clearUser() {
        // Drops both the header map and the user id set by setUser.
        AppLog.setHeaderInfo(null);
        AppLog.setUserUniqueID(null);
    }

    @Override
    public String getDeviceId() {
        return AppLog.getDid();
    }

    @Override
    public void init(Application application, String channel) {
        // The id and the name come from the same flag, so a debug build never reports under the
        // release app id.
        String appId = RemixLogger.LOGGABLE ? APP_ID_DEBUG : APP_ID_RELEASE;
        String appName = RemixLogger.LOGGABLE ? APP_NAME_DEBUG : APP_NAME_RELEASE;
        InitConfig applogConfig = new InitConfig(appId, channel);
        applogConfig.setAppName(appName);
        applogConfig.setAutoStart(true);
        applogConfig.setVersion(AppInfo.getAppVersion());
        applogConfig.setVersionCode(AppInfo.getAPPVersionCode());
        applogConfig.setVersionMinor(AppInfo.getAppVersionName());
        applogConfig.setUriConfig(0);
        applogConfig.setLogger((msg, throwable) -> {
            if (throwable != null) {
                RemixLogger.e(TAG, msg, throwable);
            } else {
                RemixLogger.d(TAG, msg);
            }
        });
        applogConfig.setPicker(new Picker(application, applogConfig));
        applogConfig.setAbEnable(true);
        AppLog.init(application, applogConfig);
        // May return null, in which case the crash custom data, tags and channel are skipped.
        monitorCrash = h_2.init(application, applogConfig);
        if (monitorCrash != null) {
            monitorCrash
                    .setCustomDataCallback(crashType -> {
                        Map<String, String> map = new HashMap<>();
                        String versionCode = AppInfo.getAppVersion() + "_" + AppInfo.getAPPVersionCode();
                        map.put("app_version", versionCode);
                        map.put("build_time", AppInfo.getBuildTime());
                        map.put("user_id", UserInfoHelper.getUserIdStr());
                        return map;
                    })
                    .addTags("build_time", AppInfo.getBuildTime())
                    .config()
                    .setChannel(channel);
        }
        ApmInsightInitConfig.Builder builder = ApmInsightInitConfig.builder();
        builder.aid(appId);
        builder.blockDetect(true);
        builder.seriousBlockDetect(true);
        builder.fpsMonitor(true);
        builder.enableWebViewMonitor(true);
        builder.memoryMonitor(true);
        builder.debugMode(false);
        ApmInsight.getInstance().init(application, builder.build());
        // Posted on the app handler 3000 ms after init, so the device, session and install ids are
        // read then rather than during init. The last value joins aid, iid and udid with dashes.
        AppHelper.getInstance().getHandler().postDelayed(
                () -> StatManager.onEvent(
                        "data_rangers_init",
                        AppLog.getDid(),
                        AppLog.getSsid(),
                        AppLog.getAid() + "-" + AppLog.getIid() + "-" + AppLog.getUdid()),
                3000);
    }

    @Override
    public void logException(String msg, String detail, Throwable throwable) {
        if (monitorCrash != null) {
            monitorCrash.reportCustomErr(msg, "", throwable);
        }
    }

    @Override
    public void onEvent(String event) {
        // Events are sent whenever logging is enabled; otherwise they are sent only outside the
        // test environment, so a release build pointed at the test environment drops every event.
        if (RemixLogger.LOGGABLE || !DomainConfig.isInTestEnvironment()) {
            AppLog.onEventV3(event);
        }
    }

    @Override
    public void setUser(User user) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", user.name);
        map.put("level", user.level);
        map.put("anchor_level", user.levelAnchor);
        map.put("gender", user.getGender());
        map.put("register_date", user.registerTime);
        map.put("follow_number", user.followCount);
        map.put("fans_number", user.followedCount);
        map.put("union_id", user.unionId);
        map.put("union", user.unionName);
        map.put("noble", NobleManager.instance().getNobleName(user.getNobleLevel()));
        map.put("age", user.age);
        map.put("udid", DeviceIdUtils.getDeviceId());
        map.put("app_version", AppInfo.getAppVersion());
        // Header info and the unique id are set before flush. The flush is queued on the shared
        // serial executor, so it runs off the caller's thread, in order with other serial tasks.
        AppLog.setHeaderInfo(map);
        AppLog.setUserUniqueID(String.valueOf(user.id));
        AsyncTask.SERIAL_EXECUTOR.execute(AppLog::flush);
    }

    @Override
    public void onEvent(String event, JSONObject eventExtra) {
        if (RemixLogger.LOGGABLE || !DomainConfig.isInTestEnvironment()) {
            AppLog.onEventV3(event, eventExtra);
        }
    }

    /**
     * A non-empty map becomes a JSONObject and goes through the JSON overload, so the same
     * environment filter applies; a null or empty map falls back to the single-argument onEvent.
     * The JSON is logged with an indent of 4.
     */
    private void onEvent(String event, Map<String, Object> extraMap) {
        if (extraMap != null && !extraMap.isEmpty()) {
            JSONObject jsonObject = new JSONObject(extraMap);
            onEvent(event, jsonObject);
            try {
                StatLogger.d(TAG, "onEvent: event = %s, extraJsonObj = %s", event, jsonObject.toString(4));
            } catch (JSONException ignored) {
            }
        } else {
            StatLogger.d(TAG, "onEvent: event = %s, but extraMap is null, roll back to onEvent(event)");
            onEvent(event);
        }
    }
}

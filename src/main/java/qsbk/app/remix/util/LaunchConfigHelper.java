/*
 * Fetches launch-tab settings from the server, stores them in AppSettings, and chooses the first
 * activity depending on whether fetching is allowed. Fetching is allowed when the package is the
 * remix package or the force-launch-config flag is off; otherwise MainVerifyActivity is the entry
 * instead of MainActivity. An update either requests directly or hands the request to
 * UserInfoUpdater.update as its callback.
 */
package qsbk.app.remix.util;

import android.content.Context;

import com.android.volley.Request;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.utils.AppPackageUtil;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.MainVerifyActivity;

public final class LaunchConfigHelper {

    /**
     * True for the remix package whatever the flag says. For other packages it is true only when
     * the force flag is false.
     */
    public static boolean canUpdateIgnoreResult(Context context) {
        return AppPackageUtil.isPackageRemix(context) ||
                !AppSettings.INSTANCE.getForceLaunchConfig();
    }

    public static Class<?> getMainEntryClass(Context context) {
        if (canUpdateIgnoreResult(context)) {
            return MainActivity.class;
        }
        return MainVerifyActivity.class;
    }

    public static void setForceUpdate(boolean force) {
        AppSettings.INSTANCE.setForceLaunchConfig(force);
    }

    public static void update(Context context) {
        if (canUpdateIgnoreResult(context)) {
            // Requests directly, without a user-info refresh and without callbacks.
            LaunchConfigHelper.update(false, null, null, null);
        }
    }

    private static void updateLaunchConfigDirectly(RequestBuilder.JsonConsumer callback, RequestBuilder.ErrorConsumer errorCallback, RequestBuilder.FinishConsumer finishConsumer) {
        // A silent, tagged GET. On success each field goes to AppSettings; a missing key is stored
        // as 0 or "" through optInt and optString.
        RequestBuilder.url("https://api.app.example/v1/launch/stay/tab_v2")
                .method(Request.Method.GET)
                .isSilent(true)
                .tag("APP_LAUNCH_TAB")
                .onSuccess((RequestBuilder.JsonConsumer) json -> {
                    // Marks that the v2 launch config has been received.
                    AppSettings.INSTANCE.setLaunchV2(true);
                    AppSettings.INSTANCE.setLaunchTabIndex(json.optInt("idx"));
                    AppSettings.INSTANCE.setLaunchAudioListShow(json.optInt("audio_list_show"));
                    AppSettings.INSTANCE.setLaunchTabOrder(json.optString("order"));
                    AppSettings.INSTANCE.setLaunchTabBg(json.optString("tabBg"));
                    AppSettings.INSTANCE.setLaunchTabOvoDefaultShow(json.optInt("et"));
                    AppSettings.INSTANCE.setLaunchTabOvoPriceShow(json.optInt("sc"));
                    AppSettings.INSTANCE.setLaunchBeautyTips(json.optString("beauty_tips"));
                    AppSettings.INSTANCE.setLaunchTopIndex(json.optString("index_top"));
                    // The caller's callback runs after the settings are stored, so it sees the new
                    // values.
                    if (null != callback) {
                        callback.call(json);
                    }
                })
                .onFailed(errorCallback)
                .onFinished(() -> {
                    // Wrapped so that a null finishConsumer is accepted.
                    if (null != finishConsumer) {
                        finishConsumer.call();
                    }
                })
                .request();
    }

    /**
     * Returns whether a request was started. When it was, user info is refreshed first.
     */
    public static boolean update(Context context, RequestBuilder.FinishConsumer finishConsumer) {
        if (canUpdateIgnoreResult(context)) {
            update(true, null, null, finishConsumer);
            return true;
        }
        return false;
    }

    public static void update(boolean updateFollow, RequestBuilder.JsonConsumer callback, RequestBuilder.ErrorConsumer errorCallback, RequestBuilder.FinishConsumer finishConsumer) {
        if (!updateFollow) {
            updateLaunchConfigDirectly(callback, errorCallback, finishConsumer);
        } else {
            // The launch request is passed to UserInfoUpdater.update as its second argument rather
            // than being sent here.
            UserInfoUpdater.update(null, () -> updateLaunchConfigDirectly(callback, errorCallback, finishConsumer));
        }
    }
}

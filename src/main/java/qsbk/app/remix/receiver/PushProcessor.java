/*
 * Parses push payloads, routes them, and keeps the device's push token bound on the server. A
 * payload is JSON with type, message and unread_count, plus an extra field that holds a nested
 * JSON string. Processing tries logout first, then one-to-one call redirection, then router
 * navigation, then a plain notification. Binding posts the stored token to either a device-level
 * or a user-level endpoint and records the bound token in AppSettings through onBindSuccess. That
 * record lets toBindPushIfNot compare tokens and skip redundant requests. A missing token at bind
 * time restarts registration, whose result reaches the bind again through the receiver.
 */
package qsbk.app.remix.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import app.core.stat.StatManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RegionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.ui.ovo.OvoAnchorActivity;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.NotificationHelper;
import qsbk.app.remix.util.AppRouter;

public class PushProcessor {

    /**
     * Log tag shared by the push parsing and binding paths.
     */
    public static final String PUSH = "push";
    private static final String TAG = "PushProcessor";

    /**
     * Records which token the server now holds. A user-level bind for a logged-in user sets the
     * user binding; every other case sets the device binding. A null or empty token is stored as
     * an empty string, which is how unbind clears the device binding.
     */
    public static void onBindSuccess(String pushToken, boolean isPushUserBind) {
        if (AccountManager.getInstance().isLogin() && isPushUserBind) {
            AppSettings.INSTANCE.setPushUserBind(TextUtils.isEmpty(pushToken) ? "" : pushToken);
        } else {
            AppSettings.INSTANCE.setPushBind(TextUtils.isEmpty(pushToken) ? "" : pushToken);
        }
    }

    /**
     * ovo电话推送
     */
    public static boolean processOvoCalls(Context context, String pushMessage, String type, String extra, boolean showOvoNotification) {
        // Returns true for any of the three call redirect types, even when the call is ignored, so
        // callers stop their chains. Any other redirect type returns false, as does an extra that
        // is not valid JSON, including an empty one.
        try {
            JSONObject extraJsonObj = new JSONObject(extra);
            String redirectType = extraJsonObj.optString("redirect_type");
            if (TextUtils.equals(redirectType, "1v1") || TextUtils.equals(redirectType, "1v1_mc")
                    || TextUtils.equals(redirectType, "sys1v1_mc")) {

                // A plain 1v1 call is dropped while the anchor call screen is on top, and
                // sys1v1_mc is dropped during video living.
                if (TextUtils.equals(redirectType, "1v1")
                        && AppHelper.getInstance().getAttachedActivity() instanceof OvoAnchorActivity) {
                    RemixLogger.debug(TAG, "OVO-PUSH-DELAY:::processOvoCalls: OvoAnchorActivity was on the top, ignore");
                } else if (TextUtils.equals(redirectType, "sys1v1_mc") && AppRouter.isVideoLiving()) {
                    RemixLogger.debug(TAG, "processOvoCalls: sys1v1_mc, but living, ignore");
                } else {
                    handlePushClicked(context, pushMessage, type, extraJsonObj, showOvoNotification);
                }
                return true;
            }
        } catch (Exception e) {
            RemixLogger.error(TAG, "processOvoCalls error", e);
        }
        return false;
    }

    public static void processPush(@NonNull final Context context, String pushMessage) {
        try {
            // A parse failure here or in the nested extra aborts the whole method, so even the
            // unread count is not updated.
            JSONObject jsonObj = new JSONObject(pushMessage);
            int unreadCount = jsonObj.optInt("unread_count", 0);
            String type = jsonObj.optString("type");
            String title = context.getResources().getString(R.string.app_name);
            String msg = jsonObj.optString("message");
            String extra = jsonObj.optString("extra");

            JSONObject extraJSONObject = null;
            if (!TextUtils.isEmpty(extra)) {
                extraJSONObject = new JSONObject(extra);
                // When the extra has a title, it replaces the app name as the notification title.
                title = extraJSONObject.optString("title", title);
            }

            // 系统消息
            AppSettings.INSTANCE.setMessageUnread(unreadCount);
            // The unread count is stored and broadcast locally even when it is zero, and before
            // the login check, so listeners update for logged-out users too.
            Intent intent = new Intent("action_message_unread");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            if (AppRouter.isLogin()) {
                boolean run_in_background = AppHelper.getInstance().isAppRunInBackground();
                if (!processUserLogout(context, type, msg, run_in_background)) {
                    // Passes true, so for a pass-through call push the call notification is posted
                    // from handlePushClicked.
                    if (!processOvoCalls(context, pushMessage, type, extra, true)) {
                        if (!processRouter(context, type, msg)) {
                            // Without message text, the notification falls back to a sentence
                            // built from two string resources around the count; for example, a
                            // count of 3 gives the first resource, then 3, then the second. With
                            // no text and a count of 0 or less, nothing is shown.
                            if (TextUtils.isEmpty(msg)) {
                                if (unreadCount <= 0) {
                                    return;
                                }
                                msg = String.format("%s%s%s",
                                        context.getResources().getString(R.string.msg_notify_you_receive),
                                        unreadCount,
                                        context.getResources().getString(R.string.msg_notify_message_count));
                            }
                            // The notification is posted only in the background; in the foreground
                            // this last branch shows nothing.
                            if (!TextUtils.isEmpty(msg) && run_in_background) {
                                NotificationHelper.instance().showNotification(context, type, title, msg, System.currentTimeMillis(), extraJSONObject);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            RemixLogger.error(PUSH, "process push failed", e);
        }
    }

    /**
     * A router type treats the message as a route URI and navigates with ARouter; an empty message
     * falls through to the notification path.
     */
    private static boolean processRouter(@NonNull Context ctx, String type, String msg) {
        if (TextUtils.equals(type, "router") && !TextUtils.isEmpty(msg)) {
            ARouter.getInstance().build(Uri.parse(msg)).navigation((ctx));
            return true;
        }
        return false;
    }

    /**
     * system_logout always logs out and claims the push; the login dialog, with the push message
     * as its text, opens only in the foreground.
     */
    public static boolean processUserLogout(@NonNull final Context context, String type, String msg, boolean run_in_background) {
        if ("system_logout".equals(type)) {
            AppRouter.doLogout();
            if (!run_in_background) {
                DialogToLoginActivity.launch(context, msg);
            }
            return true;
        }
        return false;
    }

    public static void processPushClicked(@NonNull final Context context, String pushMessage) {
        // Whatever was parsed before a failure is kept, with type null and an empty extra as
        // defaults, so the redirect below still runs on a malformed payload.
        String type = null;
        JSONObject extraJSONObject = new JSONObject();
        int unreadCount = 0;
        try {
            JSONObject jsonObj = new JSONObject(pushMessage);
            unreadCount = jsonObj.optInt("unread_count", 0);
            type = jsonObj.optString("type");
            String extra = jsonObj.optString("extra");
            if (!TextUtils.isEmpty(extra)) {
                extraJSONObject = new JSONObject(extra);
            }
        } catch (Exception e) {
            RemixLogger.error(PUSH, "process push clicked failed", e);
        }

        // Unlike processPush, a zero or missing count leaves the stored unread count untouched.
        if (unreadCount > 0) {
            AppSettings.INSTANCE.setMessageUnread(unreadCount);
            Intent intent = new Intent("action_message_unread");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        handlePushClicked(context, pushMessage, type, extraJSONObject, false);
    }

    public static void registerPush() {
        // Only the CN region registers with the push SDK; other regions only log their region as a
        // statistic, so this path gives them no token.
        if (RegionUtils.isRegionCN()) {
            MiPushClient.registerPush(AppHelper.getInstance().getAppContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else {
            StatManager.onEvent("user_region", RegionUtils.getRegion());//中文区以外统计用户所在组
        }
    }

    /**
     * Device-level bind using the stored token.
     */
    public static void toBindPush() {
        toBindPush(AppSettings.INSTANCE.getPushToken());
    }

    public static void toBindPushIfNot() {
        // An empty token means registration is restarted instead of binding.
        String pushToken = AppSettings.INSTANCE.getPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            RemixLogger.error(PUSH, "push token is null");
            registerPush();
            return;
        }

        boolean needBindForSys = true, needBindForUser = true;
        String pushBindToken = AppSettings.INSTANCE.getPushBind();
        String pushBindUserToken = AppSettings.INSTANCE.getPushUserBind();
        boolean isLogin = AccountManager.getInstance().isLogin();

        RemixLogger.debug(PUSH, "to bind push if not, isLogin:" + isLogin + ", pushToken:" + pushToken + ", pushBindToken: " + pushBindToken + ", pushBindUserToken:" + pushBindUserToken);
        // The device bind is needed unless the stored device binding equals the current token. The
        // user bind is needed unless the user is logged out or the stored user binding equals the
        // token. For example, with token A, device binding A, an empty user binding and a
        // logged-in user, only the user bind is needed.
        if (!TextUtils.isEmpty(pushBindToken) && pushToken.equals(pushBindToken)) {
            needBindForSys = false;
        }
        if (!isLogin || (!TextUtils.isEmpty(pushBindUserToken) && pushToken.equals(pushBindUserToken))) {
            needBindForUser = false;
        }

        // When both binds are needed, the single call posts only to the user endpoint, so the
        // device bind is left for a later call.
        if (needBindForSys || needBindForUser) {
            toBindPush(pushToken, needBindForUser);
        }
    }

    /**
     * Posts the current token for removal, and on success clears the device binding by storing an
     * empty string; the user binding is not touched here.
     */
    public static void toUnbindPush() {
        final String pushToken = AppSettings.INSTANCE.getPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            RemixLogger.error(PUSH, "push token is null");
            return;
        }

        HttpClient.getInstance().post(
                "https://api.app.example/v1/push/unbind",
                new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        String pushName = AppSettings.INSTANCE.getPushName();
                        Map<String, String> params = new HashMap<>();
                        params.put("push_name", pushName);
                        params.put("push_token", pushToken);
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        super.onSuccess(response);
                        onBindSuccess("", false);
                    }
                },
                "unbind_push",
                true
        );
    }

    public static void toBindPush(String pushToken) {
        toBindPush(pushToken, false);
    }

    /**
     * Cancels the pending please-login notification, then binds the stored token.
     */
    public static void toBindPush(boolean isPushUserBind) {
        // 先撤销“请登录”消息弹窗
        NotificationHelper.instance().cancelLogoutNotification();

        toBindPush(AppSettings.INSTANCE.getPushToken(), isPushUserBind);
    }

    public static void toBindPush(final String pushToken, final boolean isPushUserBind) {
        if (TextUtils.isEmpty(pushToken)) {
            RemixLogger.error(PUSH, "push token is null");
            registerPush();
            return;
        }

        // The user endpoint is chosen only when the user is logged in and a user bind was
        // requested; otherwise the device endpoint is used. onBindSuccess makes the same choice
        // again when recording the result.
        boolean shouldBindPushUserToken = AccountManager.getInstance().isLogin() && isPushUserBind;
        String CUR_URL = shouldBindPushUserToken ? "https://api.app.example/v1/push/user/bind" : "https://api.app.example/v1/push/bind";

        HttpClient.getInstance().post(
                CUR_URL,
                new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        String pushName = AppSettings.INSTANCE.getPushName();

                        Map<String, String> params = new HashMap<>();
                        params.put("push_name", pushName);
                        params.put("push_token", pushToken);
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        super.onSuccess(response);
                        onBindSuccess(pushToken, isPushUserBind);
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        // These two failure codes are recorded as a successful bind. Other
                        // failures store nothing, so a later toBindPushIfNot tries again.
                        if (code == -804 || code == -805) {
                            onBindSuccess(pushToken, isPushUserBind);
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                    }

                },
                "bind_push",
                true
        );
    }

    /**
     * Does nothing during a 1v1 video chat. Otherwise it starts the redirect activity for the type
     * and extra and logs the click. When asked, it also posts a call notification with the message
     * text and the data URI of the redirect intent.
     */
    public static void handlePushClicked(@NonNull Context context, String pushMessage, String type, JSONObject extraJSONObject, boolean needShowOvoNotification) {
        RemixLogger.debug(TAG, "handlePushClicked: type = %s, extraJsonObj = %s, ", type, extraJSONObject);

        if (AppRouter.is1v1VideoChatting()) {
            return;
        }

        Intent intent = NotificationHelper.getRedirectIntent(context, type, extraJSONObject);
        context.startActivity(intent);
        RemixStat.statPushSystemClick(pushMessage);

        if (needShowOvoNotification) {
            // The message text stays empty when the payload does not parse.
            String msg = "";
            try {
                JSONObject jsonObj = new JSONObject(pushMessage);
                msg = jsonObj.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OvoHelper.showOvoCallNotification(msg, intent.getData().toString());
        }
    }

}

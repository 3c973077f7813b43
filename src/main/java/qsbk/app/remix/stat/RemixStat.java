/*
 * Static helpers that turn login, account switch, push and page-visit facts into parameter maps
 * and send them as named events through StatLogger. The login and account-switch helpers all
 * funnel into statLoginState and differ only in the login_way label and failure text. The four
 * push helpers all funnel into statPush, each with its own event name.
 */
package qsbk.app.remix.stat;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppPackageUtil;
import qsbk.app.live.stat.LiveStat;

/**
 * 统计事件上报
 */
public final class RemixStat {

    private static final String TAG = "RemixStat";

    /**
     * 用户登录失败
     *
     * @param manual  是否为手动登录（手动登录 true 否则为自动登录）
     * @param account 登录方式，为空时按手机号登录上报
     */
    public static void statLoginFail(boolean manual, String account, String failReason) {
        String type = manual ? "手动登录" : "默认直接登录";
        statLoginState(type, account, false, failReason);
    }

    /**
     * Puts login_way and login_type, and sends mobile_login_finish_success while only those two
     * keys are present, but only when success is true and the package is remix. It then adds is_ok
     * and fail_reason and always sends mobile_login_finish_click. For statLoginFail(true, null,
     * "timeout") the click event carries 手动登录, 手机号登录, no and timeout.
     */
    private static void statLoginState(String type, String account, boolean success, String failReason) {
        HashMap<String, Object> commonParams = new HashMap<>();
        LiveStat.put(commonParams, "login_way", type);
        LiveStat.put(commonParams, "login_type", TextUtils.isEmpty(account) ? "手机号登录" : account);
        if (success && AppPackageUtil.isPackageRemix(AppHelper.getInstance().getAppContext())) {
            StatLogger.onEvent("mobile_login_finish_success", commonParams);
        }
        LiveStat.put(commonParams, "is_ok", success ? "yes" : "no");
        // On success fail_reason is the empty string, whatever was passed.
        LiveStat.put(commonParams, "fail_reason", success ? "" : failReason);
        StatLogger.onEvent("mobile_login_finish_click", commonParams);
    }

    /**
     * 用户处于登录页登录成功
     *
     * @param manual  是否为手动登录（手动登录 true 否则为自动登录）
     * @param account 登录方式，为空时按手机号登录上报
     */
    public static void statLoginSuccess(boolean manual, String account) {
        String type = manual ? "手动登录" : "默认直接登录";
        statLoginState(type, account, true, "");
    }

    /**
     * 主页面可见
     */
    public static void statMainPage() {
        StatLogger.onEvent("mobile_main_page_visit");
    }

    /**
     * Parses the push payload; an empty string or any parse error only logs and returns, so no
     * event is sent.
     */
    private static void statPush(@NonNull String event, String msgJson) {
        if (TextUtils.isEmpty(msgJson)) {
            StatLogger.d(TAG, "statPush: %s, msgJsonStr is null or empty, return", event);
            return;
        }
        // These defaults apply when extra is empty: push_id stays 0 and is sent as "0", and the
        // title stays null. optString gives "" for a missing message or type.
        int pushId = 0;
        String pushTitle = null;
        String pushContent = null;
        String pushType = null;
        try {
            JSONObject jsonObject = new JSONObject(msgJson);
            pushContent = jsonObject.optString("message");
            pushType = jsonObject.optString("type");
            String extra = jsonObject.optString("extra");
            if (!TextUtils.isEmpty(extra)) {
                // extra holds JSON text that is parsed as a second object; an extra of
                // {"push_id":7,"title":"t"} yields push_id "7" and push_title "t".
                JSONObject extraObj = new JSONObject(extra);
                pushId = extraObj.optInt("push_id");
                pushTitle = extraObj.optString("title");
            }
            StatLogger.d(TAG, "statPush: %s, msgJson = %s", event, jsonObject.toString(4));
        } catch (Exception e) {
            StatLogger.d(TAG, "statPush: %s, msgJson = %s", event, msgJson);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        LiveStat.put(map, "push_id", pushId + "");
        LiveStat.put(map, "push_type", pushType);
        LiveStat.put(map, "push_title", pushTitle);
        LiveStat.put(map, "push_content", pushContent);
        StatLogger.onEvent(event, map);
    }

    /**
     * 后台点击推送通知
     *
     * @param msgJson 后台推送信息
     */
    public static void statPushAppClick(String msgJson) {
        statPush("mobile_push_app_click", msgJson);
    }

    /**
     * 后台推送通知栏曝光
     *
     * @param msgJson 后台推送信息
     */
    public static void statPushAppExpose(String msgJson) {
        statPush("mobile_push_app_expose", msgJson);
    }

    /**
     * 系统推送通知栏点击
     *
     * @param msgJson 系统推送信息
     */
    public static void statPushSystemClick(String msgJson) {
        statPush("mobile_push_system_click", msgJson);
    }

    /**
     * 系统推送通知栏曝光
     *
     * @param msgJson 系统推送信息
     */
    public static void statPushSystemExpose(String msgJson) {
        statPush("mobile_push_system_expose", msgJson);
    }

    /**
     * 切换账号
     *
     * @param oldUser 旧账号
     */
    public static void statSwitchAccount(User oldUser) {
        // A null oldUser is only logged; the account click event is sent either way, and oldUser
        // is not otherwise read.
        if (oldUser == null) {
            StatLogger.d(TAG, "statUserPage: oldUser is null, return");
        }
        StatLogger.onEvent("mobile_my_account_click");
    }

    /**
     * 切换账号失败
     *
     * @param account
     * @param failReason
     */
    public static void statSwitchAccountFail(String account, String failReason) {
        String type = "切换账号";
        // An empty failReason is replaced with a fixed switch-failure text before reporting.
        statLoginState(type, account, false, TextUtils.isEmpty(failReason) ? "切换账号失败" : failReason);
    }

    /**
     * 切换账号成功
     *
     * @param account
     */
    public static void statSwitchAccountSuccess(String account) {
        String type = "切换账号";
        statLoginState(type, account, true, "");
    }

    /**
     * 用户主页可见
     *
     * @param user 用户主页
     */
    public static void statUserPage(User user) {
        if (user == null) {
            StatLogger.d(TAG, "statUserPage: user is null, return");
            return;
        }
        // other_id uses the user's stat id, and is_self is "yes" only when isMe returns true.
        HashMap<String, Object> commonParams = new HashMap<>();
        LiveStat.put(commonParams, "other_id", user.getStatId());
        LiveStat.put(commonParams, "other_name", user.getName());
        LiveStat.put(commonParams, "is_self", user.isMe() ? "yes" : "no");
        StatLogger.onEvent("mobile_data_page_visit", commonParams);
    }
}

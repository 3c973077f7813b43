/*
 * Static helpers that fetch the user-info provider from the AppHelper singleton on every call and
 * read the current user from it. Each getter looks the user up again and falls back to a default
 * (0, "", "0" or OriginType.SOURCE) when no user is returned. The string variants wrap the numeric
 * getters with String.valueOf. The toLive overloads fill in a missing page name, position or room
 * password and pass on to the six-argument form, which hands everything to the provider.
 */
package app.core.user;

import android.app.Activity;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.LocaleUtils;
import qsbk.app.core.utils.OriginType;

/**
 * 用户信息工具类
 */
public final class UserInfoHelper {

    private UserInfoHelper() {
    }

    /**
     * 获取用户信息提供者
     *
     * @return 用户信息提供者
     */
    public static UserInfoProvider get() {
        // No caching: the provider is fetched each time, so a provider swapped inside AppHelper is
        // picked up at once.
        return AppHelper.getInstance().getUserInfoProvider();
    }

    /**
     * 获取用户token
     *
     * @return 用户token
     */
    public static String getToken() {
        return get().getToken();
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    public static long getUserId() {
        // This reads originId, so it returns the same value as getUserOriginId; with no user it
        // returns 0.
        User user = getUser();
        return (user != null ? user.getOriginId() : 0);
    }

    /**
     * 获取用户id字符串
     */
    public static String getUserIdStr() {
        return String.valueOf(getUserId());
    }

    /**
     * 获取用户origin
     */
    public static long getUserOrigin() {
        User user = getUser();
        // With no user, the origin is OriginType.SOURCE rather than 0, unlike the id getters.
        return (user != null ? user.getOrigin() : OriginType.SOURCE);
    }

    /**
     * 获取用户origin字符串
     */
    public static String getUserOriginStr() {
        return String.valueOf(getUserOrigin());
    }

    /**
     * 获取用户originId
     */
    public static long getUserOriginId() {
        User user = getUser();
        return (user != null ? user.getOriginId() : 0);
    }

    /**
     * 获取用户originId Str
     */
    public static String getUserOriginIdStr() {
        return String.valueOf(getUserOriginId());
    }

    /**
     * 获取用户平台id
     */
    public static long getUserPlatformId() {
        User user = getUser();
        return (user != null ? user.getPlatformId() : 0);
    }

    /***
     * 获取用户平台id字符串
     */
    public static String getUserPlatformIdStr() {
        return String.valueOf(getUserPlatformId());
    }

    /**
     * 获取用户remixUid,默认为0
     */
    public static String getRemixUid() {
        User user = getUser();
        // The default is the string "0", not an empty string, because the remix uid is held as a
        // String.
        return (user != null ? user.getRemixUid() : "0");
    }


    /**
     * 获取用户模型对象
     *
     * @return 用户模型对象
     */
    public static User getUser() {
        return get().getUser();
    }

    /**
     * 获取用户头像URL地址
     *
     * @return 用户头像URL地址
     */
    public static String getUserAvatar() {
        User user = getUser();
        return (user != null ? user.getAvatar() : "");
    }

    /**
     * 获取用户名称
     *
     * @return 用户名称
     */
    public static String getUserName() {
        User user = getUser();
        // The name field is read directly, so a user whose name is null yields null, not "".
        return (user != null ? user.name : "");
    }

    public static String getUserSig() {
        User user = getUser();
        return user != null ? user.trtcUserSig : "";
    }

    /**
     * 打开直播间
     */
    public static void toLive(Activity activity, CommonVideo live, int from) {
        // The room password passed on here is null, while the page-name overload below passes "".
        toLive(activity, live, from, null);
    }

    /**
     * 打开直播间
     */
    public static void toLive(Activity activity, CommonVideo live, String pageName, int positon, int from) {
        toLive(activity, live, pageName, positon, from, "");
    }

    /**
     * 打开直播间
     *
     * @param roomPwd  密码
     */
    public static void toLive(Activity activity, CommonVideo live, int from, String roomPwd) {
        // With no page context, pageName becomes null and position becomes 0.
        toLive(activity, live, null, 0, from, roomPwd);
    }

    /**
     * 打开直播间
     */
    public static void toLive(Activity activity, CommonVideo live, String pageName, int position, int from, String roomPwd) {
        get().toLive(activity, live, pageName, position, from, roomPwd);
    }

    public static String getIMToken() {
        // Joins the token, the literal "$android$", the app version, "$" and the app language,
        // giving "<token>$android$<version>$<language>". A null token becomes the text "null"
        // through string concatenation.
        return getToken() + "$android$" + AppInfo.getAppVersion() + "$" + LocaleUtils.getAppLanguage();
    }
}

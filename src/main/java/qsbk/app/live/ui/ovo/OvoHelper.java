/*
 * Static helper for the one-on-one video chat. It keeps the chat's anchor state in AppSettings:
 * room id, price, privilege, call-on-hold and the camera flag. It also builds the create-room and
 * call-validity requests and routes to the chat detail screen. The FinishConsumer overload of
 * checkOvoAnchorStatus fetches anchor info and writes it back into those settings, which isAnchor,
 * isOnlineAnchor and isOfflineAnchor then read. navToOvoCall either navigates at once or first
 * fetches the target user's anchor info, depending on whether the current user is an online
 * anchor. A weak reference to the open chat activity lets other screens tell whether a chat is in
 * progress.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.arouter.NotificationService;
import qsbk.app.core.map.LocationCache2;
import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

public class OvoHelper {

    private static final String TAG = "OvoHelper";
    /**
     * Holds the chat activity weakly so this static field does not keep it alive after it is
     * destroyed. Each attachActivity call replaces it, and it stays null until the first call.
     */
    private static WeakReference<OvoBaseActivity> mOvoActivityWeakRef;

    public static void attachActivity(OvoBaseActivity activity) {
        mOvoActivityWeakRef = new WeakReference<>(activity);
    }

    public static void cancelOvoNotification() {
        // The id the cancel targets; it must equal the id the chat notification was posted with
        // for the cancel to have any effect.
        final int NOTIFICATION_OVO = 20000;
        NotificationUtils.cancelNotification(NOTIFICATION_OVO);
    }

    public static void checkOvoAnchorStatus(@NonNull User user, RequestBuilder.JsonConsumer jsonConsumer) {
        // Runs the lookup with no finish callback, so the caller hears only of a successful
        // response through jsonConsumer.
        checkOvoAnchorStatus(user, jsonConsumer, null);
    }

    public static RequestBuilder createReqBuilderOfCreateOvoLiveRoom() {
        // Passes false to getLastSavedLocation and fixes the chat type to video.
        return createReqBuilderOfCreateOvoLiveRoom(LocationCache2.getLastSavedLocation(false), "video");
    }

    public static RequestBuilder createReqBuilderOfOvoCallValid(BaseActivity activity, User user) {
        // An empty from never equals the list label, so this variant sends no from parameter.
        return createReqBuilderOfOvoCallValid(activity, user, "");
    }

    public static long getRoomId() {
        return AppSettings.INSTANCE.getOvoRoomId();
    }

    public static int getVideoChatPrice() {
        return AppSettings.INSTANCE.getOvoPrice();
    }

    public static boolean hasAttachedActivity() {
        if (mOvoActivityWeakRef == null) {
            return false;
        }
        OvoBaseActivity activity = mOvoActivityWeakRef.get();
        // A finishing activity counts as detached, so a chat screen that is closing no longer
        // blocks forwarding.
        return activity != null && !activity.isFinishing();
    }

    public static boolean hasPrivilege() {
        return AppSettings.INSTANCE.getOvoPrivilege() > 0;
    }

    /**
     * 当前用户是否为语音/视频聊客
     */
    public static boolean isAnchor() {
        // Needs a login and a stored privilege above zero; unlike isOnlineAnchor, the room id is
        // not consulted.
        return UserInfoHelper.get().isLogin() && OvoHelper.hasPrivilege();
    }

    public static boolean isCallOnHold() {
        return AppSettings.INSTANCE.getOvoCallOnHoldOfBoolean();
    }

    public static boolean isCameraOpen(Context context) {
        // True only when the camera permission is granted and the stored flag is set. Revoking the
        // permission makes this false even after setCameraOpen(true).
        return PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
                && AppSettings.INSTANCE.getOvoCameraOpen();
    }

    /**
     * 当前用户是否为离线语音/视频聊客
     */
    public static boolean isOfflineAnchor() {
        // An anchor with no room: privilege 1 with room id 0 gives true, while room id 42 gives
        // false.
        return isAnchor() && getRoomId() == 0;
    }

    /**
     * 当前用户是否为在线语音/视频聊客
     */
    public static boolean isOnlineAnchor() {
        // Checks only login and a positive room id, not the privilege, so this can be true while
        // isAnchor is false.
        return UserInfoHelper.get().isLogin() && getRoomId() > 0;
    }

    public static void navToOvoCall(Context context, User user, String from) {
        // Keeps the price dialog by passing false.
        navToOvoCall(context, user, from, false);
    }

    /**
     * 已打开语音/视频聊页面时提示不能转发并拦截
     *
     * @return 是否拦截
     */
    public static boolean onInterceptForward() {
        boolean hasActivity = OvoHelper.hasAttachedActivity();
        if (hasActivity) {
            ToastUtils.Short(R.string.live_ovo_can_not_forward);
        }
        return hasActivity;
    }

    public static void setCameraOpen(boolean open) {
        AppSettings.INSTANCE.setOvoCameraOpen(open);
    }

    public static void showOvoCallNotification(String title, String content) {
        // Notifies only while the app is in the background. In the foreground, or when ARouter
        // finds no NotificationService, the notification is dropped.
        if (AppHelper.getInstance().isAppRunInBackground()) {
            NotificationService service = ARouter.getInstance().navigation(NotificationService.class);
            if (service != null) {
                service.notify(title, content);
            }
        }
    }

    public static void updateCallOnHold(int callOnHold) {
        AppSettings.INSTANCE.setOvoCallOnHold(callOnHold);
    }

    public static void updatePrivilege(int privilege) {
        AppSettings.INSTANCE.setOvoPrivilege(privilege);
    }

    public static void updateRoomId(long roomId) {
        AppSettings.INSTANCE.setOvoRoomId(roomId);
    }

    public static void updateVideoChatPrice(int price) {
        AppSettings.INSTANCE.setOvoPrice(price);
    }

    public static void checkOvoAnchorStatus(RequestBuilder.FinishConsumer finishConsumer) {
        // Looks up the logged-in user. If there is none, the private overload returns early and
        // finishConsumer is never called.
        checkOvoAnchorStatus(UserInfoHelper.getUser(), object -> {
            Ovo ovo = AppHelper.getGson().fromJson(object.toString(), Ovo.class);
            // Writes all four settings together from one response; a null parse leaves the
            // previous values in place.
            if (ovo != null) {
                updateRoomId(ovo.roomId);
                updateVideoChatPrice(ovo.price);
                updatePrivilege(ovo.privilege);
                updateCallOnHold(ovo.callOnHold);
            }
        }, finishConsumer);
    }

    /**
     * Only builds the POST and returns it; nothing is sent here. The parameter map comes from the
     * supplier handed to params.
     */
    public static RequestBuilder createReqBuilderOfCreateOvoLiveRoom(CachedLocation location, String chatType) {
        return RequestBuilder
                .url("https://live.videochat.example/v1/onematch/create1v1")
                .method(Request.Method.POST)
                .params(() -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("source", UserInfoHelper.getUserOriginStr());
                    map.put("source_id", UserInfoHelper.getUserIdStr());
                    // The three location fields go out together and only when a city name is
                    // present, so a fix without a city sends no lat or lon.
                    if (location != null && !TextUtils.isEmpty(location.city)) {
                        map.put("location", location.city);
                        map.put("lat", String.valueOf(location.latitude));
                        map.put("lon", String.valueOf(location.longitude));
                    }
                    // A null or empty chat type falls back to video.
                    map.put("chat_type", TextUtils.isEmpty(chatType) ? "video" : chatType);
                    return map;
                });
    }

    /**
     * The request is silent and bound to the activity's lifecycle; like the create-room builder,
     * it is returned unsent.
     */
    public static RequestBuilder createReqBuilderOfOvoCallValid(BaseActivity activity, User user, String from) {
        return RequestBuilder.url("https://live.videochat.example/v1/onematch/call/valid")
                .lifecycle(activity)
                .method(Request.Method.GET)
                .isSilent(true)
                .params(() -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("source_id", UserInfoHelper.getUserIdStr());
                    map.put("source", UserInfoHelper.getUserOriginStr());
                    // Without a target user, only the caller's own ids are sent.
                    if (user != null) {
                        map.put("query_source_id", user.getOriginIdStr());
                        map.put("query_source", user.getOriginStr());
                    }
                    // Only this exact from value adds from=male; any other value, empty included,
                    // adds nothing.
                    if (TextUtils.equals(from, "用户列表")) {
                        map.put("from", "male");
                    }
                    return map;
                })
                .onPreExecute(() -> {
                    if (activity != null) {
                        // Showing and hiding the saving dialog are both posted to the UI thread
                        // whichever thread runs the hook. With a null activity, no dialog appears.
                        activity.runOnUiThread(() -> activity.showSavingDialog());
                    }
                })
                .onFinished(() -> {
                    if (activity != null) {
                        activity.runOnUiThread(() -> activity.hideSavingDialog());
                    }
                });
    }

    public static void navToOvoCall(Context context, User user, String from, boolean isIgnorePriceDialog) {
        // An online anchor skips the server lookup and opens the screen with a fresh Ovo, whose
        // author the private overload fills in.
        if (isOnlineAnchor()) {
            Ovo ovo = new Ovo();
            ovo.isIgnorePriceDialog = isIgnorePriceDialog;
            navToOvoCall(context, user, from, ovo);
        } else {
            // Otherwise the target user's anchor info is fetched first. If the user is null or the
            // response parses to null, no navigation happens.
            checkOvoAnchorStatus(user, object -> {
                Ovo ovo = AppHelper.fromJson(object.toString(), new TypeToken<Ovo>() {
                });
                if (ovo != null) {
                    ovo.isIgnorePriceDialog = isIgnorePriceDialog;
                    navToOvoCall(context, user, from, ovo);
                }
            });
        }
    }

    /**
     * Sends the anchor-info GET for the user's platform id, forwarding both callbacks as given.
     * The finish callback is null when reached through the two-argument overload.
     */
    private static void checkOvoAnchorStatus(User user, RequestBuilder.JsonConsumer jsonConsumer, RequestBuilder.FinishConsumer finishConsumer) {
        if (user == null) {
            RemixLogger.e(TAG, "checkOvoAnchorStatus: user is null, return");
            return;
        }
        RequestBuilder.url("https://api.videochat.example/v1/onematch/anchor/info")
                .method(Request.Method.GET)
                .param("user_id", user.getPlatformIdStr())
                .tag("ovo_anchor_status")
                .isSilent(true)
                .onSuccess(jsonConsumer)
                .onFinished(finishConsumer)
                .request();
    }

    private static void navToOvoCall(Context context, User author, String from, Ovo ovo) {
        // Sets author only when missing, so an author parsed from the server response wins over
        // the passed user.
        if (ovo == null) {
            ovo = new Ovo();
            ovo.author = author;
        } else if (ovo.author == null) {
            ovo.author = author;
        }
        // Routes to the chat detail screen with type 1 and the given from; the Ovo travels as a
        // Serializable extra.
        ARouter
                .getInstance()
                .build("/ovo/detail")
                .withSerializable("data", ovo)
                .withInt("type", 1)
                .withString("from", from)
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(context);
    }
}

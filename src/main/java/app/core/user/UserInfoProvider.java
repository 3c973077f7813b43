/*
 * Bridges shared modules to the hosting app. Subclasses supply the account state (user, token,
 * login flag, balance and package coins, logout handling) and the app-owned screens. The concrete
 * methods here fill in default arguments and navigate by ARouter route paths, passing their inputs
 * as extras, so callers need only an Activity or Context. Shorter overloads pass defaults into a
 * fuller one, so a route or extra name changes in one place per family. The level is read from the
 * current user when there is one, and otherwise from a field kept here.
 */
package app.core.user;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

import app.core.stat.NoOpStatService;
import app.core.stat.StatService;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.web.plugin.Callback;

/**
 * What the shared code needs of the hosting app: the signed-in user and balance, and the screens
 * it opens. The app subclasses it (the account and navigation methods); the rest route through
 * ARouter paths, so modules need not know each other.
 */
public abstract class UserInfoProvider {
    private static final String TAG = "UserInfoProvider";
    /**
     * Fallback level used by getLevel while getUser returns null; setLevel keeps it in step with
     * the user.
     */
    private int mLevel;

    public abstract User getUser();

    public abstract void setUser(User user);

    public abstract String getToken();

    public abstract void setToken(String token);

    public abstract boolean isLogin();

    public abstract long getBalance();

    public abstract long getPackageCoin();

    public abstract void setBalance(long balance, long packageCoin);

    /**
     * Called when the server ends the session (err -401), with its message.
     */
    public abstract void onLogout(String tips);

    /**
     * Each call returns a fresh no-op service, so stat calls do nothing unless a subclass
     * overrides this.
     */
    public StatService getStatService() {
        return new NoOpStatService();
    }

    public int getLevel() {
        User user = getUser();
        // The user's own level wins once there is a user: after setLevel(5) with no user, getLevel
        // gives 5, but a user object later returned by getUser reports its own level field.
        return user != null ? user.level : mLevel;
    }

    public void setLevel(int level) {
        // Written even when a user exists, so the value still holds if getUser later returns null.
        mLevel = level;
        User user = getUser();
        if (user != null) {
            user.level = level;
        }
    }

    public abstract void toLogin(Activity activity, int requestCode);

    public abstract void toMain(Activity activity, String tab, String subTab);

    public void toMain(Activity activity) {
        toMain(activity, null, null);
    }

    public void toMain(Activity activity, String tab) {
        toMain(activity, tab, null);
    }

    public abstract void toUserPage(Activity activity, User user, String source, int feedType);

    public void toUserPage(Activity activity, User user) {
        toUserPage(activity, user, null, 0);
    }

    public void toUserPage(Activity activity, User user, String source) {
        toUserPage(activity, user, source, 0);
    }

    public abstract void toShare(Activity activity, CommonVideo commonVideo, String source, int type);

    public void toShare(Activity activity, CommonVideo commonVideo) {
        toShare(activity, commonVideo, null, 0);
    }

    public void toShare(Activity activity, CommonVideo commonVideo, String source) {
        toShare(activity, commonVideo, source, 0);
    }

    public void toShare(Activity activity, CommonVideo commonVideo, int type) {
        toShare(activity, commonVideo, null, type);
    }

    public abstract void toAuth(Activity activity);

    /**
     * Opens the app's share screen for an image; callback, when given, hears of a successful share.
     */
    public abstract void shareImage(Activity activity, String imgUrl, int inviteType, Callback callback);

    // ------------------------------------------------------------- live rooms

    public void toLive(Activity activity, CommonVideo live) {
        // Every Activity-based live-room overload ends in the six-argument form; the defaults are
        // no page name, position 0, from 0 and an empty room password.
        toLive(activity, live, null, 0, 0, "");
    }

    public void toLive(Activity activity, CommonVideo live, int from) {
        toLive(activity, live, null, 0, from, "");
    }

    public void toLive(Activity activity, CommonVideo live, String pageName, int position, int from) {
        toLive(activity, live, pageName, position, from, "");
    }

    public void toLive(Activity activity, CommonVideo live, String pageName, int position, int from, String roomPwd) {
        // A null activity or room navigates nowhere and reports nothing.
        if (activity == null || live == null) {
            return;
        }
        // The room's own audio flag picks the audio or live detail route; both routes receive the
        // same extras, with the room itself passed as a Serializable.
        ARouter.getInstance().build(live.isAudioRoom() ? "/audio/detail" : "/live/detail")
                .withSerializable("live", live)
                .withString("pageName", pageName)
                .withInt("position", position)
                .withInt("from", from)
                .withString("roomPwd", roomPwd)
                .navigation(activity);
    }

    public void toLive(Context context, String uid, long platformId) {
        // Id-based overloads end in openLive; here source is null, from is 0 and type is empty,
        // which selects the live route. Example: toLive(ctx, "42", 1) opens "/live/detail" with
        // userId "42" and liveUserSource 1.
        toLive(context, uid, platformId, null, "");
    }

    public void toLive(Context context, String uid, long platformId, String type) {
        toLive(context, uid, platformId, null, type);
    }

    public void toLive(Context context, String uid, long platformId, String source, int from) {
        // The int form sends an empty type, while the String form below sends from as 0, so a
        // caller sets one or the other.
        openLive(context, uid, platformId, source, from, "");
    }

    public void toLive(Context context, String uid, long platformId, String source, String type) {
        openLive(context, uid, platformId, source, 0, type);
    }

    /**
     * A room named by the web page: user id, its platform id and its origin.
     */
    public void toLive(Context context, String uid, String platformId, long source, String type) {
        openLive(context, uid, source, platformId, 0, type);
    }

    private void openLive(Context context, String uid, long platformId, String source, int from, String type) {
        // No navigation without a context or user id; platformId travels as the liveUserSource
        // extra.
        if (context == null || uid == null) {
            return;
        }
        // Only the exact string "audio" selects the audio route; null or any other type goes to
        // live detail, and the constant-first equals keeps a null type from throwing.
        ARouter.getInstance().build("audio".equals(type) ? "/audio/detail" : "/live/detail")
                .withString("userId", uid)
                .withLong("liveUserSource", platformId)
                .withString("source", source)
                .withInt("from", from)
                .withString("type", type)
                .navigation(context);
    }

    // ------------------------------------------------------------- other screens

    public void toPay(Activity activity, int requestCode) {
        toPay(activity, null, requestCode);
    }

    public void toPay(Activity activity, String from, int requestCode) {
        // Started for a result, so the calling activity gets requestCode back in onActivityResult;
        // a null from is passed on as the extra.
        ARouter.getInstance().build("/pay/recharge").withString("from", from).navigation(activity, requestCode);
    }

    public void toWithdraw(Activity activity) {
        ARouter.getInstance().build("/pay/withdraw").navigation(activity);
    }

    public void toMobileBind(Activity activity) {
        toMobileBind(activity, 0);
    }

    public void toMobileBind(Activity activity, int type) {
        ARouter.getInstance().build("/user/mobile/bind").withInt("type", type).navigation(activity);
    }

    public void toEdit(Activity activity) {
        ARouter.getInstance().build("/user/edit").navigation(activity);
    }

    public void toChat(Context context, User user, String from) {
        // A null user opens nothing, since the session screen receives the user as its
        // Serializable extra.
        if (user == null) {
            return;
        }
        ARouter.getInstance().build("/im/session")
                .withString("from", from)
                .withSerializable("user", user)
                .navigation(context);
    }

    public void toPreviewImage(Activity activity, ArrayList<Gallery> items, int position, int requestCode) {
        ARouter.getInstance().build("/user/image/preview")
                .withSerializable("items", items)
                .withInt("position", position)
                .navigation(activity, requestCode);
    }

    public void toPreviewImage(Activity activity, String imageUrl, int requestCode) {
        // Wraps the single URL as a one-item gallery and opens it at position 0.
        ArrayList<Gallery> items = new ArrayList<>();
        Gallery gallery = new Gallery();
        gallery.galleryUrl = imageUrl;
        items.add(gallery);
        toPreviewImage(activity, items, 0, requestCode);
    }

    public void toLiveRank(Activity activity) {
        ARouter.getInstance().build("/live/rank").navigation(activity);
    }

    public void toUserGiftRank(Context context, User user, boolean isMe, long coupon) {
        // Same route as toLiveRank; the user, isMe and coupon extras are what set this call apart.
        ARouter.getInstance().build("/live/rank")
                .withSerializable("user", user)
                .withBoolean("isMe", isMe)
                .withLong("coupon", coupon)
                .navigation(context);
    }

    /**
     * Requests the named app API; "liveDetail" is the signed-in user's live room.
     */
    public void networkRequest(String name, RequestCallback callback) {
        // Only "liveDetail" is handled; for any other name a warning is logged and the callback is
        // never called, so callers waiting on it get no reply.
        if ("liveDetail".equals(name)) {
            HttpClient.getInstance().get("https://live.liveapp.example/v1/live/detail", callback);
        } else {
            RemixLogger.w(TAG, "networkRequest: unknown request " + name);
        }
    }
}

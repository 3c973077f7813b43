/*
 * Static helpers that open the app's screens and outside viewers, plus small checks on the app's
 * state. Most navigation methods build an explicit Intent or an ARouter route and first call
 * isFastDoubleClick, which shares the static lastClickTime, so one accepted click blocks every
 * other guarded launch for the next 500 ms. Several checks read the activity attached to AppHelper
 * and test its class to tell whether a live, one-on-one or feed video screen is in front.
 * checkVersionUpdate asks the server for upgrade info and shows a dialog or a toast depending on
 * whether the user started the check.
 */
package qsbk.app.remix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.live.oneonone.OneOnOneRoom;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.LiveStartActivity;
import qsbk.app.live.ui.ovo.OvoBaseActivity;
import qsbk.app.live.utils.VideoFileUtils;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.UpgradeInfo;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.CommentActivity;
import qsbk.app.remix.ui.SettingActivity;
import qsbk.app.remix.ui.UpgradeDialog;
import qsbk.app.remix.ui.feed.BaseScrollableVideoActivity;
import qsbk.app.remix.ui.feed.FeedActivity;
import qsbk.app.remix.ui.feedback.FeedbackActivity;
import qsbk.app.remix.ui.search.SearchUserActivity;
import qsbk.app.remix.ui.share.ShareActivity;

public class AppRouter {
    public static boolean isTopSplashActivity;
    /**
     * Time in epoch milliseconds of the last click that isFastDoubleClick accepted; it starts at
     * 0, so the first click always passes because the gap is far above 500.
     */
    private static long lastClickTime;

    /**
     * A passive check shows no progress dialog and no toast when the app is already up to date.
     */
    public static void checkVersionUpdate(final BaseActivity activity) {
        checkVersionUpdate(activity, true);
    }

    /**
     * Opens the app's store page through the market scheme; if no installed app handles that
     * scheme, a thank-you toast is shown instead of an error.
     */
    public static void doGrade(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.Long(R.string.setting_thank_grade);
        }
    }

    /**
     * Clears the account, then cached follow data, then pending uploads, and tears down the anchor
     * one-on-one room only when such an instance exists.
     */
    public static void doLogout() {
        AccountManager.getInstance().logout();
        AppController.getInstance().clearFollowCache();
        UploadManager.getInstance().cancelAll();
        OneOnOneRoom room = OneOnOneRoom.getAnchorInstance();
        if (room != null) {
            room.disconnect();
            room.detach();
        }
    }

    /**
     * Uses the device's default locale, so grouping and decimal marks follow it; for example
     * formatDigit(1234.5678, 2) gives 1,234.57 in an English locale.
     */
    public static String formatDigit(double data, int digits) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(digits);
        return format.format(data);
    }

    /**
     * Drops any existing query and appends a thumbnail resize directive; for example a.jpg?x=1
     * with 200 and 300 becomes a.jpg?imageMogr2/thumbnail/200x300. An empty url, or a width or
     * height of zero or less, returns the input unchanged.
     */
    public static String getVideoThumbnail(String url, int widthThumbnail, int hightThumbnail) {
        String thumbnailUrl = url;
        if (!TextUtils.isEmpty(thumbnailUrl) && widthThumbnail > 0 && hightThumbnail > 0) {
            if (thumbnailUrl.contains("?")) {
                thumbnailUrl = thumbnailUrl.substring(0, thumbnailUrl.indexOf("?"));
            }
            thumbnailUrl = thumbnailUrl + "?imageMogr2/thumbnail/" + widthThumbnail + "x" + hightThumbnail;
        }
        return thumbnailUrl;
    }

    /**
     * True only while a one-on-one video chat screen is the attached activity.
     */
    public static boolean is1v1VideoChatting() {
        return AppHelper.getInstance().getAttachedActivity() instanceof OvoBaseActivity;
    }

    // A click within 500 ms of the last accepted click counts as a double click
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0L < timeD && timeD < 500L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isLogin() {
        return AccountManager.getInstance().isLogin();
    }

    public static boolean isSaveTrafficMode() {
        return AppSettings.INSTANCE.getSaveTrafficMode();
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        // Checks at most 100 running services and matches by fully qualified class name.
        List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100);
        if (serviceList.size() <= 0) {
            return false;
        }
        int i = 0;
        while (i < serviceList.size()) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
            i++;
        }
        return isRunning;
    }

    public static boolean isStreamMediaPlaying() {
        if (isVideoPlaying() || isVideoLiving()) {
            return true;
        }
        return false;
    }

    /**
     * True only on a known non-WiFi connection while the save-traffic setting is on; a null
     * network type counts as not using mobile traffic.
     */
    public static boolean isUseMobileTraffic() {
        String type = NetworkMonitor.getInstance().getNetworkDetailType();
        return type != null && !type.equals("WiFi") && isSaveTrafficMode();
    }

    public static boolean isVideoLiving() {
        return AppHelper.getInstance().getAttachedActivity() instanceof LiveBaseActivity;
    }

    public static boolean isVideoPlaying() {
        // Any of these three feed video screens in front counts as playing; isStreamMediaPlaying
        // combines this with isVideoLiving.
        Activity topActivty = AppHelper.getInstance().getAttachedActivity();
        return (topActivty instanceof FeedDetailActivity) || (topActivty instanceof FeedVideoPlayActivity) || (topActivty instanceof BaseScrollableVideoActivity);
    }

    /**
     * Evicts the image for this URL from Fresco's memory caches only, so the next load has to come
     * from the disk cache or the network.
     */
    public static void releaseFrescoCache(String avatarUrl) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        if (!TextUtils.isEmpty(avatarUrl) && imagePipeline.isInBitmapMemoryCache(Uri.parse(avatarUrl))) {
            imagePipeline.evictFromMemoryCache(Uri.parse(avatarUrl));
        }
    }

    /**
     * Moves a cached download of the video to the local save path and creates the target folder
     * first; nothing happens when no cache file exists, and any exception is printed and
     * swallowed.
     */
    public static void saveVideoFileToLocal(String videoId) {
        try {
            File f = new File(VideoFileUtils.getCacheVideoFilePath(videoId));
            if (f.isFile() && f.exists()) {
                File localFile = new File(VideoFileUtils.getLocalVideoFilePath(videoId));
                FileUtils.createFolder(localFile.getParent());
                if (f.renameTo(localFile)) {
                    f.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes request code 0, so any result comes back to the caller under that code.
     */
    public static void startActivityWithScaleUpAnimation(Activity activity, Intent intent, View view) {
        startActivityWithScaleUpAnimation(activity, intent, view, 0);
    }

    /**
     * A request code of -1 makes toFeed use startActivity and expect no result; the same holds for
     * the toLogin, toUserPage and toVideoComment overloads below.
     */
    public static void toFeed(Context context, Video video) {
        toFeed(context, video, -1);
    }

    public static void toFeedback(Context context) {
        Intent feedbackIntent = new Intent();
        feedbackIntent.setClass(context, FeedbackActivity.class);
        context.startActivity(feedbackIntent);
    }

    public static void toLiveCommunitySpecification(Context context) {
        // Both specification pages open in the in-app WebActivity with an empty title and the
        // package name as a query parameter.
        toOpenLocalWeb(context, "https://static.videoapp.example/auto-tool/pureimage.html?package=" + context.getPackageName(), "");
    }

    public static void toLiveSpecification(Context context) {
        toOpenLocalWeb(context, "https://static.videoapp.example/html/rule.html?package=" + context.getPackageName(), "");
    }

    public static void toLogin(Activity activity) {
        toLogin(activity, -1);
    }

    public static void toOpenLocalWeb(Context context, String url, String title) {
        Intent in = new Intent();
        in.setClass(context, WebActivity.class);
        in.putExtra("url", url);
        in.putExtra("title", title);
        context.startActivity(in);
    }

    /**
     * Hands the URL to whichever app can view it; when none can, the exception is printed and
     * ignored rather than thrown.
     */
    public static void toOpenWeb(Context context, String webUrl) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(webUrl));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void toSearchUser(Activity activity) {
        if (!isFastDoubleClick()) {
            Intent in = new Intent();
            in.setClass(activity, SearchUserActivity.class);
            activity.startActivity(in);
        }
    }

    /**
     * Does nothing when the activity is gone or finishing, or the video has no share data; the
     * slide-up animation is set right after the launch so that it replaces the default transition.
     */
    public static void toShareVideo(Activity activity, CommonVideo video, String from, int type) {
        if (activity != null && !activity.isFinishing() && video != null && video.share != null) {
            Intent intent = new Intent();
            intent.setClass(activity, ShareActivity.class);
            intent.putExtra("article", video);
            intent.putExtra("from", from);
            intent.putExtra("sns", type);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    public static void toStartAudio(Context context) {
        if (!isFastDoubleClick()) {
            context.startActivity(new Intent(context, LiveStartActivity.class));
        }
    }

    public static void toStartLive(Context context) {
        if (!isFastDoubleClick()) {
            // Releases the decoded images Fresco holds in memory before the live push screen
            // starts.
            Fresco.getImagePipeline().clearMemoryCaches();

            context.startActivity(new Intent(context, LivePushActivity.class));
        }
    }

    public static void toSystemSetting(Activity activity, int requestCode) {
        if (!isFastDoubleClick()) {
            Intent settingIntent = new Intent();
            settingIntent.setClass(activity, SettingActivity.class);
            activity.startActivityForResult(settingIntent, requestCode);
        }
    }

    public static void toUserPage(Activity activity, User user) {
        toUserPage(activity, user, -1);
    }

    public static void toVideoComment(Activity activity, Video video) {
        toVideoComment(activity, video, -1);
    }

    /**
     * Passive means the main page started the check, while false means the settings page did,
     * which adds a progress dialog and an up-to-date toast. The check is skipped entirely on one
     * distribution channel, and while the app is in review an active check just reports the newest
     * version.
     */
    public static void checkVersionUpdate(final BaseActivity activity, boolean passive) {
        if (!AppInfo.isGoogleChannel()) {
            if (AppCheckUtils.isInReview) {
                RemixLogger.d("check version update ignored under review status");
                if (!passive) {
                    ToastUtils.Long(R.string.setting_newest_version);
                    return;
                }
                return;
            }
            boolean finalPassive = passive;
            HttpClient.getInstance().get("https://api.videoapp.example/v1/upgrade", new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Tells the server which screen started the check.
                    params.put("from", finalPassive ? "main_page" : "setting_page");
                    return params;
                }

                @Override
                public void onFinished() {
                    if (!finalPassive && activity != null && !activity.isFinishing()) {
                        activity.hideSavingDialog();
                    }
                }

                @Override
                public void onPreExecute() {
                    if (!finalPassive && activity != null && !activity.isFinishing()) {
                        activity.showSavingDialog(R.string.setting_check_updateing);
                    }
                }

                @Override
                public void onSuccess(BaseResponse done) {
                    UpgradeInfo upgradeInfo = AppHelper.fromJson(done.response, UpgradeInfo.class);
                    // Invalid or missing upgrade info clears the stored update flag. Valid info
                    // sets the flag and shows the dialog only while the activity is resumed, so a
                    // response that arrives after the user left shows nothing and leaves the flag
                    // unchanged.
                    if (upgradeInfo == null || !upgradeInfo.isValid()) {
                        AppSettings.INSTANCE.setUpdate(false);
                        if (!finalPassive) {
                            ToastUtils.Long(R.string.setting_newest_version);
                        }
                    } else if (activity != null && activity.isOnResume) {
                        AppSettings.INSTANCE.setUpdate(true);
                        UpgradeDialog.newInstance(upgradeInfo).show(activity);
                    }
                }
            },  "checkUpdate", passive);
        }
    }

    /**
     * The scale-up starts from the view's centre with zero initial size; for example a 200x100
     * view grows from point (100, 50) relative to the view.
     */
    public static void startActivityWithScaleUpAnimation(Activity activity, Intent intent, View view, int requestCode) {
        ActivityCompat.startActivityForResult(activity, intent, requestCode, ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0).toBundle());
    }

    /**
     * With requestCode 0 or more, the context must be an Activity because it is cast for
     * startActivityForResult; the from extra is always sysmsg, whoever the caller is.
     */
    public static void toFeed(Context context, Video video, int requestCode) {
        if (!isFastDoubleClick()) {
            Intent feedIntent = new Intent();
            feedIntent.setClass(context, FeedActivity.class);
            feedIntent.putExtra("article", video);
            feedIntent.putExtra("from", "sysmsg");
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(feedIntent, requestCode);
            } else {
                context.startActivity(feedIntent);
            }
        }
    }

    /**
     * Routes by path through ARouter with fixed intent flags and a roll-up entry animation; a
     * negative requestCode starts the screen without expecting a result.
     */
    public static void toLogin(Activity activity, int requestCode) {
        if (!isFastDoubleClick()) {
            ARouter.getInstance().build("/user/login")
                    .withInt("from", 0)
                    .withFlags(272629760)
                    .withTransition(R.anim.roll_up, R.anim.still_when_down)
                    .navigation(activity, requestCode);
        }
    }

    public static void toUserPage(Activity activity, User user, int requestCode) {
        toUserPage(activity, user, null, requestCode);
    }

    public static void toVideoComment(Activity activity, Video video, int requestCode) {
        // A negative requestCode starts the screen without a result; in both cases the slide-up
        // transition follows.
        if (activity != null && !activity.isFinishing()) {
            Intent commentIntent = new Intent();
            commentIntent.setClass(activity, CommentActivity.class);
            commentIntent.putExtra("article", video);
            if (requestCode >= 0) {
                activity.startActivityForResult(commentIntent, requestCode);
            } else {
                activity.startActivity(commentIntent);
            }
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    public static void toUserPage(Activity activity, User user, String from, int requestCode) {
        // Checks short-circuit in order, so the click window is only used up when the activity is
        // alive. A null or non-jumpable user still records the click time, because
        // isFastDoubleClick runs before the user checks.
        if (!(activity == null || activity.isFinishing() || isFastDoubleClick() || user == null || !user.canJump())) {
            ARouter.getInstance().build("/user/detail").withSerializable("user", user).withSerializable("from", from).navigation(activity, requestCode);
        }
    }

    /**
     * Fixes from to video and passes the call to the variant that returns a result.
     */
    public static void toShareVideo(Activity activity, Video video, String path, int requestCode) {
        toShareVideo(activity, video, "video", path, requestCode);
    }

    public static void toShareVideo(Activity activity, CommonVideo video, String from, String path, int requestCode) {
        if (activity != null && !activity.isFinishing() && video != null && video.share != null) {
            Intent intent = new Intent();
            intent.setClass(activity, ShareActivity.class);
            intent.putExtra("article", video);
            intent.putExtra("from", from);
            intent.putExtra("path", path);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    /**
     * For callers without an activity: FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity
     * context, and no transition or result is used.
     */
    public static void toShareVideo(Context context, Video video, String from, String path) {
        if (!(context == null || video == null || video.share == null)) {
            Intent intent = new Intent();
            intent.setClass(context, ShareActivity.class);
            intent.putExtra("article", video);
            intent.putExtra("from", from);
            intent.putExtra("path", path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

/*
 * Turns push payloads into system notifications: getRedirectIntent maps a push type and its
 * redirect JSON to a route Uri handed to SplashActivity, and showNotification builds a
 * notification around that intent. The route comes from a server-given redirect_uri when one
 * parses, otherwise from a chain of type and redirect_type checks, and adolescent mode overrides
 * both. showNotification picks an id per push type: fixed ids make a newer notice replace the
 * older one, while follow and share notices get per-item or time-based ids. The static
 * system-notice counter is shared with cancelCommonNotification, which sweeps the ids it handed
 * out.
 */
package qsbk.app.remix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import app.core.stat.StatManager;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;

/**
 * A lazily built singleton via instance(); routing and the id counters are static, so
 * getRedirectIntent needs no instance.
 */
public class NotificationHelper extends NotificationUtils {

    /**
     * Push types, compared with pushType or with the redirect's type field; community_vote and
     * community_reply are instead compared with redirect_type.
     */
    public static final String PUSH_TYPE_SYSTEM_NOTICE = "system_notice";
    public static final String PUSH_TYPE_SYSTEM_LOGOUT = "system_logout";
    public static final String PUSH_TYPE_EDIT_RECOMMEND = "system_index_recommend";
    public static final String PUSH_TYPE_DAILY_RECOMMEND = "daily_recommend";
    public static final String PUSH_TYPE_FOLLOW_VIDEO = "follow_video";
    public static final String PUSH_TYPE_FOLLOW_LIVE = "follow_live";
    public static final String PUSH_TYPE_USER_FOLLOW = "user_follow";
    public static final String PUSH_TYPE_COMMENT_VOTE = "comment_vote";
    // 有人赞了你发表的帖子
    public static final String PUSH_TYPE_PUBLIC_FEED_LIKE = "community_vote";
    // 收到回复
    public static final String PUSH_TYPE_COMMUNITY_REPLY = "community_reply";
    // 有人赏了你发表的帖子
    public static final String PUSH_TYPE_ARTICLE_REWARD = "article_reward";
    // 有人赞了你的文章
    public static final String PUSH_TYPE_ARTICLE_VOTE = "article_vote";
    // 收到评论
    public static final String PUSH_TYPE_ARTICLE_REPLY = "article_reply";
    public static final String REDIRECT_TYPE_AUDIO = "audio";
    // 拉起消息列表
    public static final String REDIRECT_TYPE_MSGCENTER = "msgcenter";

    public static final String PUSH_TYPE_FAMILY_NOTICE = "family_notice";

    public static final String REDIRECT_TYPE_INVITE_PAGE = "invite_page";
    public static final String REDIRECT_TYPE_BAG = "bag";
    // 拉起提现记录
    public static final String REDIRECT_TYPE_WITHDRAW_RECORD = "wd_rec";
    public static final String REDIRECT_TYPE_NOBLE = "noble";
    public static final String REDIRECT_TYPE_GUARD = "guard";
    public static final String REDIRECT_TYPE_FAMILY_LIST = "family_list";

    public static final int NOTIFY_ID_APP_UPDATE = 0; //app升级
    public static final int NOTIFY_ID_FAMILY_NOTICE = 6;

    // 1v1相关
    private static int NOTIFY_ID_OVO = 20000;
    /**
     * Fixed ids: showing a notification with an id already on screen replaces it, so e.g. each
     * upload progress update with id 5 redraws a single entry.
     */
    private static final int NOTIFY_ID_COMMON = 1;
    private static final int NOTIFY_ID_EDIT_RECOMMEND = 2;
    private static final int NOTIFY_ID_SYSTEM_LOGOUT = 3;
    private static final int NOTIFY_ID_DAILY_RECOMMEND = 4;
    public static final int NOTIFY_ID_VIDEO_UPLOAD = 5;

    /**
     * Compared with redirect_type, except share, upload_fail_bind and live_store, which are
     * compared with type.
     */
    public static final String REDIRECT_TYPE_VIDEO = "video";
    public static final String REDIRECT_TYPE_LIVE = "live";
    public static final String REDIRECT_TYPE_SHARE = "share";
    public static final String REDIRECT_TYPE_IM = "im";
    public static final String REDIRECT_TYPE_WEB = "web";
    public static final String REDIRECT_TYPE_MARKET = "live_store";
    public static final String REDIRECT_TYPE_MOBILE_PHONE = "upload_fail_bind";
    public static final String REDIRECT_TYPE_UPLOAD_PROGRESS = "upload_progress";
    public static final String REDIRECT_TYPE_UPDATE_PROGRESS = "update_progress";
    // 支持1v1的 启动
    public static final String REDIRECT_TYPE_OVO = "1v1";
    // 支持1v1定位到某个主播详情
    public static final String REDIRECT_TYPE_OVO_ANCHOR = "1v1_mc";
    // 可以进入系统房间进行1v1通话
    public static final String REDIRECT_TYPE_OVO_ANCHOR_SYSTEM = "sys1v1_mc";
    // 启动充值界面
    public static final String REDIRECT_TYPE_CHARGE = "charge";

    /**
     * A null redirect is treated as empty, so routing then rests on pushType alone. The intent's
     * target class is set against the app context from AppHelper, not the context passed in.
     */
    public static Intent getRedirectIntent(Context context, String pushType, JSONObject redirect) {
        if (redirect == null) {
            redirect = new JSONObject();
        }
        // 由服务器指定跳转方式
        String redirect_uri = redirect.optString("redirect_uri");
        // data stays null when redirect_uri is absent or its parsing throws, which selects the
        // builder route below.
        Uri data = null;
        if (!TextUtils.isEmpty(redirect_uri)) {
            try {
                data = Uri.parse(redirect_uri);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        if (data == null) {
            // type falls back to pushType only when the redirect has no type key; missing
            // redirect_id and redirect_type become empty strings, which match no constant.
            String type = redirect.optString("type", pushType);
            String redirect_id = redirect.optString("redirect_id");
            String redirect_type = redirect.optString("redirect_type");

            Uri.Builder builder = new Uri.Builder();
            // The first matching branch wins, so order matters: type 'family_notice' with
            // redirect_type 'video' stops at the family branch and never reaches video detail.
            if (PUSH_TYPE_DAILY_RECOMMEND.equals(type)) {
                String id = redirect_id;
                builder.path("/video/detail").appendQueryParameter("from", "通知").appendQueryParameter("videoId", id);
            } else if (PUSH_TYPE_FOLLOW_LIVE.equals(type)) {
                // An unrecognised redirect_type also opens audio detail, and every case gets the
                // same userId and source parameters.
                if (REDIRECT_TYPE_LIVE.equals(redirect_type)) {
                    StatManager.onEvent("push_follow_live", "receive", redirect_id);
                    builder.path("/live/detail");
                } else if (REDIRECT_TYPE_AUDIO.equals(redirect_type)) {
                    StatManager.onEvent("push_follow_audio", "receive", redirect_id);
                    builder.path("/audio/detail");
                } else {
                    builder.path("/audio/detail");
                }
                builder.appendQueryParameter("from", "3").appendQueryParameter("userId", redirect_id)
                        .appendQueryParameter("state_source", "pushopen");
            } else if (PUSH_TYPE_FAMILY_NOTICE.equals(type)) {
                // Any other redirect_type leaves the builder without a path, so the intent carries
                // an empty Uri.
                if (REDIRECT_TYPE_FAMILY_LIST.equals(redirect_type)) {
                    builder.path("/live/message/family");
                }
            } else if (PUSH_TYPE_ARTICLE_REPLY.equals(type)) {
                // An index of -1 means the main screen has no message tab, so the standalone
                // message center opens instead.
                if(MainActivity.Tab.MESSAGE.index() != -1){
                    builder.path("/home/tab").appendQueryParameter("tab", "message");
                }else{
                    builder.path("/message/center");
                }
            } else if (REDIRECT_TYPE_SHARE.equals(type)) {
                // Expects a Video object stored directly in the JSONObject, not nested JSON;
                // without one, videoId becomes 0.
                CommonVideo video = (Video) redirect.opt("video");
                String boxId = redirect.optString("from");
                String path = redirect.optString("path");
                builder.path("/video/detail").appendQueryParameter("videoId", video != null ? video.id + "" : "0").appendQueryParameter("from", boxId)
                       .appendQueryParameter("path", path);
            } else if (REDIRECT_TYPE_VIDEO.equals(redirect_type)) {
                builder.path("/video/detail").appendQueryParameter("videoId", redirect_id);
            } else if (REDIRECT_TYPE_MOBILE_PHONE.equals(type)) {
                builder.path("/user/mobile/bind");
            } else if (REDIRECT_TYPE_MARKET.equals(type)) {
                builder.path("/live/store");
            } else if (REDIRECT_TYPE_MSGCENTER.equalsIgnoreCase(redirect_type)) {
                // Same tab-or-center choice as for article replies; these redirect_type checks,
                // through charge and web, ignore case.
                if(MainActivity.Tab.MESSAGE.index() != -1){
                    builder.path("/home/tab").appendQueryParameter("tab", "message");
                }else{
                    builder.path("/message/center");
                }
            } else if (REDIRECT_TYPE_OVO_ANCHOR.equalsIgnoreCase(redirect_type)) {
                builder.path("/ovo/detail").appendQueryParameter("id", redirect_id);
            } else if (REDIRECT_TYPE_OVO_ANCHOR_SYSTEM.equalsIgnoreCase(redirect_type)) {
                // The system-room variant passes redirect_id as a room id and flags the call as
                // fake.
                builder.path("/ovo/detail").appendQueryParameter("fake_call_room_id", redirect_id).appendQueryParameter("fake_call", "1");
            } else if (REDIRECT_TYPE_OVO.equalsIgnoreCase(redirect_type)) {
                builder.path("/ovo/new").appendQueryParameter("from", "通知");
            } else if (REDIRECT_TYPE_CHARGE.equalsIgnoreCase(redirect_type)) {
                builder.path("/pay/recharge");
            } else if (REDIRECT_TYPE_WEB.equalsIgnoreCase(redirect_type)) {
                // For web redirects, redirect_id carries the page URL itself.
                builder.path("/web/common").appendQueryParameter("url", redirect_id);
            } else if (REDIRECT_TYPE_INVITE_PAGE.equals(redirect_type)) {
                builder.path("/web/common").appendQueryParameter("url", "https://api.app.example/v1/user/invitepage");
            } else if (REDIRECT_TYPE_BAG.equals(redirect_type)) {
                builder.path("/live/bag");
            } else if (REDIRECT_TYPE_WITHDRAW_RECORD.equals(redirect_type)) {
                builder.path("/pay/withdraw/record");
            } else if (REDIRECT_TYPE_NOBLE.equals(redirect_type)) {
                builder.path("/live/noble").appendQueryParameter("level", redirect_id);
            } else if (REDIRECT_TYPE_GUARD.equals(redirect_type)) {
                builder.path("/live/guard").appendQueryParameter("userId", redirect_id);
            } else if (PUSH_TYPE_PUBLIC_FEED_LIKE.equals(redirect_type) || PUSH_TYPE_COMMUNITY_REPLY.equals(redirect_type)) {
                // next is 'true' for community_reply and 'false' for community_vote.
                builder.path("/feed/detail").appendQueryParameter("id", redirect_id).appendQueryParameter("next", String.valueOf(PUSH_TYPE_COMMUNITY_REPLY.equals(redirect_type)));
            } else if (REDIRECT_TYPE_IM.equals(redirect_type)) {
                builder.path("/im/session").appendQueryParameter("sessionId", redirect_id).appendQueryParameter("from", "通知");
            } else {
                // 首页启动tab配置
                int index = AppSettings.INSTANCE.getStartPageIndex();
                // With start page 1 and no login the login screen opens; every other index opens
                // the home tab.
                if (index == 1 && !AccountManager.getInstance().isLogin()) {
                    builder.path("/user/login");
                } else {
                    builder.path("/home/tab").appendQueryParameter("tab", MainActivity.Tab.HOME.value());
                }
            }
            data = builder.build();
        }
        // 青少年模式下跳转到青少年模式页
        if (AccountManager.getInstance().isAdolescentMode()) {
            // Applied after both routes, so it overrides even a server-given redirect_uri.
            data = Uri.parse("/user/adolescent");
        }
        RemixLogger.debug("NotificationUtils", "getRedirectIntent " + data);
        Intent intent = new Intent();
        intent.setClass(AppHelper.getInstance().getAppContext(), SplashActivity.class);
        intent.setData(data);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    // 系统通知id，每次显示时递增
    private static int NOTIFY_ID_SYSTEM_NOTICE = 100;
    /**
     * Fixed id for store notices, so each replaces the last; the system-notice counter increments
     * before use, so its first id is 101, not this 100.
     */
    private static int NOTIFY_ID_MARKET = 100;

    /**
     * volatile so the double-checked locking in instance() publishes a fully built object to other
     * threads.
     */
    private static volatile NotificationHelper mInstance;

    public static NotificationHelper instance() {
        if (mInstance == null) {
            synchronized (NotificationHelper.class) {
                if (mInstance == null) {
                    mInstance = new NotificationHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 取消通知
     */
    public void cancelCommonNotification() {
        RemixLogger.debug("NotificationUtils", "cancel common notification");
        NotificationUtils.cancelNotification(NOTIFY_ID_COMMON);
        // System notices take ids from 101 upward, and the counter lives only as long as the
        // process, so this sweeps every id handed out since start. The range also covers 100, the
        // id of NOTIFY_ID_MARKET, so once any system notice was shown a market notification is
        // cancelled too.
        if (NOTIFY_ID_SYSTEM_NOTICE > 100) {
            for (int nid = 100; nid <= NOTIFY_ID_SYSTEM_NOTICE; nid++) {
                NotificationUtils.cancelNotification(nid);
            }
        }
    }

    /**
     * 关闭下线通知
     */
    public void cancelLogoutNotification() {
        NotificationUtils.cancelNotification(NOTIFY_ID_SYSTEM_LOGOUT);
    }

    /**
     * A progress of -1 selects a plain, audible notification instead of a progress bar.
     */
    public void showNotification(Context context, String pushType, String title, String content, long when, JSONObject redirect) {
        showNotification(context, pushType, title, content, -1, when, redirect);
    }

    public void showNotification(Context context, String pushType, String title, String content, int progress, long when, JSONObject redirect) {
        // Built first because the follow ids below are read from its Uri query.
        Intent intent = getRedirectIntent(context, pushType, redirect);
        long notifyId;
        // Empty and unrecognised push types share id 1, so each replaces the previous one.
        if (TextUtils.isEmpty(pushType)) {
            notifyId = NOTIFY_ID_COMMON;
        } else if (PUSH_TYPE_DAILY_RECOMMEND.equals(pushType)) {
            notifyId = NOTIFY_ID_DAILY_RECOMMEND;
        } else if (PUSH_TYPE_EDIT_RECOMMEND.equals(pushType)) {
            notifyId = NOTIFY_ID_EDIT_RECOMMEND;
        } else if (PUSH_TYPE_SYSTEM_LOGOUT.equals(pushType)) {
            notifyId = NOTIFY_ID_SYSTEM_LOGOUT;
        } else if (PUSH_TYPE_FOLLOW_LIVE.equals(pushType)) {
            try {
                // E.g. a route carrying userId=12345 yields id 12345, so repeat pushes for one
                // user share an entry; a missing or non-numeric value throws and falls back to the
                // current time, a fresh id.
                notifyId = Long.parseLong(intent.getData().getQueryParameter("userId"));
            } catch (Throwable e) {
                // ignore
                notifyId = System.currentTimeMillis();
            }
        } else if (PUSH_TYPE_FOLLOW_VIDEO.equals(pushType)) {
            try {
                // Same scheme keyed on videoId, present only when the route went to video detail.
                notifyId = Long.parseLong(intent.getData().getQueryParameter("videoId"));
            } catch (Throwable e) {
                // ignore
                notifyId = System.currentTimeMillis();
            }
        } else if(PUSH_TYPE_FAMILY_NOTICE.equals(pushType)) {
            notifyId = NOTIFY_ID_FAMILY_NOTICE;
        } else if (PUSH_TYPE_SYSTEM_NOTICE.equals(pushType)) {
            // Pre-increment: the first system notice gets 101, the next 102, and so on.
            notifyId = NOTIFY_ID_SYSTEM_NOTICE += 1;
        } else if (REDIRECT_TYPE_SHARE.equals(pushType)) {
            // A time-based id keeps every share notice separate.
            notifyId = System.currentTimeMillis();
        } else if (REDIRECT_TYPE_UPLOAD_PROGRESS.equals(pushType)) {
            notifyId = NOTIFY_ID_VIDEO_UPLOAD;
        } else if (REDIRECT_TYPE_UPDATE_PROGRESS.equals(pushType)) {
            notifyId = NOTIFY_ID_APP_UPDATE;
        } else if (REDIRECT_TYPE_MARKET.equals(pushType)) {
            // 相同ID，确保新的会覆盖
            notifyId = NOTIFY_ID_MARKET;
        } else if (REDIRECT_TYPE_OVO.equals(pushType)) {
            // 相同ID，确保新的会覆盖
            notifyId = NOTIFY_ID_OVO;
        } else {
            notifyId = NOTIFY_ID_COMMON;
        }

        NotificationManager notificationMgr = getNotificationManager();
        // The cast keeps only the low 32 bits, so a millisecond timestamp becomes an arbitrary,
        // possibly negative int; small fixed ids pass unchanged.
        int NOTIFICATION_ID = (int) notifyId;
        // The platform keeps a channel's importance from its first creation; later calls with the
        // same id can only lower it. Progress and plain notifications therefore use separate
        // channels.
        String channelId = progress != -1 ? "channel_002" : "channel_001";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = channelId;
            String name = "Remix";
            // Progress notices get minimal importance so they stay quiet; plain ones get default
            // importance.
            int importance = progress != -1 ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationMgr.createNotificationChannel(mChannel);
        }
        // Using the notification id as request code keeps pending intents of different
        // notifications apart; FLAG_UPDATE_CURRENT refreshes the stored intent when an id is
        // reused.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder con = new NotificationCompat.Builder(context);
        con.setContentTitle(title);
        con.setContentText(content);
        con.setWhen(when);
        // On API 21 and 22 the small icon comes from the application info; other versions use the
        // launcher mipmap.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            con.setSmallIcon(context.getApplicationInfo().icon);
        } else {
            con.setSmallIcon(R.mipmap.ic_launcher);
        }
        con.setAutoCancel(true);
        con.setTicker(title);
        con.setChannelId(channelId);
        // progress is a percentage out of 100; the bar is determinate, ongoing and silent.
        if (progress != -1) {
            con.setProgress(100, progress, false);
            con.setOngoing(true);
            con.setSound(null);
        }
        con.setContentIntent(pIntent);
        Notification notification = con.build();
        // Sound and vibration defaults are added to the built notification only for plain notices.
        if (progress == -1) {
            notification.defaults |= Notification.DEFAULT_SOUND;//铃声
            notification.defaults |= Notification.DEFAULT_VIBRATE;//振动
        } else {
            // Ongoing and no-clear flags keep a progress notice from being swiped or cleared away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        // Reusing an id replaces the shown notification, which is how upload and update progress
        // advance in place.
        notificationMgr.notify(NOTIFICATION_ID, notification);
        RemixLogger.debug("NotificationUtils", "show notification " + title + " -> " + notifyId);
    }

}

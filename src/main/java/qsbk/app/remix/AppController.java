/*
 * Boots the app, but only in the main process: settings, DNS, the shared SDK provider, channel
 * detection and the log flag, routing, image loading, vap logging and an activity-lifecycle
 * observer. Stats and the HTTP cache start 1200 ms later, and the cache and the rest of the
 * startup work run on a worker pool. The lifecycle observer counts started activities to detect
 * backgrounding, and it switches notifications and overlay windows on or off by screen type. The
 * class also holds process-wide memory state: a soft-referenced feed list with a read position, a
 * list of deleted videos, a map of long params and a follow-state cache that also moves the
 * logged-in user's follow count.
 */
package qsbk.app.remix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.boost_multidex.BoostMultiDex;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.IALog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import qsbk.app.core.ext.activityresult.ActivityResultHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpDnsInitiator;
import app.core.stat.StatManager;
import qsbk.app.core.utils.ActivityLifecycleCallbacksAdapter;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.NotificationUtils2;
import qsbk.app.core.utils.OaidHelper;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.core.utils.rx.RxUtils;
import qsbk.app.feed.ui.publish.PublishActivity;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.ovo.OvoAnchorActivity;
import qsbk.app.live.ui.ovo.OvoBaseActivity;
import qsbk.app.live.ui.ovo.OvoUserActivity;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;
import qsbk.app.remix.ui.widget.overlay.MessageOverlayWindowManager;
import qsbk.app.remix.ui.widget.overlay.OvoOverlayWindowManager;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppInitializer;
import qsbk.app.remix.util.AppRouter;
import qsbk.app.remix.util.ImagePipelineConfigFactory;
import qsbk.app.remix.util.NotificationHelper;

public class AppController extends Application {
    public static final String TAG = "AppController";
    /**
     * Assigned in onCreate. Until then getInstance returns null and getAppContext throws a
     * NullPointerException.
     */
    private static AppController INSTANCE;
    private Handler mHandler;

    public static Context getAppContext() {
        return INSTANCE.getApplicationContext();
    }

    public static synchronized AppController getInstance() {
        return INSTANCE;
    }

    /**
     * Created lazily by getParamsMap, so code that reads the field directly may see null.
     */
    public HashMap<String, Long> mParams;
    /**
     * Maps each user's platform id to the last follow state passed to updateFollowCache. It is a
     * plain HashMap with no locking.
     */
    private final Map<Long, Boolean> mFollowUserCache = new HashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are installed here, before onCreate, so classes loaded during
        // onCreate can be found.
        BoostMultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance and the handler are set before the process check, so the static accessors
        // work in every process, not just the main one.
        INSTANCE = this;
        // A Handler built with no looper binds to the calling thread. onCreate runs on the main
        // thread, so the delayed startup block runs there too.
        mHandler = new Handler();
        initOnMainProcess();
    }

    private void initOnMainProcess() {
        Context context = getApplicationContext();
        // A process whose name is not the package name, or a null process list, skips all the
        // setup below.
        if (!isInGivenProcess(context, getPackageName())) {
            return;
        }

        AppSettings.initialize(this);

        OkHttpDnsInitiator.init(this);

        SdkInitializer.init(context);

        // Empty preferences are taken as a first install. The placeholder write makes the
        // preferences non-empty, so later launches report false.
        boolean isFirstInstall = PreferenceUtils.getInstance().isEmpty();
        if (isFirstInstall) {
            PreferenceUtils.getInstance().putLong("first_install_placeholder", System.currentTimeMillis());
        }
        RemixLogger.d(TAG, "onCreate: isFirstInstall = %b", isFirstInstall);

        OaidHelper.instance().initOAID(this);
        String metaChannel = AppInfo.getChannelFromZipFile(context);
        RemixLogger.d(TAG, "App onCreate: metaChannel = %s", metaChannel);
        String umengChannel = AppInfo.getUmengChannel(context);
        RemixLogger.d(TAG, "App onCreate: umengChannel = %s", umengChannel);
        AppInfo.setChannelIfNeed(umengChannel);
        // The channel is read after setChannelIfNeed, so it can reflect the umeng channel.
        String channel = AppInfo.getChannel(context);
        RemixLogger.d(TAG, "App onCreate: channel = %s", channel);
        // For example, channel "dev" gives true, and so does an empty zip channel with umeng
        // channel "dev". A non-empty zip channel, a non-dev channel and no cloud-test channel give
        // false. The same flag drives vap logging.
        boolean logAble = RemixLogger.LOGGABLE = isDebug(channel, metaChannel, umengChannel);

        AppCheckUtils.init(AppInfo.getChannelFromZipFile(context), new String[]{"remix"});
        // 初始化路由，之后的页面跳转都经由ARouter
        ARouter.init(this);
        // 初始化图片加载组件
        Fresco.initialize(context, ImagePipelineConfigFactory.getDefaultImagePipelineConfig(context));

        // 初始化 vap
        initVap(logAble);

        // It is registered before any activity starts, so the started-activity count begins at
        // zero.
        observeActivityLifecycle();

        RxUtils.registerRx2ErrorHandler();

        AppInitializer.initOnUiThread(this);
        // 初始化ActivityResult
        ActivityResultHelper.getInstance().init(this);

        // 延迟初始化
        mHandler.postDelayed(() -> {
            // 统计app启动
            StatManager.onEvent("application",AppInfo.getAppVersion() + "_"
                    + AppInfo.getAPPVersionCode(), channel, AppInfo.getBuildTime() + isFirstInstall);
            // The stats event fires on the main thread. The cache install and the worker-thread
            // init go to the shared AsyncTask pool. The last stats argument joins the build time
            // with the first-install boolean as one string.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                //设置缓存目录
                File httpCacheDir = new File(context.getCacheDir(), "http");
                // 10 * 1024 * 1024 = 10,485,760 bytes is the size limit for the cache stored under
                // cacheDir/http.
                long httpCacheSize = 10 * 1024 * 1024;
                try {
                    HttpResponseCache.install(httpCacheDir, httpCacheSize); //设置缓存
                } catch (IOException e) {
                    // A failed cache install is only printed, and initOnWorkThread still runs.
                    e.printStackTrace();
                }

                AppInitializer.initOnWorkThread(context);
            });
        }, 1200);
    }

    /**
     * vap's debug switch follows the same flag as RemixLogger, and each vap log level is sent to
     * the RemixLogger method of the same level.
     */
    private void initVap(boolean logAble) {
        // vap Log
        ALog.INSTANCE.setDebug(logAble);
        ALog.INSTANCE.setLog(new IALog() {
            @Override
            public void d(@NonNull String tag, @NonNull String msg) {
                RemixLogger.d(tag, msg);
            }

            @Override
            public void e(@NonNull String tag, @NonNull String msg) {
                RemixLogger.e(tag, msg);
            }

            @Override
            public void i(@NonNull String tag, @NonNull String msg) {
                RemixLogger.i(tag, msg);
            }

            @Override
            public void e(@NonNull String tag, @NonNull String msg, @NonNull Throwable e) {
                RemixLogger.e(tag, msg, e);
            }
        });
    }

    /**
     * Log.e writes the result whatever the value of RemixLogger.LOGGABLE.
     */
    private boolean isDebug(String channel, String metaChannel, String umengChannel) {
        boolean isDebug = "dev".equals(channel) || AppInfo.isCloudTestChannel() ||
                (TextUtils.isEmpty(metaChannel) && "dev".equals(umengChannel));
        Log.e(TAG, StringFormatUtils.format("isDebug: %b, channel=%s, metaChannel=%s, umengChannel=%s",
                isDebug, channel, metaChannel, umengChannel));
        return isDebug;
    }

    /**
     * 判断当前进程是否为指定进程
     *
     * @param context     上下文
     * @param packageName 进程名
     * @return true:是目标进程
     */
    private boolean isInGivenProcess(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        // 获取当前进程的pid
        int myPid = android.os.Process.myPid();
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                // A match needs both this process's pid and a process name equal to the given
                // package name.
                if (processInfo.pid == myPid && packageName.equals(processInfo.processName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void observeActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {

            // The count of started activities minus stopped ones. When a stop brings it to zero or
            // below, no activity is in the started state.
            private int refCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                refCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Ovo, live, publish and login screens hide the live and message overlays. All
                // other screens show the live overlay again.
                boolean isInOvo = activity instanceof OvoBaseActivity || activity instanceof LiveBaseActivity || activity instanceof PublishActivity || activity instanceof LoginActivity;
                // && binds tighter than ||, so MainActivity blocks notifications only on its
                // message tab, and OvoUserActivity only while a mic connection is in progress. For
                // example, MainActivity on any other tab allows notifications.
                NotificationUtils2.setCanShowNotification(!(
                        activity instanceof OvoAnchorActivity
                                || activity instanceof LivePushActivity // 主播推流页
                                || activity instanceof PublishActivity // 视频发布页
                                || activity instanceof LoginActivity  // 登录
                                || activity instanceof ChatDetailActivity //聊天页面
                                || activity instanceof MainActivity
                                && ((MainActivity) activity).getCurrentItem() == MainActivity.Tab.MESSAGE.index() //聊天列表页
                                || activity instanceof OvoUserActivity && ((OvoUserActivity) activity).isOnMicConnecting() //听友在连麦
                ));

                if (isInOvo) {
                    LiveOverlayWindowManager.getInstance().dismiss();
                    MessageOverlayWindowManager.getInstance().dismiss();
                } else {
                    LiveOverlayWindowManager.getInstance().show();
                }
                // Every resume removes the ovo overlay. onAppRunningInBackground is where it gets
                // shown.
                OvoOverlayWindowManager.getInstance().dismiss();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The last stop counts as backgrounding. Otherwise a stopped live-watching screen
                // with mShowOverlay set hands its live room, server ip and video size to the live
                // overlay.
                if (--refCount <= 0) { // app到后台
                    onAppRunningInBackground();
                } else if (activity instanceof LivePullActivity) { // 观看直播页
                    LivePullActivity livePullActivity = (LivePullActivity) activity;
                    if (livePullActivity.mShowOverlay) {
                        LiveOverlayWindowManager.getInstance()
                                .show(livePullActivity.mLive, livePullActivity.getLiveRoomServerIp(),
                                        livePullActivity.mVideoWidth, livePullActivity.mVideoHeight);
                    }
                }
            }
        });
    }

    private void onAppRunningInBackground() {
        Context context = getAppContext();

        // 未登录提醒通知
        if (!AppRouter.isLogin() && NotificationUtils.isNotificationAllow(context) && !AppSettings.INSTANCE.getHasShowUnloginRemind()) {
            // nextInt(3) returns 0, 1 or 2, and each value picks one of the three reminder
            // strings.
            int rand = new Random().nextInt(3);
            String msg;
            if (rand == 0) {
                msg = getString(R.string.unlogin_remind_1);
            } else if (rand == 1) {
                msg = getString(R.string.unlogin_remind_2);
            } else if (rand == 2) {
                msg = getString(R.string.unlogin_remind_3);
            } else {
                msg = getString(R.string.unlogin_remind_1);
            }
            // The flag is set before the notification is posted, so the reminder appears only
            // while the stored flag is still false.
            AppSettings.INSTANCE.setHasShowUnloginRemind(true);
            NotificationHelper.instance().showNotification(getAppContext(), "", getAppContext().getString(R.string.app_name), msg, System.currentTimeMillis(), null);
        }

        // On backgrounding the live overlay is hidden and the ovo overlay is shown.
        // onActivityResumed reverses both.
        LiveOverlayWindowManager.getInstance().hide();
        OvoOverlayWindowManager.getInstance().show();
    }

    /**
     * The soft reference lets the garbage collector reclaim the list under memory pressure, so
     * getTempCachedFeeds can return null even after a set.
     */
    private SoftReference<ArrayList<Video>> mTempCachedFeeds;
    private ArrayList<Video> mDeleteVideos;
    private int mTempCachedFeedReadPosition = -1;

    public ArrayList<Video> getTempCachedFeeds() {
        if (mTempCachedFeeds != null)
            return mTempCachedFeeds.get();

        return null;
    }

    /**
     * The old list is cleared before it is dropped, which also empties it for any holder of an
     * earlier getDeleteVideos result. Null or empty input leaves the field null.
     */
    public void setDeleteVideos(List<Video> videos) {
        if (mDeleteVideos != null) {
            mDeleteVideos.clear();
            mDeleteVideos = null;
        }
        if (videos != null && videos.isEmpty() == false) {
            mDeleteVideos = new ArrayList<>(videos.size());
            mDeleteVideos.addAll(videos);
        }
    }

    public ArrayList<Video> getDeleteVideos() {
        if (mDeleteVideos != null)
            return mDeleteVideos;

        return null;
    }


    public int getTempCachedFeedReadPosition() {
        return mTempCachedFeedReadPosition;
    }

    /**
     * A read position of -1 means that no position was given.
     */
    public int setTempCachedFeeds(List feeds) {
        return setTempCachedFeeds(feeds, -1);
    }

    /**
     * Items that are not Video are dropped and counted. For example, [video, other, video] stores
     * two videos and returns 1. Null or empty input leaves the cache null and returns 0.
     */
    public int setTempCachedFeeds(List feeds, int readPos) {
        if (mTempCachedFeeds != null) {
            mTempCachedFeeds.clear();
            mTempCachedFeeds = null;
        }
        int skippedCount = 0;
        if (feeds != null && feeds.isEmpty() == false) {
            ArrayList<Video> videos = new ArrayList<>(feeds.size());
            for (Object o : feeds) {
                if (o instanceof Video) {
                    videos.add((Video) o);
                } else {
                    skippedCount++;
                }
            }
            mTempCachedFeeds = new SoftReference<>(videos);
        }
        // The position is stored even when no feeds were cached.
        mTempCachedFeedReadPosition = readPos;
        return skippedCount;
    }

    public HashMap<String, Long> getParamsMap() {
        if (mParams == null) {
            mParams = new HashMap<String, Long>();
        }

        return mParams;
    }

    /**
     * A missing key returns 0, so "absent" and "stored 0" look the same.
     */
    public long getLongValueParam(String key) {
        Long value = getParamsMap().get(key);

        return value != null ? value.longValue() : 0;
    }

    public Map<Long, Boolean> getFollowCache() {
        return mFollowUserCache;
    }

    /**
     * The user must not be null. Each call moves followCount by one in the direction of
     * user.isFollow() and then saves the user back through AccountManager.
     */
    public void updateFollowCache(User user) {
        mFollowUserCache.put(user.getPlatformId(), user.isFollow());
        User yourself = AccountManager.getInstance().getUser();
        if (yourself != null) {
            if (user.isFollow()) {
                yourself.followCount++;
            } else {
                yourself.followCount--;
            }
            AccountManager.getInstance().setUser(yourself);
        }
    }

    /**
     * Only the map is cleared; the user's followCount is not changed.
     */
    public void clearFollowCache() {
        mFollowUserCache.clear();
    }
}

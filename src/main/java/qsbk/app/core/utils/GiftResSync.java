/*
 * Keeps gift, effect and entry-animation resources named in the cached config downloaded into
 * local directories. buildDownloadTask reads the config and calls bindDownloadTask once per asset.
 * Assets that are already on disk or already downloading are skipped; the rest join one OkDownload
 * queue that runs in parallel. Each finished file is checked against its md5, then unzipped or
 * copied into a directory chosen by its key. Zip contents may be byte-scrambled; the result is
 * recorded in GiftResDownloadStore and reported to a softly held listener. Shared static state
 * (the last-activity time and the hasNewTask and buildingTask flags) drives a watchdog:
 * checkUpdate and checkUpdateDelayed re-run the build on the app handler, and cancel all downloads
 * when none has reported activity for a minute.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.FrameAnimationData;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.net.okhttp.OkHttpHelper;

/**
 * Used only through static members; nothing here creates an instance.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class GiftResSync {

    public static final String TAG = "GiftResSync";

    // Both the watchdog timeout and the minimum gap between builds: one minute, in milliseconds.
    private static final int CHECK_UPDATE_INTERVAL = 1000 * 60;

    // With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor never grows past its core size,
    // so in effect one thread runs these jobs in submission order. That thread handles builds and
    // post-download unzip or copy work.
    private static final ExecutorService executorService = new ThreadPoolExecutor(1, 3,
            60, TimeUnit.SECONDS,
            new LinkedBlockingQueue(),
            new PriorityThreadFactory(10, "GiftResExecutor", true));

    // Temporary download directory; it stays null until the first buildDownloadTask, which also
    // uses that null to run the one-time cleanup.
    private static File mDownloadPathFile;

    // Time of the last build start or download activity. Callbacks refresh it, and checkUpdate
    // compares against it; 0 means no build has started yet.
    private static long mLastUpdateTime;

    // Chosen once, on the first build: true fetches every live gift, effect and entry animation,
    // false only the video and one-gift lists.
    private static boolean mDownloadLiveGiftRes;

    // Held softly, so the runtime may reclaim the listener under memory pressure; callers must
    // keep their own strong reference for callbacks to keep arriving.
    private static SoftReference<GiftResSyncListener> mGiftResSyncListener = null;

    // Cleared at the start of each build and set again by any bind that passes the filters, so
    // after a build it tells whether anything was queued. It starts true so the first
    // checkUpdate() call runs.
    private static volatile boolean hasNewTask = true;
    // Set during a build so that a second call arriving meanwhile returns at once instead of
    // binding duplicates.
    private static volatile boolean buildingTask = false;

    // One shared instance, so removeCallbacks can drop a pending check before a new one is posted.
    private static final Runnable mCheckUpdateRunnable = () -> checkUpdate(false);

    public interface GiftResSyncListener {
        void onGiftResSyncCompleted(String path);
    }

    // Clears the old soft reference before replacing it; only the latest listener is kept.
    public static void setGiftResSyncListener(GiftResSyncListener listener) {
        if (mGiftResSyncListener != null) {
            mGiftResSyncListener.clear();
        }
        mGiftResSyncListener = new SoftReference<>(listener);
    }

    // Does nothing if no listener was set or it has been reclaimed. It runs on the executor thread
    // from completion handling.
    private static void notifyGiftResSyncCompleted(String path) {
        if (mGiftResSyncListener != null) {
            GiftResSyncListener listener = mGiftResSyncListener.get();
            if (listener != null) {
                listener.onGiftResSyncCompleted(path);
            }
        }
    }

    static {
        // for liulishuo downloader
        OkHttpClient.Builder okHttpClientBuilder = OkHttpHelper.getDownloadOkHttpClientBuilder();

        // Configures OkDownload to connect through the app's download OkHttp client builder.
        OkDownload.Builder builder = new OkDownload.Builder(AppHelper.getInstance().getAppContext());
        builder.connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(okHttpClientBuilder));

        OkDownload downloader = builder.build();

        // for singleton instance
        try {
            // Any throwable here is swallowed so class loading still finishes.
            OkDownload.setSingletonInstance(downloader);
        } catch (Throwable e) {
            // ignore
        }

        // Caps concurrent downloads at 2 on low-spec devices, otherwise 3.
        DownloadDispatcher.setMaxParallelRunningCount(AppHelper.getInstance().isLowSpecificationDevice() ? 2 : 3);

        if (RemixLogger.LOGGABLE) {
            Util.enableConsoleLog();
        }
    }

    // Queues one resource into the builder unless it should be skipped. It skips an invalid URL,
    // an ".svga" URL, an empty md5, or a resource that isGiftResDownloaded reports as present or
    // already downloading. The temp file is named by the md5, and the tag carries what completion
    // needs to place the file.
    public static void bindDownloadTask(DownloadContext.Builder dynamicTaskBuilder, String key, Object keyExtra, String url, String md5) {
        if (!DomainConfig.isValidUrl(url)
                || url.endsWith(".svga")
                || TextUtils.isEmpty(md5)
                || isGiftResDownloaded(md5, key, keyExtra)) {
            return;
        }
        // Marks that this build has real work, so buildDownloadTask starts the queue.
        if (!hasNewTask) {
            hasNewTask = true;
        }
        // Example: a "giftId_" resource whose Long id appears in a gift category gets 10,
        // otherwise 5; see getPriority.
        int priority = getPriority(key, keyExtra);
        // Single connection per file. Progress callbacks come at most every 5 s, which keeps the
        // one-minute watchdog fed during long downloads.
        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(url, mDownloadPathFile)
                .setPriority(priority)
                .setConnectionCount(1)
                .setMinIntervalMillisCallbackProcess(5000)
                .setFilename(md5);
        int index = url.lastIndexOf(".");
        String extension = index != -1 ? url.substring(index + 1) : "";
        ResourceKey tag = new ResourceKey(keyExtra, md5, key, extension);
        try {
            // The downloading mark is set only after bind succeeds; a failed bind is just logged
            // and the asset is retried on a later build.
            dynamicTaskBuilder.bind(taskBuilder).setTag(tag);
            GiftResDownloadStore.instance().setGiftResDownloading(md5);
        } catch (Exception e) {
            RemixLogger.e(TAG, "bind download task error", e);
        }
    }

    // Runs on the executor via checkUpdate. It returns early if the config or its gift map is
    // missing, or if another build is in progress.
    public static void buildDownloadTask() {
        RemixLogger.d(TAG, "build download task start");
        ConfigResponse configResponse = TemplateUtils.instance().getConfig();
        if (configResponse == null || configResponse.allGiftDataMap == null) {
            RemixLogger.d(TAG, "build download task failed: mConfigCache is null");
            return;
        }
        if (buildingTask) {
            return;
        }
        // Clearing hasNewTask here lets the binds below report whether anything was added.
        synchronized (GiftResSync.class) {
            buildingTask = true;
            hasNewTask = false;
        }
        // First build only: fixes the temp directory, reads the live-resource switch and prunes
        // stale files.
        if (mDownloadPathFile == null) {
            // 初始化下载地址
            mDownloadPathFile = new File(PathUtils.getDownloadTempPath());
            // 初始化开关
            mDownloadLiveGiftRes = isDownloadLiveGiftResRequired();
            // 初始化时清除过期文件和不可用的文件
            deleteOverdueFiles(configResponse);
        }
        // Every bound task shares this builder and is started together as one group.
        DownloadContext.Builder dynamicTaskBuilder = new DownloadContext.QueueSet().setParentPathFile(mDownloadPathFile).commit();
        if (mDownloadLiveGiftRes) {
            downloadAllGiftRes(dynamicTaskBuilder, configResponse.allGiftDataMap);
            downloadGiftListRes(dynamicTaskBuilder, configResponse.animeEffects, null);
            downloadGiftListRes(dynamicTaskBuilder, configResponse.expressEffects, "express_");

            // 进入直播间的进场动画
            downloadEnterAnimRes(dynamicTaskBuilder);
        } else {
            // Non-live mode forces the "giftId_" key so video and one-gift assets all land in the
            // gift directory.
            downloadGiftListRes(dynamicTaskBuilder, TemplateUtils.instance().mVideoGiftData, "giftId_");
            downloadGiftListRes(dynamicTaskBuilder, TemplateUtils.instance().mOneGiftData, "giftId_");
        }

        if (hasNewTask) {
            // started, connected, progress and completed refresh mLastUpdateTime as a heartbeat.
            // retry, warn and canceled do not, so a stalled queue ages towards the cancel in
            // checkUpdate.
            dynamicTaskBuilder.build().startOnParallel(new DownloadListener3() {
                @Override
                protected void started(@NonNull DownloadTask task) {
                    RemixLogger.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                    RemixLogger.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength + "(" + blockCount + ")");
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                    RemixLogger.d(TAG, "progress " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength);
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                    RemixLogger.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl() + " " + cause.name());
                }

                @Override
                protected void warn(@NonNull DownloadTask task) {
                    RemixLogger.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl());
                }

                @Override
                protected void completed(@NonNull DownloadTask task) {
                    RemixLogger.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                    // Hands the file to the executor for verification and placement.
                    handleTaskWhenComplete(task);
                }

                @Override
                protected void canceled(@NonNull DownloadTask task) {
                    RemixLogger.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl());
                    // Drops the downloading mark so the next build can bind this md5 again.
                    handleTaskWhenErrorOrCanceled(task);
                }

                @Override
                protected void error(@NonNull DownloadTask task, @NonNull Exception e) {
                    RemixLogger.d(TAG, "error " + task.getTag() + " -> " + task.getUrl() + ", error: " + e);
                    handleTaskWhenErrorOrCanceled(task);
                    // After an error, schedules another check so a new build can pick up the
                    // failed asset.
                    checkUpdateDelayed();
                }
            });

            // Arms the watchdog for this queue.
            checkUpdateDelayed();
        } else {
            RemixLogger.d(TAG, "without new task");
            // Nothing left to fetch, so any pending check is dropped and the cycle stops until
            // checkUpdate is called again.
            AppHelper.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
        }
        // Reset after the queue has been started or skipped; the build itself does not wait for
        // downloads.
        buildingTask = false;
    }

    // Removes whole cache directories that are no longer used, then prunes per-id subdirectories
    // whose ids are missing from the current config.
    private static void deleteOverdueFiles(ConfigResponse configResponse) {
        // 默认资源目录
        FileUtils.deleteDir(PathUtils.getRootPath() + "/Image/Default", true);
        // 清空下载目录
        FileUtils.deleteDir(PathUtils.getDownloadTempPath(), false);
        // 清空视频礼物动画目录
        FileUtils.deleteDir(PathUtils.getVideoGiftPath(), false);
        // 清空视频礼物透明视频目录
        FileUtils.deleteDir(PathUtils.getVideoAlphaVideoPath(), false);

        // 过期资源
        Set<Long> audioGiftIds = getIdSets(configResponse.animeEffects);
        // The gift, alpha-video and combo directories share one id set: animation effect ids plus
        // every id in the full gift map.
        audioGiftIds.addAll(configResponse.allGiftDataMap.keySet());
        deleteOverdueFiles(PathUtils.getGiftPath(), audioGiftIds);
        deleteOverdueFiles(PathUtils.getAlphaVideoPath(), audioGiftIds);
        deleteOverdueFiles(PathUtils.getComboPath(), audioGiftIds);

        // 表情特效
        deleteOverdueFiles(PathUtils.getExpressPath(), getIdSets(configResponse.expressEffects));

        // 进入直播间动画
        if (configResponse.newSceneAnimMap != null) {
            // Entry animations are pruned by the keys of newSceneAnimMap; the step is skipped when
            // that map is null.
            deleteOverdueFiles(PathUtils.getEnterPath(), configResponse.newSceneAnimMap.keySet());
        }
        FileUtils.deleteDir(PathUtils.getMarketPath());
        FileUtils.deleteDir(PathUtils.getScenePath());
    }

    // Schedules a build only when the last build queued something; after a build that queued
    // nothing this call does nothing.
    public static void checkUpdate() {
        if (hasNewTask) {
            checkUpdate(false);
        }
    }

    // Throttles builds to one per minute of inactivity. Inside that window it only reschedules
    // itself.
    public static void checkUpdate(boolean onlyWifi) {
        long deltaTime = System.currentTimeMillis() - mLastUpdateTime;
        RemixLogger.d(TAG, "check update onlyWifi: " + onlyWifi + ", delta: " + deltaTime);
        if (deltaTime < CHECK_UPDATE_INTERVAL) {
            checkUpdateDelayed();
            return;
        }
        // Reaching here with a stamp already set means a minute passed without heartbeat, so all
        // running and pending downloads are cancelled before rebuilding.
        if (mLastUpdateTime > 0) {
            RemixLogger.d(TAG, "check update cancel all download task, because download task timeout and pending");
            try {
                OkDownload.with().downloadDispatcher().cancelAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Stamped before the network check, so an offline attempt still starts a new one-minute
        // window.
        mLastUpdateTime = System.currentTimeMillis();
        if (NetworkMonitor.getInstance().isNetworkAvailable()
                && (!onlyWifi || NetworkMonitor.getInstance().isWifiAvailable())) {
            // Runs on the executor, which keeps builds and completion work from overlapping.
            executorService.execute(GiftResSync::buildDownloadTask);
        } else {
            RemixLogger.d(TAG, "check update failed when network is not available or storage space is not enough");
        }
    }


    // The delay is the time elapsed since the last activity, clamped. Over 60 s or under 5 s
    // becomes 5 s. Example: activity 20 s ago gives 20 s, so the check runs at 40 s, finds it
    // under a minute and reschedules for 40 s more.
    private static void checkUpdateDelayed() {
        long delay = System.currentTimeMillis() - mLastUpdateTime;
        if (delay > CHECK_UPDATE_INTERVAL) {
            delay = 1000 * 5;
        } else if (delay < 1000 * 5) {
            delay = 1000 * 5;
        }

        RemixLogger.d(TAG, "check update with delay " + delay);

        // Only one pending check exists at a time; a new call replaces the previous schedule.
        AppHelper.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
        AppHelper.getInstance().getHandler().postDelayed(mCheckUpdateRunnable, delay);
    }

    // The target path is the key's directory followed by the id. A zip is extracted into a fresh
    // directory there; any other file is copied to that path.
    private static void handleTaskWhenComplete(@NonNull DownloadTask task) {
        executorService.execute(() -> {
            File file = task.getFile();
            // A task with no file on disk is ignored; its downloading mark stays set.
            if (file == null || !file.exists()) {
                return;
            }

            Object object = task.getTag();
            if (object instanceof ResourceKey) {
                ResourceKey tag = (ResourceKey) object;
                String giftId = tag.giftId;
                String extension = tag.extension;
                String md5 = tag.md5;
                String key = tag.key;

                String path = getPathByKey(key) + giftId;
                // The old directory is removed first, so no leftover files from a previous version
                // mix with the new extraction.
                if (extension.equals("zip")) {
                    File pathFile = new File(path);
                    if (pathFile.exists()) {
                        FileUtils.deleteDir(path, true);
                    }
                    pathFile.mkdirs();
                    final String filePath = file.getAbsolutePath();
                    // The zip is unpacked only if its md5 matches the one from the config; on
                    // mismatch both the directory and the temp file are removed.
                    if (!file.exists() || !pathFile.exists() || !md5.equals(Md5Utils.getMd5ByFile(file, true))) {
                        // 下载失败，清空目录
                        FileUtils.deleteDir(path, true);
                        // 删除已经下载完成的文件
                        FileUtils.deleteFileIfExist(filePath);
                    } else {
                        try {
                            // 解压zip文件
                            ZipUtils.unZipFile(filePath, path, () -> {
                                // 删除已经下载完成的文件
                                FileUtils.deleteFileIfExist(filePath);

                                // Completion is recorded only inside the unzip callback, after
                                // extraction and optional scrambling.
                                if (!AppHelper.getInstance().isLowSpecificationDevice()) {
                                    // 加密文件(低配机不加密)
                                    encrypt(path);
                                }
                                // 记录下载完成
                                GiftResDownloadStore.instance().setGiftResDownloaded(md5, key, giftId, path);

                                // Passes the id, not the directory path, to the listener.
                                notifyGiftResSyncCompleted(giftId);
                            });
                        } catch (Throwable e) {
                            RemixLogger.e(TAG, "unZipFile error " + task.getTag() + " -> " + task.getUrl(), e);
                            // 解压失败，清空目录
                            FileUtils.deleteDir(path, true);
                        }
                    }
                } else {
                    // Recorded only when the copy succeeds, but the temp file is removed either
                    // way, so a failed copy needs a fresh download.
                    if (FileUtils.copyfile(file, new File(path), true)) {
                        // 如果复制成功，记录下载完成
                        GiftResDownloadStore.instance().setGiftResDownloaded(md5, key, giftId, path);

                        notifyGiftResSyncCompleted(giftId);
                    }
                    // 删除已经下载完成的文件
                    FileUtils.deleteFileIfExist(file.getAbsolutePath());
                }
            }
        });
    }

    // Clears only the downloading mark; partial files are left for OkDownload.
    private static void handleTaskWhenErrorOrCanceled(@NonNull DownloadTask task) {
        Object object = task.getTag();
        if (object instanceof ResourceKey) {
            ResourceKey tag = (ResourceKey) object;
            GiftResDownloadStore.instance().removeDownloadingGiftRes(tag.md5);
        }
    }

    // Returns a sorted set of the non-null entries' ids; a null list gives an empty set.
    private static Set<Long> getIdSets(List<GiftData> giftList) {
        Set<Long> giftIds = new TreeSet<>();
        if (giftList == null) {
            return giftIds;
        }
        for (GiftData data : giftList) {
            if (data != null) {
                giftIds.add(data.getId());
            }
        }
        return giftIds;
    }

    // Binds gifts in ascending id order, each with its default key.
    private static void downloadAllGiftRes(DownloadContext.Builder task, Map<Long, GiftData> allGiftData) {
        if (allGiftData != null) {
            TreeSet<Long> sets = new TreeSet<>(allGiftData.keySet());
            sets.comparator();
            for (long id : sets) {
                GiftData data = allGiftData.get(id);
                downloadGiftRes(task, data, null);
            }
        }
    }

    // Each entry animation is keyed "enter_" with its map id.
    public static void downloadEnterAnimRes(DownloadContext.Builder task) {
        Map<Long, EnterAnim> animMap = TemplateUtils.instance().getEnterAnimMap();
        if (animMap != null) {
            for (long id : animMap.keySet()) {
                EnterAnim enterAnim = animMap.get(id);
                if (enterAnim != null) {
                    bindDownloadTask(task, "enter_", id, enterAnim.videoName, enterAnim.videoMd5);
                }
            }
        }
    }

    // Binds the zip of one frame-animation set; fg must not be null.
    public static void downloadFrameAnimationData(DownloadContext.Builder task, String key, long id, FrameAnimationData fg) {
        bindDownloadTask(task, key, id, fg.zipUrl, fg.zipMd5);
    }

    private static void downloadGiftListRes(DownloadContext.Builder task, Collection<GiftData> giftList, String key) {
        if (giftList == null || giftList.isEmpty()) {
            return;
        }
        for (GiftData data : giftList) {
            downloadGiftRes(task, data, key);
        }
    }

    // A gv2 set with a non-empty zip URL takes precedence and is filed as "alphaVideoId_".
    // Otherwise only the first element of ga and gb ("giftId_") and gc ("combo_") is bound. A
    // non-null key overrides all of these defaults.
    private static void downloadGiftRes(DownloadContext.Builder task, GiftData data, String key) {
        if (data == null) {
            return;
        }
        long id = data.getId();
        if (data.gv2 != null && !TextUtils.isEmpty(data.gv2.zipUrl)) {
            downloadFrameAnimationData(task, key == null ? "alphaVideoId_" : key, id, data.gv2);
        } else {
            if (data.ga != null && data.ga.length > 0) {
                downloadFrameAnimationData(task, key == null ? "giftId_" : key, id, data.ga[0]);
            }
            if (data.gb != null && data.gb.length > 0) {
                downloadFrameAnimationData(task, key == null ? "giftId_" : key, id, data.gb[0]);
            }
            if (data.gc != null && data.gc.length > 0) {
                downloadFrameAnimationData(task, key == null ? "combo_" : key, id, data.gc[0]);
            }
        }
    }

    // Checks the regular gift categories first, then the audio ones; true as soon as any category
    // lists the id.
    public static boolean isInGiftBox(long giftId) {
        List<GiftCategory> allCategories = TemplateUtils.instance().getGiftCategories();
        if (allCategories != null && !allCategories.isEmpty()) {
            for (GiftCategory category : allCategories) {
                if (category != null) {
                    List<Long> giftIds = category.giftIds;
                    if (giftIds != null && giftIds.contains(giftId)) {
                        return true;
                    }
                }
            }
        }
        List<GiftCategory> allAudioCategories = TemplateUtils.instance().getAudioGiftCategories();
        if (allAudioCategories != null && !allAudioCategories.isEmpty()) {
            for (GiftCategory category : allAudioCategories) {
                if (category != null) {
                    List<Long> giftIds = category.giftIds;
                    if (giftIds != null && giftIds.contains(giftId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Also answers true while the md5 is still downloading, so callers do not bind it twice.
    public static boolean isGiftResDownloaded(String md5, String key, Object keyExtra) {
        if (GiftResDownloadStore.instance().isGiftResDownloaded(md5, key, keyExtra)) {
            return true;
        }
        String path = getPathByKey(key);
        File file = new File(path + keyExtra);
        boolean ret;
        // A directory counts as present when it has any entry; its contents are not hashed.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            ret = files != null && files.length > 0;
        } else {
            ret = file.exists() && file.length() > 0;
            if (ret) {
                String localMd5 = Md5Utils.getMd5ByFile(file, true);
                String remoteMd5 = md5;
                ret = TextUtils.equals(remoteMd5, localMd5);
                // The mismatched file is deleted inside the log argument, which Java evaluates
                // before calling d, so the deletion always happens.
                if (!ret) {
                    // 本地文件md5与远端不一致，删除文件后重新下载
                    RemixLogger.d(TAG, "res updated, local file md5 "
                            + localMd5 + " not equals remote file md5 " + remoteMd5
                            + ", delete " + file.delete() + " and re-download " + key + keyExtra);
                }
            }
        }
        if (ret) {
            // A file found on disk is written back to the store, so later checks stop at the first
            // lookup.
            GiftResDownloadStore.instance().setGiftResDownloaded(md5, key, keyExtra, file.getAbsolutePath());
        } else {
            ret = GiftResDownloadStore.instance().isGiftResDownloading(md5);
            RemixLogger.d(TAG, "check " + key + keyExtra + "#" + md5 + " is not download in " + file.getPath() + ", and download status " + ret);
        }
        return ret;
    }

    /**
     * 对目录下的资源文件进行加密处理
     *
     * @param path 资源目录路径
     */
    public static void encrypt(String path) {
        // Rewrites each file in the directory as a scrambled ".ecp" file and deletes the original;
        // files already ending in ".ecp" are skipped. Example: "f01.png" becomes "f01.ecp", while
        // "a.json" becomes "a.json.ecp". Errors on one file are printed and the loop moves on.
        File pathFile = new File(path);
        if (pathFile.exists()) {
            File[] listFiles = pathFile.listFiles();
            if (listFiles == null) return;
            for (File file : listFiles) {
                if (file.getAbsolutePath().endsWith(".ecp")) continue;
                try {
                    byte[] bytes = FileUtils.fileToBytes(file.getAbsolutePath());
                    if (bytes != null) {
                        encrypt(bytes);
                        String path_ = file.getAbsolutePath();
                        if (path_.endsWith(".png")) {
                            path_ = path_.substring(0, path_.length() - 4);
                        }
                        File enc = new File(path_ + ".ecp");
                        try (FileOutputStream os = new FileOutputStream(enc)) {
                            os.write(bytes);
                            os.flush();
                        }
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加密
     *
     * @param data 普通数据
     */
    private static void encrypt(byte[] data) {
        // XORs each of the first 100 bytes with its index, e.g. 0x41 at index 3 becomes 0x42;
        // running it twice restores the data.
        for (int i = 0; i < 100; i++) {
            data[i] = (byte) (data[i] ^ i);
        }
    }

    // Only names made of digits are treated as ids. Other names are left alone, and the path is
    // built by appending the id straight to fullPath.
    private static void deleteOverdueFiles(String fullPath, Set<Long> sets) {
        RemixLogger.d(TAG, "check overdue files " + fullPath + " not in " + sets);
        try {
            File file = new File(fullPath);
            if (file.exists()) {
                String[] names = file.list();
                if (names == null) {
                    return;
                }
                for (String name : names) {
                    if (!TextUtils.isEmpty(name) && TextUtils.isDigitsOnly(name)) {
                        // An all-digit name too long for a long throws here; the catch below then
                        // ends the whole scan.
                        long id = Long.parseLong(name);
                        if (!sets.contains(id)) {
                            String path = fullPath + id;
                            if (new File(path).exists()) {
                                FileUtils.deleteDir(path, true);
                                RemixLogger.d(TAG, "delete overdue files " + path);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Apps other than the special one always fetch live resources. The special one fetches them
    // only when its audio-list launch flag is set or its launch tab order JSON array contains
    // "live". Malformed JSON counts as false.
    private static boolean isDownloadLiveGiftResRequired() {
        if (AppHelper.getInstance().isSpecialApp()) {
            if (AppSettings.INSTANCE.getLaunchAudioListShowOfBoolean()) {
                return true;
            }
            String order = AppSettings.INSTANCE.getLaunchTabOrder();
            if (!TextUtils.isEmpty(order)) {
                try {
                    JSONArray jsonArray = new JSONArray(order);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        if (TextUtils.equals(jsonArray.optString(i), "live")) {
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    // Unknown keys give "", so the path becomes the bare id.
    private static String getPathByKey(String key) {
        return key.equals("alphaVideoId_") ? PathUtils.getAlphaVideoPath() :
                key.equals("videoAlphaVideoId_") ? PathUtils.getVideoAlphaVideoPath() :
                        key.equals("giftId_") ? PathUtils.getGiftPath() :
                                key.equals("videoGiftId_") ? PathUtils.getVideoGiftPath() :
                                        key.equals("marketId_") ? PathUtils.getMarketPath() :
                                                key.equals("enter_") ? PathUtils.getEnterPath() :
                                                        key.equals("scene_") ? PathUtils.getScenePath() :
                                                                key.equals("combo_") ? PathUtils.getComboPath() :
                                                                        key.equals("express_") ? PathUtils.getExpressPath() :
                                                                                "";
    }

    // Higher values are fetched first: gift-box gifts 10, market and enter 9, scene 8, combo 7,
    // express 6, other gifts 5, and any unknown key 0.
    private static int getPriority(String key, Object keyExtra) {
        if (key.equals("alphaVideoId_") || key.equals("giftId_")) {
            return keyExtra instanceof Long && isInGiftBox((long) keyExtra) ? 10 : 5;
        } else if (key.equals("marketId_") || key.equals("enter_")) {
            return 9;
        } else {
            return key.equals("scene_") ? 8 : key.equals("combo_") ? 7 : key.equals("express_") ? 6 : 0;
        }
    }
}

/*
 * Shows face stickers on the push activity one at a time and queues the rest. applySticker either
 * puts a normal message in picList while the queue is busy, or passes it to handleSticker.
 * handleSticker applies the effect when the bundle folder already exists; otherwise it downloads
 * and unzips the bundle and then applies it again. After the bundle time, or after any failure,
 * mRetrieveNextMessageRunnable marks the queue available and takes the next message. Punish
 * messages skip the busy check, first take their resource from BundleDataManager, and are kept in
 * mPkPunishMessage so retrieveFirstMessage can show them again once the queue is empty.
 */
package qsbk.app.live.utils;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.stat.StatManager;
import qsbk.app.core.utils.CacheRequest;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ZipUtils;
import qsbk.app.live.beauty.EffectParam;
import qsbk.app.live.model.LiveBundleData;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveFacePictureMessageContent;
import qsbk.app.live.ui.LivePushActivity;

public final class LiveStickerQueue {
    /**
     * Waiting normal messages, taken from the front. A message whose download is cancelled is
     * added again at the back.
     */
    private ArrayList<LiveFacePictureMessage> picList = new ArrayList<>();

    /**
     * Punish message that retrieveFirstMessage shows again when picList is empty. It is set only
     * once a punish bundle has actually been applied.
     */
    private LiveFacePictureMessage mPkPunishMessage;

    private LivePushActivity activity;
    /**
     * False while a normal sticker is showing or downloading; applySticker queues normal messages
     * only while this is false.
     */
    private volatile boolean isAvailable;
    private DownloadHelper fileDownloadHelper;
    private DownloadTask mCurrentDownloadTask;
    /**
     * True only while the effect on screen came from a punish message; applying any normal sticker
     * resets it.
     */
    private boolean isShowingPkPunishPic;

    public LiveStickerQueue(LivePushActivity activity) {
        this.activity = activity;
        setAvailable(true);
        fileDownloadHelper = new DownloadHelper();
    }

    /**
     * Puts the message of the running download back into the queue before cancelling it, so a
     * download that is cut off is tried again later and not lost.
     */
    private void cancelCurrentTask() {
        if (mCurrentDownloadTask != null) {
            Object tag = mCurrentDownloadTask.getTag();
            if (tag instanceof LiveFacePictureMessage) {
                picList.add((LiveFacePictureMessage) tag);
            }
            mCurrentDownloadTask.cancel();
            mCurrentDownloadTask = null;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The added separator stops
     * a sibling folder from matching by prefix: "/a/bc" does not start with "/a/b/". A target
     * equal to the base itself gives false, and so does any IOException.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth-first, because a folder can only be deleted once it is empty; listFiles
     * returns null for a plain file. Failed deletes are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private void handleSticker(final LiveFacePictureMessage facePictureMessage) {
        final String bundleBasePath = PathUtils.getBeautyBundlePath();
        final String dirPath = bundleBasePath + facePictureMessage.getBundleId();
        // The bundle id and the resource name come from the message. Either one resolving outside
        // its parent folder makes the message get skipped, and the queue goes on to the next one.
        if (!isInsideDir(bundleBasePath, dirPath)
                || !isInsideDir(dirPath, dirPath + "/" + facePictureMessage.getResourceName())) {
            if (null != activity) {
                activity.postDelayed(mRetrieveNextMessageRunnable);
            }
            return;
        }
        // An existing bundle folder is taken as already unzipped. The resource file is applied as
        // the effect, and the next message is scheduled after the message's bundle time.
        if (FileUtils.isFileExist(dirPath)) {
            if (null != activity) {
                activity.mRenderPresenter.setEffect(new EffectParam(6, dirPath + "/" + facePictureMessage.getResourceName()));
                activity.postDelayed(mRetrieveNextMessageRunnable, facePictureMessage.getBundleTime());
            }

            if (facePictureMessage.isPkPunishPic()) {
                isShowingPkPunishPic = true;
                mPkPunishMessage = facePictureMessage;
            } else {
                isShowingPkPunishPic = false;
            }
        } else {
            // The download goes to a temp file named after the bundle's md5. That file is unzipped
            // into dirPath and deleted once the unzip finishes.
            final String mTempFilePath = PathUtils.getDownloadTempPath() + facePictureMessage.getBundleMd5();
            if (!isInsideDir(PathUtils.getDownloadTempPath(), mTempFilePath)) {
                if (null != activity) {
                    activity.postDelayed(mRetrieveNextMessageRunnable);
                }
                return;
            }
            // A stale partial file is removed, and any running download is cancelled, which puts
            // its message back in the queue, before the new download starts.
            FileUtils.deleteFileIfExist(mTempFilePath);
            cancelCurrentTask();
            mCurrentDownloadTask = fileDownloadHelper.download(
                    new CacheRequest(facePictureMessage.getBundlePath(), facePictureMessage, mTempFilePath));
            // The listener is set on the shared helper, so each new download replaces the
            // callbacks of the one before it.
            fileDownloadHelper.setDownLoadListener(new DownloadHelper.DownloadListener() {
                @Override
                public void onDownloadStart(Object tag) {

                }

                @Override
                public void onDownloadSuccess(final Object tag) {
                    if (null != activity && tag instanceof LiveFacePictureMessage) {
                        activity.removeDelayed(mDownloadTimeOutRunnable);
                        try {
                            ZipUtils.unZipFile(mTempFilePath, dirPath, new ZipUtils.OnUnzipFinishedListener() {
                                @Override
                                public void onFinished() {
                                    RemixLogger.d("StickerRVAdapter", "onDownLoadSuccess unzip finished " + tag);
                                    FileUtils.deleteFileIfExist(mTempFilePath);
                                    mCurrentDownloadTask = null;
                                    setAvailable(true);
                                    LiveFacePictureMessage resultPicMsg = (LiveFacePictureMessage) tag;
                                    // The queue was just marked available, so a normal message
                                    // passes the busy check here and is not queued again. Because
                                    // dirPath now exists, handleSticker takes the apply branch.
                                    applySticker(resultPicMsg);
                                }
                            });
                        } catch (Throwable e) {
                            RemixLogger.e("StickerRVAdapter", "onDownLoadSuccess unzip error" + tag, e);
                            StatManager.onEvent("face pic unzip fail", RemixLogger.getFormattedStackTrace(e));
                            // The half-written folder is removed; otherwise the existence check
                            // above would treat it as a finished bundle next time.
                            deleteRecursively(new File(dirPath));
                            mCurrentDownloadTask = null;
                            activity.postDelayed(mRetrieveNextMessageRunnable);
                        }
                    }
                }

                @Override
                public void onDownloadProgress(Object tag, int percent) {

                }

                @Override
                public void onDownloadError(Object tag, Throwable e) {
                    if (null != activity) {
                        StatManager.onEvent("face pic download fail", RemixLogger.getFormattedStackTrace(e));
                        activity.removeDelayed(mDownloadTimeOutRunnable);
                        mCurrentDownloadTask = null;
                        activity.postDelayed(mRetrieveNextMessageRunnable);
                    }
                }

                @Override
                public void onDownloadCanceled(Object tag) {
                    if (null != activity) {
                        StatManager.onEvent("face pic download canceled", tag);
                        activity.postDelayed(mRetrieveNextMessageRunnable);
                    }
                }
            });
            // If neither success nor error arrives within 5000 ms, the timeout cancels the
            // download, which puts its message back in the queue, and moves on.
            activity.postDelayed(mDownloadTimeOutRunnable, 5000);
        }
    }

    /**
     * A normal message arriving while the queue is busy is only queued. Otherwise the flag is set
     * to isPkPunishPic: a normal sticker marks the queue busy, but a punish message leaves it
     * available, so normal stickers can still replace the punish effect.
     */
    public final void applySticker(final LiveFacePictureMessage liveFacePictureMessage) {
        boolean isPkPunishPic = liveFacePictureMessage.isPkPunishPic();
        if (!isPkPunishPic && !isAvailable()) {
            picList.add(liveFacePictureMessage);
        } else {
            setAvailable(isPkPunishPic);

            if (isPkPunishPic) {
                // If the punish list is cached, the listener runs right away; otherwise it runs
                // when the request finishes. A null or empty list leaves the message content
                // unchanged.
                BundleDataManager.getInstance().getPunishItems(new BundleDataManager.OnItemsLoadedListener() {
                    @Override
                    public void onGetItems(List<LiveBundleData> data) {
                        LiveBundleData item = null;
                        if (data != null && !data.isEmpty()) {
                            item = data.get(0);
                        }
                        // Use the first server-configured punish resource for this message
                        if (item != null) {
                            LiveFacePictureMessageContent content = liveFacePictureMessage.content;
                            content.stickId = item.stickId;
                            content.downloadUrl = item.downloadUrl;
                            content.md5 = item.md5;
                            content.name = item.name;
                        }
                        handleSticker(liveFacePictureMessage);
                    }
                });
            } else {
                handleSticker(liveFacePictureMessage);
            }
        }
    }

    /**
     * Cancelling puts the downloading message back into picList, and picList itself is not
     * emptied, so queued stickers stay for the next retrieveFirstMessage call.
     */
    public void clear() {
        cancelCurrentTask();
        if (mPkPunishMessage != null) {
            mPkPunishMessage = null;
        }
    }

    private Runnable mDownloadTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelCurrentTask();
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    /**
     * The queue is marked available again only when the punish effect is the one currently
     * showing.
     */
    public void clearPkPunishMessage() {
        mPkPunishMessage = null;
        if (isShowingPkPunishPic) {
            isShowingPkPunishPic = false;
            setAvailable(true);
        }
    }

    private Runnable mRetrieveNextMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // When the punish sticker's own bundle time ends, it is forgotten. When a normal
            // sticker's time ends, mPkPunishMessage is kept, so retrieveFirstMessage brings the
            // punish effect back. Trace: punish shown, normal sticker applied over it, its time
            // ends, queue empty, punish applied again.
            if (isShowingPkPunishPic) {
                isShowingPkPunishPic = false;
                mPkPunishMessage = null;
            }
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Queued normal messages come first. The remembered punish message is used only when picList
     * is empty.
     */
    public void retrieveFirstMessage() {
        if (!picList.isEmpty()) {
            applySticker(picList.remove(0));
        } else {
            LiveFacePictureMessage msg = mPkPunishMessage;
            if (msg != null) {
                applySticker(msg);
            }
        }
    }

    /**
     * True from the moment a punish bundle is applied until its time ends or clear, or
     * clearPkPunishMessage, forgets it.
     */
    public boolean selectPicWhenPunishing() {
        return mPkPunishMessage != null;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }
}

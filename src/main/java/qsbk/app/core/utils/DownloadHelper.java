/*
 * Starts single-connection okdownload transfers for a CacheRequest and turns the library's
 * callbacks into calls on one optional DownloadListener. download builds a task whose target
 * directory and file name come from the request path, tags it with the request tag and enqueues it
 * with the shared fileDownloadListener. Each callback logs the event and, when a listener is set,
 * forwards it keyed by the task tag, so callers tell concurrent downloads apart by tag. The
 * listener field is read at callback time, so setDownLoadListener also affects tasks already
 * running.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";
    /**
     * Single receiver for every task this helper starts; when null, events are only logged and not
     * forwarded.
     */
    private DownloadListener mDownLoadListener;

    /**
     * One adapter instance is passed to every enqueued task; connected, warn and retry only log
     * and are not forwarded to the listener.
     */
    private final DownloadListener3 fileDownloadListener = new DownloadListener3() {
        @Override
        protected void started(@NonNull DownloadTask task) {
            RemixLogger.d(TAG,"started " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadStart(task.getTag());
            }
        }

        @Override
        public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            RemixLogger.d(TAG,"connected " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
            RemixLogger.d(TAG,"progress " + task.getTag() + " -> " + task.getUrl());
            // totalLength can be zero or negative when the size is unknown, so no progress is
            // reported then, which also avoids dividing by zero. Float math gives a whole percent:
            // 512 of 2048 bytes gives 25.
            if (mDownLoadListener != null && totalLength > 0) {
                mDownLoadListener.onDownloadProgress(task.getTag(), (int) (currentOffset * 100f / totalLength));
            }
        }

        @Override
        protected void completed(@NonNull DownloadTask task) {
            RemixLogger.d(TAG,"completed " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadSuccess(task.getTag());
            }
        }

        @Override
        protected void canceled(@NonNull DownloadTask task) {
            RemixLogger.d(TAG,"canceled " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadCanceled(task.getTag());
            }
        }

        @Override
        protected void error(@NonNull DownloadTask task, @NonNull Exception e) {
            RemixLogger.d(TAG,"error " + task.getTag() + " -> " + task.getUrl());
            if (mDownLoadListener != null) {
                mDownLoadListener.onDownloadError(task.getTag(), e);
            }
        }

        @Override
        protected void warn(@NonNull DownloadTask task) {
            RemixLogger.d(TAG,"warn " + task.getTag() + " -> " + task.getUrl());
        }

        @Override
        public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
            RemixLogger.d(TAG,"retry " + task.getTag() + " -> " + task.getUrl());
        }
    };

    /**
     * Returns the enqueued task, or null when the request is null, its url is empty, or building
     * and enqueuing throws, such as for a null path.
     */
    public DownloadTask download(CacheRequest cacheRequest) {
        if (cacheRequest != null && !TextUtils.isEmpty(cacheRequest.url)) {

            // The download still goes ahead without a listener; only the log notes it.
            if (mDownLoadListener == null) {
                RemixLogger.e(TAG,"no progress listener set");
            }

            if (RemixLogger.LOGGABLE) {
                com.liulishuo.okdownload.core.Util.enableConsoleLog();
            }

            try {
                // The path is split into parent directory and file name because the builder takes
                // them separately.
                final File file = new File(cacheRequest.path);
                // Progress callbacks come at most every 5000 ms over a single connection, and a
                // file that is already complete is downloaded again instead of being passed.
                final DownloadTask task = new DownloadTask.Builder(
                        cacheRequest.url, file.getParent(), file.getName()
                ).setMinIntervalMillisCallbackProcess(5000)
                        .setConnectionCount(1)
                        .setPassIfAlreadyCompleted(false)
                        .setPriority(100)
                        .build();

                task.cancel();
                // This tag is what every forwarded callback reports as the id.
                task.setTag(cacheRequest.tag);
                task.enqueue(fileDownloadListener);
                return task;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    public void setDownLoadListener(DownloadListener downLoadListener) {
        this.mDownLoadListener = downLoadListener;
    }

    /**
     * Base class with empty methods, so callers override only the events they need.
     */
    public static class DownloadListener {

        /**
         * 下载开始
         * @param id 唯一标识
         */
        public void onDownloadStart(Object id) {

        }

        /**
         * 下载进度更新
         * @param id 唯一标识
         * @param progress 下载进度
         */
        public void onDownloadProgress(Object id, int progress) {}

        /**
         * 取消下载
         * @param id 唯一标识
         */
        public void onDownloadCanceled(Object id) {}

        /**
         * 下载失败
         * @param id 唯一标识
         * @param e 异常
         */
        public void onDownloadError(Object id, Throwable e) {}

        /**
         * 下载成功
         * @param id 唯一标识
         */
        public void onDownloadSuccess(Object id) {}
    }
}

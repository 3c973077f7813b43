/*
 * Downloads an update APK inside a started service and hands it to the system installer.
 * startService refuses an empty URL or a download already in flight, using the static isUpgrading
 * flag. onStartCommand reads the URL and starts FileDownloader, whose callbacks post messages to
 * mHandler. The handler updates a progress notification. On success or failure it launches the
 * installer or shows a toast, then clears the flag and stops the service.
 */
package qsbk.app.remix.net.update;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.utils.RemixStorage;
import qsbk.app.remix.R;
import qsbk.app.remix.download.FileDownloader;
import qsbk.app.remix.download.DownloadListener;
import qsbk.app.remix.util.NotificationHelper;

/**
 * 版本更新下载服务
 *
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    public static final String SERVICE_ACTION = "com.kklink.yuexia.service.versionupdate";

    public static final String APK_URL = "apk_url";

    /**
     * Static and volatile so the static startService and the handler see one shared value. It is
     * set when a start is requested and cleared after success, failure, or an exception in
     * onStartCommand.
     */
    private static volatile boolean isUpgrading = false;

    private String mApkUrl;

    private final int MSG_LOADING = 1;
    private final int MSG_LOAD_SUCCESS = 2;
    private final int MSG_LOAD_FAILED = 3;

    /**
     * The highest percent already shown; a repeated or lower value does not refresh the
     * notification.
     */
    private int mLastProgress = 0;

    private final String mApkFileName = "Remix.apk";
    /**
     * The fixed download target. It is deleted before each download so a leftover file from an
     * earlier run goes first.
     */
    private final String mApkFileLocalPath = RemixStorage.getRoot() + "/" + mApkFileName;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored while the current thread is flagged as interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case MSG_LOADING:
                        int progress = msg.arg1;
                        // Only an increase triggers a notification, so it redraws at most once per
                        // percent step.
                        if (progress > mLastProgress) {
                            displayNotificationMessage(progress);
                            mLastProgress = progress;
                        }
                        break;
                    case MSG_LOAD_SUCCESS:
                        NotificationUtils.cancelNotification(0);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            RemixLogger.d(TAG, mApkFileLocalPath);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri;
                                contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", new File(mApkFileLocalPath));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            } else {
                                intent.setDataAndType(Uri.fromFile(new File(mApkFileLocalPath)),
                                        "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // Any failure to launch the installer is logged and reported with the
                            // same download-failed toast.
                            startActivity(intent);
                        } catch (Throwable e) {
                            RemixLogger.e(TAG, "jump to install failed", e);
                            ToastUtils.Short(getString(R.string.net_download_fail), false);
                        }
                        // The service stops and clears the flag whether or not the installer
                        // launched, so a later startService call can try again.
                        stopSelf();
                        isUpgrading = false;
                        break;
                    case MSG_LOAD_FAILED:
                        ToastUtils.Short(getString(R.string.net_download_fail), false);
                        stopSelf();
                        isUpgrading = false;
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private void displayNotificationMessage(int curProgress) {
        RemixLogger.d(TAG, "displayNotificationMessage " + curProgress);
        NotificationHelper.instance().showNotification(getApplicationContext(), "update_progress",
                getString(R.string.net_update_processing),
                getString(R.string.net_current_process, curProgress), curProgress, System.currentTimeMillis(), null);
    }

    /**
     * 下载APK
     */
    private void downLoadApk() {
        RemixLogger.d(TAG, "download start...");

        FileDownloader downloader = new FileDownloader(mApkUrl);
        downloader.addDownloadListener(new DownloadListener() {
            @Override
            public void onProgress(String url, int curOffset, int totalSize) {
                // Multiplies as a long before dividing so large byte offsets do not overflow an
                // int. For example, 30,000,000 of 60,000,000 bytes gives 50, while 100 times
                // 30,000,000 would exceed the int range.
                int percent = (int) (100L * curOffset / totalSize);
                RemixLogger.d(TAG, "onProgress " + url + " " + curOffset + "/" + totalSize + " -> " + percent);
                sendMsg(MSG_LOADING, percent);
            }

            @Override
            public void onSuccess(String url) {
                RemixLogger.d(TAG, "onSuccess " + url);
                sendMsg(MSG_LOAD_SUCCESS, 0);
            }

            @Override
            public void onFailed(String url, String msg) {
                RemixLogger.d(TAG, "onFailed " + url + " " + msg);
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });

        // Removes the old file before the downloader writes the new one into the same root folder
        // under the same name.
        FileUtils.deleteFileIfExist(mApkFileLocalPath);
        downloader.downLoad(RemixStorage.getRoot(), mApkFileName);
    }

    public static boolean isUpgrading() {
        return isUpgrading;
    }

    /**
     * arg1 carries the percent; for the success message it is an unused 0.
     */
    private void sendMsg(int what, int progress) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    /**
     * Returns without starting when the URL is empty or a download is in flight. The flag is set
     * right after the start request, so a second call made before onStartCommand runs is still
     * refused.
     */
    public static void startService(Context context, String apkUrl) {
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        RemixLogger.d(TAG, "isUpgrading: " + isUpgrading);
        if (isUpgrading) {
            return;
        }
        Intent i = new Intent(context, UpdateService.class);
        i.setAction(SERVICE_ACTION);
        i.putExtra(APK_URL, apkUrl);
        context.startService(i);
        isUpgrading = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception while reading the URL or starting the download stops the service and
        // clears the flag, so a later update can be requested.
        try {
            mApkUrl = intent.getStringExtra(APK_URL);
            downLoadApk();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            isUpgrading = false;
        }

        return super.onStartCommand(intent, flags, startId);
    }
}

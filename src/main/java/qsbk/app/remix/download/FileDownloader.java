/*
 * Downloads one URL into a file on external storage on a shared pool thread, and reports progress,
 * success and failure through a DownloadListener keyed by that URL. A listener must be added with
 * addDownloadListener before downLoad is called. downLoad checks the network on the caller's
 * thread, then queues a task that connects with buildURLConnection, retries non-200 responses, and
 * streams the body through writeFile. Apart from the offline failure, every callback runs on a
 * pool thread, and progress is reported once per chunk.
 */
package qsbk.app.remix.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;

public class FileDownloader {
    private DownloadListener mDownloadListener;
    private String mFileUrl;
    /**
     * Extra connection attempts allowed for non-200 responses. It is decremented and never reset,
     * so a fresh instance makes at most three requests in total across its downloads.
     */
    private int mRetryCount = 2;
    /**
     * Shared by all instances: up to five threads run before tasks queue, at most three tasks
     * wait, and then up to ten threads run. Once ten run and three wait, a new download evicts the
     * oldest waiting one, which never runs and so never calls its listener. Idle extra threads end
     * after 500 ms.
     */
    private static ThreadPoolExecutor sDownloadPoolExecutor = new ThreadPoolExecutor(
            5,
            10,
            500,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(3),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public FileDownloader(String fileUrl) {
        mFileUrl = fileUrl;
    }


    /**
     * 创建网络连接
     */
    private HttpURLConnection buildURLConnection(String url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read may block up to 60 s before an exception
        // ends the task with onFailed.
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(60000);
        return urlConnection;

    }

    /**
     * 下载文件，把内容写入文件中；整个文件写完才返回 true，写入出错时抛出异常
     */
    private boolean writeFile(String fileDirPath, String fileName, InputStream inputStream, int contentLength) throws IOException {
        // When storage is unavailable the failure is reported here and false is returned, so the
        // caller skips onSuccess and does not report a second failure.
        if (!FileUtils.isSDCardMounted()) {
            mDownloadListener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_sdcard_not_mount));
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = FileUtils.createNewFile(fileDirPath, fileName);
            byte[] buffer = new byte[1024 * 8];
            out = new FileOutputStream(file);
            int len;
            int currentSize = 0;
            // Reads until end of stream, and a read may return fewer than 8192 bytes. With
            // contentLength 20000 and full reads, the progress calls carry 8192, 16384 and 20000.
            while (-1 != (len = inputStream.read(buffer))) {
                out.write(buffer, 0, len);
                out.flush();
                currentSize += len;
                mDownloadListener.onProgress(mFileUrl, currentSize, contentLength);
            }
            out.flush();
            // contentLength is -1 when the server gives no length, so the size check applies only
            // to a known length. A short body throws here and reaches onFailed through the task's
            // catch.
            if (contentLength >= 0 && currentSize != contentLength) {
                throw new IOException("Incomplete download: " + currentSize + "/" + contentLength);
            }
            return true;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加下载回调监听
     */
    public void addDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * 下载文件
     */
    public void downLoad(final String fileDirPath, final String fileName) {
        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
            mDownloadListener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_not_connected));
            return;
        }
        sDownloadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = buildURLConnection(mFileUrl);
                    // Only a non-200 status triggers a retry, while an IOException from
                    // getResponseCode goes straight to the catch. With mRetryCount 2 the task
                    // makes the first request, then two more, then throws.
                    while (HttpURLConnection.HTTP_OK != urlConnection.getResponseCode()) {
                        if (mRetryCount > 0) {
                            urlConnection.disconnect();
                            urlConnection = buildURLConnection(mFileUrl);
                            mRetryCount--;
                        } else {
                            // 重试次数用完，按下载失败处理
                            throw new IOException("Unexpected response code: " + urlConnection.getResponseCode());
                        }
                    }
                    int contentLength = urlConnection.getContentLength();
                    InputStream inputStream = urlConnection.getInputStream();
                    boolean written;
                    // The stream is closed even when writeFile throws, and this happens before the
                    // connection is disconnected in the outer finally.
                    try {
                        written = writeFile(fileDirPath, fileName, inputStream, contentLength);
                    } finally {
                        inputStream.close();
                    }
                    if (written) {
                        mDownloadListener.onSuccess(mFileUrl);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    mDownloadListener.onFailed(mFileUrl, AppController.getAppContext().getString(R.string.net_download_fail));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }

    public void removeListener() {
        mDownloadListener = null;
    }
}

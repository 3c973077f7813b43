package qsbk.app.remix.download;

/**
 * Callbacks may arrive on a download pool thread. fileId is the URL the FileDownloader was built
 * with.
 */
public interface DownloadListener {
    /**
     * 下载成功时的回调，参数为文件的唯一标识
     *
     * @param fileId
     */
    void onSuccess(String fileId);

    /**
     * 下载失败时的回调，参数为文件的唯一标识
     *
     * @param fileId
     */
    void onFailed(String fileId, String message);

    /**
     * 下载进度变化的回调
     *
     * @param fileId
     * @param downloadLength
     * @param contentLength
     */
    void onProgress(String fileId, int downloadLength, int contentLength);
}

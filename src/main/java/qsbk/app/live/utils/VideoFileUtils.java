/*
 * Builds video file paths by joining one of three RemixStorage roots (video cache, local video,
 * save) with the file name LiveUtils derives from the URL, and checks whether the local copy
 * exists. The same URL always maps to the same name under each root.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import java.io.File;

public class VideoFileUtils {

    public static String getCacheVideoFilePath(String url) {
        // A null or empty URL is returned as-is instead of a path pointing at the root directory.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        return RemixStorage.getVideoCacheRoot() + File.separator + LiveUtils.getFileName(url);
    }

    public static File getLocalVideoFile(String url) {
        String videoPath = getLocalVideoFilePath(url);
        return new File(videoPath);
    }

    public static String getLocalVideoFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        return RemixStorage.getVideoRoot() + File.separator + LiveUtils.getFileName(url);
    }

    public static String getSaveVideoFilePath(String url) {
        return RemixStorage.getSaveRoot() + File.separator + LiveUtils.getFileName(url);
    }

    /**
     * Only the local video root is checked, not the cache or save copies.
     */
    public static boolean isLocalVideoExist(String url) {
        File videoFile = getLocalVideoFile(url);
        return videoFile.exists();
    }
}

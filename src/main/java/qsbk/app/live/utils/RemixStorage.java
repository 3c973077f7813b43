/*
 * Builds cache directory paths under a "/Remix" folder and chooses external or internal cache
 * storage on every call. getRoot creates that folder each time, and the other getters append fixed
 * subpaths; of these, only getSaveRoot also creates its subfolder.
 */
package qsbk.app.live.utils;

import android.Manifest;
import android.content.Context;

import java.io.File;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.PermissionUtils;

public class RemixStorage {
    private static final String ROOT = "/Remix";
    private static final String IMAGE = "/Image";
    private static final String ERROR = "/Error";
    private static final String SAVE = "/Save";
    private static final String VIDEO_CACHE_ROOT = "/video";
    private static final String VIDEO_CACHE = "/cache";

    public static String getVideoCacheRoot() {
        return getVideoRoot() + VIDEO_CACHE;
    }

    public static String getVideoRoot() {
        return getRoot() + VIDEO_CACHE_ROOT;
    }

    public static String getImageCacheDir() {
        return getRoot() + IMAGE;
    }

    public static String getSaveRoot() {
        String dir = getRoot() + SAVE;
        FileUtils.createFolder(dir);
        return dir;
    }


    public static String getErrorRoot() {
        return getRoot() + ERROR;
    }

    /**
     * External cache is used only when storage is mounted, write permission is granted and
     * getExternalCacheDir is non-null. Otherwise, or if that call throws, the internal cache dir
     * is used. For example, internal storage gives "<cacheDir>/Remix", so getVideoCacheRoot gives
     * "<cacheDir>/Remix/video/cache". Because the choice is made per call, paths can change when
     * permission changes.
     */
    public static String getRoot() {
        Context context = AppHelper.getInstance().getAppContext();
        String cacheFolder;
        if (FileUtils.isSDCardMounted()) {
            if (PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    File externalCacheDir = context.getExternalCacheDir();
                    cacheFolder = (externalCacheDir != null ? externalCacheDir : context.getCacheDir()) + ROOT;
                } catch (Throwable e) {
                    cacheFolder = context.getCacheDir() + ROOT;
                }
            } else {
                cacheFolder = context.getCacheDir() + ROOT;
            }
        } else {
            cacheFolder = context.getCacheDir() + ROOT;
        }

        FileUtils.createFolder(cacheFolder);
        return cacheFolder;
    }
}

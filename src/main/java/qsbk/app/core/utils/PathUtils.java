/*
 * Chooses the app's storage root once, in the static initializer. If the SD card is mounted it
 * uses the external files directory, falling back to internal files when that is null; otherwise
 * it uses internal files. It then appends "/Remix" and tries to create that directory. The getters
 * build paths from the current root on every call, so a later setRootPath call moves all of them,
 * but they never create their subfolders.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class PathUtils {
    private static final String ROOT_DIR = "/Remix";

    public static String sRootPath;

    static {
        // Runs on first use of this class, so AppHelper must already hold an application context
        // by then, or initialization of PathUtils fails.
        Context context = AppHelper.getInstance().getAppContext();
        if (FileUtils.isSDCardMounted()) {
            File externalFilesDir = context.getExternalFilesDir("");
            // getExternalFilesDir returns null when shared storage is unavailable. Concatenating
            // with the chosen File uses its path text.
            sRootPath = (externalFilesDir != null ? externalFilesDir : context.getFilesDir()) + ROOT_DIR;
        } else {
            sRootPath = context.getFilesDir() + ROOT_DIR;
        }
        try {
            File file = new File(sRootPath);
            if (!file.exists() || file.isFile()) {
                file.mkdirs();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Logs the chosen root at error level on every start.
        Log.e("CachePath", "static{ mRootPath = " + sRootPath + " }");
    }

    public static File createImageFile(Context context) {
        String filename = "remix_" + System.currentTimeMillis();
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File imageFile = null;
        try {
            // createTempFile inserts a generated number between the prefix and ".jpg". If
            // storageDir is null, it uses the default temp directory. On IOException the method
            // returns null.
            imageFile = File.createTempFile(filename, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    public static String getSavePath() {
        return getRootPath() + "/Save/";
    }

    public static void setRootPath(String saveRootPath) {
        // A null or empty path is ignored and the old root stays. A new root is not created on
        // disk here.
        if (!TextUtils.isEmpty(saveRootPath)) {
            sRootPath = saveRootPath;
        }
    }

    public static String getRootPath() {
        return sRootPath;
    }

    public static File getRootFile() {
        return new File(sRootPath);
    }

    public static String getGiftPath() {
        return getRootPath() + "/.Animation/";
    }

    public static String getComboPath() {
        return getRootPath() + "/.Combo/";
    }

    public static String getEnterPath() {
        return getRootPath() + "/.Enter/";
    }

    public static String getLogPath() {
        return getRootPath() + "/Log/";
    }

    public static String getDownloadTempPath() {
        return getRootPath() + "/.Temp/";
    }

    /**
     * 获取视频礼物的磁盘缓存存储路径
     *
     * @return
     */
    public static String getVideoGiftPath() {
        return getRootPath() + "/.VideoAnimation/";
    }

    public static String getVideoAlphaVideoPath() {
        return getRootPath() + "/.VideoAlphaVideo/";
    }

    public static String getAlphaVideoPath() {
        return getRootPath() + "/.AlphaVideo/";
    }


    public static String getExpressPath() {
        return getRootPath() + "/.Express/";
    }

    public static  String getResPath() {
        return getRootPath() + "/.Res/";
    }

    public static  String getMarketPath() {
        return getRootPath() + "/.Market/";
    }

    public static String getScenePath() {
        return getRootPath() + "/.Scene/";
    }

    public static String getBeautyBundlePath() {
        return getRootPath() + "/.BUNDLE/";
    }
}

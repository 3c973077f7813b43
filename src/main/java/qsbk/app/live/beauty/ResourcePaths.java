/*
 * Builds paths to the beauty resource bundles on disk, all rooted at
 * PathUtils.getBeautyBundlePath() plus the "resource" folder. Each getter builds on a shorter one,
 * so renaming a bundle or changing getResourcePath moves every path derived from it. Only
 * getDownloadedStickerDir touches the file system; the rest are plain string concatenation.
 */
package qsbk.app.live.beauty;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

import qsbk.app.core.utils.PathUtils;

public class ResourcePaths {
    public static final String RESOURCE = "resource";
    private static final String LICENSE_NAME = "remao_20200922_20210923_%s_v3.9.2.1.licbag";

    public static String getResourcePath() {
        // No separator is added here, so the bundle path from PathUtils must already end with one
        // for "resource" to name a subfolder.
        return PathUtils.getBeautyBundlePath() + RESOURCE;
    }

    public static String getModelDir() {
        return getResourcePath() + File.separator + "ModelResource.bundle";
    }

    public static String getLicensePath() {
        return getResourcePath() + File.separator  + "LicenseBag.bundle";
    }


    public static String getFilterResource() {
        return getResourcePath() + File.separator  + "FilterResource.bundle";
    }
    public static String getFilterResourcePathByName(String name) {
        return getFilterResource() + File.separator  + "filter" + File.separator + name;
    }

    private static String getStickerResource() {
        return getResourcePath() + File.separator  + "StickerResource.bundle";
    }

    public static String getStickersPath() {
        return getStickerResource() + File.separator  + "stickers";
    }

    public static String getStickerPath(String name) {
        return getStickersPath() + File.separator  + name;
    }

    public static String getVapPath() {
        return getResourcePath() + File.separator  + "Vap.bundle";
    }

    public static String getAnimojiPath() {
        return getStickerResource() + File.separator  + "animoji";
    }

    public static String getAnimojiPath(String name) {
        return getAnimojiPath() + File.separator  + name;
    }

    public static String getGamePath() {
        return getStickerResource() + File.separator  + "game";
    }

    public static String getGamePath(String name) {
        return getGamePath() + File.separator  + name;
    }

    public static String getVapPath(String name) {
        return getVapPath() + File.separator  + name;
    }

    /**
     * The file name is LICENSE_NAME with the app package name substituted for %s, so each package
     * id expects its own license file inside LicenseBag.bundle.
     */
    public static String getLicensePath(@NonNull Context context) {
        return getLicensePath() + File.separator  + String.format(LICENSE_NAME, context.getPackageName());
    }

    public static String getComposeMakeupPath() {
        return getResourcePath() + File.separator  + "ComposeMakeup.bundle";
    }

    /**
     * Ends with a separator, which getBeautyPath and getReshapePath rely on when they append their
     * folder names directly.
     */
    public static String getComposePath() {
        return getComposeMakeupPath() + File.separator  + "ComposeMakeup" + File.separator ;
    }

    public static String getComposeMakeupComposerPath() {
        return getComposeMakeupPath() + File.separator  + "ComposeMakeup/composer";
    }

    public static String getBeautyPath() {
        return getComposePath() + "beauty_Android_live";
    }

    public static String getReshapePath() {
        return getComposePath() + "reshape_live";
    }

    /**
     * Creates resource/download/sticker if it is missing and then returns its absolute path; the
     * mkdirs result is not checked, so the path may not exist if creation failed.
     */
    public static String getDownloadedStickerDir() {
        String filterPath = getResourcePath();
        File dynamicId = new File(new File(filterPath, "download"), "sticker");
        if(!dynamicId.exists()) {
            dynamicId.mkdirs();
        }
        return dynamicId.getAbsolutePath();
    }

}

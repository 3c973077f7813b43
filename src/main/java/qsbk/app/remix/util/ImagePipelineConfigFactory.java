/*
 * Builds the Fresco image pipeline config. It uses a disk cache under the app's root path with
 * limits of 100, 60 and 20 MB for normal, low and very low disk space, a bitmap memory cache
 * supplied by MemoryCacheParamsSupplier, and ARGB_8888 bitmaps. Fresco's trim registries are
 * replaced with no-op ones. Instead, a ComponentCallbacks2 registered on the application context
 * maps system memory signals to a MemoryTrimmable that clears the pipeline's memory caches. Each
 * call registers one more such callback.
 */
package qsbk.app.remix.util;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.utils.RemixLogger;

/**
 * {@link ImagePipelineConfigFactory} 用于Fresco的配置工厂
 */
public class ImagePipelineConfigFactory {
    /**
     * 图片磁盘缓存的最大大小（100M）
     */
    private static final int MAX_DISK_CACHE_SIZE = 100 * ByteConstants.MB;
    /**
     * 图片磁盘缓存的在存储空间低的情况下的图片磁盘缓存的大小（60M）
     */
    private static final int MAX_DISK_CACHE_LOW_SIZE = 60 * ByteConstants.MB;
    /**
     * 图片磁盘缓存的在存储空间极低的情况下的图片磁盘缓存的大小（20M）
     */
    private static final int MAX_DISK_CACHE_VERY_LOW_SIZE = 20 * ByteConstants.MB;
    /**
     * 图片磁盘缓存的目录
     */
    private static final String IMAGE_PIPELINE_CACHE_DIR = "Remix/Image/Cache";

    /**
     * 获取默认的Fresco配置
     *
     * @param context 上下文对象
     * @return 默认的Fresco配置
     */
    public static ImagePipelineConfig getDefaultImagePipelineConfig(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The supplier receives the ActivityManager, which the bitmap memory cache parameters are
        // based on.
        MemoryCacheParamsSupplier memoryCacheParamsSupplier = new MemoryCacheParamsSupplier(activityManager);

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(PathUtils.getRootFile())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERY_LOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        // Network images are resized and rotated during decoding.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig
                .newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setResizeAndRotateEnabledForNetwork(true);

        // Downsampling is enabled on every API level except KitKat (19).
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.KITKAT)
            builder.setDownsampleEnabled(true);//开启降采样

        final MemoryTrimmable memoryTrimmable = new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                // The trim type is recognised by comparing its suggested ratio with those of three
                // known types. Any type with an equal ratio takes the same branch.
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();

                RemixLogger.d(String.format("fresco suggestedTrimRatio : %s", suggestedTrimRatio));

                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    // Only the memory caches are cleared; the disk cache is left alone.
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        };
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Level 40 (BACKGROUND) and above maps to background trimming. Levels 10 to 39,
                // except 20 (UI_HIDDEN), map to foreground trimming. For example, 15 trims as
                // foreground, 20 does nothing, and 60 trims as background.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                    memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                        && level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // onLowMemory is handled the same as foreground low memory.
                memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }
        });

        return builder.build();
    }
}

/*
 * Supplies Fresco memory-cache limits sized from the device's per-app memory class; get() picks a
 * tightly bounded setup on Android 5.0–6.0 and a byte-only bound elsewhere, both capped by
 * getMaxCacheSize().
 */
package qsbk.app.remix.util;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private ActivityManager activityManager;

    private static final int MB = 1024 * 1024;

    public MemoryCacheParamsSupplier(ActivityManager manager) {
        this.activityManager = manager;
    }

    private int getMaxCacheSize() {
        // Memory class is in megabytes, so e.g. 128 gives 128 MB, which passes both thresholds and
        // on later platforms yields 16 MB.
        final int maxMemory = Math.min(activityManager.getMemoryClass() * MB, Integer.MAX_VALUE);
        if (maxMemory < 32 * MB) {
            return 4 * MB;
        } else if (maxMemory < 64 * MB) {
            return 6 * MB;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            return 8 * MB;
        } else {
            // 其他手机缓存1/8内存
            return maxMemory / 8;
        }
    }

    @Override
    public MemoryCacheParams get() {
        // Android 5.0-6.0 上限制缓存大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            int maxSize = getMaxCacheSize();
            // The entry limit equals the cache size in megabytes: 16 MB gives ratio 8 and 16
            // entries of at most 2 MB each.
            int ratio = maxSize / (2 * MB);
            int evictionQueueSize = ratio * 2;
            return new MemoryCacheParams(
                    maxSize,
                    evictionQueueSize,
                    maxSize,
                    evictionQueueSize,
                    2 * MB);
        } else {
            // Here only 256 entries and the byte size bound the cache.
            return new MemoryCacheParams(
                    getMaxCacheSize(),
                    256,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }
    }
}

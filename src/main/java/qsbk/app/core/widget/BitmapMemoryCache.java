/*
 * Keeps decoded bitmaps in a process-wide LRU cache keyed by string. The cache is sized to one
 * eighth of the maximum heap the runtime allows. Each bitmap is held through a soft reference
 * inside an entry that records its byte count, and the LRU budget is measured in those recorded
 * bytes. Callers reach it through the lazily created shared instance.
 */
package qsbk.app.core.widget;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import java.lang.ref.SoftReference;

/**
 * 内存缓存
 */
public class BitmapMemoryCache {
    private static int mCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    /**
     * One fiftieth of the cache budget, exposed only through getPicUpLimitSize; with a 256 MB heap
     * the cache gets 33554432 bytes and this limit 671088 bytes.
     */
    private static int mPicUpLimit = mCacheSize / 50;

    private static BitmapMemoryCache mInstance;
    private LruBitmapCache mFrameAnimationCache;

    private BitmapMemoryCache() {
        mFrameAnimationCache = new LruBitmapCache();
    }

    public static int getPicUpLimitSize() {
        return mPicUpLimit;
    }

    public synchronized static BitmapMemoryCache instance() {
        if (null == mInstance) {
            mInstance = new BitmapMemoryCache();
        }
        return mInstance;
    }

    public void addBitmapToCache(String key, Bitmap bmp) {
        // The byte count is taken at insert time and stays charged against the budget until the
        // entry is evicted, even after the collector clears the soft reference; bmp must be
        // non-null.
        CacheEntry cacheEntry = new CacheEntry(new SoftReference<>(bmp), bmp.getByteCount());
        mFrameAnimationCache.put(key, cacheEntry);
    }

    public Bitmap getBitmapFromCache(String key) {
        CacheEntry cacheEntry = mFrameAnimationCache.get(key);
        // Returns null both for a missing key and for an entry whose bitmap the collector has
        // already reclaimed.
        return (null != cacheEntry && cacheEntry.getBitmap() != null) ? cacheEntry.getBitmap().get() : null;
    }

    /**
     * 缓存位图数据的容器
     */
    private class CacheEntry {
        private SoftReference<Bitmap> mBitmap;
        private int mSize;

        private CacheEntry(SoftReference<Bitmap> bitmap, int size) {
            mBitmap = bitmap;
            mSize = size;
        }

        private SoftReference<Bitmap> getBitmap() {
            return mBitmap;
        }

        private int getSize() {
            return mSize;
        }
    }

    private class LruBitmapCache extends LruCache<String, CacheEntry> {
        private LruBitmapCache() {
            this(mCacheSize);
        }

        private LruBitmapCache(int cacheSize) {
            super(cacheSize);
        }

        @Override
        protected int sizeOf(@NonNull String key, @NonNull CacheEntry value) {
            return value.getSize();
        }
    }
}

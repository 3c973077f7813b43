/*
 * Keeps one process-wide location together with the time it was stored, so callers can reuse a
 * recent result instead of asking for a new one.
 */
package qsbk.app.core.map;

/**
 * 对最近一次的地理位置缓存。
 */
public class LocationCache {
    private static volatile LocationCache INSTANCE = null;

    private CachedLocation mLastCacheLocation;
    private long mLastTime;

    private LocationCache() {

    }

    public static LocationCache getInstance() {
        if (INSTANCE == null) {
            synchronized (LocationCache.class) {
                if (INSTANCE == null)
                    INSTANCE = new LocationCache();
            }
        }
        return INSTANCE;
    }

    /**
     * The stored location is returned only if its age is at most millis: stored at 1000 and read
     * at 4000 with millis 5000 returns it, with millis 2000 returns null.
     */
    public CachedLocation getLocation(long millis) {
        if (System.currentTimeMillis() - mLastTime <= millis)
            return mLastCacheLocation;
        return null;
    }

    public void setLocation(CachedLocation location) {
        mLastCacheLocation = location;
        mLastTime = System.currentTimeMillis();
    }

}

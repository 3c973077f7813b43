/*
 * A singleton that holds one PlatformLocationProvider. getLocation registers the listener and
 * delivers the newest last-known fix from any enabled provider at once. When no such fix exists it
 * asks the platform for a single update, delivered to every listener still registered. Delivered
 * coordinates come from the platform, while the place names come from the fix saved on disk,
 * whatever its age. Saved fixes are stored as JSON in shared preferences with a save time that
 * sets their 24-hour expiry.
 */
package qsbk.app.core.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.PermissionUtils;

/**
 * Finds the device's location through the platform LocationManager and keeps the last good fix
 * on disk.
 */
public class LocationCache2 {
    private static final String PREFS = "location_cache";
    private static final String KEY_LOCATION = "last_location";
    private static final String KEY_TIME = "last_location_time";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long SAVED_LOCATION_TTL = 24 * 60 * 60 * 1000L;
    /**
     * Result codes given to listeners: a fix from the last known position, or none yet (retry).
     */
    public static final int CODE_OK = 61;
    public static final int CODE_NONE = 62;
    /**
     * getLocation returns this when nothing was delivered synchronously, and 0 when the listener
     * was already called.
     */
    public static final int RET_RETRY = 6;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile LocationCache2 sInstance;
    private final PlatformLocationProvider mProvider = new PlatformLocationProvider();

    public static LocationCache2 getInstance() {
        if (sInstance == null) {
            synchronized (LocationCache2.class) {
                if (sInstance == null) {
                    sInstance = new LocationCache2();
                }
            }
        }
        return sInstance;
    }

    public LocationProvider getLastLocationManager() {
        return mProvider;
    }

    public boolean isGpsLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True only for the GPS provider.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or the network provider is enough.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean checkAppPermissionLocation(Context context) {
        // Either fine or coarse location is enough.
        return PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static SharedPreferences prefs() {
        return AppHelper.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The last saved fix; unless ignoreExpire, only one saved within the last day.
     */
    public static CachedLocation getLastSavedLocation(boolean ignoreExpire) {
        SharedPreferences sp = prefs();
        String json = sp.getString(KEY_LOCATION, null);
        // Nothing saved, or an empty string, gives null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A missing save time reads as 0, so the fix counts as expired. A fix saved 25 hours ago
        // gives 90,000,000 > 86,400,000 and returns null.
        if (!ignoreExpire && System.currentTimeMillis() - sp.getLong(KEY_TIME, 0) > SAVED_LOCATION_TTL) {
            return null;
        }
        try {
            // JSON that does not parse gives null instead of throwing.
            return AppHelper.fromJson(json, CachedLocation.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveLastLocationToLocal(CachedLocation location) {
        if (location == null) {
            return;
        }
        // The save time is stamped here, and apply writes asynchronously.
        prefs().edit()
                .putString(KEY_LOCATION, AppHelper.toJson(location))
                .putLong(KEY_TIME, System.currentTimeMillis())
                .apply();
    }

    private static class PlatformLocationProvider implements LocationProvider {
        private final List<LocationListener> mListeners = new ArrayList<>();
        /**
         * A fix asked of the platform goes to every listener still waiting.
         */
        private final android.location.LocationListener mUpdates = fix -> {
            // Iterates a copy so a listener can remove itself during its callback. Listeners are
            // not removed after delivery, so each later fix reaches them again.
            for (LocationListener listener : new ArrayList<>(mListeners)) {
                deliver(listener, fix);
            }
        };

        @Override
        public void reInit() {
        }

        @Override
        public void stop() {
            // Afterwards a fix that arrives reaches no listener.
            mListeners.clear();
        }

        /**
         * Delivers the newest last-known position at once; without one asks the platform for a
         * fix, delivered when it comes, and (as without permission) returns RET_RETRY.
         */
        @SuppressLint("MissingPermission")
        @Override
        public int getLocation(LocationListener listener) {
            Context context = AppHelper.getInstance().getAppContext();
            // The same listener is never added twice.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
            // The listener stays registered even without permission, so a fix requested by a later
            // call still reaches it.
            if (!getInstance().checkAppPermissionLocation(context)) {
                return RET_RETRY;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (lm != null) {
                // Only enabled providers are checked, and the fix with the latest timestamp wins.
                for (String provider : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
            if (best == null) {
                // Uses the best enabled provider for default criteria. When none exists nothing is
                // requested, and RET_RETRY is still returned.
                String provider = lm != null ? lm.getBestProvider(new Criteria(), true) : null;
                if (provider != null) {
                    // The main looper makes mUpdates run on the main thread.
                    lm.requestSingleUpdate(provider, mUpdates, Looper.getMainLooper());
                }
                return RET_RETRY;
            }
            // A last-known fix goes only to the calling listener, not to the others waiting.
            deliver(listener, best);
            return 0;
        }

        private static void deliver(LocationListener listener, Location fix) {
            // Expiry is ignored here, so place names come from the saved fix of any age. They are
            // null when nothing was saved.
            CachedLocation saved = getLastSavedLocation(true);
            listener.onLocation(CODE_OK, fix.getLatitude(), fix.getLongitude(),
                    saved != null ? saved.province : null, saved != null ? saved.district : null, saved != null ? saved.city : null);
        }

        @Override
        public boolean remove(LocationListener listener) {
            // True only if the listener was registered.
            return mListeners.remove(listener);
        }
    }
}

/*
 * Lazily opens a single SharedPreferences file named after the package plus "_preferences" and
 * exposes long reads and writes on it. The first getInstance needs AppHelper's application context
 * to be available.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences file.
 */
public class PreferenceUtils {
    private static volatile PreferenceUtils sInstance;
    private final SharedPreferences mPrefs;

    private PreferenceUtils(Context context) {
        mPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance() {
        // Double-checked locking. Because the field is volatile, other threads see the instance
        // only after it is fully built.
        if (sInstance == null) {
            synchronized (PreferenceUtils.class) {
                if (sInstance == null) {
                    sInstance = new PreferenceUtils(AppHelper.getInstance().getAppContext());
                }
            }
        }
        return sInstance;
    }

    public boolean isEmpty() {
        return mPrefs.getAll().isEmpty();
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background, but a following getLong already sees the new
        // value in memory.
        mPrefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }
}

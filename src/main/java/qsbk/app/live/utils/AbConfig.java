package qsbk.app.live.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import qsbk.app.core.utils.AppHelper;

/**
 * A/B groups of this install. Each test puts the install into group A or B once, at random, and
 * keeps it there.
 */
public class AbConfig {
    private static final String PREF_NAME = "live_ab_config";
    private static final String KEY_CRYSTAL = "crystal_group_a";

    /**
     * @return true for group A of the crystal game's gift offer, false for group B
     */
    public static boolean getCrystalConfig() {
        SharedPreferences sp = AppHelper.getInstance().getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (!sp.contains(KEY_CRYSTAL)) {
            sp.edit().putBoolean(KEY_CRYSTAL, new Random().nextBoolean()).apply();
        }
        return sp.getBoolean(KEY_CRYSTAL, true);
    }
}

package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device's advertising id (OAID). No OAID provider is bundled, so it stays empty
 * unless one was stored before.
 */
public class OaidHelper {
    private static final OaidHelper INSTANCE = new OaidHelper();
    private static final String PREFS = "oaid";
    private String mOaid;

    public static OaidHelper instance() {
        return INSTANCE;
    }

    public void initOAID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mOaid = sp.getString("oaid", "");
    }

    public String getLocalOAID() {
        return mOaid == null ? "" : mOaid;
    }
}

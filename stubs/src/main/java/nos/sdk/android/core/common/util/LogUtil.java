// Stands in for the object-storage SDK's LogUtil (not served by any registry): logs through
// android.util.Log.
package nos.sdk.android.core.common.util;

import android.util.Log;

public class LogUtil {

    public static String makeLogTag(Class<?> cls) {
        return "NOS_" + cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

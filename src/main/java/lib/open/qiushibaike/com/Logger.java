/*
 * Android Log wrappers that tag each message with the calling class's name, taken from the current
 * stack.
 */
package lib.open.qiushibaike.com;

import android.util.Log;

public class Logger {
    public static void debug(String message) {
        Log.d(getClassName(4), message);
    }

    public static void error(String message) {
        Log.e(getClassName(4), message);
    }

    /**
     * layer indexes the current thread's stack trace from the top, so adding a wrapper method
     * between caller and logger shifts which class is reported.
     */
    public static String getClassName(int layer) {
        return Thread.currentThread().getStackTrace()[layer].getClassName();
    }

    public static void debug(String key, String value) {
        Log.d(getClassName(4), key + ":" + value);
    }
}

package qsbk.app.core.utils;

import java.util.Locale;

public final class StringFormatUtils {
    private StringFormatUtils() {
    }

    /**
     * String.format in a fixed locale, so numbers in URLs and ids never use local digits.
     */
    public static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(Locale.US, format, args);
    }
}

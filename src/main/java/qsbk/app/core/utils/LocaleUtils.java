/*
 * Reads the device's locale for the app. It reduces the language to "ar", "cn" or "en", formats
 * the time zone as its ID plus a signed UTC offset, and builds a language-country tag. Each of
 * these goes through getLocale, which takes the top entry of the system locale list on API 24 and
 * later and Locale.getDefault before that.
 */
package qsbk.app.core.utils;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class LocaleUtils {
    private static final String LANGUAGE_CN = "cn";
    private static final String LANGUAGE_AR = "ar";
    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_ZH = "zh";

    /**
     * 获取当前语言
     * 中国默认中文，阿拉伯默认阿拉伯文，其余默认英文
     * Debug模式下，默认为中文
     */
    public static String getAppLanguage() {
        String language = getLanguage();
        String appLanguage = null;
        // Arabic is tested before RemixLogger.LOGGABLE, so Arabic devices get "ar" even when
        // logging is on. Any other language gets "cn" while LOGGABLE is true. Note that Chinese
        // maps to "cn", not to the ISO code "zh".
        if (!TextUtils.isEmpty(language) && language.startsWith(LANGUAGE_AR)) {
            appLanguage = LANGUAGE_AR;
        } else if (RemixLogger.LOGGABLE) {
            appLanguage = LANGUAGE_CN;
        } else if (!TextUtils.isEmpty(language) && language.startsWith(LANGUAGE_ZH)) {
            appLanguage = LANGUAGE_CN;
        } else {
            appLanguage = LANGUAGE_EN;
        }
        return appLanguage;
    }

    /**
     * 获取当前时区
     *
     * @return 例如："Asia/Shanghai,+08:00"
     */
    public static String getCurrentTimezone() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar gc = GregorianCalendar.getInstance(timeZone);
        // The offset for the current instant, so it includes daylight saving time when that is in
        // effect.
        int offset = timeZone.getOffset(gc.getTimeInMillis());
        boolean positive = offset >= 0;

        // The sign is taken separately, so hours and minutes are made positive. Example: for an
        // offset of -34200000 ms, -34200000/3600000 is -9, which becomes 09. Then -570 % 60 is
        // -30, which becomes 30, giving "-09:30".
        long hours = Math.abs(offset / 3600000);
        String hourStr = String.format(Locale.ENGLISH, "%02d", hours);
        String minStr = String.format(Locale.ENGLISH, "%02d", Math.abs((offset / 60000) % 60));
        String time = hourStr + ":" + minStr;
        String signedTime = (positive ? "+" : "-") + time;
        return TimeZone.getDefault().getID() + "," + signedTime;
    }


    public static String getLanguage() {
        return getLocale().getLanguage().toLowerCase();
    }

    /**
     * 语言和国家地区代码"language-country_code"
     *
     * @return
     */
    public static String getLanguageAndCountryCode() {
        // Uses Locale.ENGLISH so the lowercasing does not depend on the device locale. A locale
        // with no country yields a trailing dash, such as "en-".
        return (getLocale().getLanguage().toLowerCase(Locale.ENGLISH) + "-" + getLocale().getCountry().toLowerCase(Locale.ENGLISH));
    }

    public static Locale getLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Takes the user's first-preference locale rather than the default locale the process
            // may be running with.
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }
}

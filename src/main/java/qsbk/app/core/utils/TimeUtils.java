/*
 * Turns durations and server-sent post times into display strings. String times first go through
 * toSeconds, which accepts epoch seconds, epoch milliseconds or a local "yyyy-MM-dd HH:mm:ss"
 * stamp. The long overloads then compare against the device clock, so their results depend on the
 * current time and the default time zone. The getTimePostStr overloads hand straight to
 * getTimeFormatString, and getAccuracyTimePostStr reuses it for anything under a day.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Durations and post times as the lists show them.
 */
public final class TimeUtils {
    /**
     * All these constants count seconds, not milliseconds; DAY is 86400.
     */
    private static final long MINUTE = 60;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeUtils() {
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        // Negative input clamps to zero, giving "00:00". For 3725, h=1, m=125/60=2 and s=5, so the
        // result is "1:02:05"; for 125, h is 0, so it is "02:05".
        seconds = Math.max(0, seconds);
        long h = seconds / HOUR;
        long m = seconds % HOUR / MINUTE;
        long s = seconds % MINUTE;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Milliseconds (a countdown's time left) as "hh:mm:ss".
     */
    public static String secToHour(long millis) {
        // Truncates to whole seconds and never wraps hours at 24: 90061000 ms is 90061 s, which
        // gives "25:01:01".
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / HOUR, seconds % HOUR / MINUTE, seconds % MINUTE);
    }

    /**
     * Milliseconds as "yyyy-MM-dd HH:mm".
     */
    public static String getDateStr(long millis) {
        // Uses the default time zone and locale, and builds a new formatter on each call so no
        // formatter is shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A time the server sent: seconds since the epoch, or "yyyy-MM-dd HH:mm:ss"; -1 when neither.
     */
    private static long toSeconds(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        // A value above 100000000000 is taken as milliseconds and divided down, so stamps in
        // either unit work. A leading minus sign fails isDigitsOnly, falls through to date parsing
        // and ends as -1.
        if (TextUtils.isDigitsOnly(time)) {
            long value = Long.parseLong(time);
            return value > 100000000000L ? value / 1000 : value;
        }
        try {
            // Parsed in the default time zone; any other layout throws ParseException and yields
            // -1.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
            return date != null ? date.getTime() / 1000 : -1;
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String getTimeFormatString(String time) {
        long seconds = toSeconds(time);
        // A time that doesn't parse is shown as it was sent, and null becomes an empty string.
        return seconds < 0 ? (time == null ? "" : time) : getTimeFormatString(seconds);
    }

    /**
     * 刚刚, N分钟前, N小时前, 昨天, N天前, then the date (with the year only when not this year).
     */
    public static String getTimeFormatString(long seconds) {
        long now = System.currentTimeMillis() / 1000;
        // A future time gives a negative diff and so "刚刚". A diff of 90000 (25 hours) passes the
        // hour check and gives "昨天"; exactly 3 days gives "3天前".
        long diff = now - seconds;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 2 * DAY) {
            return "昨天";
        }
        if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // From seven days on, only the calendar year decides whether the year is printed.
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000);
        boolean sameYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(sameYear ? "MM-dd" : "yyyy-MM-dd", Locale.getDefault()).format(then.getTime());
    }

    public static String getTimePostStr(String time) {
        return getTimeFormatString(time);
    }

    public static String getTimePostStr(long seconds) {
        return getTimeFormatString(seconds);
    }

    /**
     * Like getTimeFormatString, but with the clock time from yesterday on: "昨天 18:30",
     * "05-01 18:30".
     */
    public static String getAccuracyTimePostStr(long seconds) {
        // Applies the same millisecond threshold as toSeconds, because this public overload can
        // also be called directly with either unit.
        if (seconds > 100000000000L) {
            seconds /= 1000;
        }
        long diff = System.currentTimeMillis() / 1000 - seconds;
        // Under a day it matches getTimeFormatString; from a day on it skips the N天前 form and
        // always adds the clock time.
        if (diff < DAY) {
            return getTimeFormatString(seconds);
        }
        Date date = new Date(seconds * 1000);
        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        // Any time 24 to 48 hours old counts as yesterday, whatever its calendar day.
        if (diff < 2 * DAY) {
            return "昨天 " + clock;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean sameYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static String getAccuracyTimePostStr(String time) {
        long seconds = toSeconds(time);
        return seconds < 0 ? (time == null ? "" : time) : getAccuracyTimePostStr(seconds);
    }
}

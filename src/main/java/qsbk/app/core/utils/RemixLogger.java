package qsbk.app.core.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * 封装android.util.Log.
 * @see android.util.Log
 */
public class RemixLogger {

    /**
     * Kept whole when a caller's tag already contains this text, and prefixed onto every other
     * tag.
     */
    public static final String DEFAULT_TAG = "Remix";

    /**
     * Public and mutable: setting it to false silences every log method here, including the
     * Throwable overload, but not the stack-trace helpers.
     */
    public static boolean LOGGABLE = true;

    private static boolean isLoggable() {
        return LOGGABLE;
    }

    /**
     * Matches with contains, not a prefix test, so "MyRemixView" stays as is while "Player"
     * becomes "Remix-Player".
     */
    private static String getTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return DEFAULT_TAG;
        } else if (tag.contains(DEFAULT_TAG)) {
            return tag;
        } else {
            return "Remix-" + tag;
        }
    }

    private static void log(int priority, String tag, String msg, Object... args) {
        if (!isLoggable()) {
            return;
        }

        // Null or empty messages are dropped before formatting, so they never reach Log.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String log_tag = getTag(tag);

        // Formatting runs even when args is empty, as it is for the one- and two-argument
        // overloads.
        String log_msg = StringFormatUtils.format(msg, args);
        switch (priority) {
            // ASSERT priority is accepted but never written.
            case Log.ASSERT:
                break;
            case Log.DEBUG:
                Log.d(log_tag, log_msg);
                break;
            case Log.ERROR:
                Log.e(log_tag, log_msg);
                break;
            case Log.INFO:
                Log.i(log_tag, log_msg);
                break;
            case Log.VERBOSE:
                Log.v(log_tag, log_msg);
                break;
            case Log.WARN:
                Log.w(log_tag, log_msg);
                break;
            default:
                break;
        }
    }

    /**
     * Send an {@link Log#ERROR} log message.
     * 
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg);
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     * 
     * @param msg The message you would like logged.
     */
    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg);
    }

    /**
     * Send an {@link Log#INFO} log message.
     * 
     * @param msg The message you would like logged.
     */
    public static void i(String msg) {
        log(Log.INFO, DEFAULT_TAG, msg);
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     * 
     * @param msg The message you would like logged.
     */
    public static void v(String msg) {
        log(Log.VERBOSE, DEFAULT_TAG, msg);
    }

    /**
     * Send a {@link Log#WARN} log message.
     * 
     * @param msg The message you would like logged.
     */
    public static void w(String msg) {
        log(Log.WARN, DEFAULT_TAG, msg);
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    /**
     * Send an {@link Log#ERROR} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    /**
     * Send an {@link Log#INFO} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    /**
     * Send a {@link Log#WARN} log message.
     * 
     * @param tag Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        log(Log.VERBOSE, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    /*
     * Long-name forms of the calls above, as many callers write them.
     */
    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg, Object... args) {
        d(tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        e(tag, msg, args);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }

    public static void info(String tag, String msg, Object... args) {
        i(tag, msg, args);
    }

    public static void verbose(String tag, String msg, Object... args) {
        v(tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        w(tag, msg, args);
    }

    /**
     * Java picks this overload over the varargs one when the third argument is a Throwable. Unlike
     * log(), an empty message is not skipped, and a null one is logged as "null".
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (!isLoggable()) return;
        String log_tag = getTag(tag);
        Log.e(log_tag, msg + "", tr);
    }
    
    /**
     * The new Throwable's first frame is this method itself, followed by its callers.
     */
    public static String getFormattedStackTrace() {
        return getFormattedStackTrace(new Throwable());
    }

    /**
     * Copying stops at the first frame whose text starts with "android.", so framework frames and
     * everything below them are left out. A null throwable, or a top frame inside the framework,
     * gives an empty string.
     */
    public static String getFormattedStackTrace(Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        if (null != throwable) {
            for (StackTraceElement element : throwable.getStackTrace()) {
                String traceMsg = element.toString();
                if (traceMsg.startsWith("android.")) {
                    break;
                }
                builder.append("\tat ").append(element).append("\n");
            }
        }
        return builder.toString();
    }

    public static String getMainThreadStacktrace() {
        // Reads the main thread's current stack from whatever thread calls this, so the result is
        // a snapshot that may already be stale.
        StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
        return buildString(stackTraceElements);
    }

    /**
     * The array must not be null; an empty array gives an empty string.
     */
    public static String buildString(StackTraceElement[] stackTraceElements) {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            builder.append("\tat ").append(stackTraceElement).append("\n");
        }
        return builder.toString();
    }
}

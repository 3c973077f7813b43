package qsbk.app.live.utils;

import com.blankj.utilcode.util.VibrateUtils;

/**
 * Short haptic feedback for live rooms (taps, gift combo presses, incoming calls), through the
 * system vibrator.
 */
public class VibrationHelper {

    public static void vibrator(long milliseconds) {
        VibrateUtils.vibrate(milliseconds);
    }

    /**
     * @param pattern off/on durations in ms, as {@link android.os.Vibrator#vibrate(long[], int)}
     * @param repeat  index in pattern to repeat from, or -1 for once
     */
    public static void vibrator(long[] pattern, int repeat) {
        VibrateUtils.vibrate(pattern, repeat);
    }

    public static void cancel() {
        VibrateUtils.cancel();
    }
}

package qsbk.app.live.ui.helper;

import android.view.View;
import android.widget.TextView;

import qsbk.app.live.R;

/**
 * Fills the small level badges next to user names: user (wealth) level, anchor level and guard
 * level. Each badge shows the number on a background whose colour steps up every ten levels.
 * <p>
 * Without {@code showZero} a badge for level 0 or below is hidden (the user has no such level);
 * with it the badge is always shown, and callers that decide visibility themselves pass true.
 */
public class LevelTextHelper {

    private static final int[] USER_LEVEL_BG = {
            R.drawable.live_user_level_1, R.drawable.live_user_level_2, R.drawable.live_user_level_3,
            R.drawable.live_user_level_4, R.drawable.live_user_level_5, R.drawable.live_user_level_6
    };

    private static final int[] ANCHOR_LEVEL_BG = {
            R.drawable.small_anchor_level_1, R.drawable.small_anchor_level_2, R.drawable.small_anchor_level_3,
            R.drawable.small_anchor_level_4, R.drawable.small_anchor_level_5, R.drawable.small_anchor_level_6
    };

    public static void setLevelText(TextView textView, int level) {
        setLevelText(textView, level, false);
    }

    public static void setLevelText(TextView textView, int level, boolean showZero) {
        setText(textView, level, showZero, R.string.live_level_user_text, USER_LEVEL_BG[band(level)]);
    }

    public static void setAnchorLevelText(TextView textView, int level) {
        setAnchorLevelText(textView, level, false);
    }

    public static void setAnchorLevelText(TextView textView, int level, boolean showZero) {
        setText(textView, level, showZero, R.string.live_level_anchor_text, ANCHOR_LEVEL_BG[band(level)]);
    }

    public static void setGuardLevelText(TextView textView, int level) {
        setText(textView, level, false, R.string.live_level_guard_text, R.drawable.live_guard_level_bg);
    }

    /**
     * Bands of ten: up to 9 is band 0, 10-19 band 1, ..., 50 and above band 5.
     */
    private static int band(int level) {
        if (level <= 9) {
            return 0;
        }
        return Math.min(level / 10, 5);
    }

    private static void setText(TextView textView, int level, boolean showZero, int textRes, int bgRes) {
        if (textView == null) {
            return;
        }
        if (level <= 0 && !showZero) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(textView.getContext().getString(textRes, Math.max(level, 0)));
        textView.setBackgroundResource(bgRes);
    }
}

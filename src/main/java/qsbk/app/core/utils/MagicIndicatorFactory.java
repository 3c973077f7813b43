/*
 * Builds the line indicator for the app's tab bars. The two shorter entry points both end in the
 * four-argument generate: a colour resource is first resolved to a colour, and missing sizes
 * become 12 by 3 dp converted to pixels. The four-argument generate fixes the line to the given
 * width in exact mode, rounds its ends and sets how its two edges move when the tabs switch.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * The tab indicator the app's tab bars share: a short rounded line under the selected title.
 */
public final class MagicIndicatorFactory {
    private static final int DEFAULT_LINE_WIDTH_DP = 12;
    private static final int DEFAULT_LINE_HEIGHT_DP = 3;

    private MagicIndicatorFactory() {
    }

    public static PagerIndicator generate(Context context, int color) {
        return generate(context, color, DisplayUtils.dp2Px(DEFAULT_LINE_WIDTH_DP), DisplayUtils.dp2Px(DEFAULT_LINE_HEIGHT_DP));
    }

    public static PagerIndicator generate(Context context, int color, int lineWidth, int lineHeight) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(lineWidth);
        indicator.setLineHeight(lineHeight);
        // Half the height as corner radius makes both ends fully round; a 6 px tall line gets a 3
        // px radius.
        indicator.setRoundRadius(lineHeight / 2f);
        // The leading edge and the trailing edge get separate curves, so the two edges move at
        // different rates and the line changes length while it travels between tabs.
        indicator.setStartInterpolator(new AccelerateInterpolator());
        indicator.setEndInterpolator(new DecelerateInterpolator(2f));
        indicator.setColors(color);
        return indicator;
    }

    public static PagerIndicator generateWithColorResId(Context context, int colorResId) {
        return generate(context, ContextCompat.getColor(context, colorResId));
    }
}

/*
 * Hobby label layout that draws every label as white text on a half-transparent fill of the
 * label's own color, with a 1dp solid border in that color and 10dp rounded corners.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.widget.UserHobbyLabelBreakLayout;

public class OvoUserHobbyLabelBreakLayout extends UserHobbyLabelBreakLayout {
    public OvoUserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public OvoUserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OvoUserHobbyLabelBreakLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLabelTextColor(String bgColor) {
        return Color.WHITE;
    }

    @Override
    protected GradientDrawable createGradientDrawable(String bgColor) {
        GradientDrawable drawable = new GradientDrawable();
        // Putting 80 after the hash turns an #RRGGBB color into #AARRGGBB with alpha 0x80, about
        // half opacity. For example, "#FF5A5A" becomes "#80FF5A5A". The border keeps the opaque
        // original.
        drawable.setColor(Color.parseColor(bgColor.replace("#", "#80")));
        drawable.setStroke(DisplayUtils.dp2Px(1), Color.parseColor(bgColor));
        drawable.setCornerRadius(DisplayUtils.dp2Px(10));
        return drawable;
    }
}

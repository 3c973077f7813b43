/*
 * Builds a family badge in code: a horizontal container with a level text and a name text, both
 * white, 10sp and single-line, centred vertically in the frame. setLevelAndName picks the
 * container's background from LEVEL_BG according to the level and fills both texts. Until it is
 * called, the badge has no background and no text.
 */
package qsbk.app.live.widget.family;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.live.R;

/**
 * A family badge: the family's level and its short name on a background whose colour steps up
 * with the level.
 */
public class FamilyLevelView extends FrameLayout {

    private static final int[] LEVEL_BG = {
            R.drawable.live_family_level_1, R.drawable.live_family_level_2, R.drawable.live_family_level_3,
            R.drawable.live_family_level_4, R.drawable.live_family_level_5
    };

    private final LinearLayout mContainer;
    private final TextView tvLevel;
    private final TextView tvName;

    public FamilyLevelView(Context context) {
        this(context, null);
    }

    public FamilyLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4dp of horizontal padding, converted to pixels for the current screen density.
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        mContainer.setPadding(padding, 0, padding, 0);
        tvLevel = newText(context);
        tvName = newText(context);
        // Half the padding separates the name from the level.
        tvName.setPadding(padding / 2, 0, 0, 0);
        mContainer.addView(tvLevel);
        mContainer.addView(tvName);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    private static TextView newText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setSingleLine(true);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * @param level the family's level; levels 1-4, 5-8, ... share a colour
     * @param name  the family's badge name
     */
    public void setLevelAndName(int level, String name) {
        // Levels below 1 count as 1, then every four levels step up one drawable: level 4 gives
        // (3)/4 = 0, level 7 gives 1, level 13 gives 3, and level 30 gives 7, which is clamped to
        // 4, the last drawable.
        int index = Math.max(0, Math.min((Math.max(level, 1) - 1) / 4, LEVEL_BG.length - 1));
        mContainer.setBackgroundResource(LEVEL_BG[index]);
        // The shown level is floored at 1 as well, so it always agrees with the colour chosen
        // above.
        tvLevel.setText(getContext().getString(R.string.live_family_level_text, Math.max(level, 1)));
        tvName.setText(name);
    }
}

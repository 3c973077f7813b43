/*
 * A text view that shows an anchor's level number on a badge background. The background is chosen
 * per band of ten levels, in a small or big variant picked by an XML attribute. init reads the
 * styled attributes once and fixes the gravity, colour and text size. setLevel then sets the text,
 * the background, the visibility and a right padding that depends on the digit count.
 */
package qsbk.app.live.widget.anchorlevel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.DinTextView;

public class AnchorLevelView extends DinTextView {

    /**
     * This flag picks the small drawables and the smaller paddings, and it defaults to true when
     * the attribute is absent.
     */
    private boolean isNormalSize = true;
    private int textSize;

    public AnchorLevelView(Context context) {
        this(context, null);
    }

    public AnchorLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AnchorLevelView, defStyle, 0);

        isNormalSize = a.getBoolean(R.styleable.AnchorLevelView_anchorLevelNormal, true);
        textSize = a.getInt(R.styleable.AnchorLevelView_anchorLevelTextSize,12);
        // The TypedArray is recycled once both values are read, since it is not used afterwards.
        a.recycle();

        // Right gravity means the right padding set in setLevel decides where the digits sit on
        // the badge.
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);

        setTextSize(textSize);
    }

    public int getAnchorLevelBg(int level) {

        // Levels map to six tiers in bands of ten, with 9 or below as tier 1 and 50 or above as
        // tier 6. For example, level 25 gets tier 3. Zero and negative levels fall into tier 1.
        if (level <= 9) {
            return isNormalSize ? R.drawable.small_anchor_level_1 : R.drawable.big_anchor_level_1;
        } else if (level <= 19) {
            return isNormalSize ? R.drawable.small_anchor_level_2 : R.drawable.big_anchor_level_2;
        } else if (level <= 29) {
            return isNormalSize ? R.drawable.small_anchor_level_3 : R.drawable.big_anchor_level_3;
        } else if (level <= 39) {
            return isNormalSize ? R.drawable.small_anchor_level_4 : R.drawable.big_anchor_level_4;
        } else if (level <= 49) {
            return isNormalSize ? R.drawable.small_anchor_level_5 : R.drawable.big_anchor_level_5;
        } else {
            return isNormalSize ? R.drawable.small_anchor_level_6 : R.drawable.big_anchor_level_6;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLevel(int level) {
        String lv;
        // Levels of 1 or below, including 0 and negatives, are displayed as "1".
        if (level <= 1) {
            lv = "1";
        } else {
            lv = String.valueOf(level);
        }

        setText(lv);
        setBackgroundResource(getAnchorLevelBg(level));
        setVisibility(VISIBLE);

        if (isNormalSize) {
            // Two-digit levels get less right padding so the wider number still fits the badge. In
            // the normal size, level 7 gets 5dp and level 12 gets 2dp. The big size uses 8dp and
            // 4dp.
            setPadding(0, 0, DisplayUtils.dp2Px(level > 9 ? 2 : 5), 0);
        } else {
            setPadding(0, 0, DisplayUtils.dp2Px(level > 9 ? 4 : 8), 0);
        }
    }
}

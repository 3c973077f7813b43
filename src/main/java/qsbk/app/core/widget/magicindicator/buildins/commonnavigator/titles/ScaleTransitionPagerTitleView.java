package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;

/**
 * A title that grows to full size while selected and shrinks to minScale otherwise, blending its
 * colour on the way. With relayout on, the size change goes through the text size (so the row
 * relayouts); otherwise through the view's scale.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float mMinScale = 0.75f;
    private boolean mRelayout;
    private float mBaseTextSize = -1;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        applyScale(mMinScale + (1.0f - mMinScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        applyScale(1.0f + (mMinScale - 1.0f) * leavePercent);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        applyScale(1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        applyScale(mMinScale);
    }

    private void applyScale(float scale) {
        if (mMinScale <= 0) {
            return; // a min scale of 0 keeps the size: an unselected title shrunk to nothing could be neither seen nor tapped
        }
        if (mRelayout) {
            if (mBaseTextSize < 0) {
                mBaseTextSize = getTextSize();
            }
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, mBaseTextSize * scale);
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public float getMinScale() {
        return mMinScale;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    public void setRelayout(boolean relayout) {
        mRelayout = relayout;
    }
}

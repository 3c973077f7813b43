/*
 * A centred single-line text view that implements PagerTitleView. onSelected and onDeselected swap
 * the text colour between the two stored colours, and the scroll callbacks are left empty for
 * subclasses to blend. onDraw paints an optional dot after the parent has drawn the text. The
 * normal colour is applied as soon as it is set, but the selected colour only shows on the next
 * onSelected call.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;

/**
 * A text tab title: selectedColor when its page is selected, normalColor otherwise. It can show a
 * small red dot at its top right.
 */
public class SimplePagerTitleView extends AppCompatTextView implements PagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;
    private boolean mRedDotVisible;
    private final Paint mRedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        // Gives 10 dp of side padding, converted to pixels with the display density; at density 3
        // this is 30 px.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        mRedDotPaint.setColor(Color.RED);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        // Applied at once so the title shows its normal colour before any selection callback
        // arrives.
        setTextColor(normalColor);
    }

    public void setRedDotVisible(boolean visible) {
        // Redraws only when the flag actually changes.
        if (mRedDotVisible != visible) {
            mRedDotVisible = visible;
            invalidate();
        }
    }

    public boolean isRedDotVisible() {
        return mRedDotVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRedDotVisible) {
            float radius = 3 * getResources().getDisplayMetrics().density;
            // Takes the text as horizontally centred, so its right edge is half the view width
            // plus half the measured text width. For example, a width of 100 and a text width of
            // 60 give 80.
            float textRight = (getWidth() + getPaint().measureText(String.valueOf(getText()))) / 2f;
            // Approximates the text top by centring a box as tall as the text size within the view
            // height.
            float textTop = (getHeight() - getTextSize()) / 2f;
            // Places the dot one radius to the right of the text. It is clamped so the whole
            // circle stays inside the right edge and below the top edge.
            canvas.drawCircle(Math.min(getWidth() - radius, textRight + radius), Math.max(radius, textTop), radius, mRedDotPaint);
        }
    }
}

/*
 * Draws a rounded card with a drop shadow behind its children. The constructor sets the paint's
 * shadow layer, turns on drawing for this frame and adds padding on every side to leave room for
 * the shadow; onDraw paints the card inset by the shadow radius before the children are drawn.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import qsbk.app.live.R;

/**
 * A frame on a white rounded card with a soft shadow around it; the shadow's room is kept as
 * padding.
 */
public class ShadowLayout extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;
    private final float mShadowRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // With density 2 the corners are 16 px, the shadow blur is 12 px, and the added padding is
        // 14 px on each side.
        mRadius = 8 * density;
        mShadowRadius = 6 * density;
        mPaint.setColor(ContextCompat.getColor(context, R.color.live_shadow_card));
        // Shifts the shadow 1dp down so it falls slightly below the card.
        mPaint.setShadowLayer(mShadowRadius, 0, density, ContextCompat.getColor(context, R.color.live_shadow));
        // Uses a software layer so the paint's shadow layer is drawn for the rounded rectangle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // FrameLayout skips onDraw by default; this flag makes the card get drawn.
        setWillNotDraw(false);
        int pad = (int) (mShadowRadius + density);
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(mShadowRadius, mShadowRadius, getWidth() - mShadowRadius, getHeight() - mShadowRadius);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
        // The card is drawn before super.onDraw so that it sits under the content.
        super.onDraw(canvas);
    }
}

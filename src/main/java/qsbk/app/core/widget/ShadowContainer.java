/*
 * Paints a rounded-rectangle shadow for each visible child before the children draw, using one
 * Paint whose shadow layer is set from the XML attributes or from setShadowColor. The defaults are
 * colour 0x33000000, a 6 dp blur, offsets of 0 and 2 dp, and 8 dp corners. Each shape is drawn at
 * the child's own bounds, so the blur only shows in padding around the child.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import qsbk.app.core.R;

/**
 * A FrameLayout that draws a soft shadow of its children's rounded bounds behind them. Leave
 * padding around the child for the shadow to show.
 */
public class ShadowContainer extends FrameLayout {

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mShadowColor;
    private float mShadowRadius;
    private float mShadowDx;
    private float mShadowDy;
    private float mCornerRadius;

    public ShadowContainer(Context context) {
        this(context, null);
    }

    public ShadowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowContainer);
        mShadowColor = a.getColor(R.styleable.ShadowContainer_containerShadowColor, 0x33000000);
        mShadowRadius = a.getDimension(R.styleable.ShadowContainer_containerShadowRadius, 6 * density);
        mShadowDx = a.getDimension(R.styleable.ShadowContainer_containerDeltaX, 0);
        mShadowDy = a.getDimension(R.styleable.ShadowContainer_containerDeltaY, 2 * density);
        mCornerRadius = a.getDimension(R.styleable.ShadowContainer_containerCornerRadius, 8 * density);
        a.recycle();
        // Software layering is needed because hardware acceleration before Android 9 ignores
        // setShadowLayer on shapes other than text.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        mShadowPaint.setStyle(Paint.Style.FILL);
        applyPaint();
    }

    private void applyPaint() {
        mShadowPaint.setColor(mShadowColor);
        // The fill uses the shadow colour too, so the rectangle itself is tinted and relies on the
        // child to cover it.
        mShadowPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        applyPaint();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // Child bounds are in this layout's coordinates, so each shape lines up with the child
            // drawn over it.
            mRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
        }
        // The shadows are drawn first so that super paints the children on top of them.
        super.dispatchDraw(canvas);
    }
}

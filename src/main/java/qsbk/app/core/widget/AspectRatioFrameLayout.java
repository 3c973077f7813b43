/*
 * A FrameLayout that corrects its measured size to a width/height ratio once that ratio is
 * positive. onMeasure lets the normal measure pass run, adjusts one side by the resize mode, then
 * measures again with both sides exact, so children lay out in the corrected box. The setters
 * request a new layout only when the value changes.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout kept at a width/height ratio. RESIZE_MODE_FIT shrinks one side to fit the
 * measured box; FIXED_WIDTH keeps the width and sets the height; FIXED_HEIGHT the reverse.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;

    private float mAspectRatio;
    private int mResizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** width / height; 0 or less turns the ratio off. */
    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (mResizeMode != resizeMode) {
            mResizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (mResizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                // The casts truncate: width 1080 at ratio 1.777 gives height 607.
                height = (int) (width / mAspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * mAspectRatio);
                break;
            default:
                // FIT keeps the box inside the measured size: 1000x1000 at ratio 1.5 gives height
                // 666, and 1000x500 gives width 750. A zero height collapses the width to 0.
                if (height == 0 || (float) width / height > mAspectRatio) {
                    width = (int) (height * mAspectRatio);
                } else {
                    height = (int) (width / mAspectRatio);
                }
                break;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

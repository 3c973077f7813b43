/*
 * A Fresco image view that shows a configurable button image and can paint a red dot badge in its
 * top-right corner. show() stores the button model, makes the view visible and loads the image. A
 * positive param loads it as an animated WebP through WebPLoader; otherwise it loads as a plain
 * URI with a FIT_XY hierarchy. showRedDot sets the flag that onDraw checks after the image is
 * drawn, then forces a redraw.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.ext.WebPLoader;
import qsbk.app.core.model.CustomButton;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;

/**
 * <pre>
 *     desc  : 自定义按钮View
 * </pre>
 */

public class CustomButtonView extends SimpleDraweeView {
    /**
     * Model last passed to show() and returned by getBundle(); it may be null.
     */
    private CustomButton mCustomButton;

    private boolean mShowRedDot = false;

    private Paint mPaint;

    public CustomButtonView(Context context) {
        this(context, null);
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FF3F41"));
    }

    public CustomButton getBundle() {
        return mCustomButton;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mShowRedDot) {
            // A circle of radius 4 dp, centred 4 dp in from the right and top edges, so it touches
            // both edges.
            canvas.drawCircle(getWidth() - DisplayUtils.dp2Px(4), DisplayUtils.dp2Px(4), DisplayUtils.dp2Px(4), mPaint);
        }
    }

    public void show(final CustomButton customButton, int placeholderDrawableResId) {
        mCustomButton = customButton;
        // The view becomes visible even when the model is null or has no image URL, and then keeps
        // whatever image it already had.
        setVisibility(View.VISIBLE);

        if (customButton == null) {
            return;
        }

        String url = customButton.image;
        if (url != null && !url.isEmpty()) {
            if (customButton.param > 0) {
                // param is read as seconds and converted to milliseconds, with a floor of 1000 ms;
                // for example, param 3 gives 3000 ms.
                long interval = Math.max(customButton.param * 1000, 1000);    //间隔为正 设置最小ms

                Context context = getContext();
                // Animated loading needs a LifecycleOwner context, and with any other context
                // nothing is loaded. This branch uses its own fixed placeholder, not
                // placeholderDrawableResId.
                if (context instanceof LifecycleOwner) {
                    LifecycleOwner owner = (LifecycleOwner) context;
                    WebPLoader.of().lifecycleOwner(owner)
                            .imageView(this)
                            .placeholderRes(R.drawable.live_discount_icon)
                            .uri(url)
                            .interval(interval)
                            .build().load();
                }

            } else {
                GenericDraweeHierarchy hierarchy = getHierarchy();
                if (hierarchy == null) {
                    hierarchy = new GenericDraweeHierarchyBuilder(getContext().getResources())
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                            .build();
                } else {
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                }

                // Only a positive resource id sets a placeholder; 0 leaves the hierarchy's
                // placeholder as it was.
                if (placeholderDrawableResId > 0) {
                    hierarchy.setPlaceholderImage(placeholderDrawableResId);
                }
                // A fade of zero makes the loaded image appear at once.
                hierarchy.setFadeDuration(0);
                setHierarchy(hierarchy);
                setImageURI(url);
            }
        }
    }

    public void showRedDot(boolean showRedDot) {
        mShowRedDot = showRedDot;
        invalidate();
    }
}

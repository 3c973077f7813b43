/*
 * A Fresco drawee view that can animate its image's scale type back and forth between two scale
 * types. startTransform stops any running animation and starts one whose updates push an
 * interpolated scale type into the hierarchy. stopTransform cancels it, and detaching from the
 * window calls it so the animation does not keep running after the view is removed.
 */
package qsbk.app.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TransformImageView extends SimpleDraweeView {

    private ValueAnimator animator;

    public TransformImageView(Context context) {
        super(context);
    }

    public TransformImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTransform();
    }


    public void startTransform(ScalingUtils.ScaleType from, ScalingUtils.ScaleType to) {
        final ScalingUtils.InterpolatingScaleType scaleType = new ScalingUtils.InterpolatingScaleType(from, to);
        stopTransform();
        // The value runs from 0 to 3 over 10 seconds and then back, repeating until cancelled;
        // each frame sets it on the same InterpolatingScaleType instance and reapplies that
        // instance.
        animator = ValueAnimator.ofFloat(0, 3);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dValue = (float) animation.getAnimatedValue();
                scaleType.setValue(dValue);

                GenericDraweeHierarchy hierarchy = getHierarchy();
                if (hierarchy != null) {
                    hierarchy.setActualImageScaleType(scaleType);
                    invalidate();
                }
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(10000);
        animator.start();
    }

    public void stopTransform() {
        // The animator is cancelled and cleared only while it is running; one that is not running
        // stays referenced.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }
}

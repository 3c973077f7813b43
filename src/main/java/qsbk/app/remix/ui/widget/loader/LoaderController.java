/*
 * Draws a loading placeholder for an ILoaderView: a rounded bar whose colour pulses between two
 * colours until the view reports that its value is set. The view supplies its size, and the
 * controller redraws it by calling invalidate. init starts an endless back-and-forth animator,
 * each frame stores the progress and invalidates the view, and onDraw mixes the colours by that
 * progress. onSizeChanged must run after the weights are set and after each size change, because
 * only it computes the bar's bounds.
 */
package qsbk.app.remix.ui.widget.loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

/**
 * Draws the placeholder of an {@link ILoaderView}: a bar of the view's size scaled by the width
 * and height weights, pulsing from the background to the foreground colour, until the view's
 * value is set.
 */
public class LoaderController {
    private final ILoaderView mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mWidthWeight = 1f;
    private float mHeightWeight = 1f;
    private int mAnimateDuration = 2000;
    private int mBackgroundColor = Color.TRANSPARENT;
    private int mForegroundColor = Color.GRAY;
    /**
     * Animated value in 0..1, used as the mixing ratio; it starts at 0, so the bar is drawn in the
     * background colour until the first frame.
     */
    private float mProgress;
    /**
     * Non-null only while the pulse runs, so it also serves as the running flag that startLoading
     * checks.
     */
    private ValueAnimator mAnimator;

    public LoaderController(ILoaderView view) {
        mView = view;
    }

    public void setWidthWeight(float widthWeight) {
        // Clamped to 0..1, e.g. 1.5 becomes 1 and -0.2 becomes 0; the bar keeps its old width
        // until onSizeChanged runs.
        mWidthWeight = Math.max(0f, Math.min(1f, widthWeight));
    }

    public void setHeightWeight(float heightWeight) {
        mHeightWeight = Math.max(0f, Math.min(1f, heightWeight));
    }

    public void setAnimateDuration(int animateDuration) {
        // Read only when the animator is built, so a new duration reaches only a pulse started
        // later.
        mAnimateDuration = animateDuration;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setForegroundColor(int foregroundColor) {
        mForegroundColor = foregroundColor;
    }

    public void init() {
        startLoading();
    }

    private void startLoading() {
        // Repeated init calls never stack animators, and a view that already has its value never
        // pulses.
        if (mView.valueSet() || mAnimator != null) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimateDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            mView.invalidate();
        });
        mAnimator.start();
    }

    public void stopLoading() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Clearing the field lets a later init start a fresh pulse.
            mAnimator = null;
        }
        mView.invalidate();
    }

    public void onSizeChanged() {
        mRect.set(0, 0, mView.getWidth() * mWidthWeight, mView.getHeight() * mHeightWeight);
    }

    public void onDraw(Canvas canvas) {
        if (mView.valueSet()) return;
        mPaint.setColor(blend(mBackgroundColor, mForegroundColor, mProgress));
        // Corner radius is a quarter of the bar's height, e.g. 10 px for a bar 40 px tall.
        float radius = mRect.height() / 4;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    /**
     * Mixes each channel linearly and truncates: from TRANSPARENT to GRAY at ratio 0.5 gives alpha
     * 127 and red, green and blue 68.
     */
    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }
}

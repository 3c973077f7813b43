/*
 * Draws a pill-shaped bar in three layers: the full track, then the secondary progress, then the
 * main progress, each as a rounded rectangle whose width is its share of max. Because the main bar
 * is drawn last, the secondary colour shows only where the secondary value goes beyond the main
 * one. The setters clamp negatives to 0 and call invalidate, so onDraw always works from the
 * latest values.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import qsbk.app.live.R;

/**
 * A rounded experience bar: the track, the experience to come (secondary progress, e.g. what the
 * chosen gift would add) in a light shade, and the experience reached on top.
 */
public class ExpProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mTrackColor;
    private final int mSecondaryColor;
    private final int mProgressColor;
    private int mMax = 100;
    private int mProgress;
    private int mSecondaryProgress;

    public ExpProgressView(Context context) {
        this(context, null);
    }

    public ExpProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackColor = ContextCompat.getColor(context, R.color.live_exp_progress_track);
        mSecondaryColor = ContextCompat.getColor(context, R.color.live_exp_progress_secondary);
        mProgressColor = ContextCompat.getColor(context, R.color.live_exp_progress);
    }

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        // A max of 0 is allowed and makes drawBar skip both bars, so only the track shows.
        mMax = Math.max(max, 0);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = Math.max(progress, 0);
        invalidate();
    }

    public int getSecondaryProgress() {
        return mSecondaryProgress;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        mSecondaryProgress = Math.max(secondaryProgress, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the height makes the ends fully round.
        float radius = (bottom - top) / 2f;
        mPaint.setColor(mTrackColor);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The secondary bar is drawn before the main bar so the main bar covers the part they
        // share.
        drawBar(canvas, mSecondaryProgress, mSecondaryColor, left, top, right, bottom, radius);
        drawBar(canvas, mProgress, mProgressColor, left, top, right, bottom, radius);
    }

    private void drawBar(Canvas canvas, int value, int color, float left, float top, float right, float bottom, float radius) {
        // Also avoids dividing by zero when max is 0.
        if (mMax <= 0 || value <= 0) {
            return;
        }
        // Values above max are clamped to a full bar. For example, with max 100, value 30 and a
        // 200 px track, the bar is 60 px wide.
        float fraction = Math.min(1f, value / (float) mMax);
        mPaint.setColor(color);
        mRect.set(left, top, left + (right - left) * fraction, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}

/*
 * Draws a translucent rounded track with an opaque level bar over it. setVolume stores the clamped
 * level, makes the view visible and restarts a two-second timer that hides it again. The view
 * starts GONE, and the pending hide is removed on detach.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A volume bar shown for a moment after each volume key: the filled part is current/max.
 */
public class VolumeControllerView extends View {
    private static final long SHOW_DURATION = 2000;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mCurrent;
    private int mMax;
    private final Runnable mHideRunnable = () -> setVisibility(GONE);

    public VolumeControllerView(Context context) {
        this(context, null);
    }

    public VolumeControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0x66FFFFFF);
        mLevelPaint.setColor(0xFFFFFFFF);
        setVisibility(GONE);
    }

    /** direction is the key's AudioManager.ADJUST_* value; the bar shows the new level. */
    public void setVolume(int current, int max, int direction) {
        // Clamps the level to 0..max: a current of 12 with max 10 draws a full bar, and -1 draws
        // only the track.
        mCurrent = Math.max(0, Math.min(current, max));
        mMax = max;
        setVisibility(VISIBLE);
        invalidate();
        // Removing the pending hide first makes each key press restart the full 2000 ms.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, SHOW_DURATION);
    }

    public int getCurrent() {
        return mCurrent;
    }

    public int getMax() {
        return mMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        // Skips the level when max is 0, which would divide by zero, and when the level is empty.
        if (mMax > 0 && mCurrent > 0) {
            // Example: a width of 300, current 4 and max 10 end the level bar at 120 px.
            mRect.right = getWidth() * mCurrent / (float) mMax;
            canvas.drawRoundRect(mRect, radius, radius, mLevelPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }
}

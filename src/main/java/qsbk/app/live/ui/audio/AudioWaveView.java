/*
 * Draws up to two white rings growing out of a circle at the view's centre as a pulsing wave. A
 * Handler reruns a step every 40 ms that grows each ring by 2 px modulo LIMIT and redraws, and
 * onDraw fades each ring as it widens. setAnim starts the pulse at once but stops it only after a
 * one-second delay, so rings already moving finish growing. hide stops and clears the rings at
 * once, and pending steps are dropped when the view is detached.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;

public class AudioWaveView extends View {

    private Handler mHandler;
    private int mRadius;

    private Paint mPaint;
    private int mWidth1;
    private int mWidth2;
    /**
     * Ring growth limit in pixels: a width wraps back to 0 when it reaches this value, and a
     * ring's alpha reaches 0 here.
     */
    private final int LIMIT = DisplayUtils.dp2Px(10);

    private final int STEP = 2;

    private final int FREQ = 40;

    private Runnable mWaveRunnable;
    private Runnable mDelayHideRunnable;

    public AudioWaveView(Context context) {
        this(context, null);
    }


    /**
     * Removes any pending step before posting a new one 40 ms later, so only one step is ever
     * queued. The step reschedules itself while animating, or while either ring is nonzero. Trace
     * with LIMIT 30 and mAnim on: mWidth1 runs 2, 4, …, 28, 0, and on the step where it hits 22
     * the second ring starts at 2. Once mAnim is off, each nonzero ring keeps growing until it
     * wraps to 0, and then the chain stops.
     */
    private void loadWave() {
        if (mWaveRunnable == null) {
            mWaveRunnable = new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    if (mAnim) {
                        mWidth1 = ((mWidth1 + STEP) % LIMIT);
                        // the second ring starts once the first has grown to 22px
                        if (mWidth2 != 0 || mWidth1 == 22) {
                            mWidth2 = ((mWidth2 + STEP) % LIMIT);
                        }
                        loadWave();
                    } else {
                        if (mWidth1 == 0 && mWidth2 == 0) {
                            return;
                        }
                        if (mWidth1 != 0) {
                            mWidth1 = ((mWidth1 + STEP) % LIMIT);
                        }
                        if (mWidth2 != 0) {
                            mWidth2 = ((mWidth2 + STEP) % LIMIT);
                        }
                        loadWave();
                    }
                }
            };
        }
        mHandler.removeCallbacks(mWaveRunnable);
        mHandler.postDelayed(mWaveRunnable, FREQ);
    }

    /**
     * Cancels any pending delayed stop, zeroes both rings and queues one more step. That step's
     * invalidate redraws with no rings drawn, and the step then ends because both widths are 0.
     */
    public void hide() {
        mHandler.removeCallbacks(mDelayHideRunnable);
        if (mAnim || mWidth1 != 0 || mWidth2 != 0) {
            mAnim = false;
            mWidth2 = 0;
            mWidth1 = 0;
            loadWave();
        }
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AudioWaveView, 0, 0);
        // The size attribute is a diameter; halving it gives the base radius the rings grow from.
        mRadius = typedArray.getDimensionPixelSize(R.styleable.AudioWaveView_size, 0) / 2;
        typedArray.recycle();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Orders the two widths so the wider ring is drawn first and the narrower one on top.
        // Alpha is 150*(LIMIT-w)/LIMIT: with LIMIT 30, a ring at 0 px gets 150 and one at 15 px
        // gets 75. While animating, a ring at width 0 is still drawn as the base circle.
        int width1 = mWidth1 > mWidth2 ? mWidth2 : mWidth1;
        int width2 = mWidth1 > mWidth2 ? mWidth1 : mWidth2;
        if (mAnim || width2 != 0) {
            mPaint.setAlpha(150 * (LIMIT - width2) / LIMIT);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius+ width2, mPaint);
        }
        if (mAnim || width1 != 0) {
            mPaint.setAlpha(150 * (LIMIT - width1) / LIMIT);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius+ width1, mPaint);
        }
    }

    private boolean mAnim = false;

    /**
     * show starts the loop only when it is not already running, so repeated calls don't restart
     * it. Stopping is delayed 1000 ms, and every call first cancels an earlier pending stop, so a
     * show within that second keeps the pulse going.
     */
    public void setAnim(boolean show) {
        mHandler.removeCallbacks(mDelayHideRunnable);
        if (show) {
            if(!mAnim){
                mAnim = true;
                loadWave();
            }
        } else {
            if(mDelayHideRunnable == null){
                mDelayHideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mAnim = false;
                    }
                };
            }
            mHandler.postDelayed(mDelayHideRunnable, 1000);
        }
    }

}

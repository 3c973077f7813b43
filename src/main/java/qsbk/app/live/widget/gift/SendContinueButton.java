/*
 * Draws a round send button whose inside is filled by a scrolling sine wave that drains from full
 * to empty over three seconds. Each frame is painted into an offscreen bitmap: a filled disc, then
 * the wave clipped to it by SRC_IN, then a ring over the edge. The bitmap is then copied to the
 * screen with a highlight image on top. Layout builds the wave table and bitmap and starts the
 * drain. A press swaps the drain for a repeating 200 ms animator and a vibration loop, and a
 * release restarts the drain. The listener hears each pressing repeat and the end of a drain that
 * was not cancelled.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.VibrationHelper;

/**
 * Description: 自动发送礼物和长按发送礼物sendButton
 */
public class SendContinueButton extends View {
    private int mForegroundColor = Color.rgb(0xFD, 0xAA, 0x2E);
    private int mBackgroundColor = Color.rgb(0xFD, 0xDB, 0x2E);

    private int waveIndex; // 将wavePoints波向右移动点个数
    private int[] wavePoints; // 正弦波点值

    /**
     * Half the width, used as both the x and y of the circle's centre.
     */
    private int center;
    private float radius;
    /**
     * Fill level, from 1 (full) down to 0 (empty); the wave's baseline sits at mHeight * (1 -
     * mPercent), so at 1 it is at the top and at 0 at the bottom.
     */
    private float mPercent = 1f;
    /**
     * Ring stroke width, also subtracted from center to get the disc radius.
     */
    private int mCircleWidth = DisplayUtils.dp2Px(4);

    private Path wavePath = new Path();

    public int mWidth;
    public int mHeight;
    public int mStep = DisplayUtils.dp2Px(2); //波浪的密度，值越小波密度越大

    private Paint mForegroundPaint; // 波前画笔
    private Paint mBackgroundPaint; // 波的背景画笔

    private Bitmap bitmap; // 用于重绘波的画面
    /**
     * Decoded lazily in onDraw and decoded again if it has been recycled.
     */
    private Bitmap highlightBitmap;

    private Canvas bitmapCanvas;

    private ValueAnimator mWaveAnimator;
    /**
     * Receives onAnimationRepeat every 200 ms while pressed, and onAnimationEnd when a drain
     * finishes uncancelled.
     */
    private AnimatorListenerAdapter mOnWaveAnimListener;

    private ValueAnimator mPressingAnimator;

    /**
     * Vibrates for 5 ms and reposts itself every 120 ms; only removeCallbacks in onPressUp or
     * onDetachedFromWindow stops the loop.
     */
    private Runnable mVibratorRunnable = new Runnable() {
        @Override
        public void run() {
            VibrationHelper.vibrator(5L);
            SendContinueButton.this.postDelayed(this, 120L);
        }
    };

    public SendContinueButton(Context context) {
        this(context, null);
    }

    public SendContinueButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendContinueButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mForegroundPaint = new Paint();
        mForegroundPaint.setColor(mForegroundColor);
        mForegroundPaint.setStyle(Paint.Style.FILL);
        mForegroundPaint.setAntiAlias(true);
        // SRC_IN keeps the wave only where the bitmap already has pixels, which is inside the disc
        // drawn just before it.
        mForegroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(mBackgroundColor);
        // The stroke width matters only when onDraw switches this paint to STROKE for the ring.
        mBackgroundPaint.setStrokeWidth(mCircleWidth);
        mBackgroundPaint.setAntiAlias(true);
    }

    /**
     * Only running animators are cancelled; the instances are kept and reused by later starts.
     */
    private void clearAnimators() {
        if (mPressingAnimator != null && mPressingAnimator.isRunning()) {
            mPressingAnimator.cancel();
        }

        if (mWaveAnimator != null && mWaveAnimator.isRunning()) {
            mWaveAnimator.cancel();
        }
    }

    /**
     * 画波用的bitmap -> canvas
     */
    private void initWavePoints() {
        // The table spans one full sine period. rotate is mStep * PI / mWidth and there are mWidth
        // * 2 / mStep points. For example, width 100 and step 4 give 50 points with rotate about
        // 0.126, and the last point is near 2π. Amplitude is 6 dp either side of the baseline.
        double rotate = mStep * Math.PI / mWidth;
        int wh = DisplayUtils.dp2Px(6);
        // The array is reallocated only when the point count changes; its values are always
        // recomputed.
        if (wavePoints == null || wavePoints.length != mWidth * 2 / mStep) {
            wavePoints = new int[mWidth * 2 / mStep];
        }
        for (int i = 0; i < wavePoints.length; i++) {
            wavePoints[i] = (int) (wh * Math.sin(i * rotate));
        }
        waveIndex = 0;

        // 波 -> bitmap -> canvas
        bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // The bitmap is never cleared; each frame repaints the disc over the same area before the
        // wave.
        bitmapCanvas = new Canvas(bitmap);
    }

    /**
     * Builds a closed shape from the bottom-left corner, along the wave, and down the right edge
     * back to the bottom. When filled, it covers everything below the wave.
     */
    private void setWavePath(Path path, int offset, int[] pointValues) {
        path.reset();
        path.moveTo(0, mHeight);

        int count = pointValues.length;
        for (int i = 0; i < count; i++) {
            // Modulo wraps the shifted index, so raising offset scrolls the same table sideways
            // without recomputing it.
            int indexThis = (offset + i) % count;
            path.lineTo(i * mStep, pointValues[indexThis] + mHeight * (1 - mPercent));
        }

        int indexEnd = (offset + count - 1) % count;
        // The last point is pinned to the right edge using the table value just before the offset,
        // so the shape always reaches mWidth.
        path.lineTo(mWidth, pointValues[indexEnd] + mHeight * (1 - mPercent));
        path.lineTo(mWidth, mHeight);
        path.close();
    }

    /**
     * Cancels the drain and runs a 1 to 0 animator forever at 200 ms per cycle. Its value is never
     * drawn; only its repeats are forwarded to the listener.
     */
    private void startAutoSendGiftTimer() {
        clearAnimators();

        if (mPressingAnimator == null) {
            mPressingAnimator = ValueAnimator.ofInt(1, 0);
            mPressingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (mOnWaveAnimListener != null) {
                        mOnWaveAnimListener.onAnimationRepeat(animation);
                    }
                }
            });
            mPressingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mPressingAnimator.setDuration(200);
        }

        mPressingAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the vibration loop and the animators so nothing keeps posting after the view
        // leaves the window.
        removeCallbacks(mVibratorRunnable);
        clearAnimators();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // bitmap -> canvas
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        // The disc is painted first because the SRC_IN wave needs existing pixels to land on.
        bitmapCanvas.drawCircle(center, center, radius, mBackgroundPaint);

        setWavePath(wavePath, waveIndex, wavePoints);

        // bitmap -> canvas
        bitmapCanvas.drawPath(wavePath, mForegroundPaint);

        // bitmap -> canvas
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        // The ring spans radius center - mCircleWidth to center, exactly outside the disc. For
        // example, width 100 and stroke 8 give a disc of 42 and a ring from 42 to 50. It is drawn
        // after the wave so it covers the wave's edge.
        bitmapCanvas.drawCircle(center, center, center - mCircleWidth / 2, mBackgroundPaint);

        // The bitmap is drawn after this frame's content is put into it.
        canvas.drawBitmap(bitmap, 0, 0, mBackgroundPaint);

        if (highlightBitmap == null || highlightBitmap.isRecycled()) {
            highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_gift_highlight);
        }
        canvas.drawBitmap(highlightBitmap, 0, 0, mBackgroundPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass rebuilds the table and bitmap at the current size and restarts the
        // drain from full.
        mWidth = getWidth();
        mHeight = getHeight();
        center = mWidth / 2;
        radius = center - mCircleWidth;
        initWavePoints();
        startWave();
    }

    /**
     * Pressing starts the repeat timer and the vibration loop at once.
     */
    public void onPressDown() {
        startAutoSendGiftTimer();
        post(mVibratorRunnable);
    }

    /**
     * Releasing stops the vibration loop; startWave cancels the pressing animator and refills the
     * button.
     */
    public void onPressUp() {
        removeCallbacks(mVibratorRunnable);
        startWave();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Before the first layout there is no table or bitmap, so the drain is not started.
            if (mWidth <= 0) return;
            startWave();
        }
    }

    public void setOnWaveAnimListener(AnimatorListenerAdapter listener) {
        mOnWaveAnimListener = listener;
    }

    public void startWave() {
        clearAnimators();

        if (mWaveAnimator == null) {
            mWaveAnimator = ValueAnimator.ofFloat(1f, 0f);
            mWaveAnimator.setInterpolator(new LinearInterpolator());
            mWaveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Last 50 ms step seen, so the wave moves at most once per step however often
                // frames arrive.
                private long updateWaveIndex;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mPercent = (float) animation.getAnimatedValue();
                    invalidate();
                    // Every 50 ms of play time the wave shifts 4 points. With a 50-point table the
                    // index goes 0, 4, ..., 48, then 52 resets it to 0.
                    long newWaveIndex = animation.getCurrentPlayTime() / 50;
                    if (updateWaveIndex != newWaveIndex) {
                        updateWaveIndex = newWaveIndex;
                        waveIndex += 4;
                        if (wavePoints != null && waveIndex >= wavePoints.length) {
                            waveIndex = 0;
                        }
                    }
                }
            });
            mWaveAnimator.addListener(new AnimatorListenerAdapter() {
                // Cancelling calls both onAnimationCancel and onAnimationEnd; this flag stops a
                // cancelled drain from being reported as finished.
                private boolean mCanceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    mCanceled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCanceled && mOnWaveAnimListener != null) {
                        mOnWaveAnimListener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                }
            });
            mWaveAnimator.setDuration(3000);
        } else {
            // Rewinds the reused animator to play time 0 before it starts again.
            mWaveAnimator.setCurrentPlayTime(0);
        }

        mWaveAnimator.start();
    }

}

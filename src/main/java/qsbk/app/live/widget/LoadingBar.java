/*
 * Loading bar that scrolls a tiled bitmap sideways. show fades the view in after a delay, decodes
 * the bitmap when the fade starts, and begins a redraw loop. Each onDraw tiles the bitmap across
 * the visible width, moves the offset left and posts the next redraw while isStarted is true. hide
 * fades the view out and sets it GONE. Detaching from the window recycles the bitmap.
 */
package qsbk.app.live.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;

/**
 * 加载滚动条
 */
public class LoadingBar extends View {
    /**
     * 重绘间隔（毫秒）
     */
    private final int mSpeed = 25;

    /**
     * Horizontal start of the first tile, always at or below 0 and moving left.
     */
    private float mOffset;

    /**
     * Pixels moved per frame, derived by setSpeed.
     */
    private float mEveryStepMoved;

    private ObjectAnimator mAnimator;

    private Bitmap mBitmap;

    private final Rect clipBounds = new Rect();

    private volatile boolean isStarted = false;

    public LoadingBar(Context context) {
        // This constructor skips init, so the bar does not move until setSpeed is called.
        super(context);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void init() {
        setSpeed(20);
    }

    public void hide() {
        cancelAnimator();

        // A running bar fades out over 1 s before it goes GONE; one that was never started is
        // hidden at once.
        if (isStarted) {
            isStarted = false;

            // With isStarted now false, the next onDraw posts no further frame, which ends the
            // redraw loop.
            invalidate();

            mAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1F, 0F).setDuration(1000);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            });
            mAnimator.start();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResource();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas != null && mBitmap != null && !mBitmap.isRecycled()) {
            canvas.getClipBounds(clipBounds);

            // Moves the offset back into the range (-bitmapWidth, 0] so tiling always starts just
            // off the left edge.
            while (mOffset <= -mBitmap.getWidth()) {
                mOffset += mBitmap.getWidth();
            }

            float temp = mOffset;
            // Draws copies side by side until they cover the clip width.
            while (temp < clipBounds.width()) {
                canvas.drawBitmap(mBitmap, temp, 0, null);
                temp += mBitmap.getWidth();
            }

            if (isStarted) {
                // Moves one step and schedules the next frame after mSpeed ms.
                mOffset -= mEveryStepMoved;
                postInvalidateDelayed(mSpeed);
            }
        }
    }

    public void releaseResource() {
        isStarted = false;
        cancelAnimator();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setSpeed(int speed) {
        // speed is in dp per second, converted to pixels per frame: if dp2Px(20) is 40, then 40 *
        // 25 / 1000 = 1 px per frame.
        mEveryStepMoved = DisplayUtils.dp2Px(speed) * mSpeed / 1000F;
        if (isStarted) {
            invalidate();
        }
    }

    /**
     * @param delayInMills 延迟时间
     */
    public void show(int delayInMills) {
        // Calls made while the bar is already started are ignored.
        if (!isStarted) {
            isStarted = true;

            cancelAnimator();

            mAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0F, 1F).setDuration(1000);
            mAnimator.setStartDelay(delayInMills);
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // isStarted is checked again because releaseResource may clear it during the
                    // start delay.
                    if (isStarted) {
                        if (mBitmap == null || mBitmap.isRecycled()) {
                            try {
                                // If decoding fails the bitmap stays null and onDraw draws
                                // nothing.
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.live_connecting);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        setVisibility(VISIBLE);
                        postInvalidateDelayed(mSpeed);
                    }
                }
            });
            mAnimator.start();
        }
    }
}

/*
 * Draws a ring progress indicator: a full background circle, with an arc on top whose sweep is the
 * progress share of 360 degrees, starting at mStartAngle. The constructor reads the range,
 * colours, stroke width and rotation flag from XML attributes. With rotation enabled, a runnable
 * moves the start angle 5 degrees every 12 ms and redraws. The loop runs while the volatile
 * continueRefresh flag is set. Visibility changes, detaching and setProgress all change that flag.
 * The loop ends itself once progress reaches the maximum, and setProgress restarts it for a view
 * that is shown.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.live.R;

public class CircleProgressView extends View {

    /**
     * Delay in milliseconds between frames of the rotation loop.
     */
    private static final int REFRESH_INTERNAL = 12;  //刷新间隔

    private int mMinProgress = 0;                    //最小进度
    private int mMaxProgress = 100;                  //最大进度

    private int mCircleColor = Color.WHITE;          //圆形颜色
    private int mBackgroundColor = Color.GRAY;       //背景颜色

    private float mCircleWidth = 12;                 //圆形区域宽度

    private boolean mRotateEnable = true;             //是否自动旋转

    /**
     * Starts at 5, so a small arc shows before any setProgress call; the value is not clamped into
     * the min/max range until setProgress runs.
     */
    private long mProgress = 5;                     //初始进度

    private RectF oval = new RectF();

    private Paint mCirclePaint;
    private Paint mBackgroundPaint;

    /**
     * In Canvas angles 0 is three o'clock and angles grow clockwise, so 270 starts the arc at the
     * top.
     */
    private float mStartAngle = 270;                 //开始角度

    private Handler mHandler = new Handler();
    /**
     * Shared between the frame runnable and the lifecycle callbacks; when false, the runnable
     * stops rescheduling after its current frame.
     */
    private volatile boolean continueRefresh = true;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, defStyleAttr, 0);

        mMinProgress = typedArray.getInt(R.styleable.CircleProgressView_minProgress, mMinProgress);
        mMaxProgress = typedArray.getInt(R.styleable.CircleProgressView_maxProgress, mMaxProgress);
        mCircleColor = typedArray.getColor(R.styleable.CircleProgressView_circleColor, mCircleColor);
        mBackgroundColor = typedArray.getColor(R.styleable.CircleProgressView_backgroundColor, mBackgroundColor);
        mCircleWidth =  typedArray.getDimension(R.styleable.CircleProgressView_circleWidth, mCircleWidth);
        mRotateEnable = typedArray.getBoolean(R.styleable.CircleProgressView_rotateEnable, mRotateEnable);

        typedArray.recycle();

        mCirclePaint = new Paint();
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStrokeWidth(mCircleWidth);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStrokeWidth(mCircleWidth);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setAntiAlias(true);
    }

    /**
     * Adds 5 degrees per frame and wraps with % 360, so 358 becomes 3; does nothing when rotation
     * is off.
     */
    private void setStartAngle() {
        if (mRotateEnable) {
            mStartAngle = (mStartAngle + 5) % 360;
        }
    }

    public long getProgress() {
        return mProgress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        continueRefresh = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The Y centre reuses the X centre, so the ring assumes a square view. The radius
        // subtracts half the stroke so the stroke stays inside the bounds: width 100 and stroke 12
        // give centre 50 and radius 44.
        int centerX = getWidth() / 2;
        int centerY = centerX;
        int radius = (int) (centerX - mCircleWidth / 2);


        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawCircle(centerX, centerY, radius, mBackgroundPaint);

        // The sweep uses long integer maths with the multiply done first, so progress 25 of 100
        // gives 25*360/100 = 90 degrees.
        canvas.drawArc(oval, mStartAngle, mProgress * 360 / mMaxProgress, false, mCirclePaint);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible sets the flag and posts a frame; any other visibility only clears the
        // flag, so a pending frame runs once more and then does not reschedule.
        if (visibility == VISIBLE) {
            continueRefresh = true;
            if (mRotateEnable) {
                mHandler.postDelayed(mRefreshRunable, REFRESH_INTERNAL);
            }
        } else {
            continueRefresh = false;
        }
    }

    public void setMaxProgress(int max) {
        mMaxProgress = max;
    }

    /**
     * Clamps the value to [min, max] and returns false when the clamped value equals the stored
     * one, so repeated values cause no redraw. For example, with max 100 a value of 150 is stored
     * as 100.
     */
    public boolean setProgress(long progress) {

        long constrainedProgress = constrain(progress, mMinProgress, mMaxProgress);

        if (constrainedProgress == mProgress) {
            return false;
        }
        mProgress = constrainedProgress;

        // With rotation on, the frame loop already redraws, so only a non-rotating view needs this
        // invalidate, and a shown view whose loop stopped at max restarts it.
        if (!mRotateEnable) {
            postInvalidate();
        } else if (!continueRefresh && isShown()) {
            continueRefresh = true;
            mHandler.postDelayed(mRefreshRunable, REFRESH_INTERNAL);
        }

        return true;
    }

    private long constrain(long amount, long low, long high) {
        return amount < low ? low : (amount > high ? high : amount);
    }

    private Runnable mRefreshRunable = new Runnable() {
        @Override
        public void run() {
            setStartAngle();
            postInvalidate();

            if (continueRefresh) {
                // Reaching the maximum clears the flag but still schedules one more frame, which
                // redraws and then ends the loop.
                if (mProgress >= mMaxProgress) {
                    continueRefresh = false;
                }
                // Reschedules through the view's own postDelayed, which runs the frame on the UI
                // thread.
                postDelayed(this,REFRESH_INTERNAL);
            }
        }
    };
}

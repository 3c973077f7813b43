/*
 * Draws a filled rectangle from the left edge whose width grows by a fixed step on a timer until
 * it reaches the view's width. When the view becomes visible the timer starts: the runnable widens
 * the bar, redraws it, and reposts itself while continueRefresh stays true. Hiding or detaching
 * the view clears that flag, so the next run does not repost. The fill color comes from the first
 * DefaultView styleable attribute and is red by default.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.remix.R;

/**
 * Progress bar that grows from the left edge until it fills the view width.
 */
public class DefaultView extends View {

    /**
     * Pixels added to the bar on each tick.
     */
    private static final int OFFSET = 15;
    /**
     * Delay between ticks, in milliseconds.
     */
    private static final int REFRESH_INTERNAL = 40;

    private int mProgressColor = Color.RED;

    private Paint mProgressPaint;
    private float mMaxWidth;
    private float mWidth;
    private Handler mHandler = new Handler();
    private boolean continueRefresh = true;

    private Runnable mRefreshRunable = new Runnable() {
        @Override
        public void run() {
            // The width is read again on each tick, so a resize during growth moves the end point.
            // Example: at width 100 the bar goes 15, 30, …, 90. On the next tick 90+15 exceeds
            // 100, so it clamps to 100 and stops, after seven ticks or about 280 ms.
            mMaxWidth = getWidth();
            if (mWidth + OFFSET > mMaxWidth) {
                mWidth = mMaxWidth;
                continueRefresh = false;
            } else {
                mWidth += OFFSET;
            }
            invalidate();

            if (continueRefresh) {
                postDelayed(mRefreshRunable, REFRESH_INTERNAL);
            }
        }
    };

    public DefaultView(Context context) {
        this(context, null);
    }

    public DefaultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DefaultView, defStyleAttr , 0);
        mProgressColor = a.getColor(0, mProgressColor);
        a.recycle();

        mProgressPaint = new Paint();
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        continueRefresh = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0f, 0f, mWidth, getHeight(), mProgressPaint);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // mWidth is not reset here, so a bar that already reached full width stops on the first
        // tick after it becomes visible again.
        if (visibility == VISIBLE) {
            continueRefresh = true;
            mHandler.postDelayed(mRefreshRunable, REFRESH_INTERNAL);
        } else {
            continueRefresh = false;
        }
    }
}

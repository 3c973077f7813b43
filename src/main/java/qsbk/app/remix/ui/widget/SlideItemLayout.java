/*
 * Tells a tap apart from a horizontal swipe on this layout and reports each to an optional
 * listener. On DOWN it stores the start point and returns true, so this view keeps receiving the
 * rest of the gesture. On UP or CANCEL, the horizontal distance from that start point decides
 * between onSlide and onClick. Only the x distance is compared, so vertical movement never counts.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import qsbk.app.core.utils.DisplayUtils;

public class SlideItemLayout extends LinearLayout {
    private float mFirstX;
    private float mFirstY;
    private boolean mIntercept = false;//是否拦截 MotionEvent
    private OnSlideItemListener mOnSlideItemListener;

    public SlideItemLayout(Context context) {
        this(context, null);
    }

    public SlideItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mFirstX = x;
                mFirstY = y;
                // Returning true here is what makes the later MOVE, UP and CANCEL events reach
                // this method.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The threshold is 20 dp, which is 60 px at density 3. A short CANCEL is not
                // reported as a click.
                if (Math.abs(x - mFirstX) >= DisplayUtils.dp2Px(20)) {
                    if (mOnSlideItemListener != null) {
                        mOnSlideItemListener.onSlide();
                    }
                } else {
                    if (mOnSlideItemListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                        mOnSlideItemListener.onClick();
                    }
                }
                return true;
            }
        }
        // MOVE and any other action end here with false, and nothing is tracked while the finger
        // moves.
        return false;
    }

    public void setOnSlideItemListener(OnSlideItemListener onSlideItemListener) {
        mOnSlideItemListener = onSlideItemListener;
    }

    public interface OnSlideItemListener {
        void onSlide();
        void onClick();
    }
}

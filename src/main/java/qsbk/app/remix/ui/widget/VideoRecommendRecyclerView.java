/*
 * Keeps an attached view disabled from the start of each gesture on this list until the gesture
 * turns mainly vertical or ends. The interception pass handles the start, and onTouchEvent
 * re-enables the view once the list has taken over the events.
 */
package qsbk.app.remix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class VideoRecommendRecyclerView extends RecyclerView {
    private float mLastX;
    private float mLastY;
    private View mView;

    public VideoRecommendRecyclerView(Context context) {
        super(context);
    }

    public VideoRecommendRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecommendRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With no view set (null), touches only go through the normal RecyclerView handling.
     */
    public void setView(View view) {
        mView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                if (mView != null) {
                    mView.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-enables the view only after more than 10px of vertical travel with vertical
                // at least twice horizontal; dx 8 and dy 20 qualifies (16 < 20), dx 12 and dy 20
                // does not.
                if (Math.abs(y - mLastY) > 10) {
                    if ((Math.abs(x - mLastX) * 2.0f < Math.abs(y - mLastY))) {
                        if (mView != null) {
                            mView.setEnabled(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mView != null) {
                    mView.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mView != null) {
                    mView.setEnabled(true);
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Once the list intercepts, later events arrive here instead of onInterceptTouchEvent, so
        // up and cancel must also re-enable the view here.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mView != null) {
                    mView.setEnabled(true);
                }

        }
        return super.onTouchEvent(ev);
    }
}

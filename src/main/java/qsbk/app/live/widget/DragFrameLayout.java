/*
 * Lets the user move the frame by setting its translation as the finger moves, clamped between 0
 * and the limits from setLimit. Touches start normally so children still get taps; once a move
 * passes the system touch slop, onInterceptTouchEvent takes the gesture from the child, and
 * onTouchEvent then moves the frame. The start point is stored on the first DOWN that either
 * method sees. A tap that lands on the frame itself and never passes the slop is turned into
 * performClick. The listener hears when a drag begins and when it ends.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame the user can drag about within its limits (through its translation, from 0 to the
 * limits set); taps on its children still reach them.
 */
public class DragFrameLayout extends FrameLayout {

    public interface DragListener {
        void onDragBegin();

        void onDragEnd();
    }

    /**
     * Distance in pixels the finger must move before a press counts as a drag, so small jitter
     * during a tap does not move the frame.
     */
    private final int mTouchSlop;
    private boolean mDraggable = true;
    private boolean mDragging;
    /**
     * Raw screen coordinates are stored because the frame moves under the finger, which would
     * shift coordinates measured within the view.
     */
    private float mDownRawX;
    private float mDownRawY;
    private float mDownTranslationX;
    private float mDownTranslationY;
    /**
     * Without setLimit the frame can move any distance to the right and down, but never below 0 on
     * either axis.
     */
    private float mMaxX = Float.MAX_VALUE;
    private float mMaxY = Float.MAX_VALUE;
    private DragListener mDragListener;

    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @param maxX the largest translationX, 0 being the smallest
     * @param maxY the largest translationY, 0 being the smallest
     */
    public void setLimit(float maxX, float maxY) {
        // A negative limit becomes 0, which pins the frame on that axis.
        mMaxX = Math.max(maxX, 0);
        mMaxY = Math.max(maxY, 0);
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With dragging off, both touch methods fall back to plain FrameLayout behaviour.
        if (!mDraggable) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returns false on DOWN, so the child under the finger still gets the press.
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && movedBeyondSlop(ev)) {
                    beginDrag();
                }
                break;
            default:
                break;
        }
        // Returning true after the slop is passed sends the child a CANCEL and routes the rest of
        // the gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDraggable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                // Reached when no child took the DOWN; returning true keeps the later MOVE and UP
                // events coming to this frame.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && movedBeyondSlop(event)) {
                    beginDrag();
                }
                if (mDragging) {
                    // New translation is the translation at DOWN plus how far the finger has
                    // moved. For example, a start of 50 plus a 30 px move gives 80, which a limit
                    // of 60 clamps to 60.
                    float x = mDownTranslationX + event.getRawX() - mDownRawX;
                    float y = mDownTranslationY + event.getRawY() - mDownRawY;
                    setTranslationX(Math.max(0, Math.min(x, mMaxX)));
                    setTranslationY(Math.max(0, Math.min(y, mMaxY)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mDragListener != null) {
                        mDragListener.onDragEnd();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Clears the drag flag so each gesture starts out as a possible tap.
     */
    private void startTracking(MotionEvent event) {
        mDragging = false;
        mDownRawX = event.getRawX();
        mDownRawY = event.getRawY();
        mDownTranslationX = getTranslationX();
        mDownTranslationY = getTranslationY();
    }

    private boolean movedBeyondSlop(MotionEvent event) {
        return Math.abs(event.getRawX() - mDownRawX) > mTouchSlop || Math.abs(event.getRawY() - mDownRawY) > mTouchSlop;
    }

    private void beginDrag() {
        mDragging = true;
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the gesture while the frame is being
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mDragListener != null) {
            mDragListener.onDragBegin();
        }
    }
}

/*
 * Top pulls are left to SwipeRefreshLayout, whose listener and child-scroll callback are wrapped
 * in the constructor to record TOP and consult the optional ChildScrollCallback. Bottom pulls are
 * handled here. onInterceptTouchEvent claims a gesture that moves up by more than the touch slop
 * while the content cannot scroll further down. onTouchEvent then consumes it until the up,
 * starting the spinner and reporting BOTTOM if the finger travelled past the trigger distance.
 * mDirection is the state shared with getDirection, and any extra content children are sized and
 * placed over the first one.
 */
package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that refreshes from both edges: a pull down at the top of its content
 * reports TOP, a pull up at the bottom reports BOTTOM (load more). getDirection() tells which
 * edge started the running refresh.
 */
public class SwipeRefreshLayoutBoth extends SwipeRefreshLayout {

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM, BOTH
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    /** Tells whether the content can still scroll in each direction. */
    public interface ChildScrollCallback {
        boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child);

        boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child);
    }

    private OnRefreshListener mListener;
    private ChildScrollCallback mChildScrollCallback;
    /**
     * Set to TOP by a top pull or a programmatic start, and to BOTTOM by a bottom pull; BOTH is
     * never assigned here.
     */
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;

    private final int mTouchSlop;
    private int mBottomTriggerDistance;
    private float mDownY;
    private boolean mBottomDragging;

    public SwipeRefreshLayoutBoth(@NonNull Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels. Once setDistanceToTriggerSync is called, it is kept equal to the top
        // trigger distance.
        mBottomTriggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        // The parent's own listener only fires for top pulls, so it always reports TOP.
        super.setOnRefreshListener(() -> {
            mDirection = SwipeRefreshLayoutDirection.TOP;
            if (mListener != null) {
                mListener.onRefresh(SwipeRefreshLayoutDirection.TOP);
            }
        });
        // Routes the parent's scroll-up check through canChildScrollUp so that a
        // ChildScrollCallback can override it.
        super.setOnChildScrollUpCallback((parent, child) -> canChildScrollUp(child));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** A plain listener hears both edges alike. */
    @Override
    public void setOnRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener) {
        // Wraps the plain listener so it is called for either edge, with the direction dropped.
        // Passing null clears the listener.
        mListener = listener == null ? null : direction -> listener.onRefresh();
    }

    public void setOnChildScrollCallback(ChildScrollCallback callback) {
        mChildScrollCallback = callback;
    }

    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    @Override
    public void setDistanceToTriggerSync(int distance) {
        super.setDistanceToTriggerSync(distance);
        mBottomTriggerDistance = distance;
    }

    /** A refresh started from code counts as a TOP refresh. */
    @Override
    public void setRefreshing(boolean refreshing) {
        // Only a start from idle resets the direction, so calling setRefreshing(true) during a
        // bottom refresh keeps BOTTOM.
        if (refreshing && !isRefreshing()) {
            mDirection = SwipeRefreshLayoutDirection.TOP;
        }
        super.setRefreshing(refreshing);
    }

    public boolean canScrollVertically(@Nullable View child, int direction) {
        // A missing child counts as unable to scroll, so a pull may start at either edge.
        return child != null && child.canScrollVertically(direction);
    }

    /**
     * Returns the first child outside the swiperefreshlayout package, or null if there is none.
     * Measuring, layout and the bottom-edge check all rely on it.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // skips the spinner the parent class adds
            if (!child.getClass().getName().startsWith("androidx.swiperefreshlayout")) {
                return child;
            }
        }
        return null;
    }

    /** The parent class measures and lays out its first content child only; the others (an empty view) take the same place. */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        // With no content child, the target is null and the loop body never runs.
        for (int i = 0; target != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != target && !child.getClass().getName().startsWith("androidx.swiperefreshlayout")) {
                // Exact specs make each extra child match the content child's measured size.
                child.measure(MeasureSpec.makeMeasureSpec(target.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(target.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View target = getTarget();
        for (int i = 0; target != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != target && !child.getClass().getName().startsWith("androidx.swiperefreshlayout")) {
                // Lays each extra child over the content child's bounds, so they overlap.
                child.layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
            }
        }
    }

    private boolean canChildScrollUp(View child) {
        if (mChildScrollCallback != null) {
            return mChildScrollCallback.canChildScrollUp(this, child);
        }
        return canScrollVertically(child, -1);
    }

    private boolean canChildScrollDown() {
        View target = getTarget();
        if (mChildScrollCallback != null) {
            return mChildScrollCallback.canChildScrollDown(this, target);
        }
        return canScrollVertically(target, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the layout is disabled or refreshing, no bottom drag can begin and any pending one
        // is dropped.
        if (!isEnabled() || isRefreshing()) {
            mBottomDragging = false;
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBottomDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mDownY minus the current y is positive for upward travel. With a slop of 8 px, a
                // down at 500 and a finger now at 491 starts a bottom drag, provided the content
                // is at its end.
                if (!mBottomDragging && mDownY - ev.getY() > mTouchSlop && !canChildScrollDown()) {
                    mBottomDragging = true;
                }
                break;
            default:
                break;
        }
        // Once a bottom drag starts, the gesture is intercepted so the child stops receiving it;
        // otherwise the parent decides for top pulls.
        return mBottomDragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a bottom drag, all touch handling, including top pulls, stays with the parent.
        if (!mBottomDragging) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mBottomDragging = false;
            // The distance is measured from the down point, not from where the slop was crossed.
            // At 64 dp and density 2, the finger must end more than 128 px above where it started.
            if (action == MotionEvent.ACTION_UP && mDownY - ev.getY() > mBottomTriggerDistance) {
                mDirection = SwipeRefreshLayoutDirection.BOTTOM;
                // Calls the parent directly so the override does not reset the direction to TOP.
                super.setRefreshing(true);
                if (mListener != null) {
                    mListener.onRefresh(SwipeRefreshLayoutDirection.BOTTOM);
                }
            }
        }
        // Every event of a bottom drag is consumed, and the content does not move with it.
        return true;
    }
}

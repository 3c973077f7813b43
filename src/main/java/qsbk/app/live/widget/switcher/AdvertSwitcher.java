/*
 * A two-view ViewSwitcher that cycles through a SwitcherAdapter's items. It binds the item at
 * mPosition into the hidden view and slides it up every INTERVAL, and it only posts the timer when
 * there is more than one item. setAdapter rebuilds both views through the adapter's factory and
 * calls refresh, which binds item 0 into the current view and restarts the timer. Each
 * showNextItem reschedules itself, and attach and detach start and stop that loop.
 */
package qsbk.app.live.widget.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

/**
 * Shows its adapter's items one at a time, the next sliding up in every few seconds; with one
 * item it stays still.
 */
public class AdvertSwitcher extends ViewSwitcher {

    private static final long INTERVAL = 3000L;

    /**
     * Raw type, so that getItem's result can be passed back to bindView whatever the adapter's
     * type arguments are.
     */
    @SuppressWarnings("rawtypes")
    private SwitcherAdapter mAdapter;
    /**
     * Index of the item bound into the view currently on screen.
     */
    private int mPosition;

    private final Runnable mNextRunnable = this::showNextItem;

    public AdvertSwitcher(Context context) {
        this(context, null);
    }

    public AdvertSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The incoming view moves from one own height below up to its place, and the outgoing one
        // moves from its place to one height above, so items scroll upward.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(300);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setAdapter(SwitcherAdapter<?, ?> adapter) {
        mAdapter = adapter;
        // ViewSwitcher holds at most two children and setFactory adds two new ones, so the old
        // pair must go first; otherwise a second setAdapter would fail.
        removeAllViews();
        setFactory(() -> mAdapter.makeView());
        refresh();
    }

    /**
     * Starts again from the first item of the adapter.
     */
    @SuppressWarnings("unchecked")
    public void refresh() {
        // Clears any pending switch so that refreshing never leaves two timers running.
        removeCallbacks(mNextRunnable);
        mPosition = 0;
        // With no adapter or no items nothing is bound and no timer is set.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        View current = getCurrentView();
        if (current != null) {
            mAdapter.bindView(current, mAdapter.getItem(mPosition));
        }
        scheduleNext();
    }

    private void scheduleNext() {
        // Guards every scheduling path, so a single item stays still without a timer.
        if (mAdapter != null && mAdapter.getCount() > 1) {
            postDelayed(mNextRunnable, INTERVAL);
        }
    }

    @SuppressWarnings("unchecked")
    private void showNextItem() {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Wraps around; with 3 items the position runs 0, 1, 2, 0.
        mPosition = (mPosition + 1) % mAdapter.getCount();
        // getNextView is the hidden one of the two children; it is bound before showNext makes it
        // visible, so the user never sees stale content slide in.
        View next = getNextView();
        if (next != null) {
            mAdapter.bindView(next, mAdapter.getItem(mPosition));
            showNext();
        }
        // Each switch posts the next one, keeping the loop going until detach or refresh removes
        // it.
        scheduleNext();
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first makes sure a repeated attach does not stack a second pending switch.
        removeCallbacks(mNextRunnable);
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops switching while the view is off window; the next attach restarts it.
        removeCallbacks(mNextRunnable);
    }
}

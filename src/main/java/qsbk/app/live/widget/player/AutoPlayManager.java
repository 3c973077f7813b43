/*
 * Plays one AutoPlayVideoView at a time in a RecyclerView, with the target chosen by a subclass
 * through findTargetView(LayoutManager). attachToRecyclerView registers a scroll listener and an
 * adapter data observer. When scrolling settles after real movement, or the adapter reports a
 * change, delayAutoPlayTargetVideo posts a runnable that fires 500 ms later. That runnable finds
 * the target, halts the previous view if it is playing, and starts the new one. The host screen
 * drives onPause, onResume and onDestroy, and mPlayerView records which view was last chosen.
 */
package qsbk.app.live.widget.player;

import android.os.Build;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AutoPlayManager {
    protected RecyclerView mRecyclerView;
    /**
     * Id looked up inside each item view; subclasses accept the match only when it is an
     * AutoPlayVideoView.
     */
    protected int mVideoViewId;
    /**
     * Compared by identity with each new target, so a different target causes stopPlayTargetVideo
     * to run before this field is replaced.
     */
    protected AutoPlayVideoView mPlayerView;
    public AutoPlayManager(@IdRes int videoViewId){
        mVideoViewId = videoViewId;
    }


    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // Below Lollipop nothing is ever registered and mRecyclerView stays null, so
        // delayAutoPlayTargetVideo never posts. Attaching the same list again returns early, so
        // the listener and observer are not registered twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || mRecyclerView == recyclerView) {
            return;
        }
        // Callbacks are removed from the old list, using its current adapter, before the field
        // changes. Passing null therefore detaches fully, because setupCallbacks does nothing on
        // null.
        destroyCallbacks();
        mRecyclerView = recyclerView;
        setupCallbacks();
    }

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        // Set only when onScrolled reports movement, so a drag that ends without moving the list
        // does not reschedule selection.
        boolean mScrolled = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mScrolled) {
                    mScrolled = false;
                    delayAutoPlayTargetVideo();
                }
            } else {
                // Any non-idle state cancels a pending play, so the 500 ms delay counts only from
                // when the list comes to rest.
                recyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
        }
    };

    /**
     * Insertions and moves are not overridden here; only full changes, range changes and removals
     * reschedule selection.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            delayAutoPlayTargetVideo();
        }
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }
    };

    private Runnable mAutoPlayTargetVideoRunnable = () -> runAutoPlay();

    private void runAutoPlay(){
        autoPlayTargetVideo();
    }

    protected void autoPlayTargetVideo() {
        AutoPlayVideoView targetPlayerView = findTargetView();
        // The old view is halted before the field is overwritten, because stopPlayTargetVideo acts
        // on mPlayerView.
        if (mPlayerView != targetPlayerView) {
            stopPlayTargetVideo();
            mPlayerView = targetPlayerView;
        }
        // Videos begin with start() and other content with play(); a target that is already
        // playing is left alone, so repeated triggers do not restart it.
        if (mPlayerView != null && !mPlayerView.isPlaying()) {
            if (mPlayerView.isVideo()) {
                mPlayerView.start();
            } else {
                mPlayerView.play();
            }
        }
    }

    protected void delayAutoPlayTargetVideo() {
        if (mRecyclerView != null) {
            // Removing first debounces the runnable: a burst of triggers within 500 ms yields one
            // selection, made 500 ms after the last trigger.
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
            mRecyclerView.postDelayed(mAutoPlayTargetVideoRunnable,500L);
        }
    }

    protected void destroyCallbacks(){
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter != null) {
                // RecyclerView throws IllegalStateException when an observer that was never
                // registered is removed, for example when the adapter was set after attach, so
                // that failure is swallowed.
                try {
                    adapter.unregisterAdapterDataObserver(mDataObserver);
                } catch (Exception ignore) {
                }
            }
        }
    }

    public abstract AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager);

    /**
     * Returns null when no list is attached or it has no layout manager, which autoPlayTargetVideo
     * treats as halting the current view and playing nothing.
     */
    protected AutoPlayVideoView findTargetView() {
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                return findTargetView(layoutManager);
            }
        }
        return null;
    }

    public void onDestroy(){
        destroyCallbacks();
    }

    /**
     * Cancels any pending selection and halts the current view but keeps mPlayerView, so the
     * delayed selection from onResume can resume the same view if it is still the target.
     */
    public void onPause() {
        stopPlayTargetVideo();
    }

    public void onResume(){
        delayAutoPlayTargetVideo();
    }

    protected void setupCallbacks(){
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mScrollListener);
            // The observer attaches to the adapter set at this moment; an adapter swapped in later
            // is not observed.
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.registerAdapterDataObserver(mDataObserver);
            }
        }
    }

    protected void stopPlayTargetVideo() {
        if (mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
        }

        // Videos are paused and other content is stopped, mirroring the start/play split in
        // autoPlayTargetVideo.
        if (mPlayerView != null && mPlayerView.isPlaying()) {
            if (mPlayerView.isVideo()) {
                mPlayerView.pause();
            } else {
                mPlayerView.stop();
            }
        }
    }

}

/*
 * Chooses which grid item plays. It prefers the previously chosen position while that item stays
 * completely visible, and otherwise tries completely visible items, starting at a random one,
 * until it finds one whose view already has a video path. The chosen adapter position is kept in
 * mLastPlayItemPosition, so repeated selections keep the same item until it is no longer
 * completely visible. findVideoViewAt turns an adapter position into a child index using the first
 * visible position.
 */
package qsbk.app.live.widget.player;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;

import qsbk.app.core.utils.RemixLogger;

public class RandomGridAutoPlayManager extends AutoPlayManager {
    /**
     * Starts at -1, which lies outside any completely visible range that begins at 0 or later.
     */
    private int mLastPlayItemPosition = -1;

    public RandomGridAutoPlayManager(@IdRes int videoViewId) {
        super(videoViewId);
    }

    private AutoPlayVideoView findVideoViewAt(GridLayoutManager gridLayoutManager, int position, int offset) {
        // Child index is position minus offset; for example, position 7 with first visible
        // position 4 reads child 3.
        View itemView = gridLayoutManager.getChildAt(position - offset);
        if (itemView != null) {
            View videoView = itemView.findViewById(mVideoViewId);
            if (videoView instanceof AutoPlayVideoView) {
                AutoPlayVideoView autoPlayVideoView = (AutoPlayVideoView) videoView;
                // Views without a video path return null, so the caller moves on to another
                // candidate.
                if(autoPlayVideoView.hasSetVideoPath()) {
                    return autoPlayVideoView;
                }
            }
        }
        return null;
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int firstCompletelyVisibleItemPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
        int completelyCount = lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition + 1;

        // Checked before any random choice, so a rescan after a small scroll or a data change
        // keeps the same item playing.
        if (firstCompletelyVisibleItemPosition <= mLastPlayItemPosition && mLastPlayItemPosition <= lastCompletelyVisibleItemPosition) {
            AutoPlayVideoView autoPlayVideoView = findVideoViewAt(gridLayoutManager, mLastPlayItemPosition, firstVisibleItemPosition);
            if(autoPlayVideoView != null) {
                RemixLogger.d("AutoPlayVideoView", "findTargetView last position " + mLastPlayItemPosition);
                return autoPlayVideoView;
            }
        }

        // A single completely visible item is tried directly; if it has no playable view, null is
        // returned and partly visible items are never tried.
        if (completelyCount == 1) {
            AutoPlayVideoView autoPlayVideoView = findVideoViewAt(gridLayoutManager, firstCompletelyVisibleItemPosition, firstVisibleItemPosition);
            if (autoPlayVideoView != null) {
                mLastPlayItemPosition = firstCompletelyVisibleItemPosition;
                RemixLogger.d("AutoPlayVideoView", "findTargetView first position " + mLastPlayItemPosition);
                return autoPlayVideoView;
            }
        } else if (completelyCount > 1) {
            // start at a random completely visible item and wrap around
            int startOffset = new Random(System.currentTimeMillis()).nextInt(completelyCount);
            int currentOffset = startOffset;
            for (int i = 0; i < completelyCount; i++) {
                int targetPosition = firstCompletelyVisibleItemPosition + currentOffset;
                AutoPlayVideoView autoPlayVideoView = findVideoViewAt(gridLayoutManager, targetPosition, firstVisibleItemPosition);
                if (autoPlayVideoView != null) {
                    mLastPlayItemPosition = targetPosition;
                    RemixLogger.d("AutoPlayVideoView", "findTargetView next position " + mLastPlayItemPosition);
                    return autoPlayVideoView;
                }
                currentOffset = (currentOffset + 1) % completelyCount;
            }
        }

        // Reached when nothing qualifies; mLastPlayItemPosition keeps its previous value.
        return null;
    }
}

/*
 * Picks the first laid-out grid child whose video view lies within the list's height and is mostly
 * visible, scanning from the top. It is AutoPlayManager's target finder, so the view it returns is
 * what gets started once scrolling settles.
 */
package qsbk.app.live.widget.player;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.utils.RemixLogger;

public class GridAutoPlayManager extends AutoPlayManager {
    private Rect rect = new Rect();

    public GridAutoPlayManager(@IdRes int videoViewId) {
        super(videoViewId);
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {

        // Any layout manager other than a GridLayoutManager makes this cast throw
        // ClassCastException. The count spans first to last visible positions and bounds the child
        // indices scanned below.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        int firstCompletelyVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int completelyCount = gridLayoutManager.findLastVisibleItemPosition() - firstCompletelyVisibleItemPosition + 1;

        for (int i = 0; i < completelyCount; i++) {
            // Children are indexed from 0 in layout order, so index i is taken as adapter position
            // first + i, as the log line assumes.
            View view = gridLayoutManager.getChildAt(i);
            if (view != null) {
                View videoView = view.findViewById(mVideoViewId);
                if (videoView instanceof AutoPlayVideoView) {
                    rect.setEmpty();
                    videoView.getLocalVisibleRect(rect);
                    // the video view must be inside the list and at least 90% visible
                    if (rect.top >= 0 && rect.bottom <= gridLayoutManager.getHeight() && (rect.bottom - rect.top >= 9 * videoView.getHeight() / 10)) {
                        RemixLogger.d("AutoPlayVideoView", "findTargetView position " + (firstCompletelyVisibleItemPosition + i));
                        return (AutoPlayVideoView) videoView;
                    }
                }
            }
        }
        return null;
    }
}

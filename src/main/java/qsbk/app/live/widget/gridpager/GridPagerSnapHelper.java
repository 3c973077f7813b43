/*
 * Lets a GridPagerLayoutManager settle only on page boundaries by handing RecyclerView's snapping
 * machinery a page-based snap view, distance and target position. findSnapView picks an attached
 * child on the manager's current page, and calculateDistanceToFinalSnap turns that child's page
 * into the scroll needed to line the page up. findTargetSnapPosition handles flings: from the
 * scroll offset past page 0 it works out the page the list is inside and moves forward only for a
 * positive velocity. Other layout managers get no snap.
 */
package qsbk.app.live.widget.gridpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Makes a {@link GridPagerLayoutManager} rest on whole pages: a drag settles on the nearest page,
 * a fling moves one page in its direction.
 */
public class GridPagerSnapHelper extends SnapHelper {

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Only the component on the paging axis is filled; with any other layout manager it stays
        // {0, 0}, so no snap scroll happens.
        int[] out = new int[2];
        if (layoutManager instanceof GridPagerLayoutManager) {
            GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
            // Any child of a page gives the same result, because the distance is measured to the
            // page's start, not to the child.
            int page = manager.getPageIndexByPosition(manager.getPosition(targetView));
            int distance = manager.getDistanceToPage(page);
            if (manager.isHorizontal()) {
                out[0] = distance;
            } else {
                out[1] = distance;
            }
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof GridPagerLayoutManager)) {
            return null;
        }
        GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
        // Snapping follows the manager's own idea of the current page, so any attached child of
        // that page will do.
        int page = manager.getCurrentPageIndex();
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (child != null && manager.getPageIndexByPosition(manager.getPosition(child)) == page) {
                return child;
            }
        }
        // With no attached child of the current page there is nothing to settle on, and the base
        // helper leaves the list where it is.
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof GridPagerLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        GridPagerLayoutManager manager = (GridPagerLayoutManager) layoutManager;
        int pageCount = manager.getPageCount();
        if (pageCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        // Only the velocity along the paging axis decides the direction; a zero or negative value
        // keeps the page the list is already inside.
        int velocity = manager.isHorizontal() ? velocityX : velocityY;
        int length = manager.getPageLength();
        // The negated distance to page 0 is how far the list has scrolled past page 0. For
        // example, with a page length of 1000 and a distance of -2300, the offset is 2300,
        // offsetInPage is 300 and basePage is 2.
        int offsetInPage = length > 0 ? Math.floorMod(-manager.getDistanceToPage(0), length) : 0;
        int basePage = length > 0 ? -manager.getDistanceToPage(0) / length : 0;
        // In that example a positive velocity gives page 3, because the list is 300 into page 2; a
        // zero or negative velocity gives page 2. When offsetInPage is 0 a forward fling stays on
        // basePage.
        int target = velocity > 0 ? basePage + (offsetInPage > 0 ? 1 : 0) : basePage;
        // The target is clamped into [0, pageCount - 1], so a fling past the last page settles on
        // the last page.
        target = Math.max(0, Math.min(target, pageCount - 1));
        // The first position of the target page.
        return target * manager.getOnePageSize();
    }
}

/*
 * Spreads a fixed pixel gap over the cells of a grid or staggered grid so that the outer edges and
 * the space between neighbours all equal the same amount while every cell loses the same total
 * width. It is worked out per cell in getItemOffsets from the cell's span index and the span
 * count; full-span cells get no offsets. Any other layout manager is treated as a single column.
 */
package qsbk.app.live.widget;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Even gaps in a grid list: the same space (in dp) between cells and along the list's outer
 * edges. Cells spanning the whole row (headers) get no side gaps.
 */
public class BorderSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    /**
     * Converts dp to pixels once, with the system display density, so later layout passes reuse
     * the same value.
     */
    public BorderSpaceItemDecoration(int spaceDp) {
        mSpace = Math.round(spaceDp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed or animated can have no adapter position, and it then keeps
        // an empty offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        int spanIndex = 0;
        boolean fullSpan = false;
        // Start value for layouts that are not grids: only the first item gets the top gap.
        boolean firstRow = position == 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            fullSpan = lookup.getSpanSize(position) == spanCount;
            // A span group is one grid row, so group 0 marks the cells that need the gap along the
            // top edge.
            firstRow = lookup.getSpanGroupIndex(position, spanCount) == 0;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            spanIndex = lp.getSpanIndex();
            fullSpan = lp.isFullSpan();
            // In a staggered grid, the first spanCount positions that are not full span are
            // treated as the top row.
            firstRow = position < spanCount && !fullSpan;
        }
        if (fullSpan) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // With space 12 and 3 spans, the left/right pairs come out as 12/4, 8/8 and 4/12, so each
        // gap between neighbours is 4+8=12, each edge gets 12, and every cell gives up 16 in
        // total. Integer division can leave a pixel of rounding.
        outRect.left = mSpace - spanIndex * mSpace / spanCount;
        outRect.right = (spanIndex + 1) * mSpace / spanCount;
        outRect.top = firstRow ? mSpace : 0;
        outRect.bottom = mSpace;
    }
}

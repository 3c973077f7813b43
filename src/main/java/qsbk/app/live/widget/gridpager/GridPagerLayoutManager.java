/*
 * Keeps a single scroll offset along the paging axis and derives the layout from it. Item
 * rectangles come from each position's page, row and column, and fill lays out only items whose
 * rectangles meet the visible window, drawn from the current page and its neighbours. Scrolling
 * clamps the offset to the page range and refills. Layout applies a pending page jump, clamps,
 * fills, and reports page count and current page to the listener only when they change; the page
 * is reported again when scrolling goes idle. Smooth scrolls target the first item of a page, and
 * the scroll vector gives only the direction along the paging axis.
 */
package qsbk.app.live.widget.gridpager;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in pages of rows x columns (row by row within a page), the pages side by side
 * ({@link #HORIZONTAL}) or one below the other ({@link #VERTICAL}). Tells its listener how many
 * pages there are and which page rests in view. {@link GridPagerSnapHelper} makes flings stop on
 * page edges.
 */
public class GridPagerLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * Any orientation value other than HORIZONTAL behaves as vertical.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public interface OnPageChangeListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);
    }

    private final int mRows;
    private final int mColumns;
    private final int mOrientation;
    /**
     * Rows and columns are floored at 1, so this page size is at least 1 and the divisions below
     * never divide by zero.
     */
    private final int mOnePageSize;

    /**
     * Pixels scrolled from the start of page 0, kept between 0 and the start of the last page.
     */
    private int mOffset;
    /**
     * Starting at -1 makes the first layout report the page count and page even when they are 0.
     */
    private int mPageCount = -1;
    private int mPageIndex = -1;
    /**
     * A page requested by scrollToPosition is applied at the next layout with a positive page
     * length; -1 means no jump is pending.
     */
    private int mPendingPage = -1;
    private OnPageChangeListener mListener;
    private RecyclerView mRecyclerView;

    public GridPagerLayoutManager(int rows, int columns, int orientation) {
        mRows = Math.max(rows, 1);
        mColumns = Math.max(columns, 1);
        mOrientation = orientation;
        mOnePageSize = mRows * mColumns;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public boolean isHorizontal() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * The length of one page along the paging direction.
     */
    public int getPageLength() {
        return isHorizontal() ? getUsableWidth() : getUsableHeight();
    }

    public int getPageCount() {
        int count = getItemCount();
        // This is ceiling division: 13 items at 2 x 4 per page gives (13 + 7) / 8 = 2 pages.
        return count <= 0 ? 0 : (count + mOnePageSize - 1) / mOnePageSize;
    }

    public int getOnePageSize() {
        return mOnePageSize;
    }

    public int getPageIndexByPosition(int position) {
        return position / mOnePageSize;
    }

    /**
     * The page closest to the current scroll.
     */
    public int getCurrentPageIndex() {
        int length = getPageLength();
        if (length <= 0) {
            return 0;
        }
        // Adding half a page rounds to the nearest page: with a 1000 px page, offset 499 gives
        // page 0 and offset 500 gives page 1.
        int index = (mOffset + length / 2) / length;
        // The index is clamped to 0 through the last page, and it is 0 when there are no items.
        return Math.max(0, Math.min(index, Math.max(getPageCount() - 1, 0)));
    }

    /**
     * How far the content must scroll for the page to start at the view's edge.
     */
    public int getDistanceToPage(int pageIndex) {
        // A positive result means scrolling forward. For example, page 2 with a 1000 px page
        // length and an offset of 1200 gives 800.
        return pageIndex * getPageLength() - mOffset;
    }

    private Rect getItemRect(int position) {
        // Cells share the usable size equally, and integer division leaves any remainder empty at
        // the right or bottom.
        int itemWidth = getUsableWidth() / mColumns;
        int itemHeight = getUsableHeight() / mRows;
        // With 2 rows x 4 columns, position 13 falls on page 1 at index 5, which is row 1, column
        // 1.
        int page = position / mOnePageSize;
        int index = position % mOnePageSize;
        int row = index / mColumns;
        int column = index % mColumns;
        int left = getPaddingLeft() + column * itemWidth;
        int top = getPaddingTop() + row * itemHeight;
        if (isHorizontal()) {
            left += page * getUsableWidth();
        } else {
            top += page * getUsableHeight();
        }
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items every view is removed and the offset resets, so later items start at page
        // 0.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffset = 0;
            notifyPages();
            return;
        }
        // The pre-layout pass returns without laying anything out.
        if (state.isPreLayout()) {
            return;
        }
        // The page length is 0 before measuring, so the jump waits in mPendingPage until a layout
        // with a real size.
        if (mPendingPage >= 0 && getPageLength() > 0) {
            mOffset = mPendingPage * getPageLength();
            mPendingPage = -1;
        }
        // Clamping keeps the offset valid after data or size changes; for example, if the items
        // shrink to one page, the offset becomes 0.
        int maxOffset = Math.max((getPageCount() - 1) * getPageLength(), 0);
        mOffset = Math.max(0, Math.min(mOffset, maxOffset));
        fill(recycler);
        notifyPages();
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Every view is scrapped and only the visible cells are re-added; the leftover scrap is
        // recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int dx = isHorizontal() ? mOffset : 0;
        int dy = isHorizontal() ? 0 : mOffset;
        // This is the visible window in content coordinates: the view's size shifted by the
        // offset.
        Rect visible = new Rect(dx, dy, dx + getWidth(), dy + getHeight());
        // Only items from the page before the current one through the page after it are tested,
        // which is at most three pages.
        int firstPage = Math.max(getCurrentPageIndex() - 1, 0);
        int start = firstPage * mOnePageSize;
        int end = Math.min(getItemCount(), start + mOnePageSize * 3);
        for (int position = start; position < end; position++) {
            Rect rect = getItemRect(position);
            if (!Rect.intersects(rect, visible)) {
                continue;
            }
            View child = recycler.getViewForPosition(position);
            addView(child);
            // Passing the usable size minus the cell size as used space leaves exactly the cell as
            // the room the child may take.
            measureChildWithMargins(child, getUsableWidth() - rect.width(), getUsableHeight() - rect.height());
            // Content coordinates are shifted back by the offset into view coordinates.
            layoutDecoratedWithMargins(child, rect.left - dx, rect.top - dy, rect.right - dx, rect.bottom - dy);
        }
        // The scrap list is copied to an array because recycling removes entries from it during
        // the loop.
        for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void notifyPages() {
        int pageCount = getPageCount();
        if (pageCount != mPageCount) {
            mPageCount = pageCount;
            if (mListener != null) {
                mListener.onPageSizeChanged(pageCount);
            }
        }
        notifyPageSelect();
    }

    private void notifyPageSelect() {
        int pageIndex = getCurrentPageIndex();
        if (pageIndex != mPageIndex) {
            mPageIndex = pageIndex;
            if (mListener != null) {
                mListener.onPageSelect(pageIndex);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Page changes during a drag are not reported; they are reported here once scrolling
        // stops, and after each layout.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPageSelect();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return isHorizontal();
    }

    @Override
    public boolean canScrollVertically() {
        return !isHorizontal();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    /**
     * Returns only the part of the delta actually applied, which tells RecyclerView when the
     * scroll hits an edge. For example, offset 900 with a maximum of 1000 and a delta of 300
     * consumes 100.
     */
    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int maxOffset = Math.max((getPageCount() - 1) * getPageLength(), 0);
        int target = Math.max(0, Math.min(mOffset + delta, maxOffset));
        int consumed = target - mOffset;
        if (consumed != 0) {
            mOffset = target;
            fill(recycler);
        }
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(@NonNull RecyclerView.State state) {
        return isHorizontal() ? mOffset : 0;
    }

    @Override
    public int computeHorizontalScrollRange(@NonNull RecyclerView.State state) {
        // The range spans every page and the extent is one page, so the scrollbar moves page by
        // page.
        return isHorizontal() ? getPageCount() * getUsableWidth() : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(@NonNull RecyclerView.State state) {
        return isHorizontal() ? getUsableWidth() : 0;
    }

    @Override
    public int computeVerticalScrollOffset(@NonNull RecyclerView.State state) {
        return isHorizontal() ? 0 : mOffset;
    }

    @Override
    public int computeVerticalScrollRange(@NonNull RecyclerView.State state) {
        return isHorizontal() ? 0 : getPageCount() * getUsableHeight();
    }

    @Override
    public int computeVerticalScrollExtent(@NonNull RecyclerView.State state) {
        return isHorizontal() ? 0 : getUsableHeight();
    }

    /**
     * Jumps to the page holding the position.
     */
    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        mPendingPage = getPageIndexByPosition(position);
        // The layout sets the offset again from mPendingPage once the page length is positive.
        mOffset = mPendingPage * getPageLength();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // Targeting the page's first item with snap-to-start makes the scroll end with that page's
        // start at the edge.
        scroller.setTargetPosition(getPageIndexByPosition(position) * mOnePageSize);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int distance = getDistanceToPage(getPageIndexByPosition(targetPosition));
        // Only the sign is kept: -1, 0 or 1 along the paging axis, pointing toward the target
        // page.
        int direction = Integer.signum(distance);
        return isHorizontal() ? new PointF(direction, 0) : new PointF(0, direction);
    }

    /**
     * Scrolls smoothly to the start of the page.
     */
    public void smoothScrollToPage(int pageIndex) {
        // This needs the RecyclerView attached in onAttachedToWindow and cleared on detach; pages
        // out of range are ignored.
        if (mRecyclerView == null || pageIndex < 0 || pageIndex >= getPageCount()) {
            return;
        }
        int distance = getDistanceToPage(pageIndex);
        if (isHorizontal()) {
            mRecyclerView.smoothScrollBy(distance, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, distance);
        }
    }
}

/*
 * Adds spacing around grid items based on their column, for lists laid out by a GridLayoutManager;
 * other layout managers, a missing adapter and items spanning more than one column get no offsets.
 * Each single-span item gets the full space on top, and items in the last row also get it at the
 * bottom, while the horizontal split depends on whether the outer edges receive space too.
 */
package qsbk.app.core.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.utils.DisplayUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Default space of 8 dp, converted to pixels once when the class loads.
     */
    private static final int DEFAULT_SPACE = DisplayUtils.dp2Px(8);

    private final int mSpace;

    private final boolean mIncludeEdge;

    public SpaceItemDecoration() {
        this(DEFAULT_SPACE);
    }

    public SpaceItemDecoration(int space) {
        this(space, true);
    }

    public SpaceItemDecoration(boolean includeEdge) {
        this(DEFAULT_SPACE, includeEdge);
    }

    public SpaceItemDecoration(int space, boolean includeEdge) {
        mSpace = space;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        final GridLayoutManager layoutManager;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            layoutManager = (GridLayoutManager) parent.getLayoutManager();
        } else {
            layoutManager = null;
        }
        if (layoutManager == null) {
            return;
        }
        final int position = parent.getChildAdapterPosition(view);
        // 计算在列中的位置
        final GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        if (lookup.getSpanSize(position) != 1) {
            // 当前Item占据了多列
            outRect.set(0, 0, 0, 0);
        } else {
            final int itemCount = adapter.getItemCount();
            if (itemCount == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                final int spanCount = layoutManager.getSpanCount();
                final int spanIndex = lookup.getSpanIndex(position, spanCount);

                int left = 0, top, right = 0, bottom;
                // Example: space 16 over 3 columns gives left/right of 16/8, 8/8 and 8/16, so
                // every inner gap and both outer edges are 16; a single column gets 16 on both
                // sides.
                if (mIncludeEdge) {
                    left = mSpace;
                    // 不是第一列，则左侧只需要一半间隔
                    if (spanIndex != 0) {
                        left = left / 2;
                    }
                    right = mSpace;
                    // 不是最后一列，则右侧只需要一半间隔
                    if (spanIndex != spanCount - 1) {
                        right = right / 2;
                    }
                } else {
                    // Without edges, the space is shared out across the columns so that every
                    // inner gap is the full space and all columns keep the same width.
                    if (spanCount > 1) {
                        // Example: space 12 over 3 columns gives left/right of 0/8, 4/4 and 8/0,
                        // so each inner gap adds up to 12 and every column loses 8 in total.
                        left = spanIndex * mSpace / spanCount;
                        right = mSpace - (spanIndex + 1) * mSpace / spanCount;
                    } else {
                        left = 0;
                        right = 0;
                    }
                }

                top = mSpace;

                // Example: 10 items in 3 columns; position 9 in column 0 gives 9 + 3 - 0 = 12 >=
                // 10, so it gets bottom space, while position 6 gives 9 and gets none.
                bottom = position + spanCount - spanIndex >= itemCount ? mSpace : 0;

                outRect.set(left, top, right, bottom);
            }
        }
    }
}

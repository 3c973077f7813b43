/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException, prints the stack
 * trace and returns with that pass unfinished instead of crashing; create is a shortcut for a
 * non-reversed manager in the given orientation.
 */
package qsbk.app.core.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that drops a layout pass broken by an un-notified list change instead of
 * crashing (see SafeGridLayoutManager).
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public static SafeLinearLayoutManager create(Context context, int orientation) {
        return new SafeLinearLayoutManager(context, orientation, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception from the layout pass
            // still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}

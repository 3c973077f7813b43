/*
 * Turns off a RecyclerView's change animation; a null view or a view without an item animator is
 * left as it is.
 */
package qsbk.app.core.utils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    /**
     * Turns off the change animation so a notifyItemChanged does not flash the item.
     */
    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // A zero change duration also affects animators that are not SimpleItemAnimator, where the
        // flag above cannot be set.
        if (animator != null) {
            animator.setChangeDuration(0);
        }
    }
}

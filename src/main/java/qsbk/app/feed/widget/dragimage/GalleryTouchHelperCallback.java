/*
 * ItemTouchHelper callback that lets the photo grid be reordered by long-press drag while keeping
 * the add tile fixed. It supplies movement flags per item and vetoes moves that involve the
 * trailing add tile. Accepted moves go to a TouchMoveListener, which is expected to reorder the
 * data and notify the adapter.
 */
package qsbk.app.feed.widget.dragimage;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GalleryTouchHelperCallback extends ItemTouchHelper.Callback {

    TouchMoveListener callbackItemTouch;

    public GalleryTouchHelperCallback(TouchMoveListener l){
        this.callbackItemTouch = l;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipes are not started from touch, so the swipe flags returned for non-grid layouts have
        // no effect here.
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //long press,drag
        int pos = viewHolder.getAdapterPosition();
        // The add tile can be neither dragged nor swiped.
        if (recyclerView.getAdapter().getItemViewType(pos) == GalleryAdapter.TYPE_ADD_GALLERY) {
            return makeMovementFlags(0, 0);
        }
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grids drag in all four directions; other layouts drag only vertically.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        // Only a trailing add tile blocks a move, whether as the dragged item or the drop target.
        if (fromPosition == recyclerView.getAdapter().getItemCount() - 1 && recyclerView.getAdapter().getItemViewType(fromPosition) == GalleryAdapter.TYPE_ADD_GALLERY) {
            return false;
        }
        int toPosition = target.getAdapterPosition();
        if (toPosition == recyclerView.getAdapter().getItemCount() - 1 && recyclerView.getAdapter().getItemViewType(toPosition) == GalleryAdapter.TYPE_ADD_GALLERY) {
            return false;
        }
        // Returning true tells ItemTouchHelper the move happened, so the listener must actually
        // move the item in the adapter.
        callbackItemTouch.itemTouchOnMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}

/*
 * Controls drag reordering for the album grid. The add-gallery tile can neither be moved nor used
 * as a drop target, and each accepted move is passed as a from/to pair to the
 * OnItemTouchMoveListener given at construction. A long press starts the drag, and touch never
 * starts a swipe.
 */
package qsbk.app.remix.ui.user.edit;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖拽回调
 */
public class AlbumTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Receives every accepted move. onMove only reports the positions, so the owner must reorder
     * its data and notify the adapter itself.
     */
    OnItemTouchMoveListener callbackItemTouch;

    public AlbumTouchHelperCallback(OnItemTouchMoveListener callbackItemTouch) {
        this.callbackItemTouch = callbackItemTouch;
    }

    //拖拽的方向（上下左右、swipe侧滑）
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int adapterPos = viewHolder.getAdapterPosition();
        // Returning 0 flags for the add tile means ItemTouchHelper never starts a drag on it.
        if (recyclerView.getAdapter().getItemViewType(adapterPos) == EditAlbumAdapter.TYPE_ADD_GALLERY) {
            // 添加相册不要拖拽
            return 0;
        }
        // In a grid, items can be dragged in all four directions and have no swipe. Other layouts
        // get vertical drag plus start/end swipe flags, but the swipe never starts because
        // isItemViewSwipeEnabled returns false.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //如果是网格
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        } else {
            //允许上下移动
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            //允许左滑右滑
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    /**
     * 滑动过程中一直调用
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPos = source.getAdapterPosition();
        // Rejects the move when the dragged item is the trailing add tile. getMovementFlags
        // already keeps that tile from being picked up, so this is a second guard.
        if (fromPos == recyclerView.getAdapter().getItemCount() - 1 && recyclerView.getAdapter().getItemViewType(fromPos) == EditAlbumAdapter.TYPE_ADD_GALLERY) {
            // 添加相册按钮不能拖
            return false;
        }
        //得到目标viewHolder的Position
        int toPos = target.getAdapterPosition();
        // Items cannot be dropped onto the trailing add tile, which keeps that tile last in the
        // list.
        if (toPos == recyclerView.getAdapter().getItemCount() - 1 && recyclerView.getAdapter().getItemViewType(toPos) == EditAlbumAdapter.TYPE_ADD_GALLERY) {
            // 添加相册按钮不能拖到
            return false;
        }
        //回调onItemTouchMove方法
        callbackItemTouch.onItemTouchMove(fromPos , toPos);
        // Returning true tells ItemTouchHelper the move took place, so it keeps tracking the drag
        // from the new slot.
        return true;
    }
    
    //不支持滑动操作
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    //不支持侧滑操作
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any draggable item starts the drag, so no separate handle is needed.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
}

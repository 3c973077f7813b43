/*
 * Callback interface with one method that takes a from position and a to position.
 */
package qsbk.app.remix.ui.user.edit;

public interface OnItemTouchMoveListener {

    void onItemTouchMove(int fromPos, int toPos);

}

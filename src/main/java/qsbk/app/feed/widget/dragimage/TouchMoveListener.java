/*
 * Receives the from and to adapter positions of each accepted drag step.
 */
package qsbk.app.feed.widget.dragimage;

public interface TouchMoveListener {
    void itemTouchOnMove(int fromPosition, int downPosition);
}

package qsbk.app.core.widget.listener;

/**
 * A page told when its tab is tapped again while shown (scroll to top or refresh).
 */
public interface LoadCallback {

    void onTabClick();
}

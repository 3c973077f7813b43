/*
 * ScrollView that forwards each change of scroll position to one optional listener, passing itself
 * along with the new and previous x and y offsets.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScrollChangeView extends ScrollView {

    /**
     * Only one listener is kept: setting another replaces it, and null turns forwarding off.
     */
    private ScrollViewListener scrollViewListener = null;

    public ScrollChangeView(@NonNull Context context) {
        super(context);
    }

    public ScrollChangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The superclass handles the change first and the listener is called after it; with no
        // listener set, the view scrolls like a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        /***
         * 监听ScrollView滑动实时的位置
         */
        void onScrollChanged(ScrollChangeView scrollView,
                             int x, int y, int oldx, int oldy);
    }
}

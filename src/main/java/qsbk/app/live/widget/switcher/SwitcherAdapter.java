package qsbk.app.live.widget.switcher;

import android.view.View;

/**
 * Gives an {@link AdvertSwitcher} its items and the views that show them.
 *
 * @param <T> the item
 * @param <V> the view showing one item
 */
public abstract class SwitcherAdapter<T, V extends View> {

    public abstract int getCount();

    public abstract V makeView();

    public abstract void bindView(V view, T data);

    public abstract T getItem(int position);
}

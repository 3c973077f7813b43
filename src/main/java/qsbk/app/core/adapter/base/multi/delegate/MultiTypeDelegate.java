package qsbk.app.core.adapter.base.multi.delegate;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Maps each item to a view type and each view type to its layout, for a BaseQuickAdapter with
 * several kinds of rows.
 */
public abstract class MultiTypeDelegate<T> {

    private final SparseIntArray mLayouts = new SparseIntArray();

    protected abstract int getItemType(T t);

    public final int getDefItemViewType(List<T> data, int position) {
        T item = data.get(position);
        return item != null ? getItemType(item) : 0;
    }

    /** 0 when no layout is registered for the type. */
    public final int getLayoutId(int viewType) {
        return mLayouts.get(viewType, 0);
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        mLayouts.put(type, layoutResId);
        return this;
    }
}

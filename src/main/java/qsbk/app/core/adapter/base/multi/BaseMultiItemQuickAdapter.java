/*
 * Adapter whose row type comes from each item's getItemType, with the layout for each type looked
 * up in mLayouts. Both overrides bypass any MultiTypeDelegate set on the base adapter.
 */
package qsbk.app.core.adapter.base.multi;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * A BaseQuickAdapter whose items say their own view type (MultiItemType); each type's layout is
 * registered with addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemType, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private SparseIntArray mLayouts;

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        if (mLayouts == null) {
            mLayouts = new SparseIntArray();
        }
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        // Null or out-of-range items get type 0.
        return item != null ? item.getItemType() : 0;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every type must be registered with addItemType before rows are created; an unregistered
        // type yields layout id 0.
        return createBaseViewHolder(parent, mLayouts.get(viewType));
    }
}

/*
 * Keeps item view delegates keyed by their view type, so a list with several row types can find
 * the delegate that lays out and binds each row.
 */
package qsbk.app.core.adapter.base.multi.delegate;

import android.util.SparseArray;

/**
 * item view的注册类
 */

public class ItemProviderRegistry {

    private SparseArray<ItemViewDelegate> mItemProviders = new SparseArray();

    public SparseArray<ItemViewDelegate> getItemProviders() {
        return mItemProviders;
    }

    public void registerProvider(ItemViewDelegate provider) {
        if (provider == null) {
            throw new ItemProviderException("ItemProvider can not be null");
        } else {
            int viewType = provider.viewType();
            // The first delegate registered for a view type wins, and later ones with the same
            // type are ignored without any error.
            if (mItemProviders.get(viewType) == null) {
                mItemProviders.put(viewType, provider);
            }
        }
    }
}

/*
 * Draws each row of a BaseQuickAdapter through the ItemViewDelegate registered for its view type.
 * finishInitialize points the multi-type delegate at getViewType, lets the subclass fill a new
 * ItemProviderRegistry, then registers each provider's layout under its view type.
 * onCreateViewHolder wires taps to the provider, and convert hands the provider its context, the
 * data list and the row's position. mItemProviders stays null until finishInitialize has run, so
 * that must happen before any holder is created or bound.
 */
package qsbk.app.core.adapter.base.multi.delegate;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * A BaseQuickAdapter whose rows are drawn by ItemViewDelegates, one per view type. Subclasses
 * register them in registerItemProvider() and call finishInitialize() from their constructor.
 * Taps on a row go to its delegate unless the adapter has its own item click listener.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    /**
     * Created anew in finishInitialize just before registerItemProvider runs, so providers must be
     * registered inside that callback; anything registered on an earlier registry is discarded.
     */
    protected ItemProviderRegistry mProviderDelegate;
    private SparseArray<ItemViewDelegate> mItemProviders;

    public MultipleItemRvAdapter(@Nullable List<T> data) {
        super(data);
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    public void finishInitialize() {
        mProviderDelegate = new ItemProviderRegistry();
        setMultiTypeDelegate(new MultiTypeDelegate<T>() {
            @Override
            protected int getItemType(T t) {
                return getViewType(t);
            }
        });
        registerItemProvider();
        mItemProviders = mProviderDelegate.getItemProviders();
        // Each view type gets its provider's layout, so the base adapter inflates the right layout
        // for every registered type.
        for (int i = 0; i < mItemProviders.size(); i++) {
            getMultiTypeDelegate().registerItemType(mItemProviders.keyAt(i), mItemProviders.valueAt(i).layout());
        }
    }

    @NonNull
    @Override
    public V onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        V holder = super.onCreateViewHolder(parent, viewType);
        // Only view types that have a provider get tap handling.
        if (mItemProviders.get(viewType) != null) {
            bindProviderClick(holder);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    private void bindProviderClick(final V holder) {
        // An adapter-level item click listener takes precedence over provider clicks, and header
        // rows never get them.
        if (getOnItemClickListener() != null || holder.getItemViewType() == HEADER_VIEW) {
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            // The adapter position counts header rows, so they are subtracted to index mData. With
            // one header, adapter position 3 maps to data index 2; NO_POSITION (-1) or a footer
            // falls outside the range check and is ignored.
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            ItemViewDelegate provider = mItemProviders.get(holder.getItemViewType());
            if (provider != null && position >= 0 && position < mData.size()) {
                provider.onClick(holder, mData.get(position), position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            ItemViewDelegate provider = mItemProviders.get(holder.getItemViewType());
            // The long press is consumed only when the provider returns true.
            return provider != null && position >= 0 && position < mData.size()
                    && provider.onLongClick(holder, mData.get(position), position);
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(@NonNull V helper, T item) {
        ItemViewDelegate provider = mItemProviders.get(helper.getItemViewType());
        if (provider == null) {
            return;
        }
        // One provider instance serves every holder of its type, so the context and data list are
        // set again on each bind.
        provider.mContext = helper.itemView.getContext();
        provider.mData = mData;
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        provider.convert(helper, item, position);
    }
}

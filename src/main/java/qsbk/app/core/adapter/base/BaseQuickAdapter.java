/*
 * Generic RecyclerView adapter over a list of T. getItemCount adds the header row to the data
 * size, and getItemViewType gives HEADER_VIEW for position 0 when a header exists, else asks
 * getDefItemViewType. onCreateViewHolder either wraps the shared header layout or inflates the row
 * layout from mLayoutResId or the MultiTypeDelegate. Holders are built by reflection as the K in
 * the subclass's type arguments and get a back reference to this adapter, through which child
 * clicks arrive.
 */
package qsbk.app.core.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import qsbk.app.core.adapter.base.multi.delegate.MultiTypeDelegate;

/**
 * A RecyclerView adapter over a list: rows are inflated from one layout (or one per view type
 * through a MultiTypeDelegate) and bound in convert(). It keeps an optional header row above the
 * data, reports row and row-child clicks, and makes the holder class K by reflection.
 * Positions given to listeners and to getItem are data positions (header excluded).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * View type used for the header row; onBindViewHolder and the grid span lookup test for it.
     */
    public static final int HEADER_VIEW = 0x00000111;

    public interface OnItemClickListener<T> {
        void onItemClick(BaseQuickAdapter<T, BaseViewHolder> adapter, View view, int position);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(BaseQuickAdapter<T, BaseViewHolder> adapter, View view, int position);
    }

    public interface OnItemChildLongClickListener<T> {
        boolean onItemChildLongClick(BaseQuickAdapter<T, BaseViewHolder> adapter, View view, int position);
    }

    /** Span of the data row at position (header excluded) in a grid. */
    public interface SpanSizeLookup {
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    /**
     * Not copied: setNewData and the constructors keep the caller's list, so addItem and
     * replaceData change that list too.
     */
    protected List<T> mData;

    /**
     * One vertical row holding every header view, so any number of headers takes a single adapter
     * position.
     */
    private LinearLayout mHeaderLayout;
    private RecyclerView mRecyclerView;
    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemChildClickListener<T> mOnItemChildClickListener;
    private OnItemChildLongClickListener<T> mOnItemChildLongClickListener;
    private SpanSizeLookup mSpanSizeLookup;
    private MultiTypeDelegate<T> mMultiTypeDelegate;
    private boolean mEnableLoadMore;

    public BaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        // A 0 id leaves mLayoutResId at 0, so rows then need a MultiTypeDelegate or a subclass
        // that picks layouts.
        if (layoutResId != 0) {
            mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(@NonNull K helper, T item);

    // ---- data ----

    @NonNull
    public List<T> getData() {
        return mData;
    }

    /** The item at a data position, null when out of range. */
    @Nullable
    public T getItem(int position) {
        // Also guards binding: onBindViewHolder asks for the adapter position minus the header
        // count.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /** Appends one item and shows it. */
    public void addItem(@NonNull T item) {
        mData.add(item);
        // Adapter position of the new last row: with a header and 4 items after the add, 1 + 4 - 1
        // = 4.
        notifyItemInserted(getHeaderLayoutCount() + mData.size() - 1);
    }

    /** Copies the items into the adapter's own list. */
    public void replaceData(@NonNull Collection<? extends T> data) {
        // Passing mData itself must skip the clear, which would otherwise empty the source before
        // addAll copies it.
        if (data != mData) {
            mData.clear();
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    // ---- header ----

    public int addHeaderView(View header) {
        // Created on the first header, from that view's context; it stays, empty, after
        // removeAllHeaderView.
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A view can have only one parent, so the header is detached from wherever it sits before
        // being added.
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        mHeaderLayout.addView(header);
        // Only the first child adds a row; later headers grow the existing row.
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        // Index of the header inside the row, not an adapter position: adding A then B returns 0
        // then 1.
        return mHeaderLayout.getChildCount() - 1;
    }

    /** Makes header the only header view. */
    public int setHeaderView(View header) {
        if (mHeaderLayout != null && mHeaderLayout.getChildCount() > 0) {
            if (mHeaderLayout.getChildAt(0) == header && mHeaderLayout.getChildCount() == 1) {
                return 0;
            }
            mHeaderLayout.removeAllViews();
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            mHeaderLayout.addView(header);
            // The row stays at position 0, so it is reported changed, not inserted.
            notifyItemChanged(0);
            return 0;
        }
        // No current header: falls back to adding one, which inserts row 0.
        return addHeaderView(header);
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() == 0) {
            return;
        }
        mHeaderLayout.removeAllViews();
        // The emptied layout makes getHeaderLayoutCount return 0, matching the removed row.
        notifyItemRemoved(0);
    }

    /** 1 when there is a header row, else 0. */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
    }

    public boolean isLoadMoreEnable() {
        return mEnableLoadMore;
    }

    // ---- listeners ----

    public void setOnItemClickListener(@Nullable OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener<T> listener) {
        mOnItemChildClickListener = listener;
    }

    public void setOnItemChildLongClickListener(@Nullable OnItemChildLongClickListener<T> listener) {
        mOnItemChildLongClickListener = listener;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void dispatchItemChildClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        // NO_POSITION means the row is being removed or not yet laid out; the tap is dropped then.
        if (mOnItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            // Example: with a header, a tap in adapter row 3 reaches the listener as data position
            // 2.
            mOnItemChildClickListener.onItemChildClick((BaseQuickAdapter) this, view, position - getHeaderLayoutCount());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    boolean dispatchItemChildLongClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        return mOnItemChildLongClickListener != null && position != RecyclerView.NO_POSITION
                && mOnItemChildLongClickListener.onItemChildLongClick((BaseQuickAdapter) this, view, position - getHeaderLayoutCount());
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return mMultiTypeDelegate;
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        mMultiTypeDelegate = multiTypeDelegate;
    }

    // ---- recycler view ----

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** A view of the row at a layout position (header included), null when that row is not shown. */
    @Nullable
    public View getViewByPosition(int position, int viewId) {
        if (mRecyclerView == null) {
            return null;
        }
        // Layout position counts the header row, unlike the data positions used elsewhere here.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Takes effect only if the grid layout manager is set before the adapter is attached.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // The previous lookup is kept to size data rows when no SpanSizeLookup of this adapter
            // is set.
            final GridLayoutManager.SpanSizeLookup defSpanSizeLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == HEADER_VIEW) {
                        return gridManager.getSpanCount();
                    }
                    // A custom lookup receives the data position; the previous lookup gets the raw
                    // adapter position. Example with a header: adapter position 5 reaches the
                    // custom lookup as 4.
                    return mSpanSizeLookup != null ? mSpanSizeLookup.getSpanSize(gridManager, position - getHeaderLayoutCount()) : defSpanSizeLookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        // Data rows use the data position, so a delegate's index lines up with mData.
        return getDefItemViewType(position - headerCount);
    }

    protected int getDefItemViewType(int position) {
        if (mMultiTypeDelegate != null) {
            return mMultiTypeDelegate.getDefItemViewType(mData, position);
        }
        return 0;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder;
        if (viewType == HEADER_VIEW && mHeaderLayout != null) {
            // The single header layout may still sit under an earlier holder; it is detached so
            // RecyclerView can attach it to the new one.
            if (mHeaderLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
            }
            holder = createBaseViewHolder(mHeaderLayout);
        } else {
            holder = onCreateDefViewHolder(parent, viewType);
            // Header rows get no item click listener.
            bindViewClickListener(holder);
        }
        holder.setAdapter(this);
        return holder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindViewClickListener(final K holder) {
        // The row listener is attached at holder creation, so it must be set before rows are
        // created; rows created while it was null get no click handler.
        if (mOnItemClickListener == null) {
            return;
        }
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // The listener is re-read at tap time, so replacing it takes effect on existing rows
            // and clearing it silences them.
            if (position != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick((BaseQuickAdapter) this, v, position - getHeaderLayoutCount());
            }
        });
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mLayoutResId;
        if (mMultiTypeDelegate != null) {
            // With a delegate, its registered layout replaces mLayoutResId; an unregistered type
            // gives 0.
            layoutId = mMultiTypeDelegate.getLayoutId(viewType);
        }
        return createBaseViewHolder(parent, layoutId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(getItemView(layoutResId, parent));
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        if (mLayoutInflater == null) {
            // Made on demand because this can run before onCreateViewHolder has set the inflater.
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        // attachToRoot is false: the parent supplies layout params, and RecyclerView adds the view
        // itself.
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    /** Makes a K (found from the subclass's type arguments) around the view. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass();
        // No K found, or K being BaseViewHolder itself, falls through to a plain BaseViewHolder.
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                // A non-static inner holder needs its outer instance, which is passed as this
                // adapter.
                if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())) {
                    Constructor<?> constructor = holderClass.getDeclaredConstructor(holderClass.getEnclosingClass(), View.class);
                    constructor.setAccessible(true);
                    return (K) constructor.newInstance(this, view);
                }
                Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (ReflectiveOperationException e) {
                // A missing constructor or failed construction becomes an unchecked
                // IllegalStateException with the cause attached.
                throw new IllegalStateException("cannot create " + holderClass.getName(), e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private Class<?> findHolderClass() {
        Class<?> cls = getClass();
        // Climbs from the concrete class toward BaseQuickAdapter, so an adapter subclassed again
        // still finds K. Example: FooAdapter extends BaseQuickAdapter<Item, FooHolder> yields
        // FooHolder.
        while (cls != null && cls != BaseQuickAdapter.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                // The first type argument that is a BaseViewHolder subtype wins; a generic holder
                // is matched by its raw class.
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    Class<?> argClass = null;
                    if (arg instanceof Class) {
                        argClass = (Class<?>) arg;
                    } else if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
                        argClass = (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                    if (argClass != null && BaseViewHolder.class.isAssignableFrom(argClass)) {
                        return argClass;
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        // The header's content lives in mHeaderLayout, so there is nothing to bind.
        if (holder.getItemViewType() == HEADER_VIEW) {
            return;
        }
        // getItem returns null when the position falls outside mData, so convert may receive null.
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }
}

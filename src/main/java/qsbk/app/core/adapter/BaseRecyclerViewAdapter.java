/*
 * Base for RecyclerView adapters built on BaseQuickAdapter with layout id 0. Each row's layout is
 * instead picked by getLayoutId for its view type. Subclasses can override getViewType to get
 * several row kinds (the default is 0), and they bind rows in updateData. updateData receives the
 * data position, with header rows already subtracted.
 */
package qsbk.app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * 适配器
 */
public abstract class BaseRecyclerViewAdapter<T> extends BaseQuickAdapter<T, BaseRecyclerViewAdapter.ViewHolder> {

    /**
     * @param context 上下文
     */
    public BaseRecyclerViewAdapter(Context context) {
        // The 0 layout is never inflated directly, because onCreateDefViewHolder supplies the
        // layout per view type.
        super(0, null);
        mContext = context;
    }

    /**
     * @param context 上下文
     * @param data    列表数据
     */
    public BaseRecyclerViewAdapter(Context context, List<T> data) {
        super(0, data);
        mContext = context;
    }

    //若需要多种ITEM，请实现此方法
    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * 用来渲染ITEM不同状态VIEW时有不同的ViewType
     * @param pos position
     * @return viewType
     */
    protected int getViewType(int pos) {
        return 0;
    }

    @Override
    protected void convert(@NonNull ViewHolder helper, T item) {
        // Header rows shift adapter positions. For example, adapter position 3 with one header
        // gives data position 2.
        int pos = helper.getAdapterPosition() - getHeaderLayoutCount();
        int viewType = helper.getItemViewType();
        updateData(viewType, helper, pos, item);
    }

    protected abstract void updateData(int viewType, ViewHolder helper, int pos, T data);

    //根据ViewType，获取不同的资源id
    protected abstract int getLayoutId(int viewType);

    @Override
    protected ViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Inflates the subclass's layout for this view type into the shared ViewHolder type.
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    /**
     * A concrete holder type fixes the adapter's generic holder parameter, so subclasses all bind
     * against one holder class.
     */
    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}

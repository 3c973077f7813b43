package qsbk.app.core.adapter.base.multi.delegate;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * item的代理类
 * 每个item视图的布局加载，视图绑定和数据绑定的实现类
 */

public abstract class ItemViewDelegate<T, VH extends BaseViewHolder> {

    /**
     * Public so the owning adapter can fill them. Nothing here assigns them, so both stay null
     * until set from outside.
     */
    public Context mContext;
    public List<T> mData;

    /**
     * 布局加载
     *
     * @return item布局的id
     */
    public abstract int layout();

    /**
     * 视图类型
     *
     * @return 视图类型值
     */
    public abstract int viewType();

    /**
     * AdapterItem的数据和视图绑定
     *
     * @param holder             view holder
     * @param item               data
     * @param position           position
     */
    public abstract void convert(@NonNull VH holder, T item, int position);

    /**
     * 更新item局部数据
     *
     * @param holder view holder
     * @param item data
     * @param position position
     * @param payloads data to refresh
     */
    public void convertPayloads(@NonNull VH holder, T item, int position, @NonNull List<Object> payloads) {}

    /**
     * 默认不消费长按事件，由子类实现
     */
    public boolean onLongClick(VH holder, T data, int position) {
        // Returns false by default, so the long press is reported as not consumed. Subclasses
        // return true to claim it.
        return false;
    }

    public void onClick(VH holder, T data, int position) {}
}

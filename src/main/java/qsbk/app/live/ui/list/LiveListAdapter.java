/*
 * Multi-type RecyclerView adapter for CommonVideo items that gives every item the single view type
 * TYPE_LIVE, which is drawn by NewestLiveProvider. Taps go through the base adapter's click hook,
 * skip items that resolve to null, and are then passed to an AdapterView.OnItemClickListener with
 * a null parent and id 0.
 */
package qsbk.app.live.ui.list;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.delegate.MultipleItemRvAdapter;
import qsbk.app.core.model.CommonVideo;

public class LiveListAdapter extends MultipleItemRvAdapter<CommonVideo, BaseViewHolder> {
    public static final int TYPE_LIVE = 65537;
    private AdapterView.OnItemClickListener mListener;

    public LiveListAdapter(List<CommonVideo> data) {
        super(data);

        finishInitialize();

        // 设置 item 点击事件
        setOnItemClickListener((adapter, view, position) ->
                handleItemClick(adapter, view, position));
    }

    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        CommonVideo video = getItem(position);
        if (video == null) {
            return;
        }
        delegateItemClick(adapter, view, position);
    }

    private void delegateItemClick(BaseQuickAdapter<CommonVideo, BaseViewHolder> adapter, View view, int position) {
        if (mListener != null) {
            mListener.onItemClick(null, view, position, 0);
        }
    }

    @Override
    protected int getViewType(CommonVideo video) {
        return TYPE_LIVE;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new NewestLiveProvider());
    }

    /**
     * The stored listener is read on each click, so it can be set after the constructor has run.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

}

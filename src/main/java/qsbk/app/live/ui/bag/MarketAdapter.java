/*
 * Binds LiveGoods items into store and backpack cells: cover, title, price, validity text, count
 * or description, an in-use marker, and an action button styled by goods state. Taps on the cover
 * go to the registered OnItemClickListener. Taps on the button are registered with the holder's
 * addOnClickListener for the base adapter to dispatch. The same binding serves both pages, and
 * isBackpackPage decides which validity line and whether the button shows.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.GoodsInfo;
import qsbk.app.live.model.LiveGoods;
import qsbk.app.live.utils.DayFormatterKt;

public class MarketAdapter extends BaseRecyclerViewAdapter<LiveGoods> {
    public interface OnItemClickListener {
        void onItemClick(GoodsInfo goodsInfo);
    }

    private OnItemClickListener listener;

    public MarketAdapter(Context context, List<LiveGoods> data) {
        super(context, data);
    }

    public void setMarketItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.item_market;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, LiveGoods data) {
        AppHelper.getInstance().getImageProvider().loadWebpImage(((ImageView) holder.getView(R.id.iv_cover)), data.getValidUrl());

        // backpack_valid_time gets its visibility twice, and the later call wins: shown only on
        // the backpack page with a non-empty expire day. Market validity shows only off the
        // backpack page when validTime >= 0. A count of 3 renders "X3"; a count of 0 falls back to
        // the description. Price and description always receive opposite flags, so exactly one of
        // them is hidden.
        holder.setText(R.id.tv_name, data.getTitle())
                .setText(R.id.tv_price, String.valueOf(data.getPrice()))
                .setText(R.id.market_valid_time, DayFormatterKt.extFormatValidDay(data.getValidTime()))
                .setText(R.id.backpack_valid_time, data.getExpireDay())
                .setText(R.id.tv_price_desc, data.getGoodsCount() > 0 ? ("X" + data.getGoodsCount()) : data.getDesc())
                .setVisible(R.id.backpack_valid_time, TextUtils.isEmpty(data.getExpireDay()))
                .setVisible(R.id.market_valid_time, !data.isBackpackPage() && data.getValidTime() >= 0)
                .setVisible(R.id.backpack_valid_time, data.isBackpackPage() && !TextUtils.isEmpty(data.getExpireDay()))
                .setVisible(R.id.is_using, data.isUsing())
                .setGone(R.id.tv_price, data.getGoodsState() == 1)
                .setGone(R.id.tv_buy, data.isBackpackPage() || TextUtils.equals(data.getPageType(), "join_scene"))
                .setGone(R.id.tv_price_desc, data.getGoodsState() != 1);
        holder.addOnClickListener(R.id.tv_buy);
        // State 1 is buy, 2 is details, 11 is use, and 12 is stop with its own background. Any
        // other state shows "not open" and makes the button unclickable.
        if (data.getGoodsState() == 1) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.buy));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
        } else if (data.getGoodsState() == 2) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.detail_info));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
        } else if (data.getGoodsState() == 11) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.action_use));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
        } else if (data.getGoodsState() == 12) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.action_stop));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_action_stop);
        } else {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.not_open));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_not_open);
            holder.getView(R.id.tv_buy).setClickable(false);
        }
        // Only the cover dispatches an item click; the rest of the cell does not.
        holder.getView(R.id.iv_cover).setOnClickListener(v -> {
            dispatchItemClick(data, v);
        });
    }

    /**
     * Does nothing until setMarketItemClickListener has supplied a listener.
     */
    private void dispatchItemClick(LiveGoods data, View view) {
        if (listener != null) {
            listener.onItemClick(data);
        }
    }
}

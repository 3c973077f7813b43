/*
 * Binds guard purchase options into selectable cards and tracks one selected position, starting at
 * the first item. A tap records the tapped position and redraws every card so only that card shows
 * as selected. It then forwards the click to an optional listener, which reads the choice back
 * through getSelectedItem.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class GuardPayAdapter extends BaseRecyclerViewAdapter<GuardPayItem> {
    /**
     * An index into the adapter data, not an item id; it is not reset when the data changes, so
     * callers bounds-check it before use.
     */
    private int mSelectedItem = 0;
    private View.OnClickListener mListener;

    public GuardPayAdapter(Context context, List<GuardPayItem> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_pay_item;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, GuardPayItem data) {
        holder.setText(R.id.tv_label, data.desc);
        holder.setText(R.id.tv_price, String.valueOf(data.price));
        // With reward months the text reads like "3+1"; without them, only the month count is
        // shown.
        holder.setText(R.id.tv_reward, data.rewardMonth > 0 ? String.format("%s+%s", data.month, data.rewardMonth) : String.valueOf(data.month));

        int id = R.id.tv_desc;
        holder.setText(id, mContext.getString(R.string.live_guard_pay_month_average, data.monthAverage));
        holder.setGone(id, data.rewardMonth > 0);

        holder.itemView.setSelected(position == mSelectedItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                mSelectedItem = position;
                // A full redraw is needed because the previously selected card must also drop its
                // selected state.
                notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public void setOnPayItemSelectedListenr(View.OnClickListener listener) {
        mListener = listener;
    }
}

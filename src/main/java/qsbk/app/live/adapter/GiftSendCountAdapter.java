/*
 * Lists send-count choices for gifts and picks a row layout from each option's type: 1 gets the
 * custom layout, 2 gets the "all" layout, and anything else, including a null option, gets the
 * plain count layout. updateData fills the row for that type and passes a tap to an
 * AdapterView.OnItemClickListener with the row's position.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.GiftCountOption;
import qsbk.app.live.R;

public class GiftSendCountAdapter extends BaseRecyclerViewAdapter<GiftCountOption> {

    private AdapterView.OnItemClickListener mListener;

    public GiftSendCountAdapter(Context context, List<GiftCountOption> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        int layoutId = R.layout.live_gift_send_count_item;
        if (viewType == 1) {
            layoutId = R.layout.live_gift_send_count_custom;
        } else if (viewType == 2) {
            layoutId = R.layout.live_gift_send_count_all;
        }
        return layoutId;
    }

    @Override
    protected int getViewType(int position) {
        GiftCountOption data = mData.get(position);
        // A null option maps to type 0; updateData then skips it, leaving that row's text and
        // click handler unset.
        return data != null ? data.type : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, GiftCountOption option) {
        if (option != null) {
            if (option.type == 1) {
                holder.setText(R.id.tv_content, option.desc);
            } else if (option.type == 2) {
                // For example, desc "All" with count 30 shows "All(30)".
                holder.setText(R.id.tv_content, String.format("%s(%s)", option.desc, option.count));
            } else {
                holder.setText(R.id.tv_count, String.valueOf(option.count));
                holder.setText(R.id.tv_content, option.desc);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.bytedance.applog.tracker.Tracker.onClick(v);
                    if (mListener != null) {
                        // The parent view is passed as null and the id as 0, so listeners can rely
                        // only on the view and the position.
                        mListener.onItemClick(null, v, position, 0);
                    }
                }
            });
        }
    }
}

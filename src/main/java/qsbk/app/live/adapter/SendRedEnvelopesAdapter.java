/*
 * Lets the user pick one red envelope option from a list that shows each option's coin amount and
 * count. mSelectedItem holds the chosen position and starts at the first item. A row click stores
 * its position and rebinds every row, so exactly one row shows the selected icon. getSelectedItem
 * returns the item at that position to the caller.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;

import java.util.List;

import qsbk.app.core.model.RedEnvelopeItem;
import qsbk.app.live.R;

public class SendRedEnvelopesAdapter extends RecyclerView.Adapter<SendRedEnvelopesAdapter.ViewHolder> {
    private List<RedEnvelopeItem> mItems;
    private Context mContext;
    /**
     * An index into mItems. The value 0 preselects the first option.
     */
    private int mSelectedItem = 0;

    public SendRedEnvelopesAdapter(Context context, List<RedEnvelopeItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public RedEnvelopeItem getSelectedItem() {
        // Returns null when the stored index is outside the list, for example when the list is
        // empty.
        if (mSelectedItem >= 0 && mSelectedItem < mItems.size()) {
            return mItems.get(mSelectedItem);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Text is set only for positions inside the list. The selection icons below are set
        // regardless.
        if (position >= 0 && position < mItems.size()) {
            RedEnvelopeItem item = mItems.get(position);
            holder.tv_diamond.setText(String.valueOf(item.coin));
            holder.tv_count.setText(String.valueOf(item.size));
        }

        boolean isSelected = position == mSelectedItem;
        // Two stacked icons swap visibility to show the selection, rather than one view changing
        // state.
        if (isSelected) {
            holder.ivIcon.setVisibility(View.GONE);
            holder.ivIcon1.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon1.setVisibility(View.GONE);
            holder.ivIcon.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                mSelectedItem = position;
                // A full rebind is needed because the previously selected row must also switch its
                // icons back.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_red_envelopes_item, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_diamond;
        public TextView tv_count;
        public ImageView ivIcon;
        public ImageView ivIcon1;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_diamond = itemView.findViewById(R.id.tv_diamond);
            tv_count = itemView.findViewById(R.id.tv_count);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivIcon1 = itemView.findViewById(R.id.iv_icon_1);
        }
    }

}

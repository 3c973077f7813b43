/*
 * Shows barrage choices as rows with an icon and a name, in an optional custom text color. Row
 * taps go to a listener set through setOnItemClickListener and report the row position. With no
 * listener set, taps do nothing.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.BarrageData;
import qsbk.app.live.R;

public class BarrageListAdapter extends RecyclerView.Adapter<BarrageListAdapter.ViewHolder> {

    private Context mContext;
    private List<BarrageData> mItems;
    /**
     * Reuses AdapterView's click interface. onItemClick receives a null parent and id 0, so only
     * the view and the position carry data.
     */
    private AdapterView.OnItemClickListener mListener;

    public BarrageListAdapter(Context context, List<BarrageData> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_barrage_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, final int position) {

        final BarrageData item = mItems.get(position);
        // A null entry still takes a row slot but is left unbound and gets no click handler.
        if(item != null) {
            holder.ivBarrageIcon.setImageURI(item.icon);
            holder.tvBarrageText.setText(item.name);
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on anything it cannot parse. A null or empty color leaves the text color as it was.
            if(!TextUtils.isEmpty(item.color)) {
                holder.tvBarrageText.setTextColor(Color.parseColor(item.color));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Tracker.onClick(v);
                    if(mListener != null) {
                        mListener.onItemClick(null, v, position, 0);
                    }
                }
            });
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivBarrageIcon;
        public TextView tvBarrageText;

        public ViewHolder(View v) {
            super(v);
            ivBarrageIcon = v.findViewById(R.id.barrage_icon);
            tvBarrageText = v.findViewById(R.id.barrage_text);
        }
    }
}

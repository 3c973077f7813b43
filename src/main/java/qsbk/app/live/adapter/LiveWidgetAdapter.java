/*
 * Binds each LiveWidgetData's picture URL into a grid cell and turns its selected flag into the
 * cell's selected state. A tap first reports the data and the grid type fixed at construction to
 * the WidgetSelectedListener, then sets the item's flag and redraws the whole grid.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveWidgetFragment;

/**
 * The grid of room decorations (text frames or pictures) the anchor can put on the screen; the
 * chosen one is framed, and a tap hands it and the grid's type to the listener.
 */
public class LiveWidgetAdapter extends RecyclerView.Adapter<LiveWidgetAdapter.ViewHolder> {

    private final Context mContext;
    private final List<LiveWidgetData> mItems;
    private final LiveWidgetFragment.WidgetSelectedListener mListener;
    /**
     * Passed back unchanged on every tap, so one listener can tell the grids apart.
     */
    private final int mType;

    public LiveWidgetAdapter(Context context, List<LiveWidgetData> items, LiveWidgetFragment.WidgetSelectedListener listener, int type) {
        mContext = context;
        mItems = items;
        mListener = listener;
        mType = type;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_widget_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveWidgetData data = mItems.get(position);
        holder.ivWidget.setImageURI(data.url);
        // The item's flag becomes the view's selected state, which the cell layout can draw
        // differently.
        holder.itemView.setSelected(data.selected);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onWidgetSelected(data, mType);
            }
            // Set after the listener runs, so the listener sees the item's flag as it was before
            // the tap.
            data.selected = true;
            // Redraws every cell, not just this one, so any flags the listener changed show as
            // well.
            notifyDataSetChanged();
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView ivWidget;

        ViewHolder(View itemView) {
            super(itemView);
            ivWidget = itemView.findViewById(R.id.iv_widget);
        }
    }
}

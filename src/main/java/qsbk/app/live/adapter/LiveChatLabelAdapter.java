/*
 * Binds each phrase string to a TextView row inflated from the label layout and forwards taps to
 * the listener. The listener is read when the tap happens, so it may be set after binding. The
 * list reference is held as given, and the caller notifies the adapter of changes.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.live.R;

/**
 * The strip of quick chat phrases above a live room's input; a tap hands the phrase to the
 * listener to be sent.
 */
public class LiveChatLabelAdapter extends RecyclerView.Adapter<LiveChatLabelAdapter.ViewHolder> {

    public interface OnChatLabelClickListener {
        void onChatLabelClick(String item);
    }

    private final Context mContext;
    private final List<String> mItems;
    private OnChatLabelClickListener mListener;

    public LiveChatLabelAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnChatLabelClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip.
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must itself be a TextView, since the holder receives it by cast.
        return new ViewHolder((TextView) LayoutInflater.from(mContext).inflate(R.layout.live_chat_label_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String item = mItems.get(position);
        holder.tvLabel.setText(item);
        // Captures this row's phrase. Rebinding replaces the listener, so a recycled row sends its
        // new phrase.
        holder.tvLabel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onChatLabelClick(item);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvLabel;

        ViewHolder(TextView itemView) {
            super(itemView);
            tvLabel = itemView;
        }
    }
}

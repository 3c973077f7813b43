/*
 * Adapts a list of expression gifts into grid cells that show an image and a name, with a progress
 * bar on any cell whose resource isn't yet downloaded. Every cell shares one click listener from
 * the owner and carries its gift id in the view tag, so the listener learns which item was tapped
 * from the clicked view.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.GiftResDownloadStore;
import qsbk.app.live.R;

public class AudioRoomEmojiAdapter extends RecyclerView.Adapter<AudioRoomEmojiAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, so the owner can add items and call notifyDataSetChanged; null counts as
     * empty.
     */
    private final List<GiftData> mItems;
    private final View.OnClickListener mListener;

    public AudioRoomEmojiAdapter(Context context, List<GiftData> list, View.OnClickListener listener) {
        mContext = context;
        mItems = list;
        mListener = listener;
    }

    private boolean isExpressDownloaded(long expressId) {
        // Checked under the "express_" prefix each time a cell binds, so a rebind picks up
        // downloads that finished since the last one.
        return GiftResDownloadStore.instance().isGiftResDownloaded("express_", expressId);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GiftData giftData = mItems.get(position);
        holder.image.setImageURI(giftData.imageUrl);
        holder.name.setText(giftData.giftName);
        // Visibility is set both ways on every bind so recycled holders don't keep a stale
        // spinner.
        holder.progressBar.setVisibility(isExpressDownloaded(giftData.giftId) ? View.GONE : View.VISIBLE);
        // The id is stored as the tag for the shared listener; the dialog's listener only acts
        // when the tag is a Long.
        holder.itemView.setTag(giftData.giftId);
        holder.itemView.setOnClickListener(mListener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_audio_room_emoji_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;
        public TextView name;
        public ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            progressBar = itemView.findViewById(R.id.progress_bar);
            name = itemView.findViewById(R.id.tv_name);
        }

    }

}

/*
 * Binds the horizontal avatar row shown by AudioRoomCardDialog, one cell per LiveAdmin in a list
 * the dialog owns and refills. Cells with a positive sourceId load the remote avatar. When such a
 * cell is tapped inside an AudioRoomActivity, it dismisses the dialog and passes a User built from
 * the entry to the activity's name-click handler. Other cells show a local placeholder drawable.
 */
package qsbk.app.live.ui.audio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;

public class AudioRoomCardAdapter extends RecyclerView.Adapter<AudioRoomCardAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Shared by reference with the dialog, which clears and refills it before calling
     * notifyDataSetChanged; a null list is counted as empty.
     */
    private List<LiveAdmin> mItems;
    private AudioRoomCardDialog mAudioRoomCardDialog;

    public AudioRoomCardAdapter(AudioRoomCardDialog dialog, Activity context, List<LiveAdmin> items) {
        mAudioRoomCardDialog = dialog;
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LiveAdmin item = mItems.get(position);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.ivAvatar.getLayoutParams();
        // Set for every position, not only the first, because holders are recycled: a holder that
        // once sat at position 0 would otherwise keep its 15dp leading gap wherever it is reused.
        layoutParams.leftMargin = (position == 0 ? DisplayUtils.dp2Px(15) : 0);
        // Entries without a positive sourceId get the default drawable and no click listener.
        if (item.sourceId > 0) {
            String avatar = item.avatar;
            holder.ivAvatar.setImageURI(avatar);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    if (mContext instanceof AudioRoomActivity) {
                        mAudioRoomCardDialog.dismiss();
                        // The User carries only the origin pair and isEmcee 0; nothing else from
                        // the LiveAdmin is copied into it.
                        User user = new User();
                        user.origin = item.source;
                        user.originId = item.sourceId;
                        user.isEmcee = 0;
                        ((AudioRoomActivity) mContext).onUserNameClicked(user);
                    }
                }
            });
        } else {
            holder.ivAvatar.setImageURI("res:///" + R.drawable.audio_emcee_list_default);
            // Clears any listener that a recycled holder kept from an earlier clickable entry.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.audio_room_card_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
        }

    }

}

/*
 * Binds each LiveOnlineUser of the caller's list to an avatar cell. The cell shows either the
 * mystery avatar or the user's avatar with an optional frame, plus an MVP badge when the layout
 * has one and the user matches the pair given to setMvpUser. setMvpUser does not redraw, so
 * callers notify the adapter after it. Taps reach the OnItemClickListener with the cell's current
 * adapter position.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveOnlineUser;

/**
 * The row of avatars of the users in a live room (or on one side of a PK), in the order given.
 * A mystery man shows the mystery avatar; a user with an avatar frame shows it around the avatar.
 */
public class LiveOnlineUserAdapter extends RecyclerView.Adapter<LiveOnlineUserAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<LiveOnlineUser> mItems;
    private OnItemClickListener mListener;
    /**
     * 0 is the no-MVP value: a zero uid never marks anyone, whatever the source.
     */
    private long mMvpUid;
    private long mMvpSource;

    public LiveOnlineUserAdapter(Context context, List<LiveOnlineUser> items) {
        mContext = context;
        mItems = items;
    }

    /**
     * Marks the user with this id and origin as the PK's MVP (0, 0: no one).
     */
    public void setMvpUser(long uid, long source) {
        mMvpUid = uid;
        mMvpSource = source;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_online_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveOnlineUser user = mItems.get(position);
        // Only the value 1 marks a mystery man, and any other value shows the real avatar; the
        // frame is hidden as well so no real frame leaks through.
        if (user.mysteryMan == 1) {
            holder.ivAvatar.setImageResource(R.drawable.live_mystery_man_avatar);
            holder.ivFrame.setVisibility(View.GONE);
        } else {
            holder.ivAvatar.setImageURI(user.avatar);
            String frame = user.getAvatarBorderUrl();
            if (!TextUtils.isEmpty(frame)) {
                holder.ivFrame.setVisibility(View.VISIBLE);
                holder.ivFrame.setImageURI(frame);
            } else {
                // Hidden explicitly because a recycled cell may still show a previous user's
                // frame.
                holder.ivFrame.setVisibility(View.GONE);
            }
        }
        // The badge view is optional; layouts without tv_mvp skip this step.
        if (holder.tvMvp != null) {
            // Both id and source must match, so the same uid from another origin is not marked.
            boolean mvp = mMvpUid != 0 && user.id == mMvpUid && user.source == mMvpSource;
            holder.tvMvp.setVisibility(mvp ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION means the cell is being removed, so the tap is dropped.
            if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mListener.onItemClick(v, adapterPosition);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView ivAvatar;
        final SimpleDraweeView ivFrame;
        final View tvMvp;

        ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            ivFrame = itemView.findViewById(R.id.iv_avatar_frame);
            tvMvp = itemView.findViewById(R.id.tv_mvp);
        }
    }
}

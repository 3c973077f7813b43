/*
 * Shows recommended live anchors with avatar, location, name and online count, and opens the
 * chosen anchor's live room on click. Tapping a row that has an author calls the user info
 * provider's toLive with the hosting activity and the CommonVideo. It then closes the current
 * screen, through toCloseLive when the host is a LivePullActivity and otherwise through finish.
 * Rows whose video has no author are reset to blank and unclickable, which matters because rows
 * are recycled.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class RecommendAnchorAdapter extends RecyclerView.Adapter<RecommendAnchorAdapter.ViewHolder> {
    private List<CommonVideo> mItems;
    /**
     * Typed as Context, but the constructor only ever stores an Activity, and the casts in the
     * click handler rely on that.
     */
    private Context mContext;

    public RecommendAnchorAdapter(Activity context, List<CommonVideo> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CommonVideo video = mItems.get(position);
        // Items without an author are shown blank and get no click listener.
        if (video.author != null) {
            if (!TextUtils.isEmpty(video.author.headUrl)) {
                holder.ivAvatar.setImageURI(Uri.parse(video.author.headUrl));
            }
            if (!TextUtils.isEmpty(video.author.location)) {
                holder.loc.setText(video.author.location);
                holder.loc.setVisibility(View.VISIBLE);
            } else {
                holder.loc.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(video.author.name)) {
                holder.name.setText(video.author.name);
                holder.name.setVisibility(View.VISIBLE);
            } else {
                // The name uses INVISIBLE rather than GONE so the row keeps its space, while the
                // location collapses with GONE.
                holder.name.setVisibility(View.INVISIBLE);
            }
            if (video.visitorsCount > 0) {
                holder.onlineNum.setVisibility(View.VISIBLE);
                // The count is placed directly before the localized user_info_online text with no
                // separator. A count of 25 gives "25" followed immediately by that text.
                holder.onlineNum.setText(video.visitorsCount + mContext.getString(R.string.user_info_online));
            } else {
                holder.onlineNum.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click to the applog tracker before navigating.
                    Tracker.onClick(v);
                    AppHelper.getInstance().getUserInfoProvider().toLive((Activity) mContext, video);
                    // The provider is invoked before the current screen closes, and the screen is
                    // closed in different ways for the pull activity and for other hosts.
                    if(mContext instanceof LivePullActivity) {
                        ((LivePullActivity)mContext).toCloseLive();
                    } else {
                        ((Activity)mContext).finish();
                    }
                }
            });
        } else {
            // Resets every field the author branch sets, because the holder may come from a row
            // that had an author and a click listener.
            holder.ivAvatar.setImageURI((Uri) null);
            holder.loc.setVisibility(View.GONE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.onlineNum.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recommend_anchor_item, parent, false);
        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView loc;
        public TextView name;
        public TextView onlineNum;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
            loc = itemView.findViewById(R.id.location);
            name = itemView.findViewById(R.id.name);
            onlineNum = itemView.findViewById(R.id.num);
        }
    }

}

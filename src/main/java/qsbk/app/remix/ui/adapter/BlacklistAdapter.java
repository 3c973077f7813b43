/*
 * Lists blocked users with avatar, name and level, each with a delete action and a tap that opens
 * the user's page. The delete action requires a signed-in user and hands the user to
 * BlacklistActivity, which removes them. The context is cast to Activity for routing, so it must
 * be an Activity.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.user.BlacklistActivity;
import qsbk.app.remix.util.AppRouter;

public class BlacklistAdapter extends RecyclerView.Adapter<BlacklistAdapter.ViewHolder>
{

    private final Context mContext;
    /**
     * The caller's list is kept as is; removing a user must happen there, followed by a refresh,
     * for the row to go away.
     */
    private final List<User> mItems;

    public BlacklistAdapter(Context context, List<User> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User user = mItems.get(position);
        holder.ivAvatar.setImageURI(user.headUrl);
        holder.tvName.setText(user.name);
        LevelTextHelper.setLevelText(holder.tvUserLv, user.level);
        // Delete sends a signed-out user to login instead; when signed in it acts only if the host
        // is BlacklistActivity and otherwise does nothing.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (!AppRouter.isLogin()) {
                    AppRouter.toLogin((Activity) mContext);
                    return;
                }
                if (mContext instanceof BlacklistActivity) {
                    ((BlacklistActivity) mContext).deleteUserFormBlacklist(user);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Tapping anywhere else on the row opens the blocked user's page with request code
                // 1007.
                AppRouter.toUserPage((Activity) mContext, user, 1007);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_blacklist, parent, false);
        return new ViewHolder(rootView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvUserLv;
        public TextView tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvUserLv = itemView.findViewById(R.id.tv_level);
            tvDelete = itemView.findViewById(R.id.tv_delete);
        }
    }
}

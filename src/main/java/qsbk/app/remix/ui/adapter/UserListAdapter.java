/*
 * Shows users in one of three modes chosen on each bind. Chat mode shows a message button and is
 * used when mFrom equals the private-chat label. Edit mode shows a follow or unfollow toggle. The
 * default mode shows a follow button or a followed label. Follow actions live in ViewHolder: they
 * need a login, get UserFollowService through ARouter and invert User.isFollow in their callbacks.
 * On a service response they call the optional FollowCallback and update AppController's follow
 * cache. Tapping a row opens the user's page with request code 1007.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AppRouter;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private List<User> mData;
    /**
     * Used for inflating, strings and navigation. The login and user-page paths cast it to
     * Activity, so it must be one when they run.
     */
    private final Context mContext;
    /**
     * Only the exact string "私聊" puts rows into chat mode.
     */
    private final String mFrom;
    /**
     * Read on every bind. Change it through setEdit so the visible rows are bound again.
     */
    private boolean mEdit;
    private FollowCallback mFollowCallback;

    /**
     * Called with the user after the follow service sends a response, whether the action came from
     * the follow button or from the edit button.
     */
    public interface FollowCallback {

        void call(User user);
    }

    public UserListAdapter(Context context, List<User> data, String from) {
        mContext = context;
        mData = data;
        mFrom = from;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }

    public void setEdit(boolean edit) {
        mEdit = edit;
        // Rebinds every row because the flag changes which buttons each row shows.
        notifyDataSetChanged();
    }

    public void setFollowCallback(FollowCallback followCallback) {
        mFollowCallback = followCallback;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User user = mData.get(position);
        holder.ivAvatar.setImageURI(user.headUrl);
        holder.tvName.setText(user.name);
        LevelTextHelper.setLevelText(holder.tvUserLv, user.level, true);
        // The level label is shown only when canJump() is true, and the same check gates the badge
        // below.
        holder.tvUserLv.setVisibility(user.canJump() ? View.VISIBLE: View.GONE);
        //判断是否显示勋章
        if(user.canJump() && !TextUtils.isEmpty(user.badge)){
            holder.flLevel.setVisibility(View.VISIBLE);
            holder.flLevel.setLevelAndName(user.familyLevel,user.badge);
        }else {
            holder.flLevel.setVisibility(View.GONE);
        }
        //编辑显示、关注、发送消息
        holder.btnEdit.setVisibility(mEdit ? View.VISIBLE : View.GONE);
        // bindChat runs whatever mEdit is, so chat mode takes precedence over the edit toggle.
        if(TextUtils.equals(mFrom, "私聊")) {
            holder.bindChat(mContext, user);
        } else {
            holder.btnMessage.setVisibility(View.GONE);
            if(mEdit) {
                holder.bindEdit(mContext, user, mFollowCallback);
            }else{
                //关注
                if(user.isFollow()) {
                    holder.tvFollow.setVisibility(View.GONE);
                    // The followed label stays hidden on the current user's own row. Its text uses
                    // isFollowed: the mutual-follow text when that is also true, and the plain
                    // followed text otherwise.
                    holder.tvFollowed.setVisibility(user.isMe() ? View.GONE : View.VISIBLE);
                    holder.tvFollowed.setText(user.isFollowed ? R.string.user_mutual_follow :
                            R.string.user_has_followed);
                    holder.tvFollowed.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    holder.tvFollowed.setVisibility(View.GONE);
                    holder.tvFollow.setVisibility(View.VISIBLE);
                    // The click listener is set only in this branch; in every other state the
                    // follow button is hidden.
                    holder.tvFollow.setOnClickListener(v -> onFollowClick(holder, user, v));
                }
            }
        }
        
        // Set on every bind, so a recycled row opens the user it now shows.
        holder.itemView.setOnClickListener(view -> openUserPage(user, view));
        holder.tvName.requestLayout();
    }

    private void onFollowClick(ViewHolder holder, User user, View v) {
        Tracker.onClick(v);
        holder.follow(mContext, user, mFollowCallback);
    }

    private void openUserPage(User user, View view) {
        Tracker.onClick(view);
        AppRouter.toUserPage((Activity)mContext, user, 1007);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with mContext rather than the parent's context. The view is not attached, so
        // RecyclerView adds it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvUserLv;
        public FamilyLevelView flLevel;
        public TextView tvFollow;
        public TextView tvFollowed;
        public TextView btnMessage;
        public TextView btnEdit;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvUserLv = itemView.findViewById(R.id.tv_user_lv);
            flLevel = itemView.findViewById(R.id.fl_level);
            tvFollow = itemView.findViewById(R.id.iv_follow);
            tvFollowed = itemView.findViewById(R.id.tv_followed);
            btnMessage = itemView.findViewById(R.id.btn_message);
            btnEdit = itemView.findViewById(R.id.btn_edit);
        }

        /**
         * Hides the default follow views and turns btnEdit into the toggle. It shows the follow
         * text when not following and the cancel text when following, and its selected state
         * mirrors isFollow for styling.
         */
        private void bindEdit(Context context, User user, FollowCallback followCallback) {
            tvFollow.setVisibility(View.GONE);
            tvFollowed.setVisibility(View.GONE);
            btnEdit.setText(!user.isFollow ? context.getString(R.string.user_follow) : "取消关注");
            btnEdit.setSelected(user.isFollow);
            btnEdit.setOnClickListener(v -> onEditClick(context, user, followCallback, v));
        }

        /**
         * Without a login, this opens the login screen and stops. If ARouter returns no
         * UserFollowService, the click does nothing.
         */
        private void onEditClick(Context context, User user, FollowCallback followCallback, View v) {
            Tracker.onClick(v);
            if (!AppRouter.isLogin()) {
                AppRouter.toLogin((Activity) context);
                return;
            }

            UserFollowService service = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(UserFollowService.class);
            // The no-argument callback and the error callback each invert isFollow, so if both run
            // the flag ends where it started. For example, false becomes true and shows the cancel
            // text, then goes back to false and shows the follow text.
            if(service != null) service.followOrCancel(user, () -> onEditFollowSuccess(user, context), response -> {
                if (followCallback != null) followCallback.call(user);
                AppController.getInstance().updateFollowCache(user);
            }, (code, message) -> onEditFollowError(user, context, code, message), null);
        }

        private void bindChat(Context context, User user) {
            tvFollow.setVisibility(View.GONE);
            tvFollowed.setVisibility(View.GONE);
            btnMessage.setVisibility(View.VISIBLE);
            btnMessage.setOnClickListener(view -> {
                Tracker.onClick(view);
                // A mystery user gets a toast instead of a chat screen.
                if (user.isMysteryMan()) {
                    ToastUtils.Short("神秘人不支持私聊");
                } else {
                    UserInfoHelper.get().toChat(context, user, "消息页关注");
                }
            });
        }

        /**
         * Inverts isFollow and swaps the follow button for the followed label, whose text again
         * depends on isFollowed.
         */
        private void onFollowSuccess(final User user) {
            user.isFollow = !user.isFollow;
            tvFollow.setVisibility(View.GONE);
            tvFollowed.setVisibility(View.VISIBLE);
            tvFollowed.setText(user.isFollowed ? R.string.user_mutual_follow :
                    R.string.user_has_followed);
        }

        /**
         * Same login and service checks as onEditClick, but it updates the default-mode follow
         * views instead of btnEdit.
         */
        private void follow(Context context, User user,FollowCallback followCallback) {
            if (!AppRouter.isLogin()) {
                AppRouter.toLogin((Activity) context);
                return;
            }

            UserFollowService service = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(UserFollowService.class);
            if(service != null) service.followOrCancel(user, () -> onFollowSuccess(user), response -> {
                if (followCallback != null) followCallback.call(user);
                AppController.getInstance().updateFollowCache(user);
            }, (code, message) -> onFollowError(user, code, message), null);
        }

        /**
         * Inverts isFollow back and shows the follow button again; code and message are not used.
         */
        private void onFollowError(User user, int code, String message) {
            user.isFollow = !user.isFollow;
            tvFollow.setVisibility(View.VISIBLE);
            tvFollowed.setVisibility(View.GONE);
        }

        /**
         * Uses the same text and selection rule as bindEdit, worked out again after the inversion.
         */
        private void onEditFollowSuccess(User user, Context context) {
            user.isFollow = !user.isFollow;
            btnEdit.setText(!user.isFollow ? context.getString(R.string.user_follow) : "取消关注");
            btnEdit.setSelected(user.isFollow);
        }

        /**
         * Same update as onEditFollowSuccess, inverting isFollow once more.
         */
        private void onEditFollowError(User user, Context context, int code, String message) {
            user.isFollow = !user.isFollow;
            btnEdit.setText(!user.isFollow ? context.getString(R.string.user_follow) : "取消关注");
            btnEdit.setSelected(user.isFollow);
        }
    }

}

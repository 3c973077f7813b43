package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.family.FamilyMessageActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.pay.ui.WithdrawRecordActivity;
import qsbk.app.pay.ui.auth.AuthFailTimeLimitActivity;
import qsbk.app.pay.ui.auth.AuthSuccessActivity;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Message;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.message.MessageDrawerActivity;
import qsbk.app.remix.ui.message.MessageFragment;
import qsbk.app.remix.util.AppRouter;

/**
 * Shows messages in one of two modes fixed at construction. In drawer mode, each row is a single
 * notification from one user. Otherwise, like, follow, reward and family messages appear as
 * summary rows with an unread count that open the drawer or the family page, and the remaining
 * types appear as individual rows.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private final List<Message> mItems;
    private final Context mContext;
    private AdapterView.OnItemClickListener mListener;
    private MessageFragment.RestoreFollowListener mFollowListener;
    private final boolean mDrawer;

    public MessageAdapter(Context context, List<Message> items, boolean drawer) {
        mItems = items;
        mContext = context;
        mDrawer = drawer;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setFollowListener(MessageFragment.RestoreFollowListener listener) {
        this.mFollowListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Message m = mItems.get(position);
        String name = m.getUserName();
        String badge = m.getUserBadge();
        int family_level = m.getUserFamilyLevel();
        String type = null;
        // Drawer rows show the sender's avatar, levels and a per-type description, and follow
        // notices also get a follow button.
        if (mDrawer) {
            holder.ivImage.setImageURI(m.getUserAvatar());

            //等级
            LevelTextHelper.setLevelText(holder.tvLevel, m.getUserLevel());
            LevelTextHelper.setAnchorLevelText(holder.tvLevelAnchor, m.getAnchorLevel());

            if (!TextUtils.isEmpty(badge)) {
                // Only names shown next to a family badge are shortened: a name longer than 6
                // characters keeps its first 5 plus "...". For example, an 8-character name
                // becomes 5 characters followed by "...", 8 in all.
                int MAX_LENGTH = 6;
                if (name.length() > MAX_LENGTH) {
                    name = name.substring(0, MAX_LENGTH - 1) + "...";
                }
                holder.flLevel.setVisibility(View.VISIBLE);
                holder.flLevel.setLevelAndName(family_level, badge);
            } else {
                holder.flLevel.setVisibility(View.GONE);
            }

            holder.tvName.setText(name);
            if (m.isLikeType() || m.isFeedLikeType()) {
                type = AppController.getAppContext().getResources().getString(R.string.msg_notify_like_your_works);
                holder.ivVideo.setImageURI(m.icon);
                holder.ivVideo.setVisibility(View.VISIBLE);
            } else if (m.isFollowType()) {
                type = AppController.getAppContext().getResources().getString(R.string.msg_notify_follow_you);
                if (m.isFollowUser()) {
                    holder.ivFollow.setVisibility(View.GONE);
                    holder.tvFollowed.setVisibility(View.VISIBLE);
                    holder.ivFollow.setOnClickListener(null);
                } else {
                    holder.ivFollow.setVisibility(View.VISIBLE);
                    holder.tvFollowed.setVisibility(View.GONE);
                    // The listener is attached only while the user is not yet followed; the
                    // followed state clears it.
                    holder.ivFollow.setOnClickListener(view -> onFollowClick(m, holder, view));
                }
                holder.ivVideo.setVisibility(View.GONE);
            } else if (m.isRewardType()) {
                type = m.cont;
                holder.ivVideo.setImageURI(m.icon);
                holder.ivVideo.setVisibility(View.VISIBLE);
            } else if (m.isFeedCommentType()) {
                type = mContext.getString(R.string.comment) + ":" + m.reply;
                holder.ivVideo.setImageURI(m.icon);
                holder.ivVideo.setVisibility(View.VISIBLE);
            } else {
                holder.ivVideo.setVisibility(View.GONE);
            }
        } else {
            // Rows are recycled, so the official-notice icon and the "new" marker are cleared
            // first; later branches only ever switch them on, never off.
            holder.ivMessageType.setImageResource(0);
            // The preview image is shown by default, and only the edit-recommend and notice
            // branches hide it again.
            holder.ivVideo.setVisibility(View.VISIBLE);
            holder.ivVideo.setImageURI(m.icon);
            holder.ivNew.setVisibility(View.GONE);
            if (m.isLikeType() || m.isFeedLikeType() || m.isFeedCommentType()) {
                showUnreadCount(holder.tvCount, m.unread);
                holder.tvName.setText(R.string.msg_drawer_like_your_works);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_like));
                if (m.isFeedCommentType()) {
                    type = String.format("%s %s:%s", name, mContext.getString(R.string.comment), m.reply);
                } else {
                    type = String.format("%s %s%s", name, mContext.getString(R.string.message_etc), mContext.getString(R.string.msg_notify_like_your_works));
                }
            } else if (m.isFollowType()) {
                showUnreadCount(holder.tvCount, m.unread);
                holder.tvName.setText(R.string.msg_drawer_follow_you);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_follow));
                type = String.format("%s %s%s", name, mContext.getString(R.string.message_etc), mContext.getString(R.string.msg_notify_follow_you));
            } else if (m.isFamilyType()) {
                showUnreadCount(holder.tvCount, m.unread);
                holder.tvName.setText(R.string.msg_drawer_message_family);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_family));
                type = m.reply;
            } else if (m.isRewardType()) {
                showUnreadCount(holder.tvCount, m.unread);
                holder.tvName.setText(R.string.msg_drawer_reward_your_works);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_reward));
                type = String.format("%s %s%s", name, mContext.getString(R.string.message_etc), mContext.getString(R.string.msg_notify_reward_your_works));
            } else if (m.isCommentType()) {
                holder.tvCount.setVisibility(View.GONE);
                holder.tvName.setText(name);
                holder.ivImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.ic_message_comment));
                type = String.format("%s %s:%s", name, mContext.getString(R.string.comment), m.reply);
            } else if (m.isCommentReplyType()) {
                holder.tvCount.setVisibility(View.GONE);
                holder.tvName.setText(name);
                holder.ivImage.setImageURI(m.getUserAvatar());
                type = String.format("%s %s:%s", name, mContext.getString(R.string.comment_detail_reply), m.reply);
            } else if (m.isEditRecommendType()) {
                holder.ivVideo.setVisibility(View.GONE);
                holder.tvCount.setVisibility(View.GONE);
                holder.tvName.setText(name);
                holder.ivImage.setImageURI(m.getUserAvatar());
                holder.ivMessageType.setImageResource(R.drawable.ic_message_offical);
                type = AppController.getAppContext().getResources().getString(R.string.msg_notify_work_first_page);
            } else if (m.isSystemNotice() || m.isOvoType()) {
                holder.ivVideo.setVisibility(View.GONE);
                holder.tvCount.setVisibility(View.GONE);
                holder.tvName.setText(name);
                holder.ivImage.setImageURI(m.getUserAvatar());
                holder.ivMessageType.setImageResource(R.drawable.ic_message_offical);
                type = m.cont;
                // The "new" marker appears only on unread system or one-to-one notices that lead
                // to the invite page or the bag.
                if (m.unread > 0 && ("invite_page".equals(m.redirectType) || "bag".equals(m.redirectType))) {
                    holder.ivNew.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tvCount.setVisibility(View.GONE);
                holder.tvName.setText(name);
                holder.ivImage.setImageURI(m.getUserAvatar());
                // Unknown types leave the description empty.
                type = null;
            }
        }
        // type stays null for any type no branch handles, which clears the description text.
        holder.tvMessageType.setText(type);
        holder.tvTime.setText(TimeUtils.getAccuracyTimePostStr(m.time));

        // Category rows in list mode show a category icon rather than a user, so their avatar is
        // not clickable. An old listener from a recycled row may stay attached, but it does not
        // fire while the view is not clickable.
        if (!mDrawer && (m.isLikeType() || m.isFeedLikeType() || m.isFeedCommentType() || m.isFollowType() || m.isRewardType() || m.isFamilyType() || m.isOvoType())) {
            holder.ivImage.setClickable(false);
        } else {
            holder.ivImage.setOnClickListener(view -> onAvatarClick(m, view));
        }
        // The listener is rebound on every bind so a recycled row never acts on the message it
        // showed before.
        holder.itemView.setOnClickListener(view -> onItemClick(m, holder, view));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One holder class serves both layouts. findViewById returns null for ids absent from the
        // inflated layout, so each layout must contain every view its mode touches.
        View v = LayoutInflater.from(mContext).inflate(mDrawer ? R.layout.item_message_drawer : R.layout.item_message, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Zero or negative counts hide the badge, and positive counts are shown as their plain number.
     */
    public void showUnreadCount(TextView tvCount, int unreadCount) {
        if (unreadCount > 0) {
            tvCount.setText(String.valueOf(unreadCount));
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCount.setVisibility(View.GONE);
        }
    }

    private void onFollowClick(Message msg, ViewHolder holder, View view) {
        Tracker.onClick(view);
        followUser(msg.getUser(), holder.ivFollow, holder.tvFollowed);
    }

    private void followUser(User user, View ivFollow, TextView tvFollow) {
        UserFollowService followService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(UserFollowService.class);
        if (followService != null) {
            // The first and last callbacks each flip isFollow and swap the button and the label in
            // opposite directions, so if both run, the flag ends where it started. If the router
            // finds no service, the tap does nothing.
            followService.followOrCancel(
                    user,
                    () -> {
                        user.isFollow = !user.isFollow;
                        ivFollow.setVisibility(View.GONE);
                        tvFollow.setVisibility(View.VISIBLE);
                    },
                    (response) -> restoreFollowView(ivFollow, user, response),
                    (code, msg) -> {
                        user.isFollow = !user.isFollow;
                        ivFollow.setVisibility(View.VISIBLE);
                        tvFollow.setVisibility(View.GONE);
                    }, null);
        }
    }

    /**
     * Clearing the listener stops further taps from sending another follow request.
     * mFollowListener must be set through setFollowListener before any follow tap, or this throws
     * a NullPointerException.
     */
    private void restoreFollowView(View ivFollow, User user, BaseResponse r) {
        ivFollow.setOnClickListener(null);
        mFollowListener.restoreFollow(user);
        AppController.getInstance().updateFollowCache(user);

        if (user.isFollow()) {
            LiveStat.statFollow(user, "关注通知");
        }
    }

    private void onAvatarClick(Message msg, View view) {
        Tracker.onClick(view);
        // mContext must be an Activity here; any other Context makes this cast throw.
        AppRouter.toUserPage((Activity) mContext, msg.getUser(), 1007);
    }

    private void onItemClick(Message msg, ViewHolder holder, View view) {
        Tracker.onClick(view);
        if (mDrawer) {
            if (msg.isFeedLikeType() || msg.isFeedCommentType()) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance()
                        .build("/feed/detail")
                        .withLong("id", msg.videoId)
                        .withBoolean("next", msg.isFeedCommentType())
                        .navigation(mContext);
            } else if (msg.isLikeType() || msg.isRewardType()) {
                AppRouter.toFeed(mContext, msg.getArticle());
            } else if (msg.isFollowType()) {
                AppRouter.toUserPage((Activity) mContext, msg.getUser(), 1007);
            }
        } else {
            if (msg.isFamilyType()) {
                // The unread count is cleared on the model and on the row before leaving, so the
                // badge is already gone on return without a reload.
                msg.unread = 0;
                showUnreadCount(holder.tvCount, 0);
                Intent intent = new Intent(mContext, FamilyMessageActivity.class);
                mContext.startActivity(intent);
            } else if (msg.isLikeType() || msg.isFeedLikeType() || msg.isFeedCommentType()
                    || msg.isFollowType() || msg.isRewardType()) {
                toDrawer(holder, msg);
            } else if (msg.isCommentType() || msg.isCommentReplyType()) {
                Video video = msg.getArticle();
                // Marks the article so the feed knows it was opened from a comment notice.
                video.localDispatch = "comment";
                AppRouter.toFeed(mContext, video);
            } else if (msg.isEditRecommendType()) {
                AppRouter.toFeed(mContext, msg.getArticle());
            } else if (msg.isSystemNotice()) {
                // A non-empty deeplink takes precedence, and the return skips every redirectType
                // branch below. An unrecognised redirectType does nothing.
                if (!TextUtils.isEmpty(msg.deeplink)) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build(Uri.parse(msg.deeplink)).navigation(mContext);
                    return;
                }
                if ("web".equals(msg.redirectType)) {
                    AppRouter.toOpenLocalWeb(mContext, msg.redirectId, msg.redirectTitle);
                } else if ("live".equals(msg.redirectType)) {
                    AppHelper.getInstance().getUserInfoProvider().toLive((Activity) mContext, msg.redirectId, 2L);
                } else if ("liverule".equals(msg.redirectType)) {
                    AppRouter.toLiveCommunitySpecification(mContext);
                } else if ("video".equals(msg.redirectType)) {
                    Video video = Video.generate(Long.valueOf(msg.redirectId));
                    AppRouter.toFeed(mContext, video);
                } else if ("feedback".equals(msg.redirectType)) {
                    AppRouter.toFeedback(mContext);
                } else if ("charge".equals(msg.redirectType)) {
                    AppHelper.getInstance().getUserInfoProvider().toPay((Activity) mContext, "消息", 0);
                } else if ("realname_done".equals(msg.redirectType)) {
                    // The cached user's verify codes are updated locally before the result page
                    // opens, so later reads of the user see the new state.
                    User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                    user.setVerifyCode(2, 0);
                    AppHelper.getInstance().getUserInfoProvider().setUser(user);

                    Intent intent = new Intent(mContext, AuthSuccessActivity.class);
                    mContext.startActivity(intent);
                } else if ("realname_failed_2".equals(msg.redirectType)) {
                    User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                    user.setVerifyCode(4, 6);
                    AppHelper.getInstance().getUserInfoProvider().setUser(user);

                    Intent intent = new Intent(mContext, AuthFailTimeLimitActivity.class);
                    mContext.startActivity(intent);
                } else if ("realname_failed_3".equals(msg.redirectType)) {
                    User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                    user.setVerifyCode(5, 6);
                    AppHelper.getInstance().getUserInfoProvider().setUser(user);

                    Intent intent = new Intent(mContext, AuthFailTimeLimitActivity.class);
                    mContext.startActivity(intent);
                } else if ("1v1".equals(msg.redirectType)) {
                    AppHelper.getInstance().getUserInfoProvider().toMain((Activity) mContext, MainActivity.Tab.CHAT.value());
                } else if ("invite_page".equals(msg.redirectType)) {
                    AppRouter.toOpenLocalWeb(mContext, "https://api.app.example/v1/user/invitepage", null);
                } else if ("bag".equals(msg.redirectType)) {
                    BagActivity.launch((Activity) mContext);
                } else if ("wd_rec".equals(msg.redirectType)) {
                    Intent intent = new Intent(mContext, WithdrawRecordActivity.class);
                    mContext.startActivity(intent);
                } else if ("audio".equals(msg.redirectType)) {
                    AppHelper.getInstance().getUserInfoProvider().toLive((Activity) mContext, msg.redirectId, 2L, "audio");
                } else if ("noble".equals(msg.redirectType)) {
                    Intent intent = new Intent(mContext, NobleActivity.class);
                    try {
                        // If redirectId is not a number, the page still opens, but without a
                        // "level" extra.
                        intent.putExtra("level", Long.parseLong(msg.redirectId));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    mContext.startActivity(intent);
                } else if ("guard".equals(msg.redirectType)) {
                    // If redirectId does not parse, the user keeps its default id and the guard
                    // page is still launched.
                    User user = new User();
                    try {
                        user.id =Long.parseLong(msg.redirectId);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    user.origin = 2L;
                    GuardActivity.launch(mContext, user);
                }

            } else if (msg.isOvoType()) {
                AppHelper.getInstance().getUserInfoProvider().toMain((Activity) mContext, MainActivity.Tab.CHAT.value());
            }
        }
    }

    /**
     * Clears this category's unread count locally, then opens the drawer. The message type is
     * passed as "from" so the drawer knows which category to list.
     */
    public void toDrawer(ViewHolder holder, Message msg) {
        msg.unread = 0;
        showUnreadCount(holder.tvCount, 0);
        Intent intent = new Intent(mContext, MessageDrawerActivity.class);
        intent.putExtra("from", msg.type);
        mContext.startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivImage;
        public ImageView ivMessageType;
        public TextView tvName;
        public TextView tvLevel;
        public TextView tvLevelAnchor;
        public FamilyLevelView flLevel;
        public TextView tvMessageType;

        public TextView tvTime;
        public SimpleDraweeView ivVideo;
        public View ivFollow;
        public TextView tvFollowed;

        public TextView tvCount;

        public ImageView ivNew;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivMessageType = itemView.findViewById(R.id.iv_message_type);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLevel = itemView.findViewById(R.id.tv_user_lv);
            tvLevelAnchor = itemView.findViewById(R.id.tv_anchor_lv);
            flLevel = itemView.findViewById(R.id.fl_level);
            tvMessageType = itemView.findViewById(R.id.tv_message_type);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivVideo = itemView.findViewById(R.id.iv_video);
            ivFollow = itemView.findViewById(R.id.iv_follow);
            tvFollowed = itemView.findViewById(R.id.tv_followed);
            tvCount = itemView.findViewById(R.id.tv_count);
            ivNew = itemView.findViewById(R.id.iv_message_new);
        }
    }

}

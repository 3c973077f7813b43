/*
 * Backs a RecyclerView that lists FeedItems as picture or video rows, plus one trailing row that
 * is a footer, or an empty-state prompt when the list is null or empty. onBindViewHolder fills
 * each row from its FeedItem and routes child taps through setOnClickListener into
 * onItemChildClick. onItemChildClick dispatches by view id to navigation, like and unlike
 * requests, the more dialog or following. Row taps and picture touches go to the externally set
 * item click listener, and opening a post reports a view through FeedViewCounter. The item list is
 * the caller's own, and likes and follows change its FeedItems in place.
 */
package qsbk.app.remix.ui.user.feed_video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.feed.stats.FeedViewCounter;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.feed.widget.FeedMoreDialog;
import qsbk.app.feed.widget.FeedPictureView;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.remix.R;

public class UserPageFeedVideoListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed as the source tag to the picture view and the video player launch, so they receive
     * which list opened them.
     */
    public static final String VIDEO_SOURCE_USER = "personal_feed";
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder; any other value
     * makes onCreateViewHolder throw.
     */
    private static final int TYPE_ITEM_PICTURE = 1;
    private static final int TYPE_ITEM_VIDEO = 2;
    private static final int TYPE_FEED_EMPTY = 3;
    private static final int TYPE_FOOTER = 4;
    /**
     * Held by reference rather than copied, so the caller's later changes to the list appear after
     * a notify.
     */
    private final List<FeedItem> mItems;
    /**
     * True only for a non-empty list with an odd count: 3 items give true, 4 give false. It is set
     * once in the constructor and is not updated when the list changes.
     */
    public boolean mHasEmpty;
    /**
     * Receives row taps and picture touch-ups; while null, those taps are only tracked.
     */
    private AdapterView.OnItemClickListener mListener;
    private final Activity mContext;
    /**
     * Chooses the empty-state variant: a publish button when true, an info text otherwise.
     */
    private boolean isMe;
    private final String mSource;

    public UserPageFeedVideoListRecyclerAdapter(Activity context, List<FeedItem> items, boolean isMe) {
        super();
        this.mItems = items;
        this.mHasEmpty = items != null && items.size() > 0 && items.size() % 2 == 1;
        this.isMe = isMe;
        this.mContext = context;
        this.mSource = VIDEO_SOURCE_USER;
    }

    /**
     * Called from the more dialog's item click. It sends a local broadcast carrying the FeedItem
     * under "data" to receivers in the same process; this adapter does not remove the item itself.
     */
    private void broadcastFeedVideoDelete(FeedItem item, AdapterView<?> parent, View view,
                                          int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        Intent intent = new Intent("qsbk.app.live.FEED_VIDEO_DELETE");
        intent.putExtra("data", item);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Follow success callback. It marks the author of every item in the list as followed, adds one
     * to each author's follower count, then rebinds all rows so the follow buttons hide. The
     * response is not read.
     */
    private void markAllAuthorsFollowed(BaseResponse result) {
        for (FeedItem item : mItems) {
            item.author.isFollow = true;
            item.author.followedCount++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one row beyond the items. With 3 items there are 4 rows and position 3 is the
        // footer; with a null or empty list the single row is the empty state.
        return (mItems != null ? mItems.size() : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, so an empty list never reaches mItems.get.
        if (mItems == null || mItems.size() == 0) {
            return TYPE_FEED_EMPTY;
        }
        if (position == mItems.size()) {
            return TYPE_FOOTER;
        }
        FeedItem item = mItems.get(position);
        // isVideo picks which holder layout onCreateViewHolder inflates.
        return item.isVideo() ? TYPE_ITEM_VIDEO : TYPE_ITEM_PICTURE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binds by holder class, not by view type, so the empty and footer types share
        // VideoEmptyViewHolder and are told apart again below.
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder h = (ItemViewHolder) holder;
            final FeedItem item = mItems.get(position);
            h.mAvatar.setImageURI(item.author.headUrl);
            h.getView(R.id.iv_online).setVisibility(item.author.isOnline() ? View.VISIBLE : View.GONE);
            h.mUserName.setText(item.author.name);
            // For the signed-in user's own posts, gender and age come from the local user record
            // instead of the author copy in the feed.
            if (item.author.isMe()) {
                h.mGenderAgeView.setGenderAge(UserInfoHelper.getUser());
            } else {
                h.mGenderAgeView.setGenderAge(item.author);
            }
            LevelTextHelper.setAnchorLevelText(h.mAnchorLevel, item.author.levelAnchor, true);
            // Anchor level wins when positive; otherwise the plain user level is written into the
            // same text view.
            if (item.author.levelAnchor > 0) {
                LevelTextHelper.setAnchorLevelText(h.mAnchorLevel, item.author.levelAnchor, true);
            } else {
                LevelTextHelper.setLevelText(h.mAnchorLevel, item.author.level, true);
            }
            // While this flag is set, all three badges are hidden whatever the author's status.
            if (AppCheckUtils.isInReview) {
                h.mVipIv.setVisibility(View.GONE);
                h.getView(R.id.iv_official).setVisibility(View.GONE);
                h.getView(R.id.iv_auth_user).setVisibility(View.GONE);
            } else {
                h.mVipIv.setVisibility(item.author.isVip() ? View.VISIBLE : View.GONE);
                h.getView(R.id.iv_official).setVisibility(item.author.isOfficial() ? View.VISIBLE : View.GONE);
                // The badge plays a frame animation from assets with a 480 loop delay. play is
                // queued on the view's message loop instead of being run during binding.
                if (item.author.isAuthAnchor()) {
                    FrameAnimationView v = h.getView(R.id.iv_auth_user);
                    v.setVisibility(View.VISIBLE);
                    v.setFramesInAssets("feed_auth_user");
                    v.loopDelay(480);
                    v.setFillAfter(true);
                    v.post(v::play);
                } else {
                    h.getView(R.id.iv_auth_user).setVisibility(View.GONE);
                }
            }

            // A null result for this noble level hides the medal.
            NobleData data = NobleManager.instance().getNobleData(item.author.nobelLevel);
            if (data != null) {
                SimpleDraweeView v = h.getView(R.id.iv_noble);
                v.setImageURI(data.medal);
                h.getView(R.id.iv_noble).setVisibility(View.VISIBLE);
            } else {
                h.getView(R.id.iv_noble).setVisibility(View.GONE);
            }
            // The follow button shows only while the author is not followed, so the rebind after
            // markAllAuthorsFollowed hides it.
            if (!item.author.isFollow()) {
                h.getView(R.id.btn_follow).setVisibility(View.VISIBLE);
            } else {
                h.getView(R.id.btn_follow).setVisibility(View.GONE);
            }
            h.mContent.setText(item.getContent());
            h.mContent.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
            // The time line is hidden when createdAt is empty.
            h.mTime.setVisibility(!TextUtils.isEmpty(item.createdAt) ? View.VISIBLE : View.GONE);
            // The view count is appended to the formatted time unless the count string is exactly
            // "0"; in that case only the time is shown.
            if (!TextUtils.equals(item.getViewsCount(), "0")) {
                h.mTime.setText(String.format("%s \u00b7 \u6d4f\u89c8\u4e86%s\u6b21", TimeUtils.getTimeFormatString(item.createdAt), item.getViewsCount()));
            } else {
                h.mTime.setText(TimeUtils.getTimeFormatString(item.createdAt));
            }
            // The location text is set, but the view is always hidden; so are the topic and choice
            // views below.
            h.mLocation.setVisibility(View.GONE);
            h.mLocation.setText(item.getLocation());
            h.mCommentTv.setText(item.getCommentCount());
            h.mLikeTv.setText(item.getLikeCount());
            h.mLikeTv.setSelected(item.isVoted());
            h.mLikeIv.setImageResource(item.isVoted() ? R.drawable.feed_list_item_liked :
                    R.drawable.feed_list_item_like);
            h.mTopic.setVisibility((View.GONE));
            h.getView(R.id.iv_choice).setVisibility(View.GONE);
            // Each listener captures this item and this holder. Recycled rows get fresh listeners
            // on every bind, so no stale item is kept.
            setOnClickListener(h, R.id.tv_like, item);
            setOnClickListener(h, R.id.tv_comment, item);
            setOnClickListener(h, R.id.iv_like, item);
            setOnClickListener(h, R.id.iv_comment, item);
            setOnClickListener(h, R.id.iv_talk, item);
            setOnClickListener(h, R.id.iv_more, item);
            setOnClickListener(h, R.id.btn_follow, item);
            // Video rows size the player from the item's width and height and load the cover with
            // the play icon hidden. A tap on the player goes through onItemChildClick.
            if (h instanceof ItemVideoHolder) {
                ItemVideoHolder hh = (ItemVideoHolder) h;
                AutoPlayVideoView ah = hh.mAutoPlayVideoView;
                ah.calculateSpace(item.width, item.height);
                ah.setVideoPath(item.getVideoUrl());
                ah.loadCover(item.getVideoThumbnail());
                ah.setHidePlayIcon(true);
                setOnClickListener(h, R.id.view_video, item);
            } else if (h instanceof ItemPictureHolder) {
                ItemPictureHolder hh = (ItemPictureHolder) h;
                FeedPictureView fh = hh.mFeedPictureView;
                fh.setImageUrls(item, mSource);
                // A picture tap reports a view. The touch listener forwards touch-up to the row
                // listener but does not consume the event.
                fh.setOnItemClickListener((v) -> onPictureItemClick(item, v));
                fh.setOnTouchListener((v, event) -> onPictureTouch(position, v, event));
            }
            // position is the bind-time index handed on to mListener.
            h.itemView.setOnClickListener((v) -> onItemViewClick(position, item, v));
        } else if (holder instanceof VideoEmptyViewHolder) {
            VideoEmptyViewHolder h = (VideoEmptyViewHolder) holder;
            // Recomputed here because the holder class alone cannot tell the footer from the empty
            // state.
            int type = getItemViewType(position);
            if (type == TYPE_FOOTER) {
                // The footer keeps its space but stays invisible, with the icon and publish button
                // gone.
                h.container.setVisibility(View.INVISIBLE);
                h.icon.setVisibility(View.GONE);
                h.publish.setVisibility(View.GONE);
            } else {
                h.container.setVisibility(View.VISIBLE);
                h.icon.setVisibility(View.VISIBLE);
                // When true, a publish button leading to the publish screen is shown; otherwise
                // the info text is shown.
                if (isMe) {
                    h.info.setVisibility(View.GONE);
                    h.publish.setVisibility(View.VISIBLE);
                    h.publish.setOnClickListener((v) -> {
                        onPublishClick(v);
                    });
                } else {
                    h.info.setVisibility(View.VISIBLE);
                    h.publish.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Ignores fast double taps. When a listener is set and OvoHelper does not intercept, the
     * listener gets the row tap and a view is reported.
     */
    private void onItemViewClick(int position, FeedItem item, View v) {
        Tracker.onClick(v);
        if (AppHelper.isFastDoubleClick()) {
            return;//不让快速点击
        }
        if (mListener != null && !OvoHelper.onInterceptForward()) {
            mListener.onItemClick(null, v, position, 0);
            onReportViewsCount(item);
        }
    }

    /**
     * Only tracks the tap and reports a view; opening the picture is left to the picture view.
     */
    private void onPictureItemClick(FeedItem item, View v) {
        Tracker.onClick(v);
        onReportViewsCount(item);
    }


    /**
     * Returning false leaves the touch unconsumed, so the picture view's own click handling still
     * runs after the listener is told.
     */
    private boolean onPictureTouch(int position, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mListener != null && !OvoHelper.onInterceptForward()) {
                mListener.onItemClick(null, v, position, 0);
            }
        }
        return false;
    }


    /**
     * Dispatches by view id. The avatar, name, video, comment and chat branches are skipped when
     * OvoHelper intercepts; like, more and follow are not.
     */
    private void onItemChildClick(int id, FeedItem item, ItemViewHolder h, View v) {
        Tracker.onClick(v);
        if (((id == R.id.iv_avatar) || (id == R.id.user_name)) && (!OvoHelper.onInterceptForward())) {
            AppHelper.getInstance().getUserInfoProvider().toUserPage(mContext, item.author);

        } else if (id == R.id.view_video && (!OvoHelper.onInterceptForward())) {
            FeedVideoPlayActivity.launch(mContext, item, mSource, 1000);
            onReportViewsCount(item);
        } else if (id == R.id.tv_like || id == R.id.iv_like) {
            // The vote is flipped first, so isVoted below already holds the new state. The icon
            // and count change before the request answers.
            item.reverseVote();
            final FrameAnimationView mLikeIv = h.getView(R.id.iv_like);
            final TextView mLikeTv = h.getView(R.id.tv_like);
            if (item.isVoted()) {
                mLikeIv.setFramesInAssets("feed_item_like");
                mLikeIv.setFillAfter(true);
                // Both like views are unclickable while the animation plays, so a second tap
                // cannot flip the vote mid-animation. onEnd sets the icon from the vote state at
                // that moment.
                mLikeIv.setAnimationListener(new FrameAnimationView.AnimationListener() {
                    @Override
                    public void onStart() {
                        mLikeIv.setClickable(false);
                        mLikeTv.setClickable(false);
                    }

                    @Override
                    public void onEnd() {
                        mLikeIv.setClickable(true);
                        mLikeTv.setClickable(true);
                        mLikeIv.setImageResource(item.isVoted() ? R.drawable.feed_list_item_liked : R.drawable.feed_list_item_like);
                    }
                });
                mLikeIv.play();
                item.addLikeCount(1);
                // Sends the like. On failure the vote and count are rolled back and the unliked
                // look restored: 10 likes become 11 on tap and return to 10.
                HttpClient.getInstance().post("https://api.feed.example/v1/community/like", new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("target_id", String.valueOf(item.id));
                        map.put("article_source", String.valueOf(item.articleSource));
                        return map;
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        item.reverseVote();
                        item.addLikeCount(-1);
                        mLikeTv.setText(item.getLikeCount());
                        mLikeTv.setSelected(false);

                        mLikeIv.setImageResource(R.drawable.feed_list_item_like);
                    }
                });
            } else {
                // Unlike path: the icon switches without animation, the count drops by one and a
                // delete request is sent. On failure the like is restored and the one is added
                // back.
                mLikeIv.setImageResource(R.drawable.feed_list_item_like);
                item.addLikeCount(-1);
                HttpClient.getInstance().delete("https://api.feed.example/v1/community/like", new RequestCallback() {

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("target_id", String.valueOf(item.id));
                        map.put("article_source", String.valueOf(item.articleSource));
                        return map;
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        item.reverseVote();
                        item.addLikeCount(1);
                        mLikeTv.setText(item.getLikeCount());
                        mLikeTv.setSelected(true);

                        mLikeIv.setImageResource(R.drawable.feed_list_item_liked);
                    }
                });
            }
            // Runs in both branches right after the local change, before any request result.
            mLikeTv.setText(item.getLikeCount());
            mLikeTv.setSelected(item.isVoted());
        } else if ((id == R.id.tv_comment || id == R.id.iv_comment) && (!OvoHelper.onInterceptForward())) {
            // Opens the detail screen with request code 1000 and the flag set to true; 1000 is the
            // same code the video player launch uses.
            FeedDetailActivity.launch(mContext, item, 1000, true);
            onReportViewsCount(item);
        } else if (id == R.id.iv_talk && (!OvoHelper.onInterceptForward())) {
            AppHelper.getInstance().getUserInfoProvider().toChat(mContext, item.author, "个人主页");
        } else if (id == R.id.iv_more) {
            // The dialog's item callback forwards to broadcastFeedVideoDelete.
            new FeedMoreDialog(mContext, item,
                    (parent, view, position, id1) -> broadcastFeedVideoDelete(item, parent, view, position, id1)
            ).show();
        } else if (id == R.id.btn_follow) {
            // Resolved through ARouter; if the lookup returns null, the tap does nothing.
            UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
            if (service != null) {
                service.followOrCancel(item.author, null,
                        (result) -> markAllAuthorsFollowed(result), null,
                        null);
            }

        }
    }

    /**
     * Looks the view up by id on every bind; a layout without that id makes getView return null
     * and this line throw.
     */
    private void setOnClickListener(final ItemViewHolder h, final int id, final FeedItem item) {
        h.getView(id).setOnClickListener((v) -> onItemChildClick(id, item, h, v));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The empty and footer types inflate the same layout; only onBindViewHolder's visibility
        // settings tell them apart.
        if (viewType == TYPE_ITEM_PICTURE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.feed_list_item_picture, parent, false);
            return new ItemPictureHolder(v);
        } else if (viewType == TYPE_ITEM_VIDEO) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.feed_list_item_video, parent, false);
            return new ItemVideoHolder(v);
        } else if (viewType == TYPE_FEED_EMPTY) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_video_empty, parent, false);
            return new VideoEmptyViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_video_empty, parent, false);
            return new VideoEmptyViewHolder(v);
        } else {
            throw new RuntimeException("there is no type that matches the type: " + viewType);
        }
    }

    /**
     * Called on row tap, picture tap, video open and comment open.
     */
    public void onReportViewsCount(FeedItem item) {
        FeedViewCounter.count(item);
    }

    private void onPublishClick(View v) {
        Tracker.onClick(v);
        // Opens the publish route with a roll-up enter animation.
        ARouter.getInstance().build("/feed/publish")
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(mContext);
    }

    /**
     * Replaces any earlier listener; passing null stops taps being forwarded.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Row for picture posts, adding the picture view to the shared fields.
     */
    public static class ItemPictureHolder extends ItemViewHolder {

        public FeedPictureView mFeedPictureView;


        public ItemPictureHolder(View v) {
            super(v);
            mFeedPictureView = v.findViewById(R.id.view_picture);
        }
    }

    /**
     * Row for video posts. The player has id view_video, which is also the click target registered
     * in onBindViewHolder.
     */
    public static class ItemVideoHolder extends ItemViewHolder {
        public AutoPlayVideoView mAutoPlayVideoView;

        public ItemVideoHolder(View v) {
            super(v);
            mAutoPlayVideoView = v.findViewById(R.id.view_video);
        }

    }

    /**
     * Finds the shared row views once, at creation; badge and button views are looked up on each
     * bind through getView.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mAvatar;
        public TextView mUserName;
        public GenderAgeView mGenderAgeView;
        public ImageView mVipIv;
        public TextView mTime;
        public TextView mLocation;
        public TextView mContent;
        public TextView mTopic;
        public TextView mLikeTv;
        public TextView mCommentTv;
        public FrameAnimationView mLikeIv;
        public ImageView mCommentIv;
        public ImageView mTalkIv;
        public ImageView mMoreIv;
        public TextView mAnchorLevel;


        public ItemViewHolder(View v) {
            super(v);
            mAvatar = v.findViewById(R.id.iv_avatar);
            mUserName = v.findViewById(R.id.user_name);
            mGenderAgeView = v.findViewById(R.id.gender_age);
            mVipIv = v.findViewById(R.id.iv_vip);
            mTime = v.findViewById(R.id.tv_time);
            mLocation = v.findViewById(R.id.tv_location);
            mContent = v.findViewById(R.id.tv_content);
            mTopic = v.findViewById(R.id.tv_topic);
            mLikeTv = v.findViewById(R.id.tv_like);
            mCommentTv = v.findViewById(R.id.tv_comment);
            mLikeIv = v.findViewById(R.id.iv_like);
            mCommentIv = v.findViewById(R.id.iv_comment);
            mTalkIv = v.findViewById(R.id.iv_talk);
            mMoreIv = v.findViewById(R.id.iv_more);
            mAnchorLevel = v.findViewById(R.id.anchor_level);
        }

        /**
         * Generic lookup cast to whatever type the caller assigns; a mismatched target type fails
         * with ClassCastException at the call site.
         */
        public <T extends View> T getView(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * Used for both the empty-state row and the footer.
     */
    public static class VideoEmptyViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView icon;
        public TextView info;
        public View publish;

        public VideoEmptyViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            icon = v.findViewById(R.id.icon);
            info = v.findViewById(R.id.info);
            publish = v.findViewById(R.id.tv_publish);
        }
    }
}

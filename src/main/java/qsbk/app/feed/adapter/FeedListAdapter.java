/*
 * Binds a list of feed posts into a list with several row types: one of five layouts per post,
 * with each row's buttons wired to like, follow, comment, chat, more, picture preview and video
 * actions. The static wrap methods choose the type once, when the list data is built, and convert
 * later dispatches on that stored type to a per-layout binder. The full layouts share
 * convertCommonView and the simple ones share convertCommonViewSimply. Clicks come back through
 * handleItemClick and handleItemChildClick, which look up the post by position, act on it, then
 * count a view and record statistics. Like and follow change the post object in place, so the list
 * data and the visible row stay in step without a reload.
 */
package qsbk.app.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter;
import qsbk.app.core.adapter.base.multi.MultiItemType;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import app.core.user.UserInfoProvider;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.feed.R;
import qsbk.app.feed.stat.FeedStatistics;
import qsbk.app.feed.stats.FeedViewCounter;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.feed.widget.FeedMoreDialog;
import qsbk.app.feed.widget.FeedPictureView;
import qsbk.app.feed.widget.ninegrid.NineGridAdapter;
import qsbk.app.feed.widget.ninegrid.NineGridLayout;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.player.AutoPlayVideoView;

public class FeedListAdapter extends BaseMultiItemQuickAdapter<FeedListAdapter.FeedItemWrapper, BaseViewHolder> {
    private static final String TAG = "FeedListAdapter";

    private static final int ITEM_TYPE_MULTI_PICTURE = 1; // 多图
    private static final int ITEM_TYPE_SINGLE_PICTURE = 2; // 单张图
    private static final int ITEM_TYPE_VIDEO = 3; // 视频

    private static final int ITEM_TYPE_SIMPLE_VIDEO = 4; // 简单的视频列表
    private static final int ITEM_TYPE_SIMPLE_PICTURE = 5; // 简单的图片列表

    /**
     * One grid adapter is shared by every multi-picture row; it builds image views with rounded
     * corners, a placeholder colour and no fade, and loads each url into them.
     */
    private final NineGridAdapter<String> mNineGridAdapter = new NineGridAdapter<String>() {
        @Override
        protected ImageView generateImageView(Context context) {

            SimpleDraweeView draweeView = new SimpleDraweeView(context);
            // A 5dp corner radius, converted to pixels for the current screen.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DisplayUtils.dp2Px(5));

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(FeedListAdapter.this.mContext.getResources())
                    .setRoundingParams(roundingParams)
                    .setFadeDuration(0)
                    .setPlaceholderImage(R.color.feed_place_holder_color)
                    .build();
            draweeView.setHierarchy(hierarchy);

            return draweeView;
        }

        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String url) {
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            draweeView.setImageURI(url);
        }
    };

    /**
     * Set by callers through the public setter; it is told about row clicks with a null parent
     * view and id 0, and it is also handed to the more dialog.
     */
    private AdapterView.OnItemClickListener mItemClickListener;

    // 打点.来源
    private final String mSource;

    public FeedListAdapter(List<FeedItemWrapper> data, String source) {
        super(data);
        mSource = source;
        // Registers one layout per item type; wrap must produce only these five types, because
        // convert binds nothing for any other value.
        addItemType(ITEM_TYPE_MULTI_PICTURE, R.layout.feed_list_item_nine_grid_picture);
        addItemType(ITEM_TYPE_SINGLE_PICTURE, R.layout.feed_list_item_single_picture);
        addItemType(ITEM_TYPE_VIDEO, R.layout.feed_list_item_video);

        addItemType(ITEM_TYPE_SIMPLE_PICTURE, R.layout.feed_list_item_simple_picture);
        addItemType(ITEM_TYPE_SIMPLE_VIDEO, R.layout.feed_list_item_simple_video);


        // The three-argument handlers cannot match the four-argument AdapterView listener, so
        // these calls resolve to the base adapter's own setters, not to the public setter below.
        setOnItemClickListener(this::handleItemClick);
        setOnItemChildClickListener(this::handleItemChildClick);
    }

    /**
     * The grid's click supplies a context, view and url list, but only the index is passed on; the
     * preview page reads the urls from the post itself.
     */
    private void openNineGridImagePreview(FeedItem feed, Context context, ImageView imageView, int index, List<String> urls) {
        openImagePreviewPage(feed, index);
    }

    /**
     * Uses the full layouts (video, single picture, grid), not the simple ones.
     */
    public static List<FeedItemWrapper> wrap(List<FeedItem> feeds) {
        return wrap(feeds, false);
    }

    /**
     * @param feeds 数据
     * @param useSimpleStyle 是否需要使用简单样式
     */
    public static List<FeedItemWrapper> wrap(List<FeedItem> feeds, boolean useSimpleStyle) {
        // A null list gives null, not an empty list; a null element throws from the single-item
        // wrap.
        List<FeedItemWrapper> feedItemWrappers = null;
        if (feeds != null) {
            feedItemWrappers = new ArrayList<>();
            for (FeedItem feed : feeds) {
                feedItemWrappers.add(wrap(feed, useSimpleStyle));
            }
        }
        return feedItemWrappers;
    }

    public static FeedItemWrapper wrap(FeedItem feed) {
        return wrap(feed, false);
    }

    /**
     * @param feed 数据
     * @param useSimpleStyle 是否需要使用简单样式
     */
    public static FeedItemWrapper wrap(FeedItem feed, boolean useSimpleStyle) {
        Objects.requireNonNull(feed, "feed is null!");
        // Example: a non-video post with exactly 1 picture gets SINGLE_PICTURE, while one with 0,
        // 3 or a null picture list gets MULTI_PICTURE; in simple style only video versus picture
        // matters, whatever the picture count.
        int viewType;
        if (useSimpleStyle) {
            viewType = feed.isVideo() ? ITEM_TYPE_SIMPLE_VIDEO : ITEM_TYPE_SIMPLE_PICTURE;
        } else if (feed.isVideo()) {
            viewType = ITEM_TYPE_VIDEO;
        } else if (feed.getPicUrls() != null && feed.getPicUrls().size() == 1) {
            viewType = ITEM_TYPE_SINGLE_PICTURE;
        } else {
            viewType = ITEM_TYPE_MULTI_PICTURE;
        }
        return new FeedItemWrapper(viewType, feed);
    }

    /**
     * Linear search that compares posts with FeedItem.equals and returns the first matching index;
     * a null or empty list, a null post or no match gives -1.
     */
    public static int indexOf(List<FeedItemWrapper> feedItemWrappers, FeedItem feedItem) {
        if (feedItemWrappers != null && !feedItemWrappers.isEmpty() && feedItem != null) {
            for (int i = 0; i < feedItemWrappers.size(); i++) {
                FeedItemWrapper wrapper = feedItemWrappers.get(i);
                FeedItem item = wrapper.feedItem;
                if (item != null && item.equals(feedItem)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean contains(List<FeedItemWrapper> feedItemWrappers, FeedItem feedItem) {
        return indexOf(feedItemWrappers, feedItem) >= 0;
    }


    /**
     * Bounds-checked lookup: a negative or too large index, or a null wrapper, returns null
     * instead of throwing.
     */
    public static FeedItem getFeedItem(List<FeedItemWrapper> feedItemWrappers, int index) {
        if (feedItemWrappers != null && !feedItemWrappers.isEmpty() && index >= 0 && index < feedItemWrappers.size()) {
            FeedItemWrapper feedItemWrapper = feedItemWrappers.get(index);
            if (feedItemWrapper != null) {
                return feedItemWrapper.getFeedItem();
            }
        }
        return null;
    }

    /**
     * Row clicks, picture preview, video page and comment page all count a view through here.
     */
    public void onReportViewsCount(FeedItem feedItem) {
        FeedViewCounter.count(feedItem);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * A row counts as usable only when both the wrapper and its post are non-null; the click
     * handlers and convert stop early otherwise.
     */
    private boolean checkItem(int position) {
        FeedItemWrapper feedItemWrapper = getItem(position);
        return checkItem(feedItemWrapper);
    }

    private boolean checkItem(FeedItemWrapper feedItemWrapper) {
        return feedItemWrapper != null && feedItemWrapper.feedItem != null;
    }

    /**
     * Order per click: the external listener first, then the view count, then the click statistic.
     */
    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!checkItem(position)) {
            RemixLogger.d(TAG, "setOnItemClickListener: item or content is null, return");
            return;
        }

        FeedItem feed = mData.get(position).feedItem;

        if (mItemClickListener != null) {
            // The parent is passed as null and the id as 0, so listeners can rely only on the view
            // and position.
            mItemClickListener.onItemClick(null, view, position, 0);
        }

        onReportViewsCount(feed);

        FeedStatistics.statFeedClick(feed);
    }

    private void handleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (!checkItem(position)) {
            RemixLogger.d(TAG, "setOnItemChildClickListener: item or content is null, return");
            return;
        }

        FeedItem feed = mData.get(position).feedItem;
        // Most child clicks record a feed click at the end. Like and follow skip it, and the
        // picture branch records it itself and clears the flag so it is not counted twice.
        boolean statFeedClick = true;
        int id = view.getId();
        // Each id pair here matches a pair registered with addOnClickListener in
        // convertCommonView; an id not registered there never reaches this method.
        if (id == R.id.iv_avatar || id == R.id.user_name) {
            openUserPage(feed.author);
        } else if (id == R.id.tv_like || id == R.id.iv_like) {
            like(position, feed);
            statFeedClick = false;
        } else if (id == R.id.tv_comment || id == R.id.iv_comment) {
            openCommentPage(feed);
        } else if (id == R.id.iv_talk) {
            openChatPage(feed);
        } else if (id == R.id.iv_more) {
            openMoreDialog(feed);
        } else if (id == R.id.btn_follow) {
            follow(view, feed);
            statFeedClick = false;
        } else if (id == R.id.view_video) {
            openVideoDetailPage(feed);
        } else if (id == R.id.iv_picture) {
            openImagePreviewPage(feed, 0);
            FeedStatistics.statFeedClick(feed);
            statFeedClick = false;
        }

        if (statFeedClick) FeedStatistics.statFeedClick(feed);
    }

    /**
     * Toggles the like optimistically: it flips the vote and count on the post, updates the row at
     * once, then sends the request and undoes everything if the request fails.
     */
    private void like(int position, FeedItem feed) {
        View viewLikeImage = getViewByPosition(position, R.id.iv_like);
        View viewLikeText = getViewByPosition(position, R.id.tv_like);
        // If either view is not found as the expected type, for example when it is null, the
        // method returns before the vote state is touched.
        if (!(viewLikeImage instanceof FrameAnimationView && viewLikeText instanceof TextView)) {
            return;
        }

        FrameAnimationView likeImage = (FrameAnimationView) viewLikeImage;
        TextView likeText = (TextView) viewLikeText;

        feed.reverseVote();
        // The old listener is cleared before stopping, so callbacks from an earlier run cannot act
        // on the row during this toggle.
        likeImage.setAnimationListener(null);
        likeImage.stop();

        if (feed.isVoted()) {
            likeImage.setFramesInAssets("feed_item_like");
            likeImage.setFillAfter(true);
            // Both buttons stay disabled while the animation runs, which blocks a second toggle;
            // at the end the static icon follows the post's current vote, which a failed request
            // may already have reverted.
            likeImage.setAnimationListener(new FrameAnimationView.AnimationListener() {
                @Override
                public void onStart() {
                    likeImage.setClickable(false);
                    likeText.setClickable(false);
                }

                @Override
                public void onEnd() {
                    likeImage.setClickable(true);
                    likeText.setClickable(true);
                    likeImage.setImageResource(getLikeImageResId(feed.isVoted()));
                }
            });
            likeImage.play();

            // Example: a count of 10 shows 11 at once; if the request fails it drops back to 10
            // and the icon returns to unliked.
            feed.addLikeCount(1);
            RequestBuilder.url("https://api.feedapp.example/v1/community/like")
                    .method(Request.Method.POST)
                    .param("target_id", String.valueOf(feed.id))
                    .param("article_source", String.valueOf(feed.articleSource))
                    .onSuccess((RequestBuilder.ResponseConsumer) response -> FeedStatistics.statFeedLike(feed))
                    .onFailed((code, msg) -> {
                        // Undoes the optimistic vote and count; a success only records a like
                        // statistic.
                        feed.reverseVote();
                        feed.addLikeCount(-1);

                        likeText.setText(feed.getLikeCount());
                        likeText.setSelected(false);

                        likeImage.setImageResource(R.drawable.feed_list_item_like);
                    })
                    .request();
        } else {
            // Unliking plays no animation; the icon switches at once and a success needs no
            // callback.
            likeImage.setImageResource(R.drawable.feed_list_item_like);
            feed.addLikeCount(-1);
            RequestBuilder.url("https://api.feedapp.example/v1/community/like")
                    .method(Request.Method.DELETE)
                    .param("target_id", String.valueOf(feed.id))
                    .param("article_source", String.valueOf(feed.articleSource))
                    .onFailed((code, msg) -> {
                        // A failed unlike restores the liked state, adds the count back and shows
                        // the liked icon.
                        feed.reverseVote();
                        feed.addLikeCount(1);
                        likeText.setText(feed.getLikeCount());
                        likeText.setSelected(true);
                        likeImage.setImageResource(R.drawable.feed_list_item_liked);
                    })
                    .request();
        }

        // Runs right after the request is sent and before any response, so the row shows the
        // toggled state at once.
        likeText.setText(feed.getLikeCount());
        likeText.setSelected(feed.isVoted());
    }

    private void follow(View view, FeedItem feed) {
        // The button is held weakly so that a pending follow response does not keep the row's view
        // in memory.
        WeakReference<View> weakView = new WeakReference<>(view);
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service != null) {
            service.followOrCancel(feed.author, null, response -> {
                // 确保数据正确
                feed.author.isFollow = true;
                feed.author.followedCount += 1;
                View followView = weakView.get();
                // The tag set in convertCommonView ties the button to one post; if the row has
                // since been recycled for another post the check fails and that post's button is
                // left alone.
                if (followView != null && followView.getTag(R.id.btn_follow) == feed) {
                    // 隐藏关注按钮
                    followView.setVisibility(View.GONE);
                }
                LiveStat.statFollow(feed.author, "动态页");
            }, null, null);
        }
    }

    /**
     * Turning the animation off only stops it; the view's visibility comes from the setVisible
     * call in convertCommonView.
     */
    private void switchAuthUserAnim(FrameAnimationView frameAnimationView, boolean shouldAuthAnim) {
        if (shouldAuthAnim) {
            frameAnimationView.setVisibility(View.VISIBLE);
            frameAnimationView.setFramesInAssets("feed_auth_user");
            frameAnimationView.loopDelay(480);
            frameAnimationView.setFillAfter(true);
            // post defers play to the view's message queue, so it starts after the current binding
            // pass.
            frameAnimationView.post(frameAnimationView::play);

        } else {
            frameAnimationView.stop();
        }
    }

    /**
     * index selects the starting picture: the tapped grid cell, or 0 for the single-picture
     * layout.
     */
    private void openImagePreviewPage(FeedItem feed, int index) {
        // 单图.多图都走这里~
        UserImagePreviewActivity
                .buildParams(mContext)
                .setFeedItem(feed)
                .setGalleriesOfUrl(feed.getPicUrls())
                .setPosition(index)
                .setFrom(mSource)
                .launch();
        onReportViewsCount(feed);
    }

    private void openVideoDetailPage(FeedItem feed) {
        FeedVideoPlayActivity.launch(mContext, feed, mSource, FeedDetailActivity.REQUEST_CODE_FEED);
        onReportViewsCount(feed);
    }

    private void openCommentPage(FeedItem feedItem) {
        // Casts mContext to Activity, so the adapter must be built with an Activity context or
        // this throws.
        ARouter.getInstance().build("/feed/detail")
                .withSerializable("data", feedItem)
                .withBoolean("next", true)
                .navigation((Activity) mContext, FeedDetailActivity.REQUEST_CODE_FEED);

        onReportViewsCount(feedItem);
    }

    private void openChatPage(FeedItem feed) {
        // Opens a chat with the post's author and passes "短视频" as the source label.
        getUserInfoProvider().toChat(mContext, feed.author, "短视频");
    }

    private void openMoreDialog(FeedItem feed) {
        new FeedMoreDialog(mContext, feed, mItemClickListener).show();
    }

    private void openUserPage(User user) {
        getUserInfoProvider().toUserPage((Activity) mContext, user);
    }

    private UserInfoProvider getUserInfoProvider() {
        return AppHelper.getInstance().getUserInfoProvider();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, FeedItemWrapper item) {
        // A row with a null wrapper or post keeps whatever content its recycled view already
        // showed.
        if (!checkItem(item)) {
            RemixLogger.d(TAG, "convert: item or content is null, return");
            return;
        }

        FeedItem feed = item.feedItem;

        switch (item.getItemType()) {
            case ITEM_TYPE_VIDEO:
                convertVideo(helper, feed);
                break;
            case ITEM_TYPE_SINGLE_PICTURE:
                convertSinglePicture(helper, feed);
                break;
            case ITEM_TYPE_SIMPLE_VIDEO:
                convertSimpleVideo(helper, feed);
                break;
            case ITEM_TYPE_SIMPLE_PICTURE:
                convertSimplePicture(helper, feed);
                break;
            case ITEM_TYPE_MULTI_PICTURE:
                convertMultiPicture(helper, feed);
                break;
        }
    }

    private void convertCommonView(@NonNull BaseViewHolder helper, FeedItem feed) {
        String content = feed.getContent();
        boolean hasContent = !TextUtils.isEmpty(content);

        // The medal is shown only when noble data exists for the author's level.
        NobleData data = NobleManager.instance().getNobleData(feed.author.nobelLevel);
        String medalUrl = null;
        boolean showMedal = false;
        if (data != null) {
            medalUrl = data.medal;
            showMedal = true;
        }

        String views = feed.getViewsCount();
        String date = TimeUtils.getTimeFormatString(feed.createdAt);
        // Example: a views value of "25" gives "<time> · 浏览了25次"; a value of "0" leaves just the
        // formatted time.
        if (!TextUtils.equals(views, "0")) {
            date = StringFormatUtils.format("%s · 浏览了%s次", date, views);
        }

        // While the app is in review, the certified-anchor animation and the vip and official
        // badges are all hidden.
        boolean shouldAuthAnim = !AppCheckUtils.isInReview && feed.author.isAuthAnchor();
        String location = feed.getLocation();

        helper.setImageURI(R.id.iv_avatar, feed.author.headUrl)
                .setVisible(R.id.iv_online, feed.author.isOnline())
                .setText(R.id.user_name, feed.author.name)

                .setVisible(R.id.btn_follow, !feed.author.isFollow())
                .setGone(R.id.tv_content, hasContent)
                .setText(R.id.tv_content, content)
                .setImageURI(R.id.iv_noble, medalUrl)
                .setGone(R.id.iv_noble, showMedal)

                .setGone(R.id.tv_time, !TextUtils.isEmpty(feed.createdAt))
                .setText(R.id.tv_time, date)
                .setVisible(R.id.iv_vip, !AppCheckUtils.isInReview && feed.author.isVip())
                .setGone(R.id.iv_official, !AppCheckUtils.isInReview && feed.author.isOfficial())
                .setVisible(R.id.iv_auth_user, shouldAuthAnim)
                .setGone(R.id.tv_location, false)
                .setText(R.id.tv_location, location)
                .setImageResource(R.id.iv_like, getLikeImageResId(feed.isVoted()))
                .setText(R.id.tv_like, feed.getLikeCount())
                .setSelected(R.id.tv_like, feed.isVoted())
                .setText(R.id.tv_comment, feed.getCommentCount())
                .setGone(R.id.tv_topic, false)
                .setGone(R.id.iv_choice, false)

                .addOnClickListener(R.id.iv_avatar, R.id.user_name)
                .addOnClickListener(R.id.tv_like, R.id.iv_like)
                .addOnClickListener(R.id.tv_comment, R.id.iv_comment)
                .addOnClickListener(R.id.iv_talk)
                .addOnClickListener(R.id.iv_more)
                .addOnClickListener(R.id.btn_follow)
                .addOnClickListener(R.id.view_video)
                .addOnClickListener(R.id.iv_picture)
        ;

        // Runs after the setVisible calls so that the animation starts or stops to match the
        // visibility just set.
        switchAuthUserAnim(helper.getView(R.id.iv_auth_user), shouldAuthAnim);
        // This tag is what the follow callback checks before it hides the button.
        helper.getView(R.id.btn_follow).setTag(R.id.btn_follow, feed);

        GenderAgeView genderAgeView = helper.getView(R.id.gender_age);
        genderAgeView.setGenderAge(feed.author);

        TextView anchorLevel = helper.getView(R.id.anchor_level);
        // Anchors with a positive anchor level show that level; all other users show their user
        // level.
        if (feed.author.levelAnchor > 0) {
            LevelTextHelper.setAnchorLevelText(anchorLevel, feed.author.levelAnchor, true);
        } else {
            LevelTextHelper.setLevelText(anchorLevel, feed.author.level, true);
        }
    }

    /**
     * Simple rows fill tv_content with the author's name when the post has no text, and they add a
     * trailing space after the like count.
     */
    private void convertCommonViewSimply(@NonNull BaseViewHolder helper, FeedItem feed) {
        String content = feed.getContent();
        if (TextUtils.isEmpty(content)) {
            content = feed.author.name;
        }
        helper.setText(R.id.tv_content, content)
                .setImageResource(R.id.iv_like, getLikeImageResId(feed.isVoted()))
                .setText(R.id.tv_like, feed.getLikeCount() + " ")
                .setSelected(R.id.tv_like, false); // 不使用文字的选中态
    }

    private void convertMultiPicture(@NonNull BaseViewHolder helper, FeedItem feed) {
        convertCommonView(helper, feed);

        // The shared adapter is set again on each bind; the click listener is rebound so that it
        // captures this row's post and not a post from a recycled row.
        NineGridLayout gridLayout = helper.getView(R.id.view_picture);

        gridLayout.setAdapter(mNineGridAdapter);
        gridLayout.setImagesData(feed.getPicUrls());
        gridLayout.setOnItemClickListener((context, imageView, index, picUrls) -> openNineGridImagePreview(feed, context, imageView, index, picUrls));
    }

    private void convertSinglePicture(@NonNull BaseViewHolder helper, FeedItem feed) {
        convertCommonView(helper, feed);

        SimpleDraweeView pictureView = helper.getView(R.id.iv_picture);
        Pair<Integer, Integer> size = FeedPictureView.calculateSize(feed.width, feed.height);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pictureView.getLayoutParams();
        // Layout params are written back only when the computed size differs, which skips a
        // needless relayout on rebinds of the same size.
        if (size.first != layoutParams.width || size.second != layoutParams.height) {
            layoutParams.width = size.first;
            layoutParams.height = size.second;
            pictureView.setLayoutParams(layoutParams);
        }

        // Shows the first picture url of the post.
        pictureView.setImageURI(CollectionUtils.get(feed.getPicUrls(), 0));
    }

    private void convertVideo(@NonNull BaseViewHolder helper, FeedItem feed) {
        convertCommonView(helper, feed);

        // 根据视频的长宽计算显示尺寸
        AutoPlayVideoView videoView = helper.getView(R.id.view_video);
        // Sizes the player from the post's width and height before loading the video path and
        // cover.
        videoView.calculateSpace(feed.width, feed.height);
        videoView.setVideoPath(feed.getVideoUrl());
        // The view's tag is set to the author's name.
        videoView.setTag(feed.getAuthorName());
        videoView.loadCover(feed.getVideoThumbnail());
        videoView.setHidePlayIcon(true);
    }

    private void convertSimplePicture(@NonNull BaseViewHolder helper, FeedItem feed) {
        convertCommonViewSimply(helper, feed);

        helper.setImageURI(R.id.iv_picture, CollectionUtils.get(feed.getPicUrls(), 0));
    }

    private void convertSimpleVideo(@NonNull BaseViewHolder helper, FeedItem feed) {

        convertCommonViewSimply(helper, feed);

        AutoPlayVideoView videoView = helper.getView(R.id.view_video);
        videoView.setVideoPath(feed.getVideoUrl());
        videoView.loadCover(feed.getVideoThumbnail());
        videoView.setHidePlayIcon(true);
        // Simple video rows turn autoplay off; the full video rows leave it as the view has it.
        videoView.setAutoPlay(false);
    }

    private int getLikeImageResId(boolean isVoted) {
        return !isVoted ? R.drawable.feed_list_item_like : R.drawable.feed_list_item_liked;
    }

    /**
     * Pairs a post with the layout type chosen by wrap; both fields are final, so a row's type
     * never changes after wrapping, and a post whose media changes must be wrapped again.
     */
    public static class FeedItemWrapper implements MultiItemType {
        private final int itemType;
        private final FeedItem feedItem;

        public FeedItemWrapper(int itemType, FeedItem feedItem) {
            this.itemType = itemType;
            this.feedItem = feedItem;
        }

        public FeedItem getFeedItem() {
            return feedItem;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}

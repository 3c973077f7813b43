/*
 * Plays one feed video full screen and lets the viewer like it, follow its author, open its
 * comments, send a paid gift or start a one-on-one call. A launch helper puts the FeedItem under
 * "data" and the source tag under "from"; initData reads them back, starts auto-play and routes
 * every tap through onClick, which dispatches on the view id. Likes and follows change mVideo in
 * place, and finish hands that same item back as a RESULT_OK result so the caller can refresh its
 * copy. Gift sending runs through GiftBox callbacks: onGiftItemClick stores the choice and
 * doSendGift charges for it, then plays a local animation.
 */
package qsbk.app.feed.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.UserFollowService;
import app.core.stat.StatLogger;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.feed.R;
import qsbk.app.feed.stat.FeedStatistics;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveGift;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftMessageContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.player.AutoPlayVideoView;

/**
 * Acts as its own click listener for every interactive view and as the GiftBox listener, so gift
 * selection, sending and top-up requests all land back in this class.
 */
public class FeedVideoPlayActivity extends BaseActivity implements View.OnClickListener, GiftBox.GiftBoxListener {
    /**
     * Request code handed to the login screen when a logged-out user tries to send a gift.
     */
    private static final int REQUEST_CODE_LOGIN = 1001;
    protected AutoPlayVideoView mVideoPlayerView;
    protected LinearLayout mVideoDetailRight;
    protected SimpleDraweeView mUserAvatar;
    protected TextView mUsername;
    protected TextView mUserFollow;
    protected ImageView mUserOnline;
    protected SimpleDraweeView mNobleIv;
    protected GenderAgeView mGenderAge;
    protected ImageView mVipIv;
    protected ImageView mOfficialIv;
    protected FrameAnimationView mAuthAnchorIv;
    protected TextView mAnchorLevel;
    protected FrameAnimationView mVideoLike;
    protected TextView mVideoLikeNum;
    protected ImageView mVideoComment;
    protected TextView mVideoCommentNum;
    protected TextView mVideoCommentInput;
    protected ImageView mVideoGift;
    protected TextView mVideoSendGift;
    protected ImageView mVideoWith;
    protected TextView mVideoWithText;

    protected LargeGiftLayout mLargeGiftAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    protected GiftBox mGiftBox;
    /**
     * Last gift reported by onGiftItemClick; while it is null, doSendGift returns without sending.
     */
    protected GiftData mCurrentGift;

    private KeyBoardUtils mKeyBoardUtils;
    /**
     * The item on screen; like and follow actions mutate it directly, and finish returns it to the
     * caller.
     */
    protected FeedItem mVideo;
    /**
     * Source tag from the launch intent, forwarded to the one-on-one call helper.
     */
    protected String mFrom;
    protected PayPresenter mPayPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.feed_video_play_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the video layer fill the screen behind the status
        // and navigation bars.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initView() {
        setUp();
        AppHelper.addSupportForTransparentStatusBarMargin(findViewById(R.id.header));
        mVideoPlayerView = findViewById(R.id.video_detail);
        mVideoDetailRight = findViewById(R.id.video_detail_right);
        mUserAvatar = findViewById(R.id.iv_avatar);
        mUsername = findViewById(R.id.user_name);
        mUserFollow = findViewById(R.id.user_follow);
        mUserOnline = findViewById(R.id.iv_online);
        mNobleIv = findViewById(R.id.iv_noble);
        mGenderAge = findViewById(R.id.gender_age);
        mVipIv = findViewById(R.id.iv_vip);
        mOfficialIv = findViewById(R.id.iv_official);
        mAuthAnchorIv = findViewById(R.id.iv_auth_user);
        mAnchorLevel = findViewById(R.id.anchor_level);
        mVideoLike = findViewById(R.id.feed_video_like);
        mVideoLikeNum = findViewById(R.id.feed_video_like_num);
        mVideoComment = findViewById(R.id.feed_video_comment);
        mVideoCommentNum = findViewById(R.id.feed_video_comment_num);
        mVideoCommentInput = findViewById(R.id.feed_video_comment_input);
        mVideoGift = findViewById(R.id.feed_video_gift);
        mVideoSendGift = findViewById(R.id.feed_video_send_gift);
        mVideoWith = findViewById(R.id.feed_video_with_video);
        mVideoWithText = findViewById(R.id.feed_video_send_video);

        mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
        mGiftAnimLayout = findViewById(R.id.gift_anim);
        mGiftAnimLayout.hideGiftCount(true);
        mGiftBox = findViewById(R.id.gift_box);
        mGiftBox.setGiftType(2);

        // The keyboard helper also reports navigation bar height changes, which drive the bottom
        // margins of the right-hand column, the comment input and the gift box.
        mKeyBoardUtils=KeyBoardUtils.build();
        mKeyBoardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardListener() {

            @Override
            public void onNavigationBarChanged(int navigationHeight) {
                FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) mVideoDetailRight.getLayoutParams();
                // The margin is shifted by the difference rather than assigned, so it accumulates;
                // e.g. margin 0, new navigation height 120, previous keyboard height 0 gives 120.
                layoutParams.bottomMargin+=(navigationHeight-getPreviousKeyboardHeight());
                mVideoDetailRight.setLayoutParams(layoutParams);

                FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) mVideoCommentInput.getLayoutParams();
                // Keeps the comment input 10dp above whatever height the hidden navigation area
                // reports.
                params.bottomMargin=DisplayUtils.dp2Px(10)+getNavigationHideHeight();
                mVideoCommentInput.setLayoutParams(params);
                // Repositions the gift box for the new navigation height; setGiftBoxPosition does
                // nothing unless the box is showing.
                FeedVideoPlayActivity.this.setGiftBoxPosition();
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHiddenHeight, boolean isSoftKeyboardShow) {
                // Navigation bar transparency follows keyboard visibility, and the right column's
                // bottom margin is set outright to the reported height, overriding any earlier
                // incremental adjustment.
                DisplayUtils.setTransparentNavigationBar(FeedVideoPlayActivity.this.getActivity(), isSoftKeyboardShow);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoDetailRight.getLayoutParams();
                layoutParams.bottomMargin = keyboardHiddenHeight;
                mVideoDetailRight.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initData() {
        final Intent intent = getIntent();
        // With no intent or no serialized item the screen closes at once; every later step assumes
        // mVideo is non-null.
        if (intent != null) {
            mVideo = (FeedItem) intent.getSerializableExtra("data");
            mFrom = intent.getStringExtra("from");
        }
        if (mVideo == null) {
            finish();
            return;
        }

        mPayPresenter = new PayPresenter(this);
        mGiftBox.setGiftBoxListener(this);

        // Playback starts automatically with sound, showing the thumbnail as a cover until frames
        // arrive.
        mVideoPlayerView.setAutoPlay(true);
        mVideoPlayerView.setMute(false);
        mVideoPlayerView.loadCover(mVideo.getVideoThumbnail());
        mVideoPlayerView.setVideoPath(mVideo.getVideoUrl());

        mVideoPlayerView.setOnClickListener(this);
        mVideoPlayerView.start();
        mVideoLike.setOnClickListener(this);
        mVideoLikeNum.setOnClickListener(this);
        mVideoComment.setOnClickListener(this);
        mVideoCommentNum.setOnClickListener(this);
        mVideoCommentInput.setOnClickListener(this);
        mVideoGift.setOnClickListener(this);
        mVideoSendGift.setOnClickListener(this);
        mVideoWith.setOnClickListener(this);
        mVideoWithText.setOnClickListener(this);
        mUserFollow.setOnClickListener(this);
        mUsername.setOnClickListener(this);
        mUserAvatar.setOnClickListener(this);

        // Fills the author header and also draws the like and comment counts.
        setUserInfo();
    }

    public static void launch(Fragment fragment, FeedItem item, String from, int requestCode) {
        // The result from finish goes to this fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), FeedVideoPlayActivity.class);
        intent.putExtra("data", item);
        intent.putExtra("from", from);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launch(Context context, FeedItem item, String from) {
        // Uses request code 0, which still counts as a for-result start when the context is an
        // Activity.
        launch(context, item, from, 0);
    }

    public static void launch(Context context, FeedItem item, String from, int requestCode) {
        Intent intent = new Intent(context, FeedVideoPlayActivity.class);
        intent.putExtra("data", item);
        intent.putExtra("from", from);
        // Only an Activity can receive the result; any other context needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity and gets no result back.
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean isGiftBoxVisible() {
        // The null check covers calls made before initView has bound the gift box.
        return mGiftBox != null && mGiftBox.isShowing();
    }

    /**
     * Returns true when it consumed the action by closing the gift box; a tap on the video uses it
     * the same way.
     */
    public boolean onInterceptBackPressed() {
        if (isGiftBoxVisible()) {
            hideGiftBox();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!onInterceptBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish so the caller always gets RESULT_OK with the
        // current item, including changed like and follow state; if initData bailed out, the extra
        // is null.
        Intent intent = new Intent();
        intent.putExtra("data", mVideo);
        setResult(RESULT_OK, intent);
        super.finish();

        if (mVideoPlayerView != null) {
            // Playback is stopped after the finish call, and the null check covers a finish before
            // initView.
            mVideoPlayerView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGiftBox != null) {
            // Gift box resources are released only once the activity is destroyed.
            mGiftBox.releaseResource();
        }
    }

    protected void toOvo() {
        if (mVideo != null && mVideo.author != null) {
            // Needs an author; the call screen is opened with the application context and the
            // stored source tag.
            OvoHelper.navToOvoCall(getApplicationContext(), mVideo.author, mFrom);
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the analytics tracker before dispatching.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.video_detail) {
            // While the gift box is open, the first tap on the video only closes it and does not
            // toggle playback.
            if (onInterceptBackPressed()) {
                return;
            }

            if (mVideoPlayerView.isPlaying()) {
                mVideoPlayerView.pause();
            } else {
                mVideoPlayerView.start();
            }
        } else if (id == R.id.feed_video_like || id == R.id.feed_video_like_num) {
            // The vote flips first, so isVoted reports the new state. Counts change optimistically
            // and roll back on failure: 10 likes and not voted, then a tap, gives voted and 11; a
            // failed request restores not voted and 10.
            mVideo.reverseVote();
            if (mVideo.isVoted()) {
                mVideoLike.setFramesInAssets("feed_item_like");
                mVideoLike.setFillAfter(true);
                mVideoLike.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mVideoLike.setAnimationListener(new FrameAnimationView.AnimationListener() {
                    @Override
                    public void onStart() {
                        // The like view stays unclickable while the animation runs, so a second
                        // tap cannot start a conflicting toggle mid-animation.
                        mVideoLike.setClickable(false);
                    }

                    @Override
                    public void onEnd() {
                        mVideoLike.setClickable(true);
                        // Once the animation ends, the static icon and count are redrawn from the
                        // model.
                        setVideoLikeStatus();
                    }
                });
                mVideoLike.play();
                mVideo.addLikeCount(1);

                HttpClient.getInstance().post("https://api.liveapp.example/v1/community/like", new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mVideo.id));
                        params.put("article_source", String.valueOf(mVideo.articleSource));
                        return params;
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        // On failure the vote, the count and the animation are all reverted, then
                        // the views are redrawn.
                        mVideo.reverseVote();
                        mVideo.addLikeCount(-1);
                        mVideoLike.stop();
                        setVideoLikeStatus();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        FeedStatistics.statFeedLike(mVideo);
                    }
                });
            } else {
                // Unliking has no animation, so the lowered count shows at once, before the DELETE
                // request is sent.
                mVideo.addLikeCount(-1);
                setVideoLikeStatus();
                HttpClient.getInstance().delete("https://api.liveapp.example/v1/community/like", new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("target_id", String.valueOf(mVideo.id));
                        params.put("article_source", String.valueOf(mVideo.articleSource));
                        return params;
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // Restores the vote and the count if the unlike request fails.
                        mVideo.reverseVote();
                        mVideo.addLikeCount(1);
                        setVideoLikeStatus();
                    }
                });
            }
        } else if (id == R.id.feed_video_comment || id == R.id.feed_video_comment_num
                || id == R.id.feed_video_comment_input) {
            // Comments open in the detail screen, and this screen closes right after, which still
            // delivers its result to the caller.
            FeedDetailActivity.launch(this, mVideo, 0, true);
            finish();
        } else if (id == R.id.user_follow) {
            changeFollowState();
        } else if (id == R.id.iv_avatar || id == R.id.user_name) {
            // Opens the author's page only when a for-result caller exists and isn't a
            // UserPageActivity, so profiles don't stack on each other; after a plain startActivity
            // launch, getCallingActivity is null and the tap does nothing.
            if (mVideo != null && mVideo.author != null && getCallingActivity() != null && !getCallingActivity().getShortClassName().contains("UserPageActivity")) {
                AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), mVideo.author);
            }
        } else if (id == R.id.feed_video_gift || id == R.id.feed_video_send_gift) {
            showGiftBox();
            // Logs the gift panel visit with a fixed placement label.
            StatLogger.onEvent("mobile_gift_page_visit", "gift_place", "短视频观看");
        } else if (id == R.id.feed_video_with_video || id == R.id.feed_video_send_video) {
            toOvo();
        }
    }

    protected void changeFollowState() {
        // Unfollowing asks for confirmation first; following, or an item with no author, goes
        // straight to requestFollow.
        if (mVideo.author != null && mVideo.author.isFollow()) {
            ActionDialogBuilder actionDialogBuilder = new ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    FeedVideoPlayActivity.this.requestFollow();
                }
            };
            actionDialogBuilder.message(getString(R.string.user_unfollow_hint))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));

            AppHelper.showDialogFragment(getActivity(), actionDialogBuilder);
        } else {
            requestFollow();
        }
    }

    protected void setUserInfo() {
        // Without an author, the header is left as inflated and only the like and comment counts
        // are drawn.
        if (mVideo != null && mVideo.author != null) {
            mUsername.setText(mVideo.author.name);
            mUserAvatar.setImageURI(mVideo.author.headUrl);
            mGenderAge.setGenderAge(mVideo.author);
            // While the review flag is set, all three badges are hidden whatever the author's
            // flags say.
            if (AppCheckUtils.isInReview) {
                mVipIv.setVisibility(View.GONE);
                mOfficialIv.setVisibility(View.GONE);
                mAuthAnchorIv.setVisibility(View.GONE);
            } else {
                mVipIv.setVisibility(mVideo.author.isVip() ? View.VISIBLE : View.GONE);
                mOfficialIv.setVisibility(mVideo.author.isOfficial() ? View.VISIBLE : View.GONE);
                if (mVideo.author.isAuthAnchor()) {
                    mAuthAnchorIv.setVisibility(View.VISIBLE);
                    mAuthAnchorIv.setFramesInAssets("feed_auth_user");
                    mAuthAnchorIv.loopDelay(480);
                    mAuthAnchorIv.setFillAfter(true);
                    // Playback of the badge animation is posted so it runs on a later pass of the
                    // main loop rather than during this binding.
                    mAuthAnchorIv.post(new Runnable() {
                        @Override
                        public void run() {
                            mAuthAnchorIv.play();
                        }
                    });
                } else {
                    mAuthAnchorIv.setVisibility(View.GONE);
                }
            }

            // A positive anchor level is shown in preference to the ordinary user level.
            if (mVideo.author.levelAnchor > 0) {
                LevelTextHelper.setAnchorLevelText(mAnchorLevel, mVideo.author.levelAnchor, true);
            } else {
                LevelTextHelper.setLevelText(mAnchorLevel, mVideo.author.level, true);
            }

            // The follow button is hidden on the viewer's own videos.
            if (mVideo.author.isMe()) {
                mUserFollow.setVisibility(View.GONE);
            } else {
                updateFollowView();
            }

            if (mVideo.author.isOnline()) {
                mUserOnline.setVisibility(View.VISIBLE);
            } else {
                mUserOnline.setVisibility(View.GONE);
            }

            // The noble medal appears only when the author's noble level maps to known data;
            // otherwise the view is hidden.
            NobleData data = NobleManager.instance().getNobleData(mVideo.author.nobelLevel);
            if (data != null) {
                mNobleIv.setImageURI(data.medal);
                mNobleIv.setVisibility(View.VISIBLE);
            } else {
                mNobleIv.setVisibility(View.GONE);
            }
        }
        // Runs whether or not an author is present, so the counts are always shown.
        setVideoLikeStatus();
    }

    private void onFollowResponse(BaseResponse response){
        // Runs only on a successful response and toggles the local flag without reading the
        // response, so the count tracks it: 5 followers, then follow, gives 6.
        mVideo.author.isFollow = !mVideo.author.isFollow;
        if (mVideo.author.isFollow()) {
            mVideo.author.followedCount++;
        } else {
            mVideo.author.followedCount--;
        }
        updateFollowView();
    }

    protected void requestFollow() {
        // If the follow service can't be resolved through the router, the tap has no effect.
        UserFollowService followService = ARouter.getInstance().navigation(UserFollowService.class);
        if (null != followService) {
            // Only the success callback is supplied, so a failed request leaves the local state as
            // it was.
            followService.followOrCancel(mVideo.author, null, response -> {
                onFollowResponse(response);
            }, null, null);
        }
    }

    protected void updateFollowView() {
        mUserFollow.setSelected(mVideo.author.isFollow());
        // Once the author is followed the button is hidden, so only the "follow" state is ever
        // visible; unfollowing is reached only while the button still shows.
        mUserFollow.setVisibility(mVideo.author.isFollow() ? View.GONE : View.VISIBLE);
        mUserFollow.setText(mVideo.author.isFollow() ? R.string.user_has_followed : R.string.user_follow);
    }

    protected void setVideoLikeStatus() {
        // Resets the scale type and static drawable that the like animation replaced, then marks
        // the icon and count as selected when the item is voted.
        mVideoLike.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mVideoLike.setImageResource(R.drawable.feed_video_like);
        mVideoLike.setSelected(mVideo.isVoted());
        mVideoLikeNum.setText(mVideo.getLikeCount());
        mVideoLikeNum.setSelected(mVideo.isVoted());
        mVideoCommentNum.setText(mVideo.getCommentCount());
    }

    @Override
    public void doSendGift() {
        // Guards run in order: double-tap filter, login, chosen gift, local balance check, then
        // the gift's own selected flag; only when all pass is the pay request sent.
        if (!AppHelper.isFastDoubleClick()) {
            if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                AppHelper.getInstance().getUserInfoProvider().toLogin(this, REQUEST_CODE_LOGIN);
                return;
            }

            if (null == mCurrentGift) {
                return;
            }

            // The balance is checked locally from the gift price; if it is short, the top-up
            // dialog opens instead of a request.
            if (mPayPresenter.isInsufficientBalance(mCurrentGift.price)) {
                mPayPresenter.showToPayDialog("短视频");
            } else {
                if (mCurrentGift.selected) {
                    // The progress bar is shown before the request and hidden in onFinished, which
                    // runs after either outcome.
                    mGiftBox.showProgressBar();
                    HttpClient.getInstance().post(String.format("https://api.liveapp.example/v1/community/%s/pay", mVideo.id), new RequestCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("gift_id", mCurrentGift.giftId + "");
                            return params;
                        }

                        @Override
                        public void onFailed(int code, String error) {
                            // Failure code -1505 also opens the top-up dialog; every failure shows
                            // the server message as a toast.
                            if (code == -1505) {
                                mPayPresenter.showToPayDialog("短视频");
                            }
                            ToastUtils.Short(error);
                        }

                        @Override
                        public void onFinished() {
                            if (mGiftBox != null) {
                                mGiftBox.hideProgressBar();
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // On success the animation plays and the box's balance display is
                            // updated from the response's balance and package_coin fields.
                            showGiftAnimation();
                            mGiftBox.setBalanceView(response.optLong("balance"), response.optLong("package_coin"));
                        }
                    }, "video_reward", true);
                }
            }
        }
    }

    private void showGiftAnimation() {
        // Builds a local gift message from the current user so the live-room gift layouts can
        // animate a video reward; the combo count is fixed at 1.
        LiveGiftMessage gift = new LiveGiftMessage();
        gift.msgType = LiveMessage.TYPE_GIFT;
        gift.content = new LiveGiftMessageContent();
        gift.content.content = getString(R.string.message_gift_send_hint);
        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        gift.content.liveUser = new LiveRoomUser();
        gift.content.liveUser.origin = (int) user.getOrigin();
        gift.content.liveUser.id = user.getOriginId();
        gift.content.liveUser.avatar = user.headUrl;
        gift.content.liveUser.name = user.name;
        gift.content.comboCount = 1; // 默认是1个,视频打赏
        gift.content.gift = new LiveGift();
        gift.content.gift.giftId = mCurrentGift.giftId;
        gift.content.gift.name = mCurrentGift.giftName;
        gift.content.gift.url = mCurrentGift.imageUrl;
        // Gifts that support it use the full-screen layout; all others use the regular gift strip.
        if (mLargeGiftAnimLayout.isSupportLargeAnim(gift)) {// 全屏动画
            mLargeGiftAnimLayout.addGift(gift);
        } else {
            mGiftAnimLayout.addGift(gift);
        }

        // The round id and lucky reward from the built message are copied onto the gift before the
        // send is logged, and then the box is closed.
        mCurrentGift.sendGiftRoundId = gift.getRoundId();
        mCurrentGift.sendGiftLuckyReward = gift.getLuckyReward();
        LiveStat.statSendGift(mVideo.author, mVideo.id, mCurrentGift, "video");
        hideGiftBox();
    }

    @Override
    public void toPayActivity() {
        mPayPresenter.toPayActivity("短视频");
    }

    private void showGiftBox() {
        // The box is shown before positioning because setGiftBoxPosition only acts while it is
        // visible; the comment input stays hidden until hideGiftBox restores it.
        mGiftBox.show();
        setGiftBoxPosition();
        mVideoCommentInput.setVisibility(View.GONE);
    }

    public void setGiftBoxPosition() {
        final boolean isGiftBoxShowing = isGiftBoxVisible();
        int keyBoardHiddenBottomHeight = mKeyBoardUtils.getNavigationHideHeight();
        // Only a showing box with a non-negative hidden-navigation height is moved; inside this
        // branch the transparency argument is always false, so the navigation bar turns opaque
        // under the box.
        if (isGiftBoxShowing && keyBoardHiddenBottomHeight >= 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGiftBox.getLayoutParams();
            layoutParams.bottomMargin = keyBoardHiddenBottomHeight;
            mGiftBox.setLayoutParams(layoutParams);
            DisplayUtils.setTransparentNavigationBar(getActivity(), !isGiftBoxShowing);
        }
    }

    protected void hideGiftBox() {
        mGiftBox.hide();
        // Closing the box makes the navigation bar transparent again and brings back the comment
        // input that showGiftBox hid.
        DisplayUtils.setTransparentNavigationBar(getActivity(), true);
        mVideoCommentInput.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGiftItemClick(GiftData giftData) {
        // Only stores the pick; nothing is charged until doSendGift runs, and it still requires
        // the gift's selected flag.
        mCurrentGift = giftData;
    }
}

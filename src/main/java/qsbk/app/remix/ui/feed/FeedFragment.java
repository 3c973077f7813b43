/*
 * Shows one short video in a scrollable feed and the actions around it: playback, vote, follow,
 * comments, share, gift rewards and a label that leads to a call or a live room. The video arrives
 * as a serializable Video in the fragment arguments. That bundle also serves as the fragment's
 * saved state: it is written back on view destruction and on state save, and read again on
 * restore. If key fields are missing, the full video is fetched and the views are refreshed. Vote,
 * follow and reward requests update the shared mVideo and redraw the counters. A login started by
 * vote or follow is replayed when the login result returns.
 */
package qsbk.app.remix.ui.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.stat.StatManager;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AnimationListenerAdapter;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveGift;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftMessageContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.utils.VideoFileUtils;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * Each instance owns one Video. Layout values such as the navigation-bar offset and the comment
 * bar come from the host activity only when it is a BaseScrollableVideoActivity; any other host
 * leaves those calls without effect.
 */
public class FeedFragment extends BaseFragment implements View.OnClickListener, GiftBox.GiftBoxListener {
    private static final String TAG = "FeedFragment";
    public static final String POSITION = "position";
    public static final String ARTICLE = "article";
    /**
     * Records which action started a login (request code 1001), so executeActionAfterLogin can
     * replay it when the login activity returns RESULT_OK.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_VOTE = 1;
    private static final int ACTION_FOLLOW = 2;
    public static final int REQUEST_CODE_SHARE = 100;
    private final int REQUEST_CODE_USER_PAGE = 101;
    private final int REQUEST_CODE_COMMENT = 102;

    protected AutoPlayVideoView mVideoPlayerView;
    private SimpleDraweeView mAvatar;
    private TextView mUserName;
    private ImageView mIvRecommend;
    private LinearLayout mVoteLl;
    private ImageView mVoteIv;
    private TextView mVoteTv;
    private TextView mCommentTv;
    private View mShareIv;
    private FrameLayout mFollowFl;
    private ImageView mBlurredView;
    private LinearLayout mCommentLl;
    private LinearLayout mActionLayout;
    private LinearLayout mGiftLl;
    private GiftBox mGiftBox;
    protected GiftLayout mGiftAnimLayout;
    protected LargeGiftLayout mLargeGiftAnimLayout;
    /**
     * 礼物信息
     */
    private GiftData mCurrentGift;
    /**
     * Created on the thread that builds the fragment. It runs the delayed phone-listener
     * registration and the repeating up-slide tip.
     */
    protected Handler mHandler = new Handler();
    private int mPosition;
    protected Video mVideo;
    private String mFrom;
    private String mPath;
    private ImageView mUpSlideTipsIV;
    /**
     * Gates whether the up-slide tip keeps looping after each cycle ends; onResume sets it back to
     * true before starting the tip.
     */
    private boolean mContinueAnimation = true;
    /**
     * True only while the user has paused by tapping the video. Becoming visible again then does
     * not auto-start, and hiding the fragment resets it.
     */
    private boolean mUserPause = false;

    private PayPresenter mPayPresenter;

    private FrameAnimationView OvoVideoLl;

    /**
     * Holds ACTION_NONE unless vote or follow found the user logged out; either method resets it
     * once it passes its login check.
     */
    private int mActionBeforeLogin = ACTION_NONE;

    @NonNull
    private final PhoneStateListener mVideoPhoneStateListener = new PhoneStateListener() {

        // Previous call state, so IDLE can tell a finished call (coming from OFFHOOK) from a call
        // that was never answered.
        private int mLastCallState = TelephonyManager.CALL_STATE_IDLE;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    RemixLogger.d(TAG, "live phone state idle");
                    // Unmutes only after an answered call, so a mute set by other code is left
                    // alone on other transitions.
                    if (mLastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        AutoPlayVideoView playerView = mVideoPlayerView;
                        if (playerView != null) {
                            playerView.setMute(false);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    RemixLogger.d(TAG, "live phone state off hook");
                    AutoPlayVideoView playerView = mVideoPlayerView;
                    if (playerView != null) {
                        playerView.setMute(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    RemixLogger.d(TAG, "live phone state ringing，phone number：" + incomingNumber);
                    break;

                default:

                    break;
            }
            // Stored after the switch, so the IDLE branch above still sees the state from before
            // this callback.
            mLastCallState = state;
            super.onCallStateChanged(state, incomingNumber);
        }

    };

    public FeedFragment() {
        super();
    }

    /**
     * The call label wins over the live-room label when both apply; this matches the order in
     * showOvoVideo.
     */
    private void clickVideoLabel() {
        if (mVideo.isOvoVideo()) {
            navToOvoCall();
        } else if (mVideo.isAuthorLiving()) {
            AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(mVideo.author.getOriginId()), mVideo.author.getOrigin(), "live", 2);
        }
    }

    private void listenPhoneState() {
        // Registration happens only while the fragment is visible and attached. onDestroy
        // unregisters with LISTEN_NONE.
        if (isVisibleToUser() && getActivity() != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(mVideoPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Only vote and follow store a pending action. A login started from doSendGift leaves
     * mActionBeforeLogin as it is, so the gift is not sent automatically afterwards.
     */
    private void executeActionAfterLogin() {
        if (mActionBeforeLogin == ACTION_VOTE) {
            vote();
        } else if (mActionBeforeLogin == ACTION_FOLLOW) {
            follow();
        }
    }

    private void onVideoLoaded(BaseResponse response) {
        // Reads the "feed" object of the response as a Video. When that succeeds, mVideo is
        // replaced and both the text views and the player source are rebuilt from it.
        Video video = BaseResponseExKt.getResponse(response, "feed", new TypeToken<Video>() {
        });
        if (video != null) {
            mVideo = video;
            initData();
            updateVideo();
        } else {
            ToastUtils.Short(R.string.feed_load_music_fail);
        }
    }

    private void toggleAuthorFollow(BaseResponse response) {
        // Flips the local flag instead of reading the follow state from the response, so it
        // assumes each success changes the state exactly once.
        mVideo.author.isFollow = !mVideo.author.isFollow;
        AppController.getInstance().updateFollowCache(mVideo.author);
    }

    private void follow() {
        if (!AppRouter.isLogin()) {
            mActionBeforeLogin = ACTION_FOLLOW;
            AppRouter.toLogin(getActivity(), 1001);
            return;
        }
        mActionBeforeLogin = ACTION_NONE;

        // Hides the button as soon as the request is made. The last callback passed to
        // followOrCancel recomputes visibility from mVideo.author.
        mFollowFl.setVisibility(View.GONE);
        UserFollowService userFollowService = ARouter.getInstance().navigation(UserFollowService.class);
        if (userFollowService != null && mVideo != null) {
            userFollowService.followOrCancel(mVideo.author, null, response -> toggleAuthorFollow(response), null, () -> setFollowActionView());
        }
    }

    /**
     * 获取底部导航栏隐藏高度
     *
     * @return 宿主不是 BaseScrollableVideoActivity 时返回-1
     */
    private int getNavigationHideHeight() {
        // -1 means no offset is known; callers skip their margin changes in that case.
        int hideHeight = -1;
        Activity activity = getActivity();
        if (activity instanceof BaseScrollableVideoActivity) {
            BaseScrollableVideoActivity scrollableVideoActivity = (BaseScrollableVideoActivity) activity;
            hideHeight = scrollableVideoActivity.getNavigationHideHeight();
        }
        return hideHeight;
    }

    private void onLoadFailed(int code, String message) {
        // Finishes the host only when this fragment is the top-level content (no parent fragment)
        // and the activity is not already finishing. The same code gets its own branch in
        // onVoteFailed.
        if (code == -303 && getParentFragment() == null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    private void hideFollowActionView() {

        mFollowFl.setVisibility(View.GONE);
    }

    /**
     * The player plays with sound, starts by itself once it has a path, and sends taps to onClick
     * so a tap pauses or resumes.
     */
    private void initVideoPlayerView() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setMute(false);
            mVideoPlayerView.setAutoPlay(true);
            mVideoPlayerView.setOnClickListener(this);
        }
        updateVideo();
    }

    /**
     * Driven by the listener that onCreate registers. Becoming visible resumes playback unless the
     * user paused. Becoming hidden closes the gift box, drops the chosen gift and pauses.
     */
    private void onVisibleChanged(boolean isVisible) {
        if (mVideoPlayerView != null) {
            if (isVisible) {
                if (mVideo != null) {
                    // The path is set lazily, only if the player has none yet, which avoids
                    // reloading a source that updateVideo already gave it.
                    if (!mVideoPlayerView.hasSetVideoPath()) {
                        mVideoPlayerView.setVideoPath(mVideo.getVideoUrl());
                    }
                    if (!mUserPause) {
                        mVideoPlayerView.start();
                    }
                }
                // The comment bar and pull-to-refresh stay disabled while the gift box is open,
                // matching what showGiftBox set.
                if (!isGiftBoxVisible()) {
                    setCommentLayoutVisibility(View.VISIBLE);
                    setSwipeRefreshLayoutEnable(true);
                } else {
                    setCommentLayoutVisibility(View.GONE);
                    setSwipeRefreshLayoutEnable(false);
                }

                showOvoVideo();

            } else {
                hideGiftBox();
                mGiftBox.clearGiftCheck();
                // mCurrentGift must be chosen again before the next send; doSendGift returns early
                // while it is null.
                mCurrentGift = null;
                mVideoPlayerView.pause();
                // Clears the tap-pause so the video auto-plays the next time it scrolls into view.
                mUserPause = false;
            }
        }
    }

    private void onRewardSuccess(JSONObject jsonObject) {
        // The server reply carries the new totals. package_coin defaults to -1 when absent, and
        // vote and comment counts are only overwritten when their keys are present.
        mVideo.coinCount = jsonObject.optLong("coin_count");
        // showGiftAnimation reads mCurrentGift, so it has to run before anything that clears the
        // gift selection.
        showGiftAnimation();
        mGiftBox.setBalanceView(jsonObject.optLong("balance"), jsonObject.optLong("package_coin", -1));
        if (jsonObject.has("vote_count")) {
            mVideo.voteCount = jsonObject.optInt("vote_count");
        }
        if (jsonObject.has("comment_count")) {
            mVideo.commentCount = jsonObject.optInt("comment_count");
        }
        updateVoteAndCommentCount();
    }

    /**
     * Negative ids are skipped without a request. Otherwise the video is fetched only when any
     * field the views rely on is missing: picture URL, video URL, share data, author, or author
     * name.
     */
    private void loadDataIfNeed() {
        if (mVideo.id < 0) {
            return;
        }
        if (TextUtils.isEmpty(mVideo.picUrl) || TextUtils.isEmpty(mVideo.getVideoUrl())
                || mVideo.share == null || mVideo.author == null || TextUtils.isEmpty(mVideo.author.name)) {
            RequestBuilder.url("https://api.videoapp.example/v1/pic/%1$s", mVideo.id)
                    .method(Request.Method.GET)
                    .lifecycle(requireActivity())
                    .params(new HashMap<>())
                    .onSuccess((RequestBuilder.ResponseConsumer) response -> onVideoLoaded(response))
                    .onFailed((code, message) -> onLoadFailed(code, message))
                    .request();
        }
    }

    private void onRewardFailed(int code, String message) {
        // For -1505 the pay dialog opens as well, and the server message is always shown as a
        // toast.
        if (code == -1505) {
            mPayPresenter.showToPayDialog("短视频");

        }
        ToastUtils.Short(message);
    }

    private void navToOvoCall() {
        if (mVideo != null && mVideo.author != null) {
            OvoHelper.navToOvoCall(getActivity(), mVideo.author, mFrom);
        }
    }

    /**
     * Passes an empty path, which newInstance leaves out of the bundle.
     */
    public static FeedFragment newInstance(Video video, int position, String from) {
        return newInstance(video, position, from, "");
    }

    private void hideGiftProgressBar() {
        if (mGiftBox != null) {
            mGiftBox.hideProgressBar();
        }
    }

    private void playOvoAnimation() {
        OvoVideoLl.setVisibility(View.VISIBLE);
        OvoVideoLl.setFramesInAssets("feed_1v1_video");
        OvoVideoLl.setFreq(80);
        OvoVideoLl.loop(true);
        OvoVideoLl.play();
    }

    /**
     * Arguments are the single store for these four fields. A path that was never stored restores
     * as null.
     */
    private void restoreStateFromArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mVideo = (Video) arguments.getSerializable(ARTICLE);
            mPosition = arguments.getInt(POSITION, 0);
            mFrom = arguments.getString("from");
            mPath = arguments.getString("path");
        }
    }

    /**
     * Sends the selected gift id for this video. The request is tagged and silent, and the
     * progress bar started in doSendGift is hidden on finish whatever the outcome.
     */
    private void rewardVideo() {

        RequestBuilder.url("https://api.videoapp.example/v1/pic/%s/pay", mVideo.id)
                .method(Request.Method.POST)
                .tag("video_reward")
                .isSilent(true)
                .params("gift_id", "" + mCurrentGift.giftId)
                .onSuccess((RequestBuilder.JsonConsumer) jsonObject -> onRewardSuccess(jsonObject))
                .onFailed((code, message) -> onRewardFailed(code, message))
                .onFinished(() -> hideGiftProgressBar())
                .request();
    }

    /**
     * Turns the host's navigation hide height into the action layout's bottom margin and shrinks
     * it when the layout would not fit. Example: screen 1920, hideHeight 120, action layout 900,
     * recommend icon top 1000 and height 100 gives 1920 + 120 - (900 + 1000 + 200) = -60, so the
     * margin becomes 60. Heights come from the last layout pass.
     */
    private void setActionLayoutPosition() {
        int hideHeight = getNavigationHideHeight();
        if (hideHeight >= 0) {
            int actionLayoutBottom = DisplayUtils.getScreenHeight() + hideHeight - (mActionLayout.getHeight() + mIvRecommend.getTop() + mIvRecommend.getHeight() * 2);
            // actionLayoutBottom是负值，说明布局计算时高度不足，需要把actionLayout下移
            if (actionLayoutBottom < 0 && hideHeight > 0) {
                hideHeight += actionLayoutBottom;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mActionLayout.getLayoutParams();
            lp.bottomMargin = hideHeight;
            mActionLayout.setLayoutParams(lp);
        }
    }

    private void setCommentLayoutVisibility(int visibility) {
        Activity activity = getActivity();
        if (activity instanceof BaseScrollableVideoActivity) {
            BaseScrollableVideoActivity scrollableVideoActivity = (BaseScrollableVideoActivity) activity;
            scrollableVideoActivity.setCommentLayoutVisibility(visibility);
        }
    }

    /**
     * The button is hidden for a missing author, for the user's own video, and for authors already
     * followed. Inside a UserVideoFragment the method returns without changing visibility, so the
     * button stays in whatever state it was last given, including GONE after follow().
     */
    private void setFollowActionView() {
        if (mVideo.author == null || mVideo.author.isMe()) {
            mFollowFl.setVisibility(View.GONE);
            return;
        }
        if (mVideo.author.isFollow()) {
            mFollowFl.setVisibility(View.GONE);
        } else {
            if (getParentFragment() instanceof UserVideoFragment) {
                return;
            }
            mFollowFl.setVisibility(View.VISIBLE);
        }
    }

    private void setSwipeRefreshLayoutEnable(boolean enabled) {
        Activity activity = getActivity();
        if (activity instanceof BaseScrollableVideoActivity) {
            BaseScrollableVideoActivity scrollableVideoActivity = (BaseScrollableVideoActivity) activity;
            scrollableVideoActivity.setSwipeRefreshLayoutEnable(enabled);
        }
    }

    /**
     * Builds a local gift message as if the logged-in user sent mCurrentGift once (combo 1) and
     * plays it with the same layouts a live room uses. mCurrentGift must not be null here;
     * doSendGift checks that before the request starts.
     */
    private void showGiftAnimation() {
        LiveGiftMessage liveGiftMessage = new LiveGiftMessage();
        liveGiftMessage.msgType = LiveMessage.TYPE_GIFT;
        liveGiftMessage.content = new LiveGiftMessageContent();
        liveGiftMessage.content.content = getString(R.string.message_gift_send_hint);
        User user = AccountManager.getInstance().getUser();
        liveGiftMessage.content.liveUser = new LiveRoomUser();
        liveGiftMessage.content.liveUser.origin = user.getOrigin();
        liveGiftMessage.content.liveUser.id = user.getOriginId();
        liveGiftMessage.content.liveUser.avatar = user.headUrl;
        liveGiftMessage.content.liveUser.name = user.name;

        liveGiftMessage.content.comboCount = 1;
        liveGiftMessage.content.gift = new LiveGift();
        liveGiftMessage.content.gift.giftId = mCurrentGift.giftId;
        liveGiftMessage.content.gift.name = mCurrentGift.giftName;
        liveGiftMessage.content.gift.url = mCurrentGift.imageUrl;

        // Gifts the large layout can play go there; all others go to the regular gift layout.
        if (mLargeGiftAnimLayout.isSupportLargeAnim(liveGiftMessage)) {
            mLargeGiftAnimLayout.addGift(liveGiftMessage);
        } else {
            mGiftAnimLayout.addGift(liveGiftMessage);
        }
        // Round id and lucky reward are copied from the message so the send statistic includes
        // them.
        mCurrentGift.sendGiftRoundId = liveGiftMessage.getRoundId();
        mCurrentGift.sendGiftLuckyReward = liveGiftMessage.getLuckyReward();
        LiveStat.statSendGift(mVideo.author, mVideo.id, mCurrentGift, "video");
        hideGiftBox();
    }

    /**
     * The gift box takes over the lower screen: actions and the comment bar are hidden and
     * pull-to-refresh is disabled. hideGiftBox undoes each of these steps.
     */
    private void showGiftBox() {
        mGiftBox.show();
        mActionLayout.setVisibility(View.GONE);
        setCommentLayoutVisibility(View.GONE);
        setSwipeRefreshLayoutEnable(false);
        setGiftBoxPosition();
    }

    /**
     * Runs only for another user's video and only if the label is not already showing, so repeated
     * visibility changes do not restart the frame animation. The call label is skipped while
     * AppCheckUtils.isInReview is set.
     */
    private void showOvoVideo() {
        if (mVideo != null && mVideo.author != null && !mVideo.author.isMe() && OvoVideoLl != null) {
            if (OvoVideoLl.getVisibility() != View.VISIBLE) {
                if (!AppCheckUtils.isInReview && mVideo.isOvoVideo()) {
                    post(() -> playOvoAnimation());
                } else if (mVideo.isAuthorLiving()) {
                    post(() -> playAuthorLivingAnimation());
                }
            }
        }
    }

    /**
     * Reads the show flag from AppSettings, keyed by the parent fragment's tag, so the tip appears
     * only in parents whose tag has it enabled. Without a parent or a tag it never runs.
     */
    private void showUpSlideTips() {
        Fragment parentFragment = getParentFragment();
        boolean showUpSlideTips = false;
        if (parentFragment != null) {
            String tag = parentFragment.getTag();
            if (!TextUtils.isEmpty(tag)) {
                showUpSlideTips = AppSettings.INSTANCE.getFeedShowUpSlideTips(tag);
            }
        }

        if (showUpSlideTips && mContinueAnimation) {
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

            // Moves the arrow up by 25dp while it fades from opaque to clear over 1000ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0 - DisplayUtils.dp2Px(25));
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(1000);
            animationSet.setInterpolator(new DecelerateInterpolator());

            animationSet.setAnimationListener(new AnimationListenerAdapter() {
                // Calls the outer method again, so the settings flag is read once per cycle and
                // clearing it ends the loop.
                private void showUpSlideTipsAgain() {
                    showUpSlideTips();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    mUpSlideTipsIV.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mUpSlideTipsIV.setVisibility(View.GONE);
                    // Each cycle is about 1600ms: 1000ms of animation, then a 600ms pause while
                    // the arrow is hidden.
                    if (mContinueAnimation)
                        mHandler.postDelayed(() -> showUpSlideTipsAgain(), 600);
                }
            });
            mUpSlideTipsIV.startAnimation(animationSet);
        }
    }

    /**
     * Same label view as the call animation but with different frames; no frequency is set, so the
     * view keeps its current one.
     */
    private void playAuthorLivingAnimation() {
        OvoVideoLl.setVisibility(View.VISIBLE);
        OvoVideoLl.setFramesInAssets("video_author_living");
        OvoVideoLl.loop(true);
        OvoVideoLl.play();
    }

    /**
     * Shows the thumbnail until playback starts and hands the player the current video URL.
     */
    private void updateVideo() {
        if (mVideoPlayerView != null && mVideo != null) {
            mVideoPlayerView.loadCover(mVideo.getThumbUrl());
            mVideoPlayerView.setVideoPath(mVideo.getVideoUrl());
        }
    }

    /**
     * vote() only changed the icon and text; here the flag is flipped in mVideo and both counts
     * come from the server.
     */
    private void onVoteSuccess(BaseResponse response) {
        mVideo.isVoted = !mVideo.isVoted;
        mVoteIv.setSelected(mVideo.isVoted);
        mVideo.voteCount = response.getSimpleDataInt("count");
        mVideo.commentCount = response.getSimpleDataInt("comment_count");
        updateVoteAndCommentCount();
    }

    /**
     * vote() changed only the icon and the text, not mVideo. The three listed codes flip isVoted
     * and adjust the local count; any other code reverts the icon and shows the message. Example:
     * voteCount 10 and not voted, tap shows 11. On -100, mVideo becomes voted with 11. On an
     * unlisted error, the icon is unselected and the text goes back to 10.
     */
    private void onVoteFailed(int code, String message) {
        if (code == -100) {
            mVideo.isVoted = !mVideo.isVoted;
            mVoteIv.setSelected(mVideo.isVoted);
            mVideo.voteCount = mVideo.voteCount + 1;
        } else if (code == -101) {
            mVideo.isVoted = !mVideo.isVoted;
            mVoteIv.setSelected(mVideo.isVoted);
            mVideo.voteCount = mVideo.voteCount - 1;
        } else if (code == -303) {
            mVideo.isVoted = !mVideo.isVoted;
            mVoteIv.setSelected(mVideo.isVoted);
            if (mVideo.isVoted) {
                mVideo.voteCount = mVideo.voteCount + 1;
            } else {
                mVideo.voteCount = mVideo.voteCount - 1;
            }
        } else {
            mVoteIv.setSelected(mVideo.isVoted);
            ToastUtils.Short(message);
        }
        // Rewrites the text from mVideo, which undoes the optimistic count in vote() when it was
        // not applied above.
        updateVoteAndCommentCount();
    }

    /**
     * Called from onFinished, so the vote control becomes clickable again after success and after
     * failure alike.
     */
    private void enableVoteClick() {
        mVoteLl.setClickable(true);
    }

    /**
     * Checks run in order: double tap, login, a chosen gift, enough balance, and the gift still
     * being selected. Only when all pass does the progress bar show and the reward request start.
     */
    @Override
    public void doSendGift() {
        if (!AppHelper.isFastDoubleClick()) {
            if (!AppRouter.isLogin()) {
                AppRouter.toLogin(getActivity(), 1001);
                return;
            }
            if (mCurrentGift == null) {
                return;
            }
            if (mPayPresenter.isInsufficientBalance(mCurrentGift.price)) {
                mPayPresenter.showToPayDialog("短视频");
                return;
            }
            if (!mCurrentGift.selected) {
                return;
            }
            mGiftBox.showProgressBar();
            rewardVideo();
        }
    }

    public Video getArticle() {
        return mVideo;
    }

    /**
     * Restores what showGiftBox hid and makes the navigation bar transparent again.
     */
    protected void hideGiftBox() {
        mGiftBox.hide();
        mActionLayout.setVisibility(View.VISIBLE);

        setCommentLayoutVisibility(View.VISIBLE);
        setSwipeRefreshLayoutEnable(true);
        DisplayUtils.setTransparentNavigationBar(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed;
    }

    /**
     * Called once the view is ready and again after the video is reloaded. Phone-state
     * registration is delayed 200ms and still needs the fragment to be visible when it runs.
     */
    @Override
    protected void initData() {
        LiveHelper.stopLivingActivity();
        mHandler.postDelayed(() -> listenPhoneState(), 200);
        updateVoteAndCommentCount();
        mVoteIv.setSelected(mVideo.isVoted);
        // Adolescent mode hides the user info, recommend icon, comment, share, gift and bottom
        // container instead of filling them.
        boolean isAdolescentMode = AccountManager.getInstance().isAdolescentMode();
        if (!isAdolescentMode) {
            setFollowActionView();
            mAvatar.setImageURI(mVideo.getAuthorAvatar());
            mUserName.setText(mVideo.getAuthorName());
            if (mVideo.author != null) {
                LevelTextHelper.setLevelText(findViewById(R.id.tv_user_lv), mVideo.author.level);
                LevelTextHelper.setAnchorLevelText(findViewById(R.id.tv_anchor_lv), mVideo.author.levelAnchor);
            }
            // The second argument is the visibility condition, as in setActionLayoutVisible. The
            // gift entry therefore shows unless the author is the logged-in user.
            setGone(mIvRecommend, mVideo.recommendFlag != 0);
            setGone(mGiftLl, mVideo.author == null || !mVideo.author.isMe());
        } else {
            setGone(R.id.ll_user_info, false);
            setGone(mIvRecommend, false);
            setGone(mCommentLl, false);
            setGone(mShareIv, false);
            setCommentLayoutVisibility(View.GONE);
            setGone(mGiftLl, false);
            setGone(R.id.container_bottom, false);
        }
    }

    @Override
    protected void initView() {
        mVideoPlayerView = findViewById(R.id.video_detail);
        mAvatar = findViewById(R.id.avatar);
        mUserName = findViewById(R.id.tv_name);
        mIvRecommend = findViewById(R.id.iv_recommend);
        mVoteLl = findViewById(R.id.ll_vote);
        mVoteIv = findViewById(R.id.iv_vote);
        mVoteTv = findViewById(R.id.tv_vote);
        mCommentLl = findViewById(R.id.ll_comment);
        mCommentTv = findViewById(R.id.tv_comment);
        mShareIv = findViewById(R.id.iv_share);
        mFollowFl = findViewById(R.id.fl_follow);
        mBlurredView = findViewById(R.id.blurred_view);
        mUpSlideTipsIV = findViewById(R.id.tips_up_slide);
        mActionLayout = findViewById(R.id.ll_action);
        mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
        mGiftAnimLayout = findViewById(R.id.gift_anim);
        mGiftBox = findViewById(R.id.gift_box);
        mGiftLl = findViewById(R.id.ll_gift);
        OvoVideoLl = findViewById(R.id.ll_ovo_video);

        // Lets the container that holds the top controls adjust for a transparent status bar.
        AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.dynamic_adjust_position_contain));
        findViewById(R.id.tv_disc).setOnClickListener(this);
        mGiftAnimLayout.hideGiftCount(true);
        mGiftBox.setGiftType(2);
        mGiftBox.setGiftBoxListener(this);
        mGiftLl.setOnClickListener(this);
        OvoVideoLl.setVisibility(View.GONE);
        OvoVideoLl.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mCommentLl.setOnClickListener(this);
        mVoteLl.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mFollowFl.setOnClickListener(this);

        mPayPresenter = new PayPresenter(getActivity());
        // When the template config update succeeds, the gift list is rebuilt so the box shows the
        // refreshed config.
        TemplateUtils.instance().setUpdateConfigCallback(new TemplateUtils.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }
        });
        TemplateUtils.instance().updateConfigInfo();
    }

    /**
     * Returns true when the tap was used to close the gift box, so the caller skips its own
     * handling.
     */
    public boolean interceptIfShowingGift() {
        if (isGiftBoxVisible()) {
            hideGiftBox();
            return true;
        }
        return false;
    }

    public boolean isGiftBoxVisible() {
        return mGiftBox != null && mGiftBox.isShowing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before super.onActivityCreated, so mVideo is set before the base call
        // and before the load check and player setup that follow.
        restoreStateFromArguments();
        RemixLogger.d(TAG, "onActivityCreated restoreStateFromArguments, " + this);
        super.onActivityCreated(savedInstanceState);
        loadDataIfNeed();
        initVideoPlayerView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment screen returns both counts. A missing extra reads as 0.
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == Activity.RESULT_OK && mVideo != null) {
            mVideo.commentCount = data.getIntExtra("commentCount", 0);
            mVideo.voteCount = data.getIntExtra("voteCount", 0);
            updateVoteAndCommentCount();
        } else if (requestCode == REQUEST_CODE_USER_PAGE && resultCode == Activity.RESULT_OK && mVideo != null) {
            // Keeps the current follow flag if the user page did not return one.
            mVideo.author.isFollow = data.getBooleanExtra("is_follow", mVideo.author.isFollow);
            setFollowActionView();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            executeActionAfterLogin();
        } else if (requestCode == PayPresenter.REQUEST_CODE_PAY_ACTIVITY) {
            mGiftBox.setBalanceView(mPayPresenter.getBalance(), mPayPresenter.getPackageCoin());
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Until share data and author are known, every click only retries the load, so handlers
        // below can use both fields without checks.
        if (mVideo.share == null || mVideo.author == null) {
            loadDataIfNeed();
        } else {
            switch (v.getId()) {
                case R.id.avatar:
                case R.id.tv_name:
                    // Avoids opening the author's page on top of the user video screen.
                    if (!(getActivity() instanceof UserVideoActivity)) {
                        AppRouter.toUserPage(getActivity(), mVideo.author, REQUEST_CODE_USER_PAGE);
                    }
                    break;
                case R.id.fl_follow:
                    follow();
                    break;
                case R.id.iv_share:
                    if (AppRouter.isFastDoubleClick()) {
                        return;
                    }
                    // Disabled to block repeat taps while the share screen opens; onResume enables
                    // it again.
                    mShareIv.setEnabled(false);
                    AppRouter.toShareVideo(getActivity(), mVideo, VideoFileUtils.getLocalVideoFilePath(mVideo.getVideoUrl()), REQUEST_CODE_SHARE);
                    StatManager.onEvent("share_video", mVideo.id, "button");
                    break;
                case R.id.ll_comment:
                    if (AppRouter.isFastDoubleClick()) {
                        return;
                    }

                    // Paused before leaving for comments. mUserPause is not set, so the next time
                    // the fragment becomes visible the video may start again.
                    mVideoPlayerView.pause();
                    AppRouter.toVideoComment(getActivity(), mVideo, REQUEST_CODE_COMMENT);
                    break;

                case R.id.ll_gift:
                    showGiftBox();
                    break;
                case R.id.ll_ovo_video:
                    clickVideoLabel();
                    break;
                case R.id.ll_vote:
                    vote();
                    break;
                case R.id.video_detail:
                    // A tap on the video first closes an open gift box; only otherwise does it
                    // toggle playback and record whether the user paused.
                    if (!interceptIfShowingGift()) {
                        if (mVideoPlayerView.isPlaying()) {
                            mVideoPlayerView.pause();
                            mUserPause = true;
                        } else {
                            mVideoPlayerView.start();
                            mUserPause = false;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the visibility listener that drives playback, the gift box reset and the
        // labels.
        addOnVisibilityChangedListener(isVisible -> onVisibleChanged(isVisible));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RemixLogger.d(TAG, "onDestroy , " + this);
        // Unregisters the phone listener through the application context, the same one used to
        // register it.
        Activity activity = getActivity();
        if (activity != null) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(mVideoPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }

        if (mVideoPlayerView != null) {
            mVideoPlayerView.stop();
        }
        if (mGiftBox != null) {
            mGiftBox.releaseResource();
        }
        if (mGiftAnimLayout != null) {
            mGiftAnimLayout.releaseResource();
        }
        if (mLargeGiftAnimLayout != null) {
            mLargeGiftAnimLayout.releaseResource();
        }
        if (OvoVideoLl != null) {
            OvoVideoLl.release();
        }
    }

    /**
     * Saves into the arguments so a recreated view gets the latest mVideo, including changed
     * counts and follow state.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
        RemixLogger.d(TAG, "onDestroyView saveStateToArguments, `" + this);
    }

    @Override
    public void onGiftItemClick(GiftData gift) {
        // Stores the chosen gift; doSendGift also checks its selected flag before sending.
        this.mCurrentGift = gift;
    }

    /**
     * Both the gift box and the action layout depend on the navigation hide height, so both are
     * repositioned together.
     */
    public void onNavigationBarChanged() {
        setGiftBoxPosition();
        setActionLayoutPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        RemixLogger.d(TAG, "onResume " + isVisibleToUser() + ", " + this);
        mShareIv.setEnabled(true);
        // Runs on every resume so the action layout follows the current navigation bar offset.
        setActionLayoutPosition();
        // The blurred cover fades out over 300ms. Its bitmap is then released and the up-slide tip
        // starts, so the tip never runs under the cover.
        if (mBlurredView.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mBlurredView.setVisibility(View.GONE);
                    AppHelper.releaseImageBitmap(mBlurredView);
                    mContinueAnimation = true;
                    showUpSlideTips();
                }
            });
            alphaAnimation.setDuration(300);
            mBlurredView.startAnimation(alphaAnimation);
            DisplayUtils.setTransparentNavigationBar(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveStateToArguments();
        RemixLogger.d(TAG, "onSaveInstanceState saveStateToArguments, " + this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreStateFromArguments();
        RemixLogger.d(TAG, "onViewStateRestored restoreStateFromArguments, " + this);
    }

    /**
     * Skips saving when there is no arguments bundle. The "from" and "path" keys are the same ones
     * newInstance writes.
     */
    public void saveStateToArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putSerializable(ARTICLE, mVideo);
            bundle.putInt(POSITION, mPosition);
            bundle.putString("from", mFrom);
            bundle.putString("path", mPath);
        }
    }

    public void setActionLayoutVisible(boolean visible) {
        setGone(mActionLayout, visible);
    }

    /**
     * Changes the margin only while the gift box is open and the host gives an offset; otherwise
     * the layout stays as it is.
     */
    public void setGiftBoxPosition() {
        boolean giftBoxVisible = isGiftBoxVisible();
        int hideHeight = getNavigationHideHeight();
        if (giftBoxVisible && hideHeight >= 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGiftBox.getLayoutParams();
            lp.bottomMargin = hideHeight;
            mGiftBox.setLayoutParams(lp);
            DisplayUtils.setTransparentNavigationBar(getActivity(), false);
        }
    }

    @Override
    public void toPayActivity() {
        mPayPresenter.toPayActivity("短视频");
    }

    @NonNull
    @Override
    public String toString() {
        // Adds the position so lifecycle logs can tell feed pages apart.
        return super.toString() + ", position: " + mPosition;
    }

    public void updateVoteAndCommentCount() {
        updateVoteAndCommentCount(mVideo);
    }

    /**
     * Updates the icon and the count text at once, before the server replies. mVideo stays
     * unchanged until onVoteSuccess or onVoteFailed, and the control stays unclickable until the
     * request finishes. An already voted video calls unlike and anything else calls like.
     */
    public void vote() {
        if (!AppRouter.isLogin()) {
            mActionBeforeLogin = ACTION_VOTE;
            AppRouter.toLogin(getActivity(), 1001);
            return;
        }
        mActionBeforeLogin = ACTION_NONE;
        mVoteLl.setClickable(false);
        mVoteIv.setSelected(!mVideo.isVoted);
        int count = mVideo.voteCount;
        if (mVideo.isVoted) {
            count--;
        } else {
            count++;
        }
        mVoteTv.setText(String.valueOf(count));
        String url;
        if (mVideo.isVoted) {
            url = String.format("https://api.videoapp.example/v1/pic/%1$s/unlike", mVideo.id);
        } else {
            url = String.format("https://api.videoapp.example/v1/pic/%1$s/like", mVideo.id);
        }
        RequestBuilder.url(url)
                .method(Request.Method.POST)
                .tag("vote")
                .isSilent(true)
                .params(new HashMap<>())
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onVoteSuccess(response))
                .onFailed((code, message) -> onVoteFailed(code, message))
                .onFinished(() -> enableVoteClick())
                .request();
    }

    /**
     * Stores the video, position and source in the arguments. A null or empty path is left out.
     */
    public static FeedFragment newInstance(Video video, int position, String from, String path) {
        FeedFragment fragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARTICLE, video);
        bundle.putInt(POSITION, position);
        bundle.putString("from", from);
        if (!TextUtils.isEmpty(path)) {
            bundle.putString("path", path);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only writes the two text views; the vote icon's selected state is set elsewhere.
     */
    public void updateVoteAndCommentCount(Video video) {
        mVoteTv.setText(String.valueOf(video.voteCount));
        mCommentTv.setText(String.valueOf(video.commentCount));
    }
}

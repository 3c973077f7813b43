package qsbk.app.live.ui;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.apm.KoomStarter;
import qsbk.app.core.stat.EventStat;
import app.core.user.UserInfoHelper;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.VolumeHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveDataMessageContent;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveFreeGiftAvailableMessage;
import qsbk.app.live.model.LiveFreeGiftGetMessage;
import qsbk.app.live.model.LiveFreeGiftStartMessage;
import qsbk.app.live.model.LiveGuardCountMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LivePicDialogMessage;
import qsbk.app.live.model.LiveProTopMessage;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.mic.MicPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.utils.ReportHelper;
import qsbk.app.live.widget.LivePicDialog;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.UserEnterAnimView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.ProTopRankView;

public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener,View.OnTouchListener,
        UserCardDialog.UserCardListener, LiveMessageListener, WebHost, PhoneStateReceiver.PhoneStateListener2 {

    protected FavorLayout mFavorAnimLayout;
    protected LevelUpView mLevelUpView;
    public FreeGiftView mFreeGiftView;

    public FrameAnimationView btnLove;
    protected ProTopRankView mTopThreeView;

    protected CommonEditText etComment;
    public FrameLayout mScrollView;

    public boolean mLiving;

    public User mUser;

    protected int mLiveRetryCountOnError = 0;

    public UserEnterAnimView mUserEnterAnimView;

    public GiftBox mGiftBox;

    protected VolumeControllerView mVolumeControllerView;

    protected LiveMessageAdapter mAdapter;

    /**
     * Starts at 1 until the first live-data message brings the real count.
     */
    protected long mOnlineUserCount = 1;
    protected long mLiveGiftCount;
    protected long mLiveDuration;
    protected long mLiveLikeCount;
    protected long mLiveGiftTotal;
    protected int mLoveColorIndex = 0;
    protected boolean mSendGiftCountCustom;
    protected String mAtUserName;

    protected LiveWebSocketPresenter mWebSocketPresenter;

    public GamePresenter mGamePresenter;
    public DecorPresenter mDecorPresenter;
    public MicPresenter mMicPresenter;
    public LiveActivityPresenter mLiveActivityPresenter;

    protected LinearLayout llTipsFollowAnchor;
    public LinearLayout mBottomBar;
    public View mChatContainer;

    public CommonVideo mLive;

    private final Runnable mDoAnchorContinueRunnable = this::onLiveAuthorContinue;
    private LiveMessage mLastShowComment; // 记录前一条弹幕

    private final Runnable mForceUpdateGiftConfigRunnable = () -> TemplateUtils.instance().deleteConfigAndUpdate();

    protected boolean addGameView() {
        return addGameView(getGameId());
    }

    @Override
    public void finish() {
        // Resources are released before super.finish() so they are freed while the activity's
        // fields are still set.
        releaseResource();
        RemixLogger.d("LiveBaseActivity", "live finish ");

        super.finish();
    }

    /**
     * Empty or non-digit ids, including negatives since '-' is not a digit, map to 0. Digit
     * strings longer than a long can hold still throw NumberFormatException from parseLong.
     */
    public long convertGiftId(String id) {
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
            return (long) 0;
        } else {
            return Long.parseLong(id);
        }
    }


    /**
     * 弹幕消息过滤
     *
     * @param message 消息
     */
    protected boolean filterMessage(LiveMessage message) {
        // The return value is the caller's filter decision. Every type not listed below falls to
        // default and returns true, so a new type needs its own case to return false.
        int type = message.getMessageType();
        switch (type) {
            case -2:
            case -1:
            case 13:
            case 105:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 21:
            case 22:
            case 51:
            case 55:
            case 133:
            case 138:
            case 154:
            case 225:
            case 888:
                return false;
            case 12:
                mLiving = false;
                // Live-closed: mLiving is cleared at once, but viewers in LivePullActivity get
                // onLiveClosed 5 s later; other screens get it on the next loop pass.
                long delay = getActivity() instanceof LivePullActivity ? 5000L : (long) 0;
                postDelayed(() -> onLiveClosed(),delay);
                return false;
            case 1:
            case 24:
                // 与上一条内容相同的评论显示 +1
                if (mAdapter != null) {
                    if (mLastShowComment != null && !mLastShowComment.isHistoryCommentMessage() && !isMe(message) && // 排除自己和历史弹幕
                            TextUtils.equals(mLastShowComment.getContent(), message.getContent())) {
                        mAdapter.setShowCommentAddOneMsgId(message.getClientMessageId());
                    } else {
                        mAdapter.setShowCommentAddOneMsgId(-1024);
                    }
                }
                mLastShowComment = message;
                return false;
            case 27:
            case 28:
                // 27 grants admin and 28 revokes it. mUser must already be set.
                mUser.setAdmin(message.getMessageType() == 27);
                onAdminStatusUpdate(mUser);
                showConfirmDialog(message, R.string.setting_confirm);
                return true;
            case 17:
                doAnchorSuspend();
                return false;
            case 18:
                doAnchorContinue();
                return false;
            case 19:
                LiveDataMessageContent content = (LiveDataMessageContent) message.getLiveMessageContent();
                // With null content the counters keep their old values, but the message is still
                // reported as handled.
                if (content != null) {
                    mOnlineUserCount = content.userCount;
                    mLiveGiftCount = content.giftCount;
                    mLiveDuration = content.duration;
                    mLiveLikeCount = content.likeCount;
                    mLiveGiftTotal = content.giftTotal;
                    refreshLiveData();
                }
                return true;
            case 71:
                LiveFreeGiftStartMessage freeGiftStartMsg = ((LiveFreeGiftStartMessage) message);
                getFreeGift(freeGiftStartMsg.getGiftUrl(),
                        freeGiftStartMsg.getDuration(), freeGiftStartMsg.getCount());
                return true;
            case 72:
                LiveFreeGiftAvailableMessage freeGiftAvailableMsg = ((LiveFreeGiftAvailableMessage) message);
                String freeGiftUrl = freeGiftAvailableMsg.getGiftUrl();
                // An availability message with an empty gift URL is ignored.
                if (!TextUtils.isEmpty(freeGiftUrl)) {
                    getFreeGift(freeGiftUrl, freeGiftAvailableMsg.getDuration(),freeGiftAvailableMsg.getGiftCount());
                }
                return true;
            case 73:
                // The view is disabled first, then shown again only if another round follows.
                mFreeGiftView.setEnabled(false);
                LiveFreeGiftGetMessage freeGiftGetMsg = ((LiveFreeGiftGetMessage) message);
                boolean nextRound = freeGiftGetMsg.hasNextRound();
                mFreeGiftView.setVisible(nextRound, nextRound);
                //刷新免费礼物数量
                onUpdateFreeGiftCount(freeGiftGetMsg.getGiftId(), freeGiftGetMsg.getGiftCount());
                //切到免费礼物标签
                showGiftCategory(6);
                return true;
            case 4:
            case 144:
                boolean needMessage = false;
                // needMessage is true for the anchor's own enter message, and for type 4 while
                // this user is the anchor. That same value is returned, and it also blocks the
                // enter animation.
                if (isAnchor(message) || (isAnchor() && message.getMessageType() == 4)) {
                    needMessage = true;
                }
                LiveEnterMessage enterMessage = (LiveEnterMessage) message;
                if (needMessage
                    || isOnStop ||
                    (!isMe(message) && !isAnchor() && isMessageOverloadOrLowDevice()) ||
                    message.isMysteryMan()) {
                    RemixLogger.d("LiveBaseActivity", "enter message is filtered, user id " + message.getUserId());
                } else if (enterMessage.getEnterAnimId() > 0) {
                    mUserEnterAnimView.setVisibility(View.VISIBLE);
                    mUserEnterAnimView.addEnterMessage(enterMessage);
                }
                return needMessage;
            case 118:
            case 119:
                showBigGiftBox(message);
                return true;
            case 131:
                openBigGiftBox(message);
                return true;
            case 23:
                LiveRoomUser user = message.getUser();
                if (user != null) {
                    doUserLevelUp(user);
                    if (isMe(message)) {
                        UserInfoHelper.get().setLevel(user.level);
                        // 延时强制更新礼物配置
                        postDelayed(mForceUpdateGiftConfigRunnable, 20000L);
                        if (mGiftBox instanceof LiveGiftBox) {
                            ((LiveGiftBox) mGiftBox).onUpdateLevel();
                        }
                    }
                }
                return true;
            case 41:
                LiveProTopMessage proTopMsg = (LiveProTopMessage) message;
                mTopThreeView.addProMessage(proTopMsg);
                return true;
            case 150:
                onUpdateGuardCount(((LiveGuardCountMessage) message).getGuardCount());
                return true;
            case 9:
                LiveSendErrorMessage errMessage = (LiveSendErrorMessage) message;
                int errCode = errMessage.getErrorCode();
                // Codes -199 to -100 refresh the template config. Only -101, -102 and -103 also
                // turn the barrage switch off. The callback is set before updateConfigInfo so a
                // quick success is not missed.
                if (errCode > -200 && errCode <= -100) { // 更新模板配置，部分错误码下关闭弹幕开关
                    TemplateUtils.instance().setUpdateConfigCallback(new TemplateUtils.UpdateConfigCallback() {
                        @Override
                        public void onSuccess() {
                            if (errCode == -101 || errCode == -102 || errCode == -103) {
                                AppSettings.INSTANCE.setLiveBarrageSwitch("off");
                                showBarrageSwitch();
                            }
                        }
                    });
                    TemplateUtils.instance().updateConfigInfo(true, getAnchor());
                }
                return true;
            case 104:
                // This type's result depends on the app build, not on the message.
                return AppHelper.getInstance().isSpecialApp();
            case 48:
                return true;
            case 61:
                LiveActivityMessage liveActivityMessage = (LiveActivityMessage) message;
                mLiveActivityPresenter.showFullActivity(liveActivityMessage.getWebUrl(), liveActivityMessage.getShowTime());
                return true;
            default:
                return true;
        }
    }

    protected void doAnchorContinue() {
        showConnecting();
        // Resuming is delayed 5 s after the connecting state is shown. mDoAnchorContinueRunnable
        // is a single final instance, so it can be referred to again with the same reference.
        postDelayed(mDoAnchorContinueRunnable, 5000L);
    }

    protected void doAnchorSuspend() {
        showConnecting();
    }

    private void onDialogDismissRestoreNavBar(DialogInterface dialog) {
        setTransparentNavigationBarIfNeed();
    }

    private void onLivePicDialogClick(LivePicDialogMessage message, LivePicDialog dialog, View view){
        String type=message.getRedirectType();
        if ("noble".equals(type)) {
            NobleActivity.launch(getActivity(), message.getNobleLv(), getAnchor(),-1);
        }else if ("charge".equals(type)) {
            toPayActivity();
        } else if ("web".equals(type)) {
            WebActivity.launch(getActivity(), message.getRedirectUrl());
        }
        dialog.dismiss();
    }

    private void showGuardUI() {
        GuardActivity.launch(this,getAnchor(),20001);
    }

    private void showLevelDialog(LiveRoomUser currentUser) {
        mLevelUpView.showLevelUp(currentUser.avatar, currentUser.level);
    }

    // 免费礼物视图以目标视图为中心水平对齐
    private void updateFreeGiftViewLocation(View targetView, int left) {
        try {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFreeGiftView.getLayoutParams();
            int targetWidth = targetView.getWidth();
            int giftViewWidth = DisplayUtils.dp2Px(79);
            // Centres the gift view over the target. Example: target 100 px wide at left 300, gift
            // view 237 px gives margin 300 − (237 − 100)/2 = 300 − 68 = 232 (integer division). A
            // narrower gift view pushes the margin right of left.
            layoutParams.leftMargin = left - (giftViewWidth - targetWidth) / 2;
            layoutParams.width = giftViewWidth;
            mFreeGiftView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustDecorAnimation() {
        mDecorPresenter.adjustAnimation();
    }

    protected void doSendShare(String type) {
        LiveMessageBase msg = LiveMessage.createShareMessage(mUser.getOriginId(), type);
        sendLiveMessageAndRefreshUI(msg);
    }
    protected void doLiveClose() {
        mMicPresenter.doMicCloseConfirm();
    }

    public void dynamicUpdateEnterAnimLocation() {
        // The game view height is added to both offsets, so the enter animation and mic views sit
        // above the game while it is visible.
        int marginBottom = mBottomBar.getHeight() + mChatContainer.getHeight();
        int micMargin = mMicPresenter.getMicMarginBottom();
        if (isGameVisible()) {
            marginBottom += mGamePresenter.getGameViewHeight();
            micMargin += mGamePresenter.getGameViewHeight();
        }
        mUserEnterAnimView.updateSmallAnimBottomMargin(marginBottom);
        mMicPresenter.dynamicUpdateMicLocation(micMargin);
    }

    protected void doDisconnectLiveChatRoom() {
        if (mWebSocketPresenter != null) {
            mWebSocketPresenter.disconnect();
        }
    }

    protected void doComment() {
        // Scrolls back to the top before opening the comment input.
        mScrollView.scrollTo(0, 0);
        showInputCommentView();
    }

    public void checkGiftResUpdate() {
        TemplateUtils.instance().setUpdateConfigCallback(new TemplateUtils.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }
        });
        TemplateUtils.instance().updateConfigInfo(true, getAnchor());
    }

    public void doFollowAnchor() {
        // The login check runs first, so the follow tip stays visible for users who are not logged
        // in.
        if (forwardIfNotLogin()) {
            return;
        }
        if (llTipsFollowAnchor != null) {
            // The tip is hidden before the request, even if following later fails.
            llTipsFollowAnchor.setVisibility(View.GONE);
        }
        User anchor = getAnchor();
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        // With no follow service registered, nothing is sent and no callback fires.
        if (service != null) {
            service.followOrCancel(anchor, null, response -> onFollowAnchorSuccess(anchor, response),
                    (code, msg) -> onFollowAnchorFailed(code, msg), null);
        }
    }

    public void doGameOptionAfterCheck(long gameId, String from) {
        int giftType;
        // Each game id maps to the gift type it needs. The game opens only if the gift box holds
        // that type, otherwise the request is just logged.
        if (gameId == 1026L) {
            giftType = 13;
        } else if (gameId == 1027L) {
            giftType = 14;
        } else {
            giftType = 11;
        }
        if (TemplateUtils.instance().checkExistInGiftBox(giftType)) {
            doGameOption(gameId, from);
        } else {
            RemixLogger.d("LiveBaseActivity", "game id " + gameId + " -> " + giftType + " not found in gift box");
        }
    }

    protected void doReconnectLive(Runnable action) {
        // Retry backoff: the counter goes 0 → 1 → 3 → 5 (3·2+1 = 7 is capped to 5), so reconnect
        // delays run 1 s, 3 s, 5 s, then stay at 5 s. Nothing here resets the counter, so once it
        // reaches 5 every later retry waits 5 s.
        if (mLiveRetryCountOnError < 5) {
            mLiveRetryCountOnError = mLiveRetryCountOnError * 2 + 1;
        }
        if (mLiveRetryCountOnError > 5) {
            mLiveRetryCountOnError = 5;
        }
        postDelayed(action, mLiveRetryCountOnError * 1000);
    }

    protected void doSendComment() {
        // Newlines become spaces so a comment stays on one line. The "@@ping" and "@@apm" commands
        // are intercepted and never sent as chat.
        String content = getTrimInputComment().replaceAll("\n", " ");
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Short(R.string.empty_input);
        } else if ("@@ping".equals(content)) {
            ARouter.getInstance().build("/live/diagnosis/config")
                    .withString("url", mLive.getLiveUrl())
                    .navigation();
        } else if ("@@apm".equals(content)) {
            KoomStarter.INSTANCE.start();
        } else {
            boolean resetInput = true;
            // Numeric input mode means the user is typing a custom gift send count, not a comment.
            // The text goes to the gift box, which must be a LiveGiftBox here.
            if (etComment.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                etComment.setText("");
                ((LiveGiftBox)mGiftBox).onUpdateSendCount(content);
                hideInputCommentView();
                showGiftWall();
                mSendGiftCountCustom = true;
                return;
            } else if (isBarrageOn()) {
                String type = getBarrageType();
                long price = TemplateUtils.instance().getBarragePrice(type);
                // Returning here on low balance keeps the typed text for after topping up.
                if (isInsufficientBalance(price)) {
                    showToPayDialog();
                    return;
                }
                sendCommentAndRefreshUI(LiveMessage.createBarrageMessage(mUser.getOriginId(),
                        content, type, price, getAtUser(content)), content, true);
                // Barrage type "b2" keeps the input text and the @ target after sending. Other
                // types clear them.
                resetInput = !"b2".equals(type);
            } else {
                sendComment(content, true);
            }
            if (resetInput) {
                mAtUserName = "";
                etComment.setText("");
            }
        }
    }

    public void doSendLove() {
        // Likes are sent only from the pull (viewer) screen.
        if (btnLove != null && this instanceof LivePullActivity) {
            sendLiveMessageAndRefreshUI(LiveMessage.createLoveMessage(mUser.getOriginId(), mLoveColorIndex));
            if (btnLove.getVisibility() == View.VISIBLE && !btnLove.isPlaying()) {
                btnLove.play();
            }
            mFavorAnimLayout.addFavor(mLoveColorIndex, 1, 0);
            // 随机追加 0~3 个默认颜色的点赞动画
            long extraCount = System.currentTimeMillis() % 4L;
            for (int i = 0; i < extraCount; i++) {
                mFavorAnimLayout.addFavor(0, 1, 0);
            }
        }
    }

    public void doShare() {
        if (mLive != null) {
            UserInfoHelper.get().toShare(getActivity(), mLive);
            EventStat.onEvent("share_live", mLive.streamId);
        }
    }

    protected void adjustVolume(int volume) {
        // During mic linking or PK both music and voice-call streams are adjusted, and the
        // controller shows their sums. Example: music 7/15 plus voice 3/5 shows as 10/20.
        if (!isMicConnecting() && !isInPkMode()) {
            VolumeHelper.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            mVolumeControllerView.setVolume(VolumeHelper.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC), VolumeHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC),volume);
        } else {
            VolumeHelper.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            VolumeHelper.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            int currentVolume = VolumeHelper.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
            currentVolume += VolumeHelper.getInstance().getCurrentVolume(AudioManager.STREAM_VOICE_CALL);
            int maxVolume = VolumeHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
            maxVolume += VolumeHelper.getInstance().getMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mVolumeControllerView.setVolume(currentVolume, maxVolume,volume);
        }
    }

    public void doGameOption(long gameId) {
        doGameOption(gameId, "游戏页");
    }

    @Override
    public void doReport(User user) {
        ReportHelper.doReport(this, user);
    }

    @Override
    public void doSilent(User user, final int silentLabel) {
        // 0 means no action. 1 silences, and any other non-zero value lifts the silence.
        if (silentLabel == 0) {
            return;
        }
        qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder dialogBuilder = new qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                LiveMessageBase msg = silentLabel == 1 ?
                        LiveMessage.createSilentMessage(mUser.getOriginId(), user.getOrigin(), user.getOriginId()) :
                        LiveMessage.createSilentCancelMessage(mUser.getOriginId(), user.getOrigin(), user.getOriginId());
                sendLiveMessageAndRefreshUI(msg);
            }
        };
        dialogBuilder.message(getString(silentLabel == 1 ? R.string.live_silent_hint : R.string.live_silent_cancel_hint, user.name))
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, dialogBuilder, "live_silent");
    }

}

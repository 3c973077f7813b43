package qsbk.app.live.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.router.AppRouter;
import app.core.stat.StatManager;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBigGiftBoxWalkInMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGlobalRedEnvelopesMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.mic.MicPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public abstract class LiveBaseActivity extends StreamMediaActivity implements
        View.OnClickListener, View.OnTouchListener, UserCardDialog.UserCardListener, LiveMessageListener, WebHost, PhoneStateReceiver.OnPhoneStateListener {
    public User mUser;//当前用户

    public LiveRoom mLiveRoom;

    public LiveButtonPresenter mLiveButtonPresenter;

    protected TextView tvHasNewMessage;

    protected List<LiveMessage> mLiveMessages = new LinkedList<>();
    private boolean mScrollToBottomRequired = true;

    public GiftSendPresenter mGiftSendPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public MicPresenter mMicPresenter;
    public GamePresenter mGamePresenter;
    public DecorPresenter mDecorPresenter;
    public LiveActivityPresenter mLiveActivityPresenter;
    public PkPresenter mPkPresenter;
    protected LiveWebSocketPresenter mWebSocketPresenter;
    /**
     * Reset to 0 on resume and whenever the network returns.
     */
    protected int mLiveRetryCountOnError = 0; //掉线重连次数

    protected TextView btnFollowAnchor;
    protected SVGAImageView frameViewGuard;
    protected LinearLayout llTipsFollowAnchor;
    protected GiftLayout mGiftAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;

    public LinearLayout mBottomBar;

    public FrameLayout flLayoutContent;

    private BroadcastReceiver mLiveReceiver;

    private String mLiveChatRoomConnectFailed;//连接失败提示
    private String mLiveChatRoomConnectionLost;//连接中断提示
    private long mChatEffectId;

    protected boolean mToStatLiveData = false;

    /**
     * Stays at -1.0 until room data is loaded.
     */
    public double mDistance = -1.0;

    protected class LiveReceiver extends BroadcastReceiver {

        /**
         * Taken once, when the receiver is built. The same instance is reused across resumes, so
         * the value carries over a pause. CONNECTIVITY_ACTION is a sticky broadcast and is
         * redelivered on every registration. Comparing against this value stops that redelivery
         * from firing a reconnect unless the state really changed.
         */
        private boolean mLastNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtils.e("LiveBaseActivity", "live receiver " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean available = NetworkMonitor.getInstance().isNetworkAvailable();
                    // Acts only on a change of state. It connects only when the network is now
                    // available and the activity is resumed. Any other change runs the disconnect
                    // path.
                    if (available != mLastNetworkAvailable) {
                        if (available && isOnResume) {
                            onNetworkConnected();
                        } else {
                            onNetworkDisconnected();
                        }
                    }
                    // Updated on every delivery, including unchanged ones, so the next comparison
                    // uses the latest state.
                    mLastNetworkAvailable = available;
                }
            }
        }

    }

    /**
     * 在链接聊天室前
     */
    public void onBeforeConnectWebSocket() {
        // With no messages yet, no connection notice is shown.
        if (mLiveMessages.size() > 0) {
            // Avoids stacking notices: nothing is added while connecting, or when the last message
            // is already a failure notice.
            if (isRequiredShowLiveConnectMessage() && !mWebSocketPresenter.isConnecting() &&
                    !isLastFetchIpAddressFailedMessage() && !isLastConnectFailedMessage()) {
                // After a "connecting" message the notice reads as a failed connect; otherwise it
                // reads as a lost connection.
                LiveMessage cm = LiveMessage.createConnectMessage(
                        isLastConnectingMessage() ? mLiveChatRoomConnectFailed : mLiveChatRoomConnectionLost);
                receiveMessageAndRefreshUI(cm);
            }
        }
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.o.a_2.onClick(v);
        int id = v.getId();
        if (id == R.id.live_gift_entry_btn) {
            showGiftWall();
        } else if (id == R.id.ll_live_user_info) {
            onLiveUserClicked();
        } else if (id == R.id.btn_close || id == R.id.btn_close_scroll) {
            doClose(true);
        } else if (id == R.id.btn_comment) {
            doComment();
        } else if (id == R.id.btn_send) {
            doSendComment();
        } else if (id == R.id.tv_has_new_message) {
            tvHasNewMessage.setVisibility(View.GONE);
            mScrollToBottomRequired = true;
            scrollToBottom();
        } else if (id == R.id.tv_barrage_switch) {
            doTriggerBarrageSwitch();
        } else if (id == R.id.fl_follow_anchor) {
            // When the anchor is already followed, the same button opens the guard UI instead.
            if (getAnchor() != null && getAnchor().isFollow) {
                showGuardUI();
            } else {
                doFollowAnchor();
            }
        } else if (id == R.id.ll_free_gift) {
            sendFreeGift();
        } else if (id == R.id.tv_noble_count) {
            showNobleList();
        } else if (id == R.id.tv_guard_count_1 || id == R.id.tv_guard_count_2) {
            showGuardUI();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentTimeMillis() % 100 gives 0..99, so roughly getQbaPercent() percent of opens are
        // sampled. For example, 30 samples about 30 of 100 opens, 0 samples none, and 100 or more
        // samples all.
        mToStatLiveData = System.currentTimeMillis() % 100 < TemplateUtils.instance().getQbaPercent();

        Window window = getWindow();
        // Keeps the screen on for the whole live session. The window background is transparent and
        // the decor view is black.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(0xff000000);
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("LiveBaseActivity", "live onDestroy ");
        // Callbacks are cleared before release, so none arrives during teardown.
        TemplateUtils.instance().setUpdateConfigCallback(null);
        ShareManager.getInstance().removeShareCallback(mShareCallback);
        // Resources are released only when setup got far enough to create the presenters.
        if (mLiveActivityPresenter != null) {
            releaseResource();
        }
        // Pending stats are sent before the activity is destroyed.
        StatManager.forceReport();
        super.onDestroy();
        System.gc();
    }

    public void onFollowAnchorSuccess(User user) {

        // Only a follow of this room's anchor changes the follow UI and posts a follow message.
        if (isAnchor(user)) {
            user.isFollow = true;
            if (llTipsFollowAnchor != null) {
                llTipsFollowAnchor.setVisibility(View.GONE);
            }

            mDecorPresenter.layoutUserInfoBg();
            if (frameViewGuard != null) {
                // The shared parser is initialised with the application context rather than the
                // activity.
                SVGAParser parser = SVGAParser.Companion.shareParser();
                parser.init(AppHelper.getInstance().getAppContext());
                parser.decodeFromAssets("live_follow_guard_anim.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity videoItem) {

                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        frameViewGuard.setImageDrawable(drawable);
                        frameViewGuard.setVisibility(View.VISIBLE);
                        // One loop, so onFinished fires once and restores the follow button.
                        frameViewGuard.setLoops(1);
                        frameViewGuard.setCallback(new SVGACallback() {
                            @Override
                            public void onFinished() {
                                onGuardSVGAAnimEnd();
                            }

                            @Override
                            public void onPause() {

                            }

                            @Override
                            public void onRepeat() {

                            }

                            @Override
                            public void onStep(int i, double v) {

                            }
                        });
                        frameViewGuard.startAnimation();

                        // The button is hidden and the anchor area fades out over 1200 ms while
                        // the animation plays.
                        btnFollowAnchor.setVisibility(View.INVISIBLE);

                        View mAnchorRL = findViewById(R.id.ll_anchor);
                        ObjectAnimator.ofFloat(mAnchorRL, View.ALPHA, 1.0f, 0f).setDuration(1200).start();
                    }

                    @Override
                    public void onError() {
                        // A decode failure restores the same end state as a finished animation.
                        onGuardSVGAAnimEnd();
                    }

                    private void onGuardSVGAAnimEnd() {

                        if (frameViewGuard != null) {
                            frameViewGuard.setVisibility(View.GONE);
                        }
                        if(btnFollowAnchor != null) {
                            btnFollowAnchor.setVisibility(View.VISIBLE);
                            btnFollowAnchor.setSelected(true);
                        }

                        View mAnchorRL = findViewById(R.id.ll_anchor);
                        if (mAnchorRL != null) {
                            // The anchor area fades back in over 400 ms only if it reached alpha
                            // 0. Any other alpha is left as it is.
                            if (mAnchorRL.getAlpha() == 0f) {
                                ObjectAnimator.ofFloat(mAnchorRL, View.ALPHA, 0f, 1f).setDuration(400).start();
                            }
                        }
                    }
                });

            } else {
                if(btnFollowAnchor != null) {
                    btnFollowAnchor.setVisibility(View.VISIBLE);
                    btnFollowAnchor.setSelected(true);
                }
            }

            sendLiveMessageAndRefreshUI(LiveMessage.createFollowMessage(mUser.getOriginId(), user.getOriginId()));
        }

        // Runs for any followed user, not only this room's anchor.
        if (isInPkMode()) {
            mPkPresenter.refreshAnchorFollowStatus(user);
        }
    }

    @Override
    public void onGlobalBarrageClicked(LiveMessage m) {
        User anchor = getAnchor();
        // Ignored with no anchor, on a fast double click, or when the viewer is the anchor.
        if (anchor == null || AppHelper.isFastDoubleClick() || anchor.isMe()) {
            return;
        }

        if (m instanceof LiveGlobalRedEnvelopesMessage) {
            LiveGlobalRedEnvelopesMessage redEnvelopesMessage = (LiveGlobalRedEnvelopesMessage) m;
            // Both the anchor id and the origin must match to count as the current room; otherwise
            // the target room is opened.
            if (redEnvelopesMessage.getAnchorId() == anchor.getOriginId() &&
                    redEnvelopesMessage.getAnchorOrigin() == anchor.getOrigin()) {
                ToastUtils.Short(R.string.live_already_in_room);
            } else {
                AppRouter.get().toLive(this, String.valueOf(redEnvelopesMessage.getAnchorId()),
                        redEnvelopesMessage.getAnchorOrigin(), redEnvelopesMessage.getRoomTag());
            }
        } else if (m instanceof LiveBigGiftBoxWalkInMessage) {
            LiveBigGiftBoxWalkInMessage message = (LiveBigGiftBoxWalkInMessage) m;
            // Types 0 and 1 open a room, 2 a web page, 3 a full-screen web page, and 4 to 6 a
            // game. Any other value does nothing.
            switch (message.getRedirectType()) {
                case 0:
                case 1:
                    if (message.getAnchorId() == anchor.getOriginId() && message.getAnchorOrigin() == anchor.getOrigin()) {
                        ToastUtils.Short(R.string.live_already_in_room);
                    } else {
                        AppRouter.get().toLive(this, String.valueOf(message.getAnchorId()),
                                message.getAnchorOrigin(), message.getRoomTag());
                    }
                    break;
                case 2:
                    WebActivity.launch(getActivity(), message.getWebUrl());
                    break;
                case 3:
                    FullScreenWebActivity.launch(getActivity(), message.getWebUrl());
                    break;
                case 4:
                    // If that game is already open and visible, a toast is shown instead of
                    // opening it again.
                    if (mGamePresenter.getGameId() == 1024L && mGamePresenter.isGameContentVisible()) {
                        ToastUtils.Short(R.string.game_lottery_go_now);
                    } else {
                        doGameOption(1024L, "礼品飘屏");
                    }
                    break;
                case 5:
                    doGameOption(1026L, "礼品飘屏");
                    break;
                case 6:
                    doGameOption(1027L, "礼品飘屏");
                    break;
            }
        }
    }

    /**
     * The order of checks is the priority of the layers: the first open layer is closed and
     * consumes back. A hidden bottom bar is shown again but still returns false, so back continues
     * to the caller.
     */
    public boolean onInterceptBackPressed() {
        if (mLiveWidgetPresenter.onInterceptBackPressed()) {
            DisplayUtils.setTransparentNavigationBar(this);
            return true;
        } else if (mLiveButtonPresenter.onInterceptBackPressed()) {
            DisplayUtils.setTransparentNavigationBar(this);
            return true;
        } else if (isPopupListViewShowing()) {
            hidePopupListView();
            return true;
        } else if (mLiveMessagePresenter.isShowingMoreChatLabels()) {
            mLiveMessagePresenter.hideMoreChatLabels();
            return true;
        } else if (isShowingInputCommentView()) {//评论输入框
            KeyBoardUtils.hideSoftInput(this);
            return true;
        } else if (isGiftBoxShowing()) {//礼物列表
            mGiftSendPresenter.hideChooseGift();
            return true;
        } else if (mGiftSendPresenter.isDoodleGiftDrawing()) {//涂鸦礼物
            mGiftSendPresenter.clearGiftDoodle(false);
            return true;
        } else if (mGamePresenter.isGameVisible()) {//游戏界面
            hideGameView();
            return true;
        } else if (mBottomBar.getVisibility() != View.VISIBLE) {
            mBottomBar.setVisibility(View.VISIBLE);

            return false;
        }
        return false;
    }

    @Override
    public boolean onInterceptTapPressed() {

        // A tap is also consumed while a mic connection is in progress.
        return onSingleTap() || isMicConnecting();
    }

    public boolean onSingleTap() {
        // Short-circuits: when forwardIfNotLogin() returns true, no overlay is closed.
        return forwardIfNotLogin() || onInterceptBackPressed();
    }

    protected void onLiveUserClicked() {
        onUserNameClicked(getAnchor());
    }

    @Override
    public void onShowLuckyReward(Point p, LiveGiftMessage giftMessage) {
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        //自己/主播、有开关时 才展示
        if (!isMe(giftMessage) && !isAnchor() && !AppSettings.INSTANCE.getConfigLuckRewardEffectOn()) {
            return;
        }

        Point startPoint;
        if (isMe(giftMessage)) {
            startPoint = getGiftBtnCenterPoint();
        } else {
            // Other users' rewards start 20 dp from the left edge and 10 dp above p.
            startPoint = new Point();
            startPoint.x = DisplayUtils.dp2Px(20);
            startPoint.y = p.y - DisplayUtils.dp2Px(10);
        }
        mLargeGiftAnimLayout.showLuckyReward(p, startPoint, giftMessage.getGiftId(), giftMessage.getLuckyReward());
    }

    @Override
    public void onShowSmallGiftAnim(LiveGiftMessage m) {
        mGiftAnimLayout.addGift(m);
    }

    @Override
    public void onShowSpecialAnimWhenMeetACertainNumber(Point startPoint, long giftId) {
        mLargeGiftAnimLayout.showSpecialAnimation(startPoint, giftId);
    }

    protected void onNavigationBarStatusChanged() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flLayoutContent.getLayoutParams();
        // The content bottom margin tracks the hidden navigation height, so the chat height is
        // recomputed afterwards.
        layoutParams.bottomMargin = getNavigationHideHeight();
        flLayoutContent.setLayoutParams(layoutParams);

        onAutoAdjustChatRoomHeight();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveHelper.setLivingActivity(this);
        if (mLiveReceiver != null) {
            // unregisterReceiver throws when the receiver is not registered, so the exception is
            // caught here.
            try {
                unregisterReceiver(mLiveReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("LiveBaseActivity", "live onPause " + isOnResume);
    }

    protected void onNetworkDisconnected() {
        LogUtils.e("LiveBaseActivity", "live onNetworkDisconnected ");
        ToastUtils.Short(R.string.net_error);
        showConnecting();
        doDisconnectLiveChatRoom();
    }

    protected void onNetworkConnected() {
        LogUtils.e("LiveBaseActivity", "live onNetworkConnected ");
        // Regaining the network also resets the reconnect count before connecting.
        mLiveRetryCountOnError = 0;
        tryConnectWebSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveHelper.setLivingActivity(this);
        checkGiftResUpdate();
        // A fresh resume starts the reconnect count from zero.
        mLiveRetryCountOnError = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One receiver instance for the activity's lifetime, so its last network state persists
        // between pause and resume.
        if (mLiveReceiver == null) {
            mLiveReceiver = new LiveReceiver();
        }
        registerReceiver(mLiveReceiver, filter);
        ShareManager.getInstance().addShareCallback(mShareCallback);
        tryConnectWebSocket();
    }


    public void onLiveRoomDataLoaded(JSONObject rs) {
        mLiveRoom = mWebSocketPresenter.getLiveRoom();
        if (mLiveRoom != null) {
            // Status 0 shows the end layout and skips the chat connection. A null roomStatus is
            // treated as live.
            if (mLiveRoom.roomStatus != null && mLiveRoom.roomStatus.status == 0) {
                showLiveEndLayout();
            } else {

                mChatEffectId = mLiveRoom.chatId;
                postDelayed(mShowLiveMessageRunnable);
                tryConnectWebSocket();
                mLiveButtonPresenter.showCustomButtons();
                ensureNormalChatHeightInit();

                mLiveActivityPresenter.showActivity(mLiveRoom.activities);
                mDistance = mLiveRoom.distance;
                if (!TextUtils.isEmpty(mLiveRoom.decor)) {
                    mDecorPresenter.loadDecorData(TemplateUtils.instance().getLiveDecoration(mLiveRoom.decor));
                }

                int pkStatus = rs.optInt("pkStatus");
                // Only states 6 to 9 keep the PK countdown running. For example, 8 keeps it and 10
                // ends the punishment. optInt() returns 0 for a missing key, which also ends it.
                if ((pkStatus < 6 || pkStatus >= 10) && isInPkMode()) { //只有在pk中、惩罚中的状态才继续倒计时
                    mPkPresenter.doPkPunishEnd();
                }

                relocationFreeGitView();
            }
        }

        // Runs even when the room is null or has ended.
        mMicPresenter.updateLiveTranscoding(rs);//获取连麦状态
        mPkPresenter.updateLiveTranscoding(rs);//获取pk状态
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys change the volume by one step. Returning true consumes the key, so
                // the default handling does not run.
                adjustVolume(1);

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(-1);

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only a successful share is reported, with its channel.
     */
    private final ShareManager.ShareCallback mShareCallback = new ShareManager.ShareCallbackAdapter() {
        @Override
        public void onShareSuccess(String channel) {
            doSendShare(channel);
        }
    };

}

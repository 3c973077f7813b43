package qsbk.app.live.ui;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveBarrageMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveLoveMessageContent;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveRoomUser;
import qsbk.app.live.presenter.DecorPresenter;
import qsbk.app.live.presenter.FamilyPresenter;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.LiveTouchPresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.WishGiftPresenter;
import qsbk.app.live.presenter.mic.MicPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.live.widget.FollowTipsDialog;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.BarrageLayout;
import qsbk.app.live.widget.barrage.GlobalBarrageLayout;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.barrage.UserEnterAnimView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.FavorLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.level.LevelUpView;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.BigGiftBoxView;
import qsbk.app.live.widget.live.ProTopRankView;
import qsbk.app.live.widget.live.WeekStarView;

public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.UserCardListener, LiveMessageListener, WebHost, PhoneStateReceiver.PhoneStateListener2 {
    protected static final String TAG = "LiveBaseActivity";
    /**
     * Upper bound for shown chat rows. Trimming starts only past twice this value.
     */
    protected static final int LIVE_MESSAGE_MAX_SHOW_COUNT = 200;
    protected static final int REQUEST_CODE_GUARD = 20001;
    protected static final int SHOW_LIVE_MESSAGE_DELAY_MILLIS = 250;
    protected static final int SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS = 500;
    protected static final int LIVE_RETRY_INTERVAL = 5;
    protected static final long MAX_LIVE_DELAY = 5000;

    public LinearLayout llLiving;
    protected TextView tvOnlineUserCount;
    protected TextView tvNobleCount;
    protected TextView tvName;
    protected TextView tvNickIdPrefix;
    protected TextView tvNickId;
    protected LinearLayout llNickId;
    protected SimpleDraweeView ivAvatar;
    public SimpleDraweeView ivBackground;

    protected ViewGroup llLiveUserInfo;

    protected ProTopRankView mTopThreeView;
    protected WeekStarView mWeekStarView;

    public ImageView btnCloseScroll;
    public ImageView btnClose;
    protected ImageView btnMore;
    protected TextView btnFollowAnchor;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;
    protected int mGuardCount;
    protected FrameLayout flFollowAnchor;
    protected LinearLayout llTipsFollowAnchor;
    protected TextView tvHasNewMessage;
    public RelativeLayout dynamicAdjustContain;
    public FrameLayout flLayoutContent;

    protected TextView tvBarrageSwitch;
    protected TextView tvDebugInfo;
    protected View btnComment;
    public FrameAnimationView btnLove;
    public LinearLayout llComment;
    protected CommonEditText etComment;
    protected Button btnSendComment;
    protected User mAtUser;
    protected String mAtUserName;
    protected LiveMessageAdapter mAdapter;
    protected LinearLayoutManager mLinearLayoutManager;
    public RecyclerView mRecyclerView;
    public FrameLayout mScrollView;
    /**
     * 显示的消息列表
     */
    protected List<LiveMessage> mLiveMessages = new LinkedList<>();
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();

    protected final LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    protected final LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    protected final LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();

    protected boolean isAlreadyShowHistoryMessage;
    protected boolean isAlreadyShowSystemMessage;

    protected View mShadowView;
    public LinearLayout mBottomBar;
    protected LoadingBar ivConnecting;
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectSuccess;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomConnectFailed;
    protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;
    protected View mChatPlaceHolder;
    protected View mChatRoomBg;
    public View mChatContainer;
    public TextureView mCameraView;
    public View mTouchView;

    protected int mPCLiveChatHeight;
    protected FavorLayout mFavorAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    protected VolumeControllerView mVolumeControllerView;
    public LargeGiftLayout mLargeGiftAnimLayout;
    public GiftBox mGiftBox;
    public int mNormalChatHeight;
    public FreeGiftView mFreeGiftView;
    public GlobalGiftView mGlobalGiftView;
    protected SVGAImageView frameViewGuard;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public UserEnterAnimView mUserEnterAnimView;
    protected LevelUpView mLevelUpView;

    protected TextView tvGiftCountWeek, tvGiftCountTotal, tvGiftWeekStarRank;
    protected ViewFlipper vfGiftCount;
    protected RelativeLayout rlGiftCount;
    protected long mGiftCount;
    protected long mGiftWeekCount;
    protected int mGiftWeekRank;

    public CommonVideo mLive;
    public LiveRoom mLiveRoom;
    public String mLiveStreamId;
    public User mUser;
    public LiveRoomUser mLoginUser;
    public String mUserOnlineName;

    public DecorPresenter mDecorPresenter;
    public FamilyPresenter mFamilyPresenter;
    public GamePresenter mGamePresenter;
    public GiftSendPresenter mGiftSendPresenter;
    public LiveActivityPresenter mLiveActivityPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public LiveTouchPresenter mLiveTouchPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public MicPresenter mMicPresenter;
    public PayPresenter mPayPresenter;
    public PkPresenter mPkPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public WishGiftPresenter mWishGiftPresenter;
    protected LiveWebSocketPresenter mWebSocketPresenter;

    protected String mScheduleNextRenderTarget;
    protected String mScheduleNextWebUrl;

    public int mScreenWidth = DisplayUtils.getScreenWidth();
    public int mScreenHeight = DisplayUtils.getScreenExactHeight();

    protected boolean mSendGiftCountCustom;
    protected KeyBoardUtils mKeyboardUtils;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    private PhoneStateReceiver mPhoneStateReceiver;
    private long mChatEffectId;
    private AdminListDialog mAdminListDialog;
    private LiveMessage mLastShowComment;

    /**
     * Starts true, so the first messages scroll the list to the bottom.
     */
    private boolean mScrollToBottomRequired = true;
    protected int mLiveRetryCountOnError = 0;
    protected boolean mToStatLiveData = false;
    /**
     * Starts at 1, not 0.
     */
    protected long mOnlineUserCount = 1L;

    private final ShareManager.ShareCallback mShareCallback = new ShareManager.ShareCallbackAdapter() {
        @Override
        public void onShareSuccess(String shareType) {
            // Share is reported only on success. Other callback events use the adapter's defaults.
            doSendShare(shareType);
        }
    };
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected FollowTipsDialog mFollowTipsDialog;
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();
    protected Map<String, Pair<String, String>> mAvatarFrameCacheMap = new HashMap<>();
    protected int mLoveColorIndex = 0;
    protected long mShowSystemMessageDelay = 0L;
    public boolean mLiving;
    protected long mLiveDuration;

    protected Runnable mForwardLoginRunnable = this::forwardIfNotLogin;
    protected long mLiveLikeCount;
    protected long mLiveGiftCount;
    protected long mLiveGiftTotal;
    public double latitude, longitude;
    /**
     * -1 means no distance is known yet.
     */
    public double mDistance = -1;
    public boolean mShowBottomFollowTipsDialog = false;
    private BigGiftBoxView mBigGiftBoxView;

    private final Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls only when there are at least two items, to the last index, for example
            // position 4 of 5.
            if (mAdapter.getItemCount() > 1)
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    };

    private final Runnable mShowSystemMessageRunnable = new Runnable() {
        @Override
        public void run() {
            RemixLogger.d(TAG, "live show system message");
            // The system message is posted only when the room has non-empty sysMsg text. Otherwise
            // the flag below stays unchanged.
            if (!TextUtils.isEmpty(mLiveRoom.sysMsg)) {
                receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom));
                isAlreadyShowHistoryMessage = true;
            }
        }
    };
    private final Runnable mShowLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels any pending post of this runnable before it runs. The finally block always
            // reposts it, so this keeps a single pending copy however the loop was started.
            removeDelayed(this);
            try {
                // Drains the whole queue under its own lock in one pass. The adapter is notified
                // at most once per tick, not once per message.
                synchronized (mShowQueue) {
                    boolean updated = !mShowQueue.isEmpty();
                    boolean scrollRequired = false;
                    while (!mShowQueue.isEmpty()) {
                        LiveMessage original = mShowQueue.poll();
                        if (original == null) {
                            continue;
                        }
                        if (filterMessage(original)) {
                            continue;
                        }

                        // On an empty list lastPosition is -1 and lastMessage is null, so
                        // canBeReplaced gets null for the first message.
                        final int lastPosition = mLiveMessages.size() - 1;
                        final LiveMessage lastMessage = lastPosition >= 0 ? mLiveMessages.get(lastPosition) : null;
                        // A replaceable message overwrites the last row in place. The list does
                        // not grow, so it does not request a scroll; only appended messages do.
                        if (canBeReplaced(original, lastMessage)) {
                            mLiveMessages.set(lastPosition, original);
                        } else {
                            mLiveMessages.add(original);
                            scrollRequired = true;
                        }
                    }
                    // Trims only while the list is idle and above twice the limit, for example
                    // more than 400 rows with a limit of 200. This removes many rows at once while
                    // the user is not dragging, rather than one row per message.
                    boolean needLessMessage = mRecyclerViewIdle && mLiveMessages.size() > LIVE_MESSAGE_MAX_SHOW_COUNT * 2;
                    if (needLessMessage) {
                        // 当列表停止滚动且消息堆积过多时，一次删除多条消息
                        removeOldMessages();
                        mAdapter.notifyDataSetChanged();
                    } else if (updated) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // The scroll and new-message hint only apply while the list is visible.
                    // Otherwise the hint is hidden and its pending auto-hide is cancelled.
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        if (scrollRequired) {
                            // If the user has scrolled away from the bottom, the list is not
                            // moved. A hint appears instead and hides itself about 3000 ms later,
                            // unless messages are overloaded or the device is low-end.
                            if (mScrollToBottomRequired) {
                                tvHasNewMessage.setVisibility(View.GONE);
                                scrollToBottom();
                            } else if (!isMessageOverloadOrLowDevice()) {
                                tvHasNewMessage.setVisibility(View.VISIBLE);
                                postDelayed(mShowBottomHasNewMessageRunnable, 3000);
                            }
                        }
                    } else {
                        tvHasNewMessage.setVisibility(View.GONE);
                        removeDelayed(mShowBottomHasNewMessageRunnable);
                    }
                }
            } catch (Throwable e) {
                RemixLogger.e(TAG, "live show msg error", e);
            } finally {
                // Always reposts, even after an error. This runnable is a loop that runs for the
                // life of the activity, with getShowLiveMessageDelay choosing the interval.
                postDelayed(mShowLiveMessageRunnable, getShowLiveMessageDelay());
            }
        }
    };

    private boolean mRecyclerViewIdle = true;
    protected UserCardDialog mUserCardDialog;
    private View mPopupListView;
    private WebPlugin mPlugin;
    private final Runnable mShowLoveLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows one love message per tick and reposts every 250 ms only while the queue is
            // non-empty. Whoever enqueues must restart it once the queue has drained.
            removeDelayed(this);
            try {
                LiveLoveMessage message = mShowLoveQueue.poll();
                if (message != null) {
                    LiveLoveMessageContent liveMessageContent = message.getLiveMessageContent();
                    // && binds tighter than ||. Messages from the user and messages without
                    // content are never animated. Others are animated when not overloaded, or,
                    // when overloaded, only in a non-game room and only with merge == 0.
                    if (!isMe(message) && liveMessageContent != null && (!isMessageOverloadOrLowDevice() || !isGameLive() && liveMessageContent.merge == 0)) {
                        mFavorAnimLayout.addFavor(message.getLoveColor(), liveMessageContent.count, liveMessageContent.merge);
                    }
                }
            } catch (Exception e) {
                RemixLogger.e(TAG, "live show love msg error", e);
            } finally {
                if (!mShowLoveQueue.isEmpty()) {
                    postDelayed(this, 250);
                }
            }
        }
    };

    private final Runnable mShowGiftLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            try {
                // One timestamp is shared across the whole sweep, so every message is aged against
                // the same instant.
                long currentTimeMillis = System.currentTimeMillis();
                Iterator<LiveGiftMessage> iterator = mShowGiftQueue.iterator();
                while (iterator.hasNext()) {
                    LiveGiftMessage message = iterator.next();
                    if (message == null) {
                        continue;
                    }
                    // A gift message stays in its own queue for at least 3200 ms after getShowTime
                    // before it moves into the chat list. For example, one shown at t=0 moves on
                    // the first sweep at or after t=3200.
                    if (currentTimeMillis - message.getShowTime() >= 3200) {
                        iterator.remove();
                        mShowQueue.add(message);

                        // The full-screen animation plays only for gift id 9 with a count of 999
                        // or more. It always plays for the user's own gift, and for others only
                        // when not overloaded or low-end.
                        if (message.getGiftCount() >= 999 && message.getGiftId() == 9 &&
                                (isMe(message) || !isMessageOverloadOrLowDevice())) {
                            mLargeGiftAnimLayout.showFullScreenAnimation();
                        }
                    }
                }
            } catch (Exception e) {
                RemixLogger.e(TAG, "live show gift msg error", e);
            } finally {
                // Sweeps again every 1000 ms until the gift queue is empty, so a message can wait
                // up to about 4200 ms in total.
                if (!mShowGiftQueue.isEmpty()) {
                    postDelayed(this, 1000);
                }
            }
        }
    };
    private final Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the new-message hint. This is posted 3000 ms after the hint is shown.
            removeDelayed(this);
            tvHasNewMessage.setVisibility(View.GONE);
        }
    };

    private final Runnable mForceUpdateGiftConfigRunnable = () -> TemplateUtils.instance().deleteConfigAndUpdate();

    private final Runnable mDoAnchorContinueRunnable = () -> onLiveAuthorContinue();

    private BroadcastReceiver mLiveReceiver;

    private void addBarrageToLayout(LiveBarrageMessage message) {
        mBarrageAnimLayout.addBarrage(message);
    }

    // animate the free gift from the view's horizontal position on screen
    private void postFreeGiftAnimation(View view) {
        int[] location = new int[2];
        // Reads the horizontal screen position now, before the post. The animation then uses where
        // the view was at the click.
        view.getLocationOnScreen(location);
        int x = location[0];
        mFreeGiftView.post(() -> animateFreeGift(view, x));
    }

    private void onDialogDismissSetNavigationBarIfNeed(DialogInterface dialog) {
        setTransparentNavigationBarIfNeed();
    }

    private void onBarrageTypeItemClick(List list, AdapterView parent, View view, int position, long id) {
        // Every element of list must be a BarrageData, or this cast fails. The chosen type is
        // shown, then persisted, then the popup closes.
        String type = ((BarrageData) list.get(position)).type;
        showBarrageSwitch(type);
        AppSettings.INSTANCE.setLiveBarrageSwitch(type);
        hidePopupListView();
    }

    private void onDialogDismissSetNavigationBar(DialogInterface dialog) {
        DisplayUtils.setTransparentNavigationBar(getActivity());
    }

    private void onFollowAnchorResponse(User user, BaseResponse response) {
        // Marks the user as followed before notifying, so onFollowAnchorSuccess sees the updated
        // state.
        user.isFollow = true;
        onFollowAnchorSuccess(user);
        LiveStat.statFollow(user, "\u76f4\u64ad\u95f4");
    }
}

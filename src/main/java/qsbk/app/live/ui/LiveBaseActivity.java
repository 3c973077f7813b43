/*
 * Runs the shared part of a live room screen: the chat list, the gift, love, barrage and entry
 * animation layers, the comment box, and the counters shown over the stream. Messages arrive in
 * receiveMessageAndRefreshUI, which updates counters and caches, then sends each one by type to
 * the love queue, the gift combo queue, an animation layer, a presenter, or mShowQueue.
 * mShowLiveMessageRunnable drains mShowQueue every 250 or 500 ms through filterMessage and
 * canBeReplaced into mLiveMessages, which the chat adapter renders. Outgoing love and comment
 * messages go through sendLiveMessageAndRefreshUI, which sends them and echoes them locally.
 * initView builds views and presenters before initData wires the lists, and releaseResource clears
 * every queue, map and layer. Subclasses supply the anchor, closing and restart behaviour.
 */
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
import java.util.Arrays;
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
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewStub;
import com.alibaba.android.arouter.launcher.ARouter;
import app.core.user.UserInfoHelper;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.TypefaceCache;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BarrageListAdapter;
import qsbk.app.live.model.LiveBigGiftBoxGotMessage;
import qsbk.app.live.model.LiveBigGiftBoxMessage;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveSystemColorMessage;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomTypefaceSpan;
import qsbk.app.live.widget.gift.LiveGiftBox;
import android.media.AudioManager;
import android.text.InputType;
import qsbk.app.core.apm.KoomStarter;
import app.core.stat.StatManager;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.utils.AudioHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveDataMessageContent;
import qsbk.app.live.model.LiveFreeGiftAvailableMessage;
import qsbk.app.live.model.LiveFreeGiftGetMessage;
import qsbk.app.live.model.LiveFreeGiftStartMessage;
import qsbk.app.live.model.LiveGuardCountMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LivePicDialogMessage;
import qsbk.app.live.model.LiveProTopMessage;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.utils.ReportHelper;
import qsbk.app.live.widget.LivePicDialog;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.Editable;
import android.text.InputFilter;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearSmoothScroller;
import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.model.LiveGameLotteryNoticeMessage;
import qsbk.app.live.model.LiveRedirect;
import qsbk.app.live.model.LiveRemindMessage;
import qsbk.app.core.utils.AppInfo;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import qsbk.app.live.model.LiveBigGiftBoxWalkInMessage;
import qsbk.app.live.model.LiveGlobalRedEnvelopesMessage;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import qsbk.app.live.model.LiveCommentMsg;
import android.app.Dialog;
import android.view.LayoutInflater;
import com.facebook.common.util.UriUtil;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.ui.noble.NobleListDialog;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveGiftWeekRankHintMessage;
import qsbk.app.live.model.LiveGiftWeekRankMessage;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveNoblePrivilegeDataMessage;
import qsbk.app.live.model.LiveNobleUpdateMessage;
import qsbk.app.live.model.LiveOnlineUserMessage;
import android.app.Activity;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

/**
 * Base screen for a live room: owns the chat list, display queues, per-user count maps and
 * gift/barrage animation layers, and frees them all in releaseResource().
 *
 * Shared base for live room screens. initView binds views and listeners first and creates the
 * presenters last, and the class receives clicks, touches, user card, message, web host and phone
 * state callbacks.
 *
 * 直播/连麦 基类中对于直播行为的抽象与实现
 *
 * 直播基类
 * <ul>
 * <li>礼物</li>
 * <li>活动</li>
 * <li>消息</li>
 * <li>游戏</li>
 * <li>红包</li>
 * <li>礼物墙</li>
 * <li>输入框</li>
 * </ul>
 */
public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.UserCardListener, LiveMessageListener, WebHost, PhoneStateReceiver.PhoneStateListener {
    protected static final String TAG = "LiveBaseActivity";
    /**
     * Soft cap for the chat list. The drain loop trims only once the list holds more than twice
     * this value (over 400) while the list is idle, and removeOldMessages then drops at most 200
     * of the oldest entries.
     */
    protected static final int LIVE_MESSAGE_MAX_SHOW_COUNT = 200;
    /**
     * Request code for GuardActivity; onActivityResult reads a giftCategoryId extra from its OK
     * result and opens the gift wall on that category.
     */
    protected static final int REQUEST_CODE_GUARD = 20001;
    /**
     * Normal drain interval of the chat queue. getShowLiveMessageDelay switches to the 500 ms
     * value when messages are overloaded, the device is low end, or the screen is not resumed.
     */
    protected static final int SHOW_LIVE_MESSAGE_DELAY_MILLIS = 250;
    protected static final int SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS = 500;
    /**
     * Caps both the retry counter and the delay in seconds in doReconnectLive, so successive
     * retries wait 1, 3, 5, 5, ... seconds.
     */
    protected static final int LIVE_RETRY_INTERVAL = 5;
    /**
     * Delay before a close message becomes onLiveClosed in the pull screen; other screens close at
     * once.
     */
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
    protected View btnMore;
    protected TextView btnFollowAnchor;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;
    /**
     * Last guard count received; showLiveStartLayout repaints it through onUpdateGuardCount.
     */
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
    /**
     * The user picked for an @ mention. getAtUser attaches it to a comment only while the text
     * still contains mAtUserName.
     */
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
    /**
     * Backing list of the online user adapter. Each online user list message replaces its whole
     * content.
     */
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();

    /**
     * Chat list messages waiting to be shown. The receive path and the gift combo runnable add to
     * it, and the drain runnable empties it while holding its monitor.
     */
    protected final LinkedBlockingDeque<LiveMessage> mShowQueue = new LinkedBlockingDeque<>();
    /**
     * Love messages waiting for the heart animation; mShowLoveLiveMessageRunnable takes one every
     * 250 ms.
     */
    protected final LinkedBlockingDeque<LiveLoveMessage> mShowLoveQueue = new LinkedBlockingDeque<>();
    /**
     * Gift messages held for combo merging. Repeats of the same gift refresh the held entry's show
     * time, and an entry moves to mShowQueue 3.2 s after its last refresh.
     */
    protected final LinkedBlockingDeque<LiveGiftMessage> mShowGiftQueue = new LinkedBlockingDeque<>();

    /**
     * Set once a system or history message is shown. Before that the list always scrolls to the
     * bottom, and comments with client id -1 are kept instead of ignored.
     */
    protected boolean isAlreadyShowHistoryMessage;
    /**
     * Ensures the room's system message is scheduled or shown only once per screen.
     */
    protected boolean isAlreadyShowSystemMessage;

    protected View mShadowView;
    public LinearLayout mBottomBar;
    protected LoadingBar ivConnecting;
    /**
     * Connection tip texts loaded in initData. The isLast... checks compare the newest chat line
     * with these exact strings to decide which tip follows next.
     */
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;
    private String mLiveChatRoomConnecting;
    private String mLiveChatRoomConnectSuccess;
    private String mLiveChatRoomConnectionLost;
    private String mLiveChatRoomConnectFailed;
    /**
     * Started in initData; isRequiredShowLiveConnectMessage shows connection tips only after 3 s
     * have passed since this point.
     */
    protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;
    protected View mChatPlaceHolder;
    protected View mChatRoomBg;
    public View mChatContainer;
    public TextureView mCameraView;
    public View mTouchView;

    /**
     * Chat height used when the live is a PC live; onAutoAdjustChatRoomHeight picks it instead of
     * mNormalChatHeight.
     */
    protected int mPCLiveChatHeight;
    protected FavorLayout mFavorAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    protected VolumeControllerView mVolumeControllerView;
    public LargeGiftLayout mLargeGiftAnimLayout;
    public GiftBox mGiftBox;
    /**
     * Chat container height for normal lives. Zero means not yet computed;
     * ensureNormalChatHeightInit fills it once.
     */
    public int mNormalChatHeight;
    public FreeGiftView mFreeGiftView;
    public GlobalGiftView mGlobalGiftView;
    protected SVGAImageView frameViewGuard;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public UserEnterAnimView mUserEnterAnimView;
    protected LevelUpView mLevelUpView;

    /**
     * Text views for this live's received gift count, the weekly count and rank, refreshed
     * together by marqueeGiftCount.
     */
    protected TextView tvGiftCountWeek, tvGiftCountTotal, tvGiftWeekStarRank;
    protected ViewFlipper vfGiftCount;
    protected RelativeLayout rlGiftCount;
    /**
     * Gifts received in this live, taken from message fields that are greater than zero; shown by
     * marqueeGiftCount and passed to the gift rank screen.
     */
    protected long mGiftCount;
    protected long mGiftWeekCount;
    /**
     * Weekly rank from type 57 messages; only values above 0 are shown, and values over 100 appear
     * as "100+".
     */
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

    /**
     * Action to run once the chat room connects, with its gift id or URL argument;
     * scheduleNextRenderTarget consumes and clears it.
     */
    protected String mScheduleNextRenderTarget;
    protected String mScheduleNextWebUrl;

    /**
     * Screen size read when the activity object is built; it feeds the chat height computation.
     */
    public int mScreenWidth = DisplayUtils.getScreenWidth();
    public int mScreenHeight = DisplayUtils.getScreenExactHeight();

    /**
     * True after the user typed a custom gift count; it is passed as the manual flag in gift send
     * stats.
     */
    protected boolean mSendGiftCountCustom;
    protected KeyBoardUtils mKeyboardUtils;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    private PhoneStateReceiver mPhoneStateReceiver;
    /**
     * Chat effect id copied from the room data and attached to every comment this user sends.
     */
    private long mChatEffectId;
    private AdminListDialog mAdminListDialog;
    /**
     * The previous comment or barrage line that went through filterMessage, used to mark repeats
     * with a +1.
     */
    private LiveMessage mLastShowComment;

    /**
     * Whether new chat lines should auto scroll. The scroll listener clears it when the user
     * scrolls up or away from the end.
     */
    private boolean mScrollToBottomRequired = true;
    /**
     * Retry counter doubled plus one by doReconnectLive. Resume and network recovery reset it to
     * 0, and setStopLive raises 0 to 1.
     */
    protected int mLiveRetryCountOnError = 0;
    /**
     * Decides in onCreate whether this screen's live data goes into the sampled stats.
     */
    protected boolean mToStatLiveData = false;
    /**
     * Online count shown in the header; refreshOnlineUserCount never shows less than 1.
     */
    protected long mOnlineUserCount = 1L;

    /**
     * Sends a share chat message after a successful share. onResume registers it with ShareManager
     * and onDestroy removes it.
     */
    private final ShareManager.ShareCallback mShareCallback = new ShareManager.ShareCallbackAdapter() {
        @Override
        public void onShareSuccess(String shareType) {
            doSendShare(shareType);
        }
    };
    /**
     * Per-user sets of ids that already showed a share, entry, love or follow line, so each user
     * shows each kind once per screen.
     */
    protected Map<Long, Boolean> mShareCountMap = new HashMap<>();
    protected FollowTipsDialog mFollowTipsDialog;
    protected Map<Long, Boolean> mEnterCountMap = new HashMap<>();
    protected Map<Long, Boolean> mLoveCountMap = new HashMap<>();
    protected Map<Long, Boolean> mFollowCountMap = new HashMap<>();
    /**
     * Avatar URL per "userId_origin" key. Chat messages and avatar replies both fill it, which
     * lets getOnlineUserAvatarCache skip network requests.
     */
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();
    /**
     * Avatar frame path and template per "userId_origin" key; set only from avatar replies.
     */
    protected Map<String, Pair<String, String>> mAvatarFrameCacheMap = new HashMap<>();
    /**
     * Colour of this user's hearts, picked at random from 1 to 10 in initData.
     */
    protected int mLoveColorIndex = 0;
    /**
     * Delay before the system message is shown; it becomes 3000 ms when the first message received
     * is a history comment.
     */
    protected long mShowSystemMessageDelay = 0L;
    /**
     * True while the stream should run. tryConnectWebSocket only acts when it is set, and close
     * messages and releaseResource clear it.
     */
    public boolean mLiving;
    protected long mLiveDuration;

    /**
     * Posted 60 s after start for a visitor who is not logged in, forcing the login screen;
     * forwardIfNotLogin and showLiveEndLayout cancel it.
     */
    protected Runnable mForwardLoginRunnable = this::forwardIfNotLogin;
    protected long mLiveLikeCount;
    protected long mLiveGiftCount;
    protected long mLiveGiftTotal;
    public double latitude, longitude;
    /**
     * Distance from the room, copied from the room data; -1 until it loads.
     */
    public double mDistance = -1;
    /**
     * Mirrors window focus; forwardIfNotLogin clears it.
     */
    public boolean mShowBottomFollowTipsDialog = false;
    private BigGiftBoxView mBigGiftBoxView;

    /**
     * Scrolls to the newest line through the custom layout manager from initData, which always
     * targets the last item. Lists of one item or none are left alone.
     */
    private final Runnable mScrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter.getItemCount() > 1)
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    };

    /**
     * Shows the room's system message as a chat line and marks history as shown.
     * receiveMessageAndRefreshUI posts it once, after mShowSystemMessageDelay.
     */
    private final Runnable mShowSystemMessageRunnable = new Runnable() {
        @Override
        public void run() {
            RemixLogger.d(TAG, "live show system message");
            if (!TextUtils.isEmpty(mLiveRoom.sysMsg)) {
                receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom));
                isAlreadyShowHistoryMessage = true;
            }
        }
    };
    /**
     * Main chat loop. It drains mShowQueue, drops lines that filterMessage rejects, lets a line
     * replace the last one when canBeReplaced allows, refreshes the adapter, and decides between
     * auto scroll and the new message hint. The finally block always re-posts it, so the loop
     * keeps running even after an exception.
     */
    private final Runnable mShowLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears a pending copy of this runnable first, because several callers post it and
            // the finally block posts it again.
            removeDelayed(this);
            try {
                // Locks the queue so other code that synchronizes on it cannot interleave with one
                // drain pass.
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

                        // Replacement only changes the last slot and never requests a scroll. For
                        // example, a bet line from the same player and role with a higher total
                        // overwrites the previous bet line instead of adding a row.
                        final int lastPosition = mLiveMessages.size() - 1;
                        final LiveMessage lastMessage = lastPosition >= 0 ? mLiveMessages.get(lastPosition) : null;
                        if (canBeReplaced(original, lastMessage)) {
                            mLiveMessages.set(lastPosition, original);
                        } else {
                            mLiveMessages.add(original);
                            scrollRequired = true;
                        }
                    }
                    // Trims only while the list is idle, so rows do not move under a finger. At
                    // 401 lines, removeOldMessages leaves 201, and one full refresh follows.
                    boolean needLessMessage = mRecyclerViewIdle && mLiveMessages.size() > LIVE_MESSAGE_MAX_SHOW_COUNT * 2;
                    if (needLessMessage) {
                        // 当列表停止滚动且消息堆积过多时，一次删除多条消息
                        removeOldMessages();
                        mAdapter.notifyDataSetChanged();
                    } else if (updated) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // While the list is hidden the hint is cleared and its hide timer dropped, so
                    // no stale hint appears when the list returns.
                    if (mRecyclerView.getVisibility() == View.VISIBLE) {
                        if (scrollRequired) {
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
                // The delay is read on every pass, so load, device class and resume state change
                // the speed of the loop.
                postDelayed(mShowLiveMessageRunnable, getShowLiveMessageDelay());
            }
        }
    };

    /**
     * Updated by the scroll listener; only when idle may the drain loop trim the list.
     */
    private boolean mRecyclerViewIdle = true;
    protected UserCardDialog mUserCardDialog;
    private View mPopupListView;
    private WebPlugin mPlugin;
    /**
     * Plays one heart animation per run and re-posts itself every 250 ms while hearts wait. Once
     * the queue is empty it stops until the receive path posts it again.
     */
    private final Runnable mShowLoveLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            try {
                LiveLoveMessage message = mShowLoveQueue.poll();
                if (message != null) {
                    LiveLoveMessageContent liveMessageContent = message.getLiveMessageContent();
                    // Own hearts are skipped because doSendLove already animated them. Under
                    // overload or on a low-end device, others' hearts still play only outside game
                    // lives and only when merge is 0.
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

    /**
     * Every second, moves gift messages whose show time is at least 3200 ms old from the combo
     * queue into the chat queue. Each combo repeat resets that time, so a running combo stays out
     * of the list until it pauses.
     */
    private final Runnable mShowGiftLiveMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            try {
                long currentTimeMillis = System.currentTimeMillis();
                Iterator<LiveGiftMessage> iterator = mShowGiftQueue.iterator();
                while (iterator.hasNext()) {
                    LiveGiftMessage message = iterator.next();
                    if (message == null) {
                        continue;
                    }
                    // Example: a gift first queued at t=0 and repeated at t=2000 has show time
                    // 2000, so it leaves the queue on the first run at or after t=5200.
                    if (currentTimeMillis - message.getShowTime() >= 3200) {
                        iterator.remove();
                        mShowQueue.add(message);

                        // Gift id 9 sent in a count of 999 or more also plays the full screen
                        // animation; for other users this happens only when not overloaded and not
                        // on a low-end device.
                        if (message.getGiftCount() >= 999 && message.getGiftId() == 9 &&
                                (isMe(message) || !isMessageOverloadOrLowDevice())) {
                            mLargeGiftAnimLayout.showFullScreenAnimation();
                        }
                    }
                }
            } catch (Exception e) {
                RemixLogger.e(TAG, "live show gift msg error", e);
            } finally {
                if (!mShowGiftQueue.isEmpty()) {
                    postDelayed(this, 1000);
                }
            }
        }
    };
    /**
     * Hides the new message hint. It is posted 3 s after the hint appears, and at once when the
     * list reaches the bottom.
     */
    private final Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        @Override
        public void run() {
            removeDelayed(this);
            tvHasNewMessage.setVisibility(View.GONE);
        }
    };

    /**
     * Deletes the gift template config and fetches it again; posted 20 s after this user levels
     * up.
     */
    private final Runnable mForceUpdateGiftConfigRunnable = () -> TemplateUtils.instance().deleteConfigAndUpdate();

    /**
     * Posted 5 s after an anchor continue message, so the restart follows the loading indicator.
     */
    private final Runnable mDoAnchorContinueRunnable = () -> onLiveAuthorContinue();

    private BroadcastReceiver mLiveReceiver;

    private void addBarrageToLayout(LiveBarrageMessage message) {
        mBarrageAnimLayout.addBarrage(message);
    }

    // animate the free gift from the view's horizontal position on screen
    private void postFreeGiftAnimation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        // Reads the x position now and applies it in a later post on the free gift view, after its
        // layout has run.
        mFreeGiftView.post(() -> updateFreeGiftViewLocation(view, x));
    }

    /**
     * Dismiss listener that restores the transparent navigation bar unless the gift box, a game or
     * a doodle still needs it opaque.
     */
    private void onDialogDismissSetNavigationBarIfNeed(DialogInterface dialog) {
        setTransparentNavigationBarIfNeed();
    }

    /**
     * Handles a pick in the barrage option list: it updates the switch, stores the type in
     * settings and closes the popup.
     */
    private void onBarrageTypeItemClick(List list, AdapterView parent, View view, int position, long id) {
        String type = ((BarrageData) list.get(position)).type;
        showBarrageSwitch(type);
        AppSettings.INSTANCE.setLiveBarrageSwitch(type);
        hidePopupListView();
    }

    private void onDialogDismissSetNavigationBar(DialogInterface dialog) {
        DisplayUtils.setTransparentNavigationBar(getActivity());
    }

    /**
     * Marks the anchor as followed before onFollowAnchorSuccess runs, which relies on isFollow
     * being set.
     */
    private void onFollowAnchorResponse(User user, BaseResponse response) {
        user.isFollow = true;
        onFollowAnchorSuccess(user);
        LiveStat.statFollow(user, "\u76f4\u64ad\u95f4");
    }

    private void onFollowAnchorFailed(int code, String msg) {
        // The follow tip stays hidden; the reason is shown instead.
        ToastUtils.Short(msg);
    }

    /**
     * Shows the follow button again and hides the guard animation view if it exists.
     */
    private void showFollowButton(int type, String avatarUrl) {
        btnFollowAnchor.setVisibility(View.VISIBLE);
        if (frameViewGuard != null) {
            frameViewGuard.setVisibility(View.GONE);
        }
    }


    /**
     * Decides whether a new chat line may overwrite the last shown line. Any new message may
     * replace an enter line from a user at or below the enter marquee minimum level with no entry
     * animation. Otherwise both lines must be type 48 bet messages from the same game user, origin
     * and role, and the new total must not be lower. A null last line (empty list) never allows
     * replacement.
     */
    private boolean canBeReplaced(LiveMessage message, LiveMessage replaceMessage) {
        if (replaceMessage == null) {
            return false;
        }
        if (replaceMessage.isEnterMessage()) {
            if (replaceMessage.getUserLevel() > TemplateUtils.instance().getEnterMarqueeMinLevel()
                    || ((LiveEnterMessage) replaceMessage).getEnterAnimId() != 0) {
                return false;
            }
        } else if (message.getMessageType() != 48
                || replaceMessage.getMessageType() != 48) {
            return false;
        } else {
            LiveGameBetMessage betMessage = (LiveGameBetMessage) message;
            LiveGameBetMessage replaceBetMessage = (LiveGameBetMessage) replaceMessage;
            if (betMessage.getGameUserId() != replaceBetMessage.getGameUserId()
                    || betMessage.getGameUserOrigin() != replaceBetMessage.getGameUserOrigin()
                    || betMessage.getRoleId() != replaceBetMessage.getRoleId()
                    || betMessage.getGameRoleBetTotal() < replaceBetMessage.getGameRoleBetTotal()) {
                return false;
            }
        }
        return true;
    }

    private void ensureNormalChatHeightInit() {
        if (mNormalChatHeight == 0) {
            // Example: a 2000 px screen, no PK area, 168 dp as 504 px at 3x, a 60 px status bar
            // and no hidden navigation gives 1436 px. It reads mPkPresenter, so it only works
            // after initView.
            mNormalChatHeight = mScreenHeight - mPkPresenter.getPkHeight() - DisplayUtils.dp2Px(168)
                    - DisplayUtils.getStatusBarHeight() - getNavigationHideHeight();
            // A negative result becomes 144 dp, while a positive result below 120 dp is raised to
            // 120 dp.
            if (mNormalChatHeight < 0) {
                mNormalChatHeight = DisplayUtils.dp2Px(144); //144
            } else if (mNormalChatHeight < DisplayUtils.dp2Px(120)) {
                mNormalChatHeight = DisplayUtils.dp2Px(120);
            }
        }
    }


    /**
     * 处理直播结束
     */
    private void onLiveClosed() {
        RemixLogger.d("LiveBaseActivity", "live close message");
        doLiveClose();
    }

    private void doUserLevelUp(LiveRoomUser liveRoomUser) {
        if (liveRoomUser != null) {
            showLevelDialog(liveRoomUser);
        }
    }

    /**
     * Cycles the barrage switch. When it is on it turns off. When off, a single template option
     * turns on directly, several options open a picker and leave the stored type unchanged until
     * one is chosen, and no options store "on".
     */
    private void doTriggerBarrageSwitch() {
        String type = getBarrageType();
        if (isBarrageOn(type)) {
            type = "off";
        } else {
            List<BarrageData> barrageList = TemplateUtils.instance().getBarrageList();
            if (barrageList.size() == 1) {
                type = barrageList.get(0).type;
            } else if (barrageList.size() > 1) {
                showBarrageOptionList(barrageList);
            } else {
                type = "on";
            }
        }
        showBarrageSwitch(type);
        AppSettings.INSTANCE.setLiveBarrageSwitch(type);
    }

    private User getAtUser(String editText) {
        boolean force = TextUtils.isEmpty(mAtUserName) || !editText.trim().contains(mAtUserName.trim());
        return force ? null : mAtUser;
    }

    /**
     * Barrage mode needs both a stored type other than "off" and a visible switch, which requires
     * a viewer who is not the anchor, not a special app, and a non-empty barrage template list.
     */
    private boolean isBarrageOn() {
        String type = getBarrageType();
        return isBarrageOn(type) && isBarrageSwitchOpen();
    }

    private String getBarrageType() {
        return AppSettings.INSTANCE.getLiveBarrageSwitch();
    }

    /**
     * Stat code for the comment style: 0 for plain comments, 3 for barrage type "b3", and 1 for
     * any other barrage type.
     */
    private int getCommentShowTypeForStat() {
        if (isBarrageOn()) {
            String type = getBarrageType();
            switch (type) {
                case "b3":
                    return 3;
                case "b1":
                default:
                    return 1;
            }
        }
        return 0;
    }

    /**
     * Returns the content of the newest chat line only when it is a connection tip; otherwise an
     * empty string, which none of the tip strings is expected to equal.
     */
    private String getLastConnectMessageContent() {
        if (mLiveMessages != null && mLiveMessages.size() > 0) {
            LiveMessage lastMessage = mLiveMessages.get(mLiveMessages.size() - 1);
            if (lastMessage != null && lastMessage.isConnectMessage()) {
                return lastMessage.getContent();
            }
        }
        return "";
    }

    /**
     * Guards the position because the online list can be replaced between binding and click.
     */
    private void onOnlineUserItemClick(View view, int position) {
        if (position < mOnlineUsers.size()) {
            onUserNameClicked(mOnlineUsers.get(position).convertToUser());
        }
    }

    /**
     * Inflates the big gift box stub on first use only; later calls reuse the found view.
     */
    private void initBigGiftBox() {
        if (mBigGiftBoxView == null) {
            ViewStub viewStub = findViewById(R.id.view_stub_big_gift_box);
            if (viewStub != null) {
                viewStub.inflate();
            }
            mBigGiftBoxView = findViewById(R.id.big_gift_box);
        }
    }

    /**
     * 判断最后一条消息是否为连接断开时的tips
     *
     * @return true 是，false 不是
     */
    private boolean isLastConnectFailedMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnectFailed)
                || content.equals(mLiveChatRoomConnectionLost);
    }

    /**
     * 判断是否为获取ip地址失败时的tips
     *
     * @return true 是，false 不是
     */
    private boolean isLastFetchIpAddressFailedMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomFetchIpAddressFailedAndRetrying);
    }

    /**
     * 判断最后一条是否是正在连接中
     *
     * @return true 是， false 不是
     */
    private boolean isLastConnectingMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnecting);
    }

    private boolean isLastConnectSuccessMessage() {
        String content = getLastConnectMessageContent();
        return content.equals(mLiveChatRoomConnectSuccess);
    }

    /**
     * Sends the comment for any IME action and returns true so the editor does not handle the
     * action further.
     */
    private boolean onCommentEditorAction(TextView v, int actionId, KeyEvent event) {
        doSendComment();
        return true;
    }

    private boolean onCommentKeyDown(View v, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            if (mAtUserName != null) {
                if (getInputComment().equals(mAtUserName.trim())) {
                    mAtUserName = "";
                    etComment.setText("");
                }
            }
        }
        return false;
    }

    /**
     * Builds the two gift count labels. The weekly label colours from the template's "%" position
     * to the end of the weekly part, leaving the rank suffix plain. The total label colours and
     * restyles from "%" to the end. Negative counts show as 0.
     */
    private void marqueeGiftCount() {
        if (tvGiftCountTotal == null || tvGiftCountWeek == null) return;
        if (mGiftCount < 0) {
            mGiftCount = 0;
        }
        if (mGiftWeekCount < 0) {
            mGiftWeekCount = 0;
        }
        //周星
        int start = getString(R.string.live_week_gift).indexOf("%");
        String content = getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount));
        if (mGiftWeekRank > 0) {
            // Example: rank 7 shows "7", and rank 150 shows "100+".
            String rankStr = mGiftWeekRank <= 100 ? mGiftWeekRank + "" : "100+";
            content += "  |  " + getString(R.string.live_gift_week_rank, rankStr);
        }
        int color = getResources().getColor(R.color.remix_color_yellow);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        stringBuilder.setSpan(colorSpan, start, getString(R.string.live_week_gift, String.valueOf(mGiftWeekCount)).length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        //本场
        int start2 = getString(R.string.live_gift_count).indexOf("%");
        String content2 = getString(R.string.live_gift_count, mGiftCount + " ");
        SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder(content2);
        stringBuilder1.setSpan(colorSpan, start2, content2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder1.setSpan(new CustomTypefaceSpan(TypefaceCache.getBloggerSansFontBoldItalic()), start2, content2.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);


        tvGiftCountTotal.setText(stringBuilder1);
        tvGiftCountWeek.setText(stringBuilder);
    }

    private boolean onDebugInfoLongClick(View v) {
        AppHelper.copyToClipboard(getActivity(), tvDebugInfo.getText().toString());
        return true;
    }

    /**
     * 点击聊天室消息
     */
    private void onChatMessageClick(LiveMessage liveMessage, int messageBusinessType, String data, String url) {
        if (!TextUtils.isEmpty(url)) {
            ARouter.getInstance().build(Uri.parse(url)).navigation();
            return;
        }
        switch (messageBusinessType) {
            case 1:
                doGameOption(1024, "聊天室");
                break;
            case 2:
                WebActivity.launch(getActivity(), data);
                break;
            case 3:
                FullScreenWebActivity.launch(getActivity(), data);
                break;
            case 4:
                NobleActivity.launch(getActivity(), getAnchor());
                break;
            case 5:
                UserTaskActivity.launch(getActivity(), UserTaskActivity.SHOW_MODE_BOTTOM_DIALOG, LiveButtonPresenter.REQUEST_FOR_TASK);
                break;
            case 6:
                UserInfoHelper.get().toLive(getActivity(), data, 2);
                break;
            case 7:
                MarketActivity.launch(getActivity());
                break;
            case 8:
                toPayActivity();
                break;
            case 9:
                UserInfoHelper.get().toMain(getActivity(), data);
                break;
            case 10:
                BagActivity.launch(getActivity());
                break;
            case 11:
                showGiftId(data, false);
                break;
            case 12:
                doFollowAnchor();
                break;
            case 13:
                doShare();
                break;
            case 14:
                GuardActivity.launch(this, getAnchor(), REQUEST_CODE_GUARD);
                break;
            case 15:
                doGameOption(1026, "聊天室");
                break;
            case 18:
                doGameOption(1027, "聊天室");
                break;
            case 19:
                if (liveMessage instanceof LiveSystemColorMessage) {
                    LiveSystemColorMessage colorMsg = (LiveSystemColorMessage) liveMessage;
                    boolean isExpire = colorMsg.isExpire();
                    mWishGiftPresenter.doShowWishGiftDialog(isExpire, 2);
                }
                break;
        }
    }

    /**
     * 更新免费礼物数量
     */
    private void onUpdateFreeGiftCount(long giftId, int num) {
        if (mGiftBox != null) {
            int currentNum = TemplateUtils.instance().getGiftCountById(giftId);
            if (currentNum == num) {
                return;
            }
            TemplateUtils.instance().setGiftCountById(giftId, num);
            if (currentNum == 0) {
                mGiftBox.initGiftView();
            } else {
                boolean notifyAll = false; // 是否全局刷新
                if (num == 0) {
                    GiftData giftData = TemplateUtils.instance().getGiftDataById(giftId);
                    notifyAll = giftData != null && giftData.isFreeGift();
                    if (!notifyAll) {
                        List<GiftCategory> giftCategories = TemplateUtils.instance().getGiftCategories();
                        if (giftCategories != null) {
                            // 6 is the bag category
                            for (GiftCategory category : giftCategories) {
                                if (category.id == 6L && category.giftIds.contains(giftId)) {
                                    if (((LiveGiftBox) mGiftBox).getCurrentCategoryId() != 6L) {
                                        ((LiveGiftBox) mGiftBox).setRefreshWhenSelectBag();
                                    } else {
                                        notifyAll = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                mGiftBox.notifyDataSetChanged(notifyAll);
            }
        }
    }

    /**
     * 更新守护数量.
     */
    private void onUpdateGuardCount(int count) {
        this.mGuardCount = count;
        if (tvGuardCount1 != null) {
            // Zero and negative counts both use the zero text on both labels.
            if (mGuardCount <= 0) {
                tvGuardCount1.setText(getString(R.string.live_guard_count_zero));
                tvGuardCount2.setText(getString(R.string.live_guard_count_zero));
            } else {
                tvGuardCount1.setText(getString(R.string.live_guard_count, mGuardCount));
                tvGuardCount2.setText(getString(R.string.live_guard_count, mGuardCount));
            }
        }
    }

    /**
     * 打开大宝箱
     */
    private void openBigGiftBox(LiveMessage message) {
        // Special app builds never show big gift box views.
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        mBigGiftBoxView.openBigGiftBox((LiveBigGiftBoxGotMessage) message);
    }

    /**
     * 主播继续直播
     */
    private void onLiveAuthorContinue() {
        RemixLogger.d("LiveBaseActivity", "live author continue");
        toStartLive();
    }

    /**
     * 刷新在线人数
     */
    private void refreshOnlineUserCount() {
        if (mOnlineUserCount < 1) {
            mOnlineUserCount = 1;
        }
        tvOnlineUserCount.setText(String.valueOf(mOnlineUserCount));
    }

    /**
     * 释放资源
     */
    private void releaseResource() {
        mLiving = false;
        LiveHelper.setLivingActivity(null);
        hideConnecting();
        AppHelper.getInstance().getImageProvider().clearMemoryCaches();
        mLiveMessages.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.release();
        }
        if (mOnlineUserAdapter != null) {
            mOnlineUsers.clear();
            mOnlineUserAdapter.notifyDataSetChanged();
        }
        mShowQueue.clear();
        mShowLoveQueue.clear();
        mShowGiftQueue.clear();
        mEnterCountMap.clear();
        mFollowCountMap.clear();
        mLoveCountMap.clear();
        mShareCountMap.clear();
        mAvatarCacheMap.clear();
        mAvatarFrameCacheMap.clear();
        mFavorAnimLayout.releaseResource();
        mGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.releaseResource();
        mUserEnterAnimView.releaseResource();
        mGlobalGiftView.releaseResource();
        mBarrageAnimLayout.releaseResource();
        mGlobalBarrageAnimLayout.releaseResource();
        mTopThreeView.releaseResource();

        if (mBigGiftBoxView != null) {
            mBigGiftBoxView.release();
        }
        if (mPhoneStateReceiver != null) {
            try {
                unregisterReceiver(mPhoneStateReceiver);
                mPhoneStateReceiver.onDestroy();
                mPhoneStateReceiver = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (frameViewGuard != null) {
            frameViewGuard.stopAnimation(true);
        }
    }

    private void relocationFreeGitView() {
        View view = findViewById(R.id.live_gift_entry_btn);
        if (view == null) {
            return;
        }
        // Posts twice, once here and once in postFreeGiftAnimation, so the button is laid out
        // before its position is read.
        view.post(() -> postFreeGiftAnimation(view));
    }

    /**
     * 滚动到底部
     */

    private void scrollToBottom() {
        postDelayed(mScrollToBottomRunnable);
    }

    private void sendFreeGift() {
        sendLiveMessageAndRefreshUI(LiveMessage.createFreeGiftMessage(mUser.getOriginId()));
    }

    /**
     * 显示弹幕选择列表
     */
    private void showBarrageOptionList(final List<BarrageData> barrageList) {
        BarrageListAdapter adapter = new BarrageListAdapter(this, barrageList);
        adapter.setOnItemClickListener((parent, view, position, id) -> onBarrageTypeItemClick(barrageList, parent, view, position, id));
        showPopupListView(adapter, tvBarrageSwitch);
    }

    /**
     * 显示大宝箱
     */
    private void showBigGiftBox(LiveMessage message) {
        if (AppHelper.getInstance().isSpecialApp()) {
            return;
        }
        initBigGiftBox();
        mBigGiftBoxView.showBigGiftBox((LiveBigGiftBoxMessage) message);
    }

    private void showConfirmDialog(LiveMessage message, int confirmRes) {
        qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder builder = new qsbk.app.core.widget.dialog.DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog);
        builder.message(message.getContent())
                .positiveAction(getString(confirmRes));
        // The dialog tag includes the confirm text id, so dialogs with different confirm texts use
        // different tags.
        AppHelper.showDialogFragment(this, builder, "live_confirm_" + confirmRes);
    }

    protected boolean addGameView() {
        return addGameView(getGameId());
    }

    /**
     * Releases resources before the base finish runs, so queued messages and animations stop with
     * the screen.
     */
    @Override
    public void finish() {
        releaseResource();
        RemixLogger.d("LiveBaseActivity", "live finish ");

        super.finish();
    }

    /**
     * Returns 0 for empty or non-digit ids such as "12a"; "42" parses to 42.
     */
    public long convertGiftId(String id) {
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
            return 0L;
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
        int type = message.getMessageType();
        switch (type) {
            case -2:
            case LiveMessage.TYPE_CONNECT:
            case LiveMessage.TYPE_SYSTEM:
            case LiveMessage.TYPE_REMIND:
            case LiveMessage.TYPE_FOLLOW:
            case LiveMessage.TYPE_LOVE:
            case LiveMessage.TYPE_SHARE:
            case LiveMessage.TYPE_GIFT:
            case LiveMessage.TYPE_SILENT:
            case 21:
            case 22:
            case 51:
            case 55:
            case LiveMessage.TYPE_COLOR_TEXT:
            case LiveMessage.TYPE_GUIDE:
            case 154:
            case 225:
            case 888:
                return false;
            // A close message stops living at once; the close handling runs after 5 s on the pull
            // screen and immediately elsewhere.
            case LiveMessage.TYPE_CLOSE:
                mLiving = false;
                long delay = getActivity() instanceof LivePullActivity ? MAX_LIVE_DELAY : 0L;
                postDelayed(() -> onLiveClosed(),delay);
                return false;
            // Marks a comment with +1 when it repeats the previous comment's text, unless the
            // previous one was history or the new one is this user's own. Any other case resets
            // the mark to -1024.
            case LiveMessage.TYPE_COMMENT:
            case LiveMessage.TYPE_BARRAGE:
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
            // Admin grant or removal messages update this user's admin flag and the flag on listed
            // messages, then show a confirm dialog instead of a chat line.
            case LiveMessage.TYPE_ADMIN_ADD:
            case LiveMessage.TYPE_ADMIN_CANCEL:
                mUser.setAdmin(message.getMessageType() == LiveMessage.TYPE_ADMIN_ADD);
                onAdminStatusUpdate(mUser);
                showConfirmDialog(message, R.string.setting_confirm);
                return true;
            case LiveMessage.TYPE_ANCHOR_SUSPEND:
                doAnchorSuspend();
                return false;
            case LiveMessage.TYPE_ANCHOR_CONTINUE:
                doAnchorContinue();
                return false;
            // Type 19 carries room statistics; it updates the online, gift, like and duration
            // fields and calls the refreshLiveData hook.
            case 19:
                LiveDataMessageContent content = (LiveDataMessageContent) message.getLiveMessageContent();
                if (content != null) {
                    mOnlineUserCount = content.userCount;
                    mLiveGiftCount = content.giftCount;
                    mLiveDuration = content.duration;
                    mLiveLikeCount = content.likeCount;
                    mLiveGiftTotal = content.giftTotal;
                    refreshLiveData();
                }
                return true;
            // Free gift start and available messages feed the free gift view from the message's
            // URL, duration and count; the available variant ignores messages without a URL.
            case 71:
                LiveFreeGiftStartMessage freeGiftStartMsg = ((LiveFreeGiftStartMessage) message);
                getFreeGift(freeGiftStartMsg.getGiftUrl(),
                        freeGiftStartMsg.getDuration(), freeGiftStartMsg.getCount());
                return true;
            case 72:
                LiveFreeGiftAvailableMessage freeGiftAvailableMsg = ((LiveFreeGiftAvailableMessage) message);
                String freeGiftUrl = freeGiftAvailableMsg.getGiftUrl();
                if (!TextUtils.isEmpty(freeGiftUrl)) {
                    getFreeGift(freeGiftUrl, freeGiftAvailableMsg.getDuration(),freeGiftAvailableMsg.getGiftCount());
                }
                return true;
            // After a free gift is collected, the view is disabled and stays visible only if
            // another round follows; the count is updated and the gift wall opens category 6.
            case LiveMessage.TYPE_FREE_GIFT_GET:
                mFreeGiftView.setEnabled(false);
                LiveFreeGiftGetMessage freeGiftGetMsg = ((LiveFreeGiftGetMessage) message);
                boolean nextRound = freeGiftGetMsg.hasNextRound();
                mFreeGiftView.setVisible(nextRound, nextRound);
                //刷新免费礼物数量
                onUpdateFreeGiftCount(freeGiftGetMsg.getGiftId(), freeGiftGetMsg.getGiftCount());
                //切到免费礼物标签
                showGiftCategory(6);
                return true;
            // When the anchor enters, or when the viewer is the anchor and the type is ENTER, the
            // line is dropped and no animation plays. Otherwise the line stays in the list, and an
            // entry animation plays only if the animation id is above 0, the screen is not
            // stopped, the user is not a mystery man, and it is not someone else's entry on an
            // overloaded or low-end device.
            case LiveMessage.TYPE_ENTER:
            case 144:
                boolean needMessage = false;
                if (isAnchor(message) || (isAnchor() && message.getMessageType() == LiveMessage.TYPE_ENTER)) {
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
            // Shows the level up view for any user. For this user it also stores the new level,
            // schedules the forced config refresh 20 s later and updates the gift box level
            // display.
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
                // Error codes from -199 through -100 refresh the gift template; once it loads,
                // codes -101, -102 and -103 also turn the barrage switch off. A code of -150
                // refreshes only.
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
            // Type 104 is dropped only in special app builds.
            case 104:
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

    /**
     * Shows the loading indicator and restarts the live 5 s later through
     * mDoAnchorContinueRunnable.
     */
    protected void doAnchorContinue() {
        showConnecting();
        postDelayed(mDoAnchorContinueRunnable, 5000L);
    }

    protected void doAnchorSuspend() {
        showConnecting();
    }

    private void onDialogDismissRestoreNavBar(DialogInterface dialog) {
        setTransparentNavigationBarIfNeed();
    }

    /**
     * Handles a tap on the picture dialog: "noble" opens the noble page at the message's level,
     * "charge" the pay screen and "web" the URL. The dialog closes in every case.
     */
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
        GuardActivity.launch(this,getAnchor(),REQUEST_CODE_GUARD);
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

    /**
     * Places the small entry animation above the bottom bar and chat container, and the mic area
     * by its own margin. Both are raised by the game view height while a game shows.
     */
    public void dynamicUpdateEnterAnimLocation() {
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

    /**
     * Resets the content scroll to the top before the input box opens.
     */
    protected void doComment() {
        mScrollView.scrollTo(0, 0);
        showInputCommentView();
    }

    /**
     * Sets the template callback first, then forces the update, so the gift box is rebuilt once
     * new gift data arrives.
     */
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

    /**
     * Login comes first; the follow tip hides before the request and the follow service reports
     * success or failure through the callbacks above. Without a follow service nothing happens.
     */
    public void doFollowAnchor() {
        if (forwardIfNotLogin()) {
            return;
        }
        if (llTipsFollowAnchor != null) {
            llTipsFollowAnchor.setVisibility(View.GONE);
        }
        User anchor = getAnchor();
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service != null) {
            service.followOrCancel(anchor, null, response -> onFollowAnchorResponse(anchor, response),
                    (code, msg) -> onFollowAnchorFailed(code, msg), null);
        }
    }

    /**
     * Opens a game only if its gift type exists in the gift box: 1026 needs type 13, 1027 needs
     * type 14, and other ids need type 11. Otherwise the call is only logged.
     */
    public void doGameOptionAfterCheck(long gameId, String from) {
        int giftType;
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

    /**
     * Doubles and adds one to the counter, then caps it. Example: from 0 the waits are 1 s, 3 s,
     * then 7 capped to 5 s, and 5 s afterwards.
     */
    protected void doReconnectLive(Runnable action) {
        if (mLiveRetryCountOnError < LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = mLiveRetryCountOnError * 2 + 1;
        }
        if (mLiveRetryCountOnError > LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = LIVE_RETRY_INTERVAL;
        }
        postDelayed(action, mLiveRetryCountOnError * 1000);
    }

    /**
     * Newlines become spaces and an empty text only shows a toast. Two reserved commands open
     * diagnostics instead of sending. In number mode the text becomes the gift send count. Barrage
     * mode checks the barrage price against the balance and opens the pay dialog if it falls
     * short. After a send the text and mention are cleared, except for barrage type "b2", which
     * keeps the text.
     */
    protected void doSendComment() {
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
                if (isInsufficientBalance(price)) {
                    showToPayDialog();
                    return;
                }
                sendCommentAndRefreshUI(LiveMessage.createBarrageMessage(mUser.getOriginId(),
                        content, type, price, getAtUser(content)), content, true);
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

    /**
     * Only the pull screen sends hearts. The own heart is animated here, which is why the love
     * runnable skips this user's own hearts, plus 0 to 3 extra default hearts chosen from the
     * clock.
     */
    public void doSendLove() {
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
            StatManager.onEvent("share_live", mLive.streamId);
        }
    }

    /**
     * Outside mic and PK modes only the music stream changes. During them both music and voice
     * call streams change, and the controller shows their summed level against their summed
     * maximum.
     */
    protected void adjustVolume(int volume) {
        if (!isMicConnecting() && !isInPkMode()) {
            AudioHelper.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            mVolumeControllerView.setVolume(AudioHelper.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC), AudioHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC),volume);
        } else {
            AudioHelper.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            AudioHelper.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
            int currentVolume = AudioHelper.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
            currentVolume += AudioHelper.getInstance().getCurrentVolume(AudioManager.STREAM_VOICE_CALL);
            int maxVolume = AudioHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
            maxVolume += AudioHelper.getInstance().getMaxVolume(AudioManager.STREAM_VOICE_CALL);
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

    /**
     * Label 1 asks to silence the user and any other non-zero label asks to lift it; 0 does
     * nothing. The message is sent only after the positive button is pressed.
     */
    @Override
    public void doSilent(User user, final int silentLabel) {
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
    /**
     * 房间ID
     * @return id
     */
    @Override
    public long getRoomId() {
        return mLiveRoom != null && mLiveRoom.roomId > 0 ? mLiveRoom.roomId : (mLive != null ? mLive.roomId : 0);
    }

    public int getGameViewHeight() {
        return mGamePresenter.getGameViewHeight();
    }
    protected long getGameId() {
        return mLive != null ? mLive.gameId : 0;
    }

    /**
     * Gives 1 to 10 from the clock's millisecond remainder; 0 is left for the default colour.
     */
    protected int genRandomLoveColorIndex() {
        return (int) (System.currentTimeMillis() % 10L + 1L);
    }

    /**
     * Cancels the pending forced login and the bottom follow tips flag. Returns true and opens
     * login with request code 1001 when no user is logged in, so callers stop.
     */
    public boolean forwardIfNotLogin() {
        mShowBottomFollowTipsDialog = false;
        removeDelayed(mForwardLoginRunnable);
        boolean ifNotLogin = !UserInfoHelper.get().isLogin();
        if (ifNotLogin) {
            UserInfoHelper.get().toLogin(getActivity(), 1001);
        }
        return ifNotLogin;
    }

    /**
     * Also used as the wait between heart animations when more hearts arrive.
     */
    protected long getShowLiveMessageDelay() {
        return (isMessageOverloadOrLowDevice() || !isOnResume) ? SHOW_LIVE_MESSAGE_MAX_DELAY_MILLIS : SHOW_LIVE_MESSAGE_DELAY_MILLIS;
    }

    public View getCameraView() {
        View fl = findViewById(R.id.textureview);
        if (fl == null) {
            fl = mCameraView;
        }
        return fl;
    }

    public void forceCloseLive() {
        passiveCloseLive();
    }


    public int getNavigationHideHeight() {
        return mKeyboardUtils.getNavigationHideHeight();
    }

    public int getPreviousKeyboardHeight() {
        return mKeyboardUtils.getPreviousKeyboardHeight();
    }

    public View getGiftBtn() {
        return mLiveButtonPresenter.getCustomBtn("gift");
    }

    /**
     * 获取礼物按钮 全局位置
     */
    public Point getGiftBtnCenterPoint() {
        Point startP = new Point();
        startP.x = DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(75);
        startP.y = DisplayUtils.getScreenExactHeight() - (DisplayUtils.dp2Px(32) + getNavigationHideHeight());
        return startP;
    }

    protected String getTrimInputComment() {
        return getInputComment().trim();
    }

    @NonNull
    protected String getInputComment() {
        Editable editable = etComment.getText();
        return editable != null? editable.toString() : "";
    }

    /**
     * 收起评论框 展示底部Bar
     */
    protected void hideInputCommentView() {
        KeyBoardUtils.hideSoftInput(this);
        setTransparentNavigationBarIfNeed();
        mBottomBar.setVisibility(View.VISIBLE);
        llComment.setVisibility(View.INVISIBLE);
        mLiveActivityPresenter.setActivityVisibility(View.VISIBLE);
        hidePopupListView();
        mGamePresenter.showGameContent();
        mRedEnvelopesPresenter.showOnHideInputContentView();
        mLiveMessagePresenter.hideChatHotWordsLabel();
    }

    public void hidePopupListView() {
        if (mPopupListView != null) {
            flLayoutContent.removeView(mPopupListView);
            mPopupListView = null;
        }
    }

    public User getCurrentUser() {
        return UserInfoHelper.getUser();
    }

    protected void hideGiftBoxIfNeed(LiveGiftMessage message){
        if (mGiftSendPresenter != null){
            mGiftSendPresenter.hideGiftBoxIfNeed(message);
        }
    }

    /**
     * 直播间的当前标记，目前存在：
     * audio: 语音直播
     * live: 正常直播
     * @return live type
     */
    protected String getRoomType() {
        return mLive.isAudioRoom()? "audio" : "live";
    }

    /**
     * Uses a placeholder user and schedules the forced login when nobody is logged in. It then
     * builds the chat list, online list, comment filter, phone state receiver, tip strings and
     * heart colour, and starts the web socket with a room whose id is filled in.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initData() {
        mUser = getCurrentUser();
        if (mUser == null) {
            mUser = new User();
            postDelayed(mForwardLoginRunnable, 60 * 1000); // 60s 后强制去登录
        }

        initWebSocketPresenter();
        mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                int itemCount = mLinearLayoutManager.getItemCount();
                // Any smooth scroll goes to the last item, whatever position was asked; an empty
                // list targets 0.
                if (itemCount > 0 && position != itemCount - 1) {
                    position = itemCount - 1;
                }
                int targetPosition = itemCount > 0 || position == 0 ? position : 0;
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(mRecyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return mLinearLayoutManager.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Every scroll lasts 250 ms per step regardless of distance, so bursts of
                        // messages jump quickly.
                        return 250;
                    }
                };
                linearSmoothScroller.setTargetPosition(targetPosition);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        // Stacks items from the end, so short chat lists sit at the bottom above the input bar.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new LiveMessageAdapter(getActivity(), mLiveMessages, isAnchor());
        mAdapter.setLiveMessageListener(new LiveMessageAdapter.LiveMessageListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                if (position < mLiveMessages.size()) {
                    LiveMessage message = mLiveMessages.get(position);
                    // A redirect runs on long press, or on any press when it has no label text.
                    // Type 225 notices use their own redirect, colour text lines act only when
                    // their redirect has text, and other lines open the sender's card.
                    if (message.redirect != null && (isLongClick || TextUtils.isEmpty(message.redirect.text))) {
                        onChatMessageClick(message, message.redirect.type, message.redirect.data, message.redirect.uri);
                    } else if (message.getMessageType() == 225) {
                        LiveGameLotteryNoticeMessage remindMessage = (LiveGameLotteryNoticeMessage) message;
                        onChatMessageClick(message, remindMessage.getRedirectType(), remindMessage.getRedirectUrl(), null);
                    } else if (message.isColorTextMessage()) {
                        if (message.redirect != null && (!TextUtils.isEmpty(message.redirect.text))) {
                            onChatMessageClick(message, message.redirect.type, message.redirect.data, message.redirect.uri);
                        }
                    } else if (message.isRemindMessage() || message.isGuideMessage()) {
                    } else {
                        onUserNameClicked(message.getConvertedUser());
                    }

                    // Remind and guide lines send a follow hint with their type and then remove
                    // themselves from the list.
                    if (message.isRemindMessage() || message.isGuideMessage()) {
                        LiveRemindMessage remindMessage = (LiveRemindMessage) message;
                        sendLiveMessageAndRefreshUI(LiveMessage.createFollowHintMessage(UserInfoHelper.getUserId(), remindMessage.getType()));
                        mLiveMessages.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        mAdapter.notifyItemRangeChanged(position, mLiveMessages.size() - position);
                    }
                }
            }

            @Override
            public void onSendComment(String text) {
                sendComment(text, false);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnTouchListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mRecyclerViewIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While scrolling down, auto scroll stays on until history is shown or while the
                // last item is visible. Any upward scroll turns it off.
                if (dy >= 0) {
                    int lastVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    int totalItemCount = mLinearLayoutManager.getItemCount();
                    mScrollToBottomRequired = !isAlreadyShowHistoryMessage || (lastVisibleItem + visibleItemCount >= totalItemCount);
                } else {
                    mScrollToBottomRequired = false;
                }
                //已在底部时隐藏新消息提示
                if (mScrollToBottomRequired) {
                    postDelayed(mShowBottomHasNewMessageRunnable);
                }
            }
        });
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);

        mOnlineUserAdapter = new LiveOnlineUserAdapter(this, mOnlineUsers);
        mOnlineUserAdapter.setOnItemClickListener(this::onOnlineUserItemClick);
        mOnlineUserRecyclerView.setLayoutManager(new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mOnlineUserRecyclerView.setAdapter(mOnlineUserAdapter);
        mOnlineUserRecyclerView.setHasFixedSize(true);

        // Limits comments to 60 using the shared length filter, which shows a too-long message.
        InputFilter[] filters = new InputFilter[]{new CommentLengthFilter(60, R.string.comment_too_long)};
        etComment.setFilters(filters);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.PHONE_STATE");
        // The receiver is kept so releaseResource can unregister it.
        registerReceiver(mPhoneStateReceiver = new PhoneStateReceiver(this), iFilter);

        mLiveChatRoomFirstConnectingDelta = new ElapsedTimer();
        mLiveChatRoomFetchIpAddressFailedAndRetrying = getString(R.string.live_chat_room_fetch_ip_address_failed_and_retrying);
        mLiveChatRoomConnecting = getString(R.string.live_chat_room_connecting);
        mLiveChatRoomConnectFailed = getString(R.string.live_chat_room_connect_failed);
        mLiveChatRoomConnectionLost = getString(R.string.live_chat_room_connection_lost);
        mLiveChatRoomConnectSuccess = getString(R.string.live_chat_room_connect_success);
        mLoveColorIndex = genRandomLoveColorIndex();

        showBarrageSwitch();

        String type = NetworkMonitor.getInstance().getNetworkDetailType();
        // Shows a mobile data notice when the network is available and not WiFi.
        if (type != null && !type.equals("WiFi") && NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.netstate_mobile);
        }

        // Creates an empty room when none was given so the web socket gets an id through
        // getRoomId.
        if (mLiveRoom == null) {
            mLiveRoom = new LiveRoom();
        }
        if (mLiveRoom.roomId == 0) {
            mLiveRoom.roomId = this.getRoomId();
        }
        mWebSocketPresenter.initWebSocket(mLiveRoom);
        NobleManager.instance().updateNobleInfo();
    }

    /**
     * Shows and starts the free gift view. It is clickable only when the id argument is 0.
     */
    public void getFreeGift(String cdBtnText, long giftId, long displayDurationInMillis) {
        mFreeGiftView.setVisible(true, true);
        mFreeGiftView.setEnabled(giftId == 0);
        mFreeGiftView.setLiveButtonPresenter(mLiveButtonPresenter);
        mFreeGiftView.startNewTask(this, cdBtnText, giftId, displayDurationInMillis);
    }

    /**
     * 打开礼物收益排行榜
     */
    protected void goToGiftReceiveRank() {
        User user = getAnchor();
        if (user != null) {
            Intent intent = new Intent();
            intent.putExtra("page", 1);
            GiftRankData anchor = new GiftRankData();
            anchor.platformId = user.getPlatformId();
            anchor.nickname = user.name;
            anchor.level = user.level;
            anchor.anchorLevel = user.levelAnchor;
            anchor.familyLevel = user.familyLevel;
            anchor.badge = user.badge;
            anchor.couponCount = mGiftWeekCount;
            anchor.avatar = user.headUrl;
            anchor.source = user.getOrigin();
            anchor.rank = mGiftWeekRank;
            intent.putExtra("anchor", anchor);
            intent.setClassName(this, "qsbk.app.live.ui.LiveRankActivity");
            startActivity(intent);
        }
    }

    /**
     * 打开礼物排行榜
     */
    protected void goToGiftRank() {
        User anchor = getAnchor();
        if (anchor != null && mUser != null) {
            UserInfoHelper.get().toUserGiftRank(LiveBaseActivity.this, anchor, isAnchor(), mGiftCount);
        }
    }

    /**
     * Fills avatars and frames of online users from the cache, then asks the server once for all
     * missing "id_source" keys joined by commas. On a reply the caches are filled and the method
     * runs again, which applies the new values without another request. The adapter is notified at
     * once in every call, cached or not.
     */
    public void getOnlineUserAvatarCache(List<LiveOnlineUser> users, LiveOnlineUserAdapter onlineUserAdapter) {
        StringBuilder userIds = new StringBuilder();
        for (LiveOnlineUser user : users) {
            String source = user.id + "_" + user.source;
            if (mAvatarCacheMap.containsKey(source)) {
                user.avatar = mAvatarCacheMap.get(source);
                Pair<String, String> pair = mAvatarFrameCacheMap.get(source);
                if (pair != null && !TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                    user.avatarBorderPath = pair.first;
                    user.avatarBorderTemplate = pair.second;
                }
            } else {
                if (userIds.length() > 0) {
                    userIds.append(",");
                }
                userIds.append(source);
            }
        }
        if (userIds.length() > 0 && !isFinishing()) {
            String ids = userIds.toString();
            HttpClient.getInstance().get("https://api.videochat.example/user/avatar", new ApiRequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("ids", ids);
                    return map;
                }

                @Override
                public void onSuccess(JSONObject json) {
                    JSONArray avatars = json.optJSONArray("a");
                    if (avatars != null && avatars.length() > 0) {
                        Map<String, String> keyValueMap = mWebSocketPresenter.getImageTemplateMap();
                        for (int i = 0; i < avatars.length(); i++) {
                            JSONObject avatarItem = avatars.optJSONObject(i);
                            // Items are skipped when there is no image template map, so such
                            // replies fill only the fallback below.
                            if (avatarItem == null || keyValueMap.isEmpty()) {
                                continue;
                            }
                            String source = avatarItem.opt("i") + "_" + avatarItem.opt("s");
                            String userHeadUrl = avatarItem.optString("a");
                            String templateKey = avatarItem.optString("t");
                            String template = keyValueMap.get(templateKey);
                            // The template's "$" placeholder is replaced by the returned head URL;
                            // a missing template stores an empty avatar.
                            String avatar = !TextUtils.isEmpty(template) ? template.replace("$", userHeadUrl) : "";
                            mAvatarCacheMap.put(source, avatar);
                            //以下是头像框处理
                            userHeadUrl = avatarItem.optString("f");
                            templateKey = avatarItem.optString("pt");
                            mAvatarFrameCacheMap.put(source, new Pair<String, String>(userHeadUrl, templateKey));
                        }
                        // Requested users left out of the reply keep their current avatar as the
                        // cached value, so they are not requested again.
                        List<String> requested = Arrays.asList(ids.split(","));
                        for (LiveOnlineUser user : users) {
                            String key = user.id + "_" + user.source;
                            if (requested.contains(key) && !mAvatarCacheMap.containsKey(key)) {
                                mAvatarCacheMap.put(key, user.avatar);
                            }
                        }
                        getOnlineUserAvatarCache(users, onlineUserAdapter);
                    }
                }
            }, "live_user_avatar_" + ids, true);
        }
        onlineUserAdapter.notifyDataSetChanged();
    }

    public void hideGameView() {
        mLiveButtonPresenter.removeTaskMenuTips();
        mPkPresenter.setPkFirstGiftVisible(true);
        mGamePresenter.hideGameView(false);
        DisplayUtils.setTransparentNavigationBar(this);
    }

    public void hideConnecting() {
        ivConnecting.hide();
    }

    /**
     * Binds every view and listener, then creates the presenters last because their constructors
     * take this activity. mPkPresenter and mMicPresenter also get the stream media presenter.
     */
    @Override
    protected void initView() {
        super.initView();

        mKeyboardUtils = KeyBoardUtils.build();
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardHiddenListener() {
            @Override
            public void onKeyboardHiddenChanged(int keyboardHeight, boolean hide) {
                // A height change that matches a navigation bar change only moves the layout for
                // the bar; keyboard handling is skipped.
                if (isVirtualNavigationChanged(keyboardHeight - getPreviousKeyboardHeight())) {
                    onNavigationBarChanged(keyboardHeight);
                    return;
                }

                // Keyboard changes are ignored while the more chat labels panel is open and while
                // the comment box is not focused, except for hides.
                if ((hide || (etComment != null && etComment.isFocused()))
                        && !mLiveMessagePresenter.isShowingMoreChatLabels()) {
                    onSoftKeyboardHiddenChanged(keyboardHeight, hide);
                }
            }

            @Override
            public void onNavigationBarChanged(int keyboardHeight) {
                LiveBaseActivity.this.onNavigationBarStatusChanged();
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hide) {
                LiveBaseActivity.this.onSoftKeyboardChanged(keyboardHeight, hide);
            }
        });

        mCameraView = findViewById(R.id.textureview);

        mTouchView = findViewById(R.id.touch_view);
        // Clickable so it receives the whole touch sequence, which onTouch hands to the touch
        // presenter.
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
        ivConnecting = findViewById(R.id.iv_connecting);
        ivConnecting.setVisibility(View.GONE);
        ivBackground = findViewById(R.id.iv_background);

        dynamicAdjustContain = findViewById(R.id.dynamic_adjust_position_contain);

        mGlobalGiftView = findViewById(R.id.broadbast_marquee);

        llLiveUserInfo = findViewById(R.id.ll_live_user_info);
        llLiveUserInfo.setOnClickListener(this);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        llLiving = findViewById(R.id.ll_living);
        mRecyclerView = findViewById(R.id.recyclerview);
        mChatContainer = findViewById(R.id.chat_container);
        mChatPlaceHolder = findViewById(R.id.chat_placeholder);
        mChatRoomBg = findViewById(R.id.live_chatroom_bg);
        tvOnlineUserCount = findViewById(R.id.tv_online_user_count);
        frameViewGuard = findViewById(R.id.guard_frame_view);
        btnFollowAnchor = findViewById(R.id.btn_follow_anchor);
        flFollowAnchor = findViewById(R.id.fl_follow_anchor);
        flFollowAnchor.setOnClickListener(this);
        tvHasNewMessage = findViewById(R.id.tv_has_new_message);
        tvHasNewMessage.setOnClickListener(this);

        mBottomBar = findViewById(R.id.ll_action);
        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnComment = findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(this);
        btnLove = findViewById(R.id.btn_love);
        if (btnLove != null) {
            btnLove.setOnClickListener(this);
        }
        btnMore = findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);
        llComment = findViewById(R.id.ll_comment);
        tvBarrageSwitch = findViewById(R.id.tv_barrage_switch);
        tvBarrageSwitch.setOnClickListener(this);

        etComment = findViewById(R.id.et_comment);
        etComment.setOnEditorActionListener((v, actionId, event) -> onCommentEditorAction(v, actionId, event));
        etComment.setOnKeyListener((v, keyCode, event) -> onCommentKeyDown(v, keyCode, event));
        btnSendComment = findViewById(R.id.btn_send);
        btnSendComment.setOnClickListener(this);

        mFavorAnimLayout = findViewById(R.id.fl_favor_anim);
        mFavorAnimLayout.setLiveMessageListener(this);
        mGiftAnimLayout = findViewById(R.id.fl_gift_anim);
        mGiftAnimLayout.setLiveMessageListener(this);
        mBarrageAnimLayout = findViewById(R.id.fl_barrage_anim);
        mBarrageAnimLayout.setLiveMessageListener(this);
        mGlobalBarrageAnimLayout = findViewById(R.id.fl_global_barrage_anim);
        mGlobalBarrageAnimLayout.setLiveMessageListener(this);
        mUserEnterAnimView = findViewById(R.id.user_enter_anim_view);
        mUserEnterAnimView.setLiveMessageListener(this);
        mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
        mLargeGiftAnimLayout.setLiveMessageListener(this);
        mLargeGiftAnimLayout.setHideUserInfo(false);

        mVolumeControllerView = findViewById(R.id.vc);

        llNickId = findViewById(R.id.ll_nick_id);
        tvNickIdPrefix = findViewById(R.id.tv_nick_id_prefix);
        tvNickId = findViewById(R.id.tv_nick_id);

        mTopThreeView = findViewById(R.id.top_three_view);
        mTopThreeView.setLiveMessageListener(this);
        mLevelUpView = findViewById(R.id.level_up_view);
        tvGuardCount1 = findViewById(R.id.tv_guard_count_1);
        tvGuardCount2 = findViewById(R.id.tv_guard_count_2);
        if (tvGuardCount1 != null) {
            tvGuardCount1.setOnClickListener(this);
            tvGuardCount2.setOnClickListener(this);
        }

        vfGiftCount = findViewById(R.id.vf_gift_count);
        tvGiftCountTotal = findViewById(R.id.tv_gift_count_total);
        tvGiftCountTotal.setOnClickListener(this);
        tvGiftCountWeek = findViewById(R.id.tv_gift_count_week);
        rlGiftCount = findViewById(R.id.rl_gift_count);
        mWeekStarView = findViewById(R.id.fl_zhouxing);
        tvGiftWeekStarRank = findViewById(R.id.tv_zhouxing_rank);

        if (vfGiftCount != null) {
            vfGiftCount.setOnClickListener(this);
            tvGiftCountWeek.setOnClickListener(this);
            tvGiftWeekStarRank.setOnClickListener(this);
        }

        tvNobleCount = findViewById(R.id.tv_noble_count);
        if (tvNobleCount != null) {
            tvNobleCount.setOnClickListener(this);
        }

        mOnlineUserRecyclerView = findViewById(R.id.live_online_user);

        llTipsFollowAnchor = findViewById(R.id.tips_follow);
        // The same content view serves as scroll target and popup host.
        mScrollView = flLayoutContent = findViewById(R.id.layout_content);

        btnCloseScroll = findViewById(R.id.btn_close_scroll);
        if (btnCloseScroll != null) {
            btnCloseScroll.setOnClickListener(this);
            AppHelper.addSupportForTransparentStatusBarMargin(btnCloseScroll);
        }
        tvDebugInfo = findViewById(R.id.tv_debug_info);
        if (tvDebugInfo != null){
            tvDebugInfo.setOnLongClickListener(v -> onDebugInfoLongClick(v));
        }

        AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.adjust_contain));
        AppHelper.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

        String model = AppInfo.getDeviceModel();
        // Fading edge of the chat room is disabled on Meitu devices
        mRecyclerView.setVerticalFadingEdgeEnabled(!(model.contains("Meitu") || model.contains("meitu")));

        mFreeGiftView = findViewById(R.id.ll_free_gift);
        mFreeGiftView.setOnClickListener(this);
        mFreeGiftView.setEnabled(false);

        mFamilyPresenter = new FamilyPresenter(this);
        mDecorPresenter = new DecorPresenter(this);
        mPkPresenter = new PkPresenter(this);
        mPkPresenter.bindStreamMediaPresenter(mStreamMediaPresenter);
        mMicPresenter = new MicPresenter(this);
        mMicPresenter.bindStreamMediaPresenter(mStreamMediaPresenter);
        mRedEnvelopesPresenter = new RedEnvelopesPresenter(this);
        mGamePresenter = new GamePresenter(this);
        mPayPresenter = new PayPresenter(this);
        mLiveMessagePresenter = new LiveMessagePresenter(this);
        mGiftSendPresenter = new GiftSendPresenter(this);
        mLiveButtonPresenter = new LiveButtonPresenter(this);
        mLiveWidgetPresenter = new LiveWidgetPresenter(this);
        mLiveActivityPresenter = new LiveActivityPresenter(this);
        mLiveTouchPresenter = new LiveTouchPresenter(this);
        mWishGiftPresenter = WishGiftPresenter.of(this);


    }

    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new LiveWebSocketPresenter(this);
    }

    public boolean isAnchor() {
        return isAnchor(mUser);
    }

    /**
     * The anchor and special app builds never see the barrage switch; viewers see it only when the
     * template has barrage options.
     */
    protected boolean isBarrageSwitchOpen() {
        if (isAnchor() || AppHelper.getInstance().isSpecialApp()) {
            return false;
        }
        List<BarrageData> barrageList = TemplateUtils.instance().getBarrageList();
        return barrageList != null && !barrageList.isEmpty();
    }

    public boolean isGameLive() {
        return mGamePresenter.isGameLive();
    }

    public boolean isGameVisible() {
        return mGamePresenter.isGameVisible();
    }

    public boolean isGiftBoxShowing() {
        return mGiftBox != null && mGiftBox.isShowing();
    }

    public boolean isInPkMode() {
        return mPkPresenter != null && mPkPresenter.isInPkMode();
    }

    public boolean isInsufficientBalance(long num) {
        return mPayPresenter.isInsufficientBalance(num);
    }

    public boolean isKeyboardHide() {
        return mKeyboardUtils.isKeyboardHide();
    }

    public boolean isMe(LiveMessage msg) {
        return msg.getUserId() == mUser.getOriginId() && msg.getOrigin() == mUser.getOrigin();
    }

    @Override
    public boolean isMessageOverload() {
        return mWebSocketPresenter.isMessageOverload();
    }

    @Override
    public boolean isMessageOverloadOrLowDevice() {
        return isMessageOverload() || AppHelper.getInstance().isLowSpecificationDevice();
    }

    public boolean isMicConnecting() {
        return mMicPresenter != null && mMicPresenter.isMicConnecting();
    }

    public boolean isPCLive() {
        return mLive != null && mLive.isPCLive();
    }

    public boolean isPopupListViewShowing() {
        return mPopupListView != null;
    }

    /**
     * Connection tips show only when the reconnect delay is above 1 and 3 s have passed since
     * initData, so brief reconnects stay silent.
     */
    protected boolean isRequiredShowLiveConnectMessage() {
        return mWebSocketPresenter.getTryReconnectWebSocketDelay() > 1 && mLiveChatRoomFirstConnectingDelta.getDelta() >= 3000L;
    }

    public boolean isShouldShowFreeGift() {
        return mFreeGiftView.isShouldShow();
    }

    protected boolean isShowLiveInfoRequired() {
        return AppSettings.INSTANCE.getShowLiveInfo() && AppHelper.getInstance().isTestOnlyChannel();
    }

    protected boolean isShowingInputCommentView() {
        return llComment.getVisibility() == View.VISIBLE;
    }

    protected boolean isShowingUserCardDialog() {
        return mUserCardDialog != null && mUserCardDialog.isShowing();
    }

    /**
     * Pay results refresh the balance in the game and gift box. Task and guard results update the
     * task red dot or open a gift category. Every result is also forwarded to the web plugin that
     * started an activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PayPresenter.REQUEST_CODE_PAY_ACTIVITY) {
            long coin = mPayPresenter.getBalance();
            long packageCoin = mPayPresenter.getPackageCoin();
            mGamePresenter.updateBalance(coin, packageCoin);
            if (mGiftBox != null) {
                mGiftBox.setBalanceView(coin, packageCoin);
            }
        } else if (requestCode == PayPresenter.REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY && resultCode == RESULT_OK) {
            mPayPresenter.dismissDialog();
        } else if (requestCode == LiveButtonPresenter.REQUEST_FOR_TASK && resultCode == RESULT_OK) {
            mLiveButtonPresenter.showCustomBtnRedDot("task", false);
        } else if (requestCode == REQUEST_CODE_GUARD && resultCode == RESULT_OK) {
            showGiftCategory(data.getLongExtra("giftCategoryId", -1L));
        }
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onAddOrCancelAdminSuccess(User user) {
        onAdminStatusUpdate(user);
        sendLiveMessageAndRefreshUI(LiveMessage.createAdminMessage(mUser.getOriginId(), user.getOriginId(), user.getOrigin(), user.isAdmin()));
    }

    /**
     * Updates the manager flag on every listed message from that user id so visible badges match
     * the new role.
     */
    public void onAdminStatusUpdate(User user) {
        for (LiveMessage msg: mLiveMessages) {
            if (msg.getUserId() == user.getOriginId() && msg.getUser() != null) {
                msg.getUser().isManager = user.isAdmin ? 1 : 0;
            }
        }
    }

    @Override
    public void onAnimAvatarClick(User user) {
        onUserNameClicked(user);
    }

    /**
     * Stores the mention and opens the comment box 100 ms later. A user without a name clears any
     * pending mention instead.
     */
    public void onAtTa(User user) {
        if (user != null && !TextUtils.isEmpty(user.name)) {
            String name = user.name.trim();
            mAtUser = user;
            mAtUserName = "@" + name + " ";
            postDelayed(this::doComment, 100L);
        } else {
            mAtUser = null;
            mAtUserName = "";
        }
    }

    public void onAutoAdjustChatRoomHeight() {
        ensureNormalChatHeightInit();

        if (isPCLive()) {
            setChatRoomHeight(mPCLiveChatHeight);
        } else {
            setChatRoomHeight(mNormalChatHeight);
        }
    }

    @Override
    public void onBackPressed() {
        doClose(false);
    }

    /**
     * Reacts only to changes in availability. Regaining the network while resumed reconnects;
     * every other change, including regaining it while paused, counts as a disconnect.
     */
    protected class LiveReceiver extends BroadcastReceiver {

        private boolean mLastNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                RemixLogger.e("LiveBaseActivity", "live receiver " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean available = NetworkMonitor.getInstance().isNetworkAvailable();
                    if (available != mLastNetworkAvailable) {
                        if (available && isOnResume) {
                            onNetworkConnected();
                        } else {
                            onNetworkDisconnected();
                        }
                    }
                    mLastNetworkAvailable = available;
                }
            }
        }

    }

    /**
     * 在链接聊天室前
     */
    public void onBeforeConnectWebSocket() {
        if (mLiveMessages.size() > 0) {
            if (isRequiredShowLiveConnectMessage() && !mWebSocketPresenter.isConnecting() &&
                    !isLastFetchIpAddressFailedMessage() && !isLastConnectFailedMessage()) {
                LiveMessage cm = LiveMessage.createConnectMessage(
                        isLastConnectingMessage() ? mLiveChatRoomConnectFailed : mLiveChatRoomConnectionLost);
                receiveMessageAndRefreshUI(cm);
            }
        }
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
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
            // A followed anchor opens the guard screen instead of following again.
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
        // Example: with a percentage of 30 and a clock remainder of 17, this screen is sampled.
        mToStatLiveData = System.currentTimeMillis() % 100 < TemplateUtils.instance().getQbaPercent();

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(0xff000000);
    }

    /**
     * Resources are released only when initView got as far as creating presenters, because
     * releaseResource touches those views.
     */
    @Override
    protected void onDestroy() {
        RemixLogger.d("LiveBaseActivity", "live onDestroy ");
        TemplateUtils.instance().setUpdateConfigCallback(null);
        ShareManager.getInstance().removeShareCallback(mShareCallback);
        if (mLiveActivityPresenter != null) {
            releaseResource();
        }
        StatManager.forceReport();
        super.onDestroy();
        System.gc();
    }

    /**
     * Acts only when the followed user is the anchor. It hides the follow tip, relays out the user
     * info background, plays the guard animation when that view exists, and sends a follow chat
     * message. In PK mode the presenter gets the follow status for any user.
     */
    public void onFollowAnchorSuccess(User user) {

        if (isAnchor(user)) {
            user.isFollow = true;
            if (llTipsFollowAnchor != null) {
                llTipsFollowAnchor.setVisibility(View.GONE);
            }

            mDecorPresenter.layoutUserInfoBg();
            if (frameViewGuard != null) {
                SVGAParser parser = SVGAParser.Companion.shareParser();
                parser.init(AppHelper.getInstance().getAppContext());
                // When the animation loads, the follow button hides and the anchor block fades out
                // over 1200 ms; when it ends or fails to load, both return.
                parser.decodeFromAssets("live_follow_guard_anim.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity videoItem) {

                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        frameViewGuard.setImageDrawable(drawable);
                        frameViewGuard.setVisibility(View.VISIBLE);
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

                        btnFollowAnchor.setVisibility(View.INVISIBLE);

                        View mAnchorRL = findViewById(R.id.ll_anchor);
                        ObjectAnimator.ofFloat(mAnchorRL, View.ALPHA, 1.0f, 0f).setDuration(1200).start();
                    }

                    @Override
                    public void onError() {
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
                            // Fades the anchor block back only when it is fully transparent, so a
                            // load error before any fade does nothing.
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

        if (isInPkMode()) {
            mPkPresenter.refreshAnchorFollowStatus(user);
        }
    }

    /**
     * Ignores taps without an anchor, double taps, and taps by the anchor. A red envelope or
     * walk-in message for this same room only shows a toast; other rooms open the target live.
     * Walk-in redirect types 2 to 6 open web pages or games.
     */
    @Override
    public void onGlobalBarrageClicked(LiveMessage m) {
        User anchor = getAnchor();
        if (anchor == null || AppHelper.isFastDoubleClick() || anchor.isMe()) {
            return;
        }

        if (m instanceof LiveGlobalRedEnvelopesMessage) {
            LiveGlobalRedEnvelopesMessage redEnvelopesMessage = (LiveGlobalRedEnvelopesMessage) m;
            if (redEnvelopesMessage.getAnchorId() == anchor.getOriginId() &&
                    redEnvelopesMessage.getAnchorOrigin() == anchor.getOrigin()) {
                ToastUtils.Short(R.string.live_already_in_room);
            } else {
                UserInfoHelper.get().toLive(this, String.valueOf(redEnvelopesMessage.getAnchorId()),
                        redEnvelopesMessage.getAnchorOrigin(), String.valueOf(redEnvelopesMessage.getRoomTag()));
            }
        } else if (m instanceof LiveBigGiftBoxWalkInMessage) {
            LiveBigGiftBoxWalkInMessage message = (LiveBigGiftBoxWalkInMessage) m;
            switch (message.getRedirectType()) {
                case 0:
                case 1:
                    if (message.getAnchorId() == anchor.getOriginId() && message.getAnchorOrigin() == anchor.getOrigin()) {
                        ToastUtils.Short(R.string.live_already_in_room);
                    } else {
                        UserInfoHelper.get().toLive(this, String.valueOf(message.getAnchorId()),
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
     * Closes the topmost layer and returns true. The order is widget panel, button panel, popup
     * list, chat labels, input box, gift box, doodle, then game. With none open, a hidden bottom
     * bar is shown again and false lets back proceed.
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

        return onSingleTap() || isMicConnecting();
    }

    /**
     * A tap first forces login, then closes the topmost layer.
     */
    public boolean onSingleTap() {
        return forwardIfNotLogin() || onInterceptBackPressed();
    }

    protected void onLiveUserClicked() {
        onUserNameClicked(getAnchor());
    }

    /**
     * Special app builds never show lucky rewards, and other users' rewards need the setting
     * unless the viewer is the anchor. Own rewards start from the gift button, others from the
     * left edge just above the point.
     */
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

    /**
     * Pads the content by the hidden navigation height, then recomputes the chat height.
     */
    protected void onNavigationBarStatusChanged() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flLayoutContent.getLayoutParams();
        layoutParams.bottomMargin = getNavigationHideHeight();
        flLayoutContent.setLayoutParams(layoutParams);

        onAutoAdjustChatRoomHeight();
    }

    /**
     * Unregistering is wrapped because the receiver may already be unregistered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LiveHelper.setLivingActivity(this);
        if (mLiveReceiver != null) {
            try {
                unregisterReceiver(mLiveReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        RemixLogger.d("LiveBaseActivity", "live onPause " + isOnResume);
    }

    protected void onNetworkDisconnected() {
        RemixLogger.e("LiveBaseActivity", "live onNetworkDisconnected ");
        ToastUtils.Short(R.string.net_error);
        showConnecting();
        doDisconnectLiveChatRoom();
    }

    /**
     * Resets the retry counter so the next reconnect waits only 1 s.
     */
    protected void onNetworkConnected() {
        RemixLogger.e("LiveBaseActivity", "live onNetworkConnected ");
        mLiveRetryCountOnError = 0;
        tryConnectWebSocket();
    }

    /**
     * Registers the network receiver and share callback, refreshes gift config and tries the web
     * socket connection, which needs mLiving.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LiveHelper.setLivingActivity(this);
        checkGiftResUpdate();
        mLiveRetryCountOnError = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mLiveReceiver == null) {
            mLiveReceiver = new LiveReceiver();
        }
        registerReceiver(mLiveReceiver, filter);
        ShareManager.getInstance().addShareCallback(mShareCallback);
        tryConnectWebSocket();
    }


    /**
     * A room with status 0 switches straight to the end layout. Otherwise it starts the chat loop,
     * connects, and loads buttons, activities, decoration and the free gift position. Mic and PK
     * state are updated from the reply in both cases.
     */
    public void onLiveRoomDataLoaded(JSONObject rs) {
        mLiveRoom = mWebSocketPresenter.getLiveRoom();
        if (mLiveRoom != null) {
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
                // PK continues only for status 6 through 9; any other status ends the punishment
                // while PK mode is on.
                if ((pkStatus < 6 || pkStatus >= 10) && isInPkMode()) { //只有在pk中、惩罚中的状态才继续倒计时
                    mPkPresenter.doPkPunishEnd();
                }

                relocationFreeGitView();
            }
        }

        mMicPresenter.updateLiveTranscoding(rs);//获取连麦状态
        mPkPresenter.updateLiveTranscoding(rs);//获取pk状态
    }

    /**
     * Volume keys drive adjustVolume so the on-screen controller tracks the change; other keys go
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(1);

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(-1);

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * When visible is true the input view is hidden and the bottom bar returns; otherwise the
	 * navigation bar turns opaque and the label scroll view closes. The bottom container fades in
	 * or out when its state must change, and the margins of the comment bar, chat area and
	 * background follow the new height.
	 */
	public void onSoftKeyboardChanged(int height, final boolean visible) {
		if (visible) {
			hideInputCommentView();
		} else {
			DisplayUtils.setNonTransparentNavigationBar(this);

			ScrollView scrollView = findViewById(R.id.container_chat_labels);
			if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
				scrollView.setVisibility(View.GONE);
			}
		}

		//隐藏底部动画view
		dynamicAdjustContain.clearAnimation();
		// Fades in only outside PK mode when the container is hidden, and fades out only when it
		// is shown, so repeated calls do not restart the animation.
		if ((!isInPkMode() && dynamicAdjustContain.getVisibility() != View.VISIBLE && visible) ||
				(dynamicAdjustContain.getVisibility() == View.VISIBLE && !visible)) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(), visible ? R.anim.trans_fade_in :
					R.anim.trans_fade_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (!visible) {
						mDecorPresenter.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					dynamicAdjustContain.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
					if (visible) {
						mDecorPresenter.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			dynamicAdjustContain.startAnimation(animation);
		}

		// Layout is adjusted only after the comment bar has been measured once.
		if (llComment.getHeight() > 0) {
			// Example: a 900 px height with 120 px of hidden navigation puts the bar 780 px above
			// the bottom.
			int commentMarginBottom = height - getNavigationHideHeight();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llComment
					.getLayoutParams();
			params.bottomMargin = commentMarginBottom;
			llComment.setLayoutParams(params);

			int posY = commentMarginBottom + llComment.getHeight() + mChatContainer.getHeight();
			if (isGameVisible()) {
				if (visible) {
					posY += mGamePresenter.getGameViewHeight();
				} else {
					// The game height is removed after posY uses the margin, so it affects only
					// the placeholder, container and background margins below.
					commentMarginBottom -= mGamePresenter.getGameViewHeight();
				}
			}
			mUserEnterAnimView.updateSmallAnimBottomMargin(posY);

			LinearLayout.LayoutParams paramsChatHolder = (LinearLayout.LayoutParams)
					mChatPlaceHolder.getLayoutParams();
			paramsChatHolder.bottomMargin = commentMarginBottom;
			mChatPlaceHolder.setLayoutParams(paramsChatHolder);

			FrameLayout.LayoutParams paramsChatContainer = (FrameLayout.LayoutParams)
					mChatContainer.getLayoutParams();
			paramsChatContainer.bottomMargin = commentMarginBottom + llComment.getHeight();
			mChatContainer.setLayoutParams(paramsChatContainer);
			postDelayed(this::adjustDecorAnimation, 200);

			FrameLayout.LayoutParams paramsBg = (FrameLayout.LayoutParams)
					mChatRoomBg.getLayoutParams();
			paramsBg.bottomMargin = commentMarginBottom;
			mChatRoomBg.setLayoutParams(paramsBg);
			mChatRoomBg.setSelected(!visible);

			if (llLiving.getHeight() > 0) {
				FrameLayout.LayoutParams livingParams = (FrameLayout.LayoutParams) llLiving
						.getLayoutParams();
				if (visible) {
					// When shown, the living area shrinks by the previous keyboard height minus
					// the navigation height; when hidden it grows by the difference from the
					// previous keyboard height.
					livingParams.height = (getPreviousKeyboardHeight() > 0) ? llLiving
							.getHeight() - (getPreviousKeyboardHeight() -
							getNavigationHideHeight())
							: llLiving.getHeight();
				} else {
					livingParams.height = (height - getPreviousKeyboardHeight()) + llLiving
							.getHeight();
				}
				llLiving.setLayoutParams(livingParams);
			}

			if (AppHelper.isSupportForTransparentStatusBar()) {
				if (!visible) {
					AppHelper.addSupportForTransparentStatusBarMargin(mTopThreeView);
				} else {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
							mTopThreeView.getLayoutParams();
					layoutParams.topMargin = DisplayUtils.dp2Px(8);
					mTopThreeView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	/**
	 * Asks the mic presenter to confirm closing before the screen stops.
	 */
	@Override
	protected void onStop() {
		mMicPresenter.doMicCloseConfirm();
		super.onStop();
		RemixLogger.d("LiveBaseActivity", "live onStop ");
	}

	/**
	 * 处理触摸事件，交由触摸presenter处理
	 *
	 * @param view  触摸的View对象
	 * @param event 触摸事件
	 * @return 是否处理触摸事件
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return mLiveTouchPresenter.onTouch(view, event);
	}

	/**
	 * Always resets alpha and rotation, but changes layout params and returns true only when the
	 * size differs.
	 */
	public boolean onUpdateCameraViewLayoutParams(int width, int height, int gravity, int topMargin) {
		View cameraView = getCameraView();
		RemixLogger.d("LiveBaseActivity", "onUpdateCameraViewLayoutParams " + cameraView.getWidth() + "/" + cameraView.getHeight
				() + " -> " + width + "/" + height + ", gravity:" + gravity + ", topMargin:" + topMargin);
		cameraView.setAlpha(1f);
		cameraView.setRotation(0);
		if ((cameraView.getWidth() != width) || (cameraView.getHeight() != height)) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			layoutParams.gravity = gravity;
			layoutParams.topMargin = topMargin;
			cameraView.setLayoutParams(layoutParams);
			return true;
		}

		return false;
	}

	/**
	 * Requires login and a positive user id. With the input box open it mentions the user, but
	 * only while the box is empty of anything except the current mention. Otherwise it closes an
	 * open layer first, or opens the user card.
	 */
	public void onUserNameClicked(User user) {
		if (forwardIfNotLogin()) {
			return;
		}
		if (user == null || user.getOriginId() <= 0) {
			return;
		}
		if (isShowingInputCommentView()) {
			if (mAtUserName == null || getTrimInputComment().equals(mAtUserName.trim())) {
				onAtTa(user);
			}
		} else {
			if (onInterceptBackPressed()) {
				return;
			}

			// The last argument is true only when getUserPosition returns 0; the base version
			// returns -1.
			mUserCardDialog = new UserCardDialog(this, getAnchor(), mUser, user, getRoomId(), getUserPosition(user.getOriginId()) == 0);
			mUserCardDialog.setOnUserCardBtnClickListener(this);
			mUserCardDialog.setCanceledOnTouchOutside(true);
			if (!isFinishing() && isOnResume) {
				mUserCardDialog.show();
			}
			DisplayUtils.setNonTransparentNavigationBar(this);
			mUserCardDialog.setOnDismissListener(this::onDialogDismissRestoreNavBar);
		}
	}

	/**
	 * Adjusts chat height, swaps a "connecting" tip for a success tip and shows the system message
	 * once to visitors who are not logged in. A suspended room adds a suspend line. It then
	 * restarts the chat loop, asks for the balance, shows hot words and runs any scheduled action.
	 */
	public void onWebSocketConnected() {
		onAutoAdjustChatRoomHeight();
		if (isRequiredShowLiveConnectMessage() && isLastConnectingMessage()) {
			receiveMessageAndRefreshUI(LiveMessage.createConnectMessage(mLiveChatRoomConnectSuccess));
		}
		if (!isAlreadyShowSystemMessage && !UserInfoHelper.get().isLogin() && mLiveRoom != null
				&& !TextUtils.isEmpty(mLiveRoom.sysMsg)) {
			isAlreadyShowSystemMessage = true;
			isAlreadyShowHistoryMessage = true;
			//只有未登陆展示网站预置信息
			receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(mUser.getOriginId(), mLiveRoom));
		}
		if (mLiveRoom != null && mLiveRoom.roomStatus != null && mLiveRoom.roomStatus.isSuspend()) {
			receiveMessageAndRefreshUI(LiveMessage.createAnchorSuspendMessage(mUser.getOriginId(),
					mLiveRoom.roomStatus.message));
		}
		postDelayed(mShowLiveMessageRunnable);
		anchorSendExitMsgWhenPull();
		requestBalance();
		mLiveMessagePresenter.showChatHotWordsLabel(false);
		scheduleNextRenderTarget();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mShowBottomFollowTipsDialog = hasFocus;
	}

	/**
	 * 服务器来的直播室信息，socket或http
	 *
	 * @param message 消息
	 */
	public void receiveMessageAndRefreshUI(LiveMessage message) {
		receiveMessageAndRefreshUI(message, true);
	}

	/**
	 * 控制消息容器大小
	 */
	public void removeOldMessages() {
		int removeSize = 0;
		int removeCounts = 200;//最多移除最早的200条
		Iterator<LiveMessage> iterator = mLiveMessages.iterator();
		while (iterator.hasNext() && removeSize < removeCounts) {
			iterator.next();
			iterator.remove();
			removeSize++;
		}
	}

	/**
	 * Visitors who are not logged in have no balance, so no request is made.
	 */
	protected void requestBalance() {
		if (!UserInfoHelper.get().isLogin()) {
			return;
		}
		HttpClient.getInstance().get("https://live.api.example/user/balance", new ApiRequestCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				updateBalance(jsonObject.optLong("coin"), jsonObject.optLong("package_coin"));
			}
		}, "request_balance", true);
	}

	/**
	 * Stores the action and runs it at once; onWebSocketConnected runs it again if it is still
	 * pending.
	 */
	public void scheduleNextRenderTarget(String next, String url) {
		mScheduleNextRenderTarget = next;
		mScheduleNextWebUrl = url;

		scheduleNextRenderTarget();
	}

	/**
	 * 发送评论至服务器
	 *
	 * @param comment 评论内容
	 */
	public void sendComment(String comment, boolean useGoldenVIP) {
		LiveMessageBase message = LiveMessage.createCommentMessage(mUser.getOriginId(), comment, getAtUser(comment),
				mChatEffectId);
		sendCommentAndRefreshUI(message, comment, useGoldenVIP);
	}

	/**
	 * Stats record the comment style from the barrage state at send time.
	 */
	public void sendCommentAndRefreshUI(LiveMessageBase message, String comment, boolean useGoldenVIP) {
		sendLiveMessageAndRefreshUI(message);
		LiveStat.statLiveRoomSendMessage(getAnchor(), getRoomId(), getRoomType(), getGameId(), comment,
				getCommentShowTypeForStat(), useGoldenVIP);
	}

	/**
	 * 发送礼物接口
	 *
	 * @param gift 礼物信息
	 */
	public void sendGift(GiftData gift) {
		//判断赠送人与被赠送人
		if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
			mGiftSendPresenter.sendGift(gift, mLive.author);
		}
	}

	/**
	 * Marks the gift so the echo in receiveMessageAndRefreshUI skips the quick resend buttons.
	 */
	public void sendGiftOutOfBox(GiftData gift) {
		if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
			gift.isOutOfBox = true;
			mGiftSendPresenter.sendGiftOutOfBox(gift, mLive.author);
		}
	}

	/**
	 * Sends the message, then echoes only love and comment messages into the local list, and only
	 * after something has been shown. The echo carries a user built from mUser when no valid room
	 * user was seen yet. Its false flag skips sent-queue matching.
	 */
	public void sendLiveMessageAndRefreshUI(LiveMessageBase message) {
		if (message == null) {
			return;
		}

		mWebSocketPresenter.sendMessage(message);
		if (mLiveMessages.size() > 0) {
			LiveMessage liveMessage = null;
			if (message.getMessageType() == LiveMessage.TYPE_LOVE) {
				liveMessage = LiveMessage.createLoveLiveMessage(mUser.getOriginId(), 1, mLoveColorIndex);
			} else if (message.getMessageType() == LiveMessage.TYPE_COMMENT) {
				liveMessage = LiveMessage.createCommentLiveMessage(mUser.getOriginId(),
						((LiveCommentMsg) message).content.content, ((LiveCommentMsg) message).content.effectId);
			}
			if (liveMessage != null) {
				if (mLoginUser == null || !mLoginUser.isValid()) {
					if (mUser != null) {
						mLoginUser = new LiveRoomUser();
						mLoginUser.name = mUser.name;
						mLoginUser.avatar = mUser.headUrl;
						mLoginUser.level = mUser.level;
						mLoginUser.familyLevel = mUser.familyLevel;
					}
				}
				liveMessage.setUser(mLoginUser);
				receiveMessageAndRefreshUI(liveMessage, false);
			}
		}
	}

	/**
	 * 设置直播间聊天显示高度
	 */
	public void setChatRoomHeight(int height) {
		ViewGroup.LayoutParams layoutParams = mChatContainer.getLayoutParams();
		if (height != layoutParams.height) {
			layoutParams.height = height;
			mChatContainer.setLayoutParams(layoutParams);

			llLiving.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

			LinearLayout.LayoutParams mChatPlaceHolderParams = (LinearLayout.LayoutParams) mChatPlaceHolder
					.getLayoutParams();
			mChatPlaceHolderParams.height = height;
			mChatPlaceHolder.setLayoutParams(mChatPlaceHolderParams);

			postDelayed(this::dynamicUpdateEnterAnimLocation);
		}
	}

	@Override
	public void setFocusPlugin(WebPlugin webPlugin) {
		mPlugin = webPlugin;
	}

	public void setSendGiftCountCustom(boolean sendGiftCountCustom) {
		mSendGiftCountCustom = sendGiftCountCustom;
	}

	/**
	 * Sets the retry counter to at least 1, then stops mic, stream, chat connection and screen in
	 * that order.
	 */
	public void setStopLive() {
		if (mLiveRetryCountOnError == 0) {
			mLiveRetryCountOnError = 1;
		}
		mMicPresenter.doMicCloseConfirm();
		forceCloseLive();
		doDisconnectLiveChatRoom();
		doClose(null);
	}

	/**
	 * Keeps the navigation bar opaque while the gift box, a game or a doodle is showing.
	 */
	public void setTransparentNavigationBarIfNeed() {
		if (!isGiftBoxShowing() && !isGameVisible() && !mGiftSendPresenter.isDoodleGiftDrawing()) {
			DisplayUtils.setTransparentNavigationBar(this);
		}
	}

	protected void showAddTenButton() {
		if (mGiftSendPresenter != null) {
			mGiftSendPresenter.showAddTenButton();
		}
	}

	/**
	 * Skipped when finishing or paused. The dialog is built once and reloads its data on later
	 * opens.
	 */
	public void showAdminList() {
		if (isFinishing() || !isOnResume) {
			return;
		}
		if (mAdminListDialog == null) {
			mAdminListDialog = new AdminListDialog(getActivity(), getRoomId());
			mAdminListDialog.setCanceledOnTouchOutside(true);
		} else {
			mAdminListDialog.loadData();
		}
		DisplayUtils.setNonTransparentNavigationBar(this);
		mAdminListDialog.setOnDismissListener(this::onDialogDismissSetNavigationBarIfNeed);
		mAdminListDialog.show();
	}

	protected void showBarrageSwitch() {
		if (isBarrageSwitchOpen()) {
			showBarrageSwitch(getBarrageType());
		} else {
			tvBarrageSwitch.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows immediately; the delayed variant waits 1000 ms so short stalls show nothing.
	 */
	public void showConnecting() {
		ivConnecting.show(0);
	}

	protected void showConnectingDelayed() {
		ivConnecting.show(1000);
	}

	public void showGameView() {
		mGamePresenter.showGameView();
		mPkPresenter.setPkFirstGiftVisible(false);
		DisplayUtils.setNonTransparentNavigationBar(this);
	}

	public void showGiftCategory(long giftCategoryId) {
		showGiftWall(giftCategoryId, -1, false);
	}

	public void showGiftId(String giftId, boolean comboGift) {
		showGiftId(convertGiftId(giftId), comboGift);
	}

	/**
	 * 调出礼物盒
	 */
	public void showGiftWall() {
		showGiftWall(-1, -1, false);
	}

	public void showInputCommentView() {
		showInputCommentView(InputType.TYPE_CLASS_TEXT);
	}

    /**
     * Switches to the ended state: it closes every dialog and input, hides all live views and
     * animation layers, ends PK, shows the blurred background and lets the screen sleep again.
     */
    protected void showLiveEndLayout() {
        if (isFinishing()) {
            return;
        }

        if (isShowingUserCardDialog()) {
            mUserCardDialog.dismiss();
        }

        if (this.mAdminListDialog != null && this.mAdminListDialog.isShowing()) {
            this.mAdminListDialog.dismiss();
        }

        if (mRedEnvelopesPresenter.isShowingInputDialog()) {
            mRedEnvelopesPresenter.closeInputDialog();
        }

        if (mGamePresenter.isShowingInputDialog()) {
            mGamePresenter.closeInputDialog();
        }
        mWishGiftPresenter.hide();
        removeDelayed(mForwardLoginRunnable);
        mGamePresenter.hideGameView();
        mMicPresenter.hideMicConnectDialog();
        mDecorPresenter.setVisibility(View.GONE);
        mPayPresenter.dismissDialog();
        mLiveButtonPresenter.removeTaskMenuTips();
        ivConnecting.releaseResource();
        hideInputCommentView();
        hidePopupListView();
        if (mCameraView != null) mCameraView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        llComment.setVisibility(View.INVISIBLE);
        mChatContainer.setVisibility(View.GONE);
        llLiving.setVisibility(View.GONE);
        flLayoutContent.setVisibility(View.GONE);
        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.GONE);
        }
        mFavorAnimLayout.setVisibility(View.GONE);
        mGiftAnimLayout.setVisibility(View.GONE);
        mUserEnterAnimView.setVisibility(View.GONE);
        llNickId.setVisibility(View.GONE);
        mFreeGiftView.setVisibility(View.GONE);
        if (mGlobalBarrageAnimLayout != null) {
            mGlobalBarrageAnimLayout.setVisibility(View.GONE);
        }
        if (mBarrageAnimLayout != null) {
            mBarrageAnimLayout.setVisibility(View.GONE);
        }
        if (mGlobalGiftView != null) {
            mGlobalGiftView.setVisibility(View.GONE);
        }
        mLargeGiftAnimLayout.releaseResource();
        mLargeGiftAnimLayout.setVisibility(View.GONE);
        tvHasNewMessage.setVisibility(View.GONE);
        if (tvDebugInfo != null) {
            tvDebugInfo.setVisibility(View.GONE);
        }

        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        dynamicAdjustContain.setVisibility(View.GONE);
        if (isInPkMode()) {
            mPkPresenter.doPkPunishEnd();
        }

        View view = findViewById(R.id.pk_surface_container);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        showLoadingBackground();
        if (isPCLive()) {
            mLive.liveType = 0;
        }

        if (mShadowView != null) {
            mShadowView.setVisibility(View.GONE);
        }
        //关闭屏幕常亮
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Reveals the live views and repaints the stored counts before the game view and buttons are
     * added.
     */
    protected void showLiveStartLayout() {
        llLiving.setVisibility(View.VISIBLE);
        tvOnlineUserCount.setVisibility(View.VISIBLE);
        if (vfGiftCount != null) {
            vfGiftCount.setVisibility(View.VISIBLE);
        }
        refreshOnlineUserCount();
        onUpdateGuardCount(mGuardCount);
        marqueeGiftCount();

        addGameView();

        showBtnActions();
        KeyBoardUtils.hideSoftInput(getActivity());
    }

    /**
     * Uses a gradient for PC lives, the PK image in PK mode, or the live's cover blurred;
     * otherwise it keeps the current image.
     */
    public void showLoadingBackground() {
        if (isPCLive()) {
            ivBackground.setImageResource(R.drawable.live_pc_gradient_bg);
        } else if (isInPkMode()) {
            ivBackground.setImageURI(UriUtil.getUriForResourceId(R.drawable.live_pk_bg));
        } else if (this.mLive != null) {
            AppHelper.getInstance().getImageProvider()
                    .loadBlurImage(ivBackground, this.mLive.getLiveBgUrl(), 5, 10);
        }
        ivBackground.setVisibility(View.VISIBLE);
        ivBackground.setAlpha(1.0f);
    }

    public void showNobleList() {
        Dialog dialog = new NobleListDialog(this, getAnchor(), getRoomId());
        dialog.setOnDismissListener(di -> onDialogDismissSetNavigationBar(di));
        dialog.show();
        DisplayUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * Adds the popup only when none is showing. Example: 3 items give dp2Px(120) + 3 px of height,
     * placed 10 dp above the anchor. A popup 140 dp wide that would pass 16 dp from the right edge
     * is pulled left, and its arrow shifts to stay over the anchor.
     */
    public void showPopupListView(RecyclerView.Adapter<?> adapter, View anchor) {
        if (mPopupListView == null) {
            mPopupListView = LayoutInflater.from(this).inflate(R.layout.live_barrage_list, flLayoutContent, false);
            int itemCount = adapter.getItemCount();
            int height = DisplayUtils.dp2Px(itemCount * 40) + itemCount;
            RecyclerView recyclerView = mPopupListView.findViewById(R.id.barrage_list);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.getLayoutParams().height = height;

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.leftMargin = location[0];
            if (params.leftMargin + DisplayUtils.dp2Px(140) > DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(16)) {
                params.leftMargin = DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(16) - DisplayUtils.dp2Px(140);
                View iv = mPopupListView.findViewById(R.id.iv_barrage_arrow);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
                layoutParams.leftMargin = location[0] - params.leftMargin + DisplayUtils.dp2Px(16);
            }
            params.topMargin = location[1] - height - DisplayUtils.dp2Px(10);
            mPopupListView.setLayoutParams(params);
            flLayoutContent.addView(mPopupListView);
        }
    }

    protected void showSendContinueBtn() {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.showSendContinueBtn();
        }
    }

    public void showSendRedEnvelopesDialog() {
        mRedEnvelopesPresenter.showSendRedEnvelopesDialog();
    }

    public void showToPayDialog() {
        mPayPresenter.showToPayDialog(provideFrom());
    }

    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        this.mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    public void toPayActivity() {
        mPayPresenter.toPayActivity(provideFrom());
    }

    /**
     * Connects only while living, so ended lives never reconnect.
     */
    protected void tryConnectWebSocket() {
        if (mLiving) {
            mWebSocketPresenter.tryReconnectWebSocket(false);
        }
    }

    public void updateBalance(long qsb, long qsGold) {
        UserInfoHelper.get().setBalance(qsb, qsGold);
        mGamePresenter.updateBalance(qsb, qsGold);
        if (mGiftBox != null) {
            mGiftBox.setBalanceView(qsb, qsGold);
        }
    }

    /**
     * Every stored value except "off" counts as a barrage type, including "on".
     */
    private boolean isBarrageOn(String state) {
        return !"off".equals(state);
    }

    /**
     * Hides the PK first-gift view when a game was added.
     */
    protected boolean addGameView(long gameId) {
        boolean isAdd = mGamePresenter.addGameView(gameId, false);
        if (isAdd) {
            mPkPresenter.setPkFirstGiftVisible(false);
        }
        return isAdd;
    }

    /**
     * Hides the game menu first. A different game replaces any running one. The current game shows
     * its content when hidden; when already visible, the lottery game 1024 shows a toast.
     */
    public void doGameOption(long gameId, String operation) {
        mLiveButtonPresenter.mGameOptionsContainer.setVisibility(View.GONE);
        boolean isCurrentGame = isGameLive() && mGamePresenter.getGameId() == gameId;
        if (!isCurrentGame) {
            if (mGamePresenter.isGameLive()) {
                mGamePresenter.removeGameView();
            }
            addGameView(gameId);
        } else {
            if (!mGamePresenter.isGameContentVisible()) {
                //布局存在，游戏内容不存在
                showGameView();
            } else {
                //布局和游戏内容都存在
                DisplayUtils.setNonTransparentNavigationBar(this);
                if (gameId == 1024) {
                    ToastUtils.Short(R.string.game_lottery_opened);
                }
            }
        }
        GameStat.statGameIconClick(gameId, operation);
    }

    public boolean isAnchor(User user) {
        return isAnchor(user.getOriginId(), user.getOrigin());
    }

    public boolean isMe(LiveRoomUser user) {
        return user != null && user.getOriginId() == mUser.getOriginId() && user.getOrigin() == mUser.getOrigin();
    }

    public void showGiftId(long giftId, boolean skipGiftBox) {
        showGiftWall(-1L, giftId, skipGiftBox);
    }

    /**
     * Server and echo messages enter here. Ack messages are dropped; then counts, the system
     * message, this user's data, user position and avatar cache are updated. Sent-queue matches,
     * show level and type routing decide whether the message reaches the love queue, the gift
     * queue, a view, a presenter or mShowQueue.
     */
    protected void receiveMessageAndRefreshUI(LiveMessage liveMessage, boolean showInList) {
        // A positive sequence id marks a server ack of a sent message, which is not shown again.
        if (liveMessage.getSeqId() > 0) {
            RemixLogger.d("LiveBaseActivity", "receiveMessageAndRefreshUI: ack message and ignore");
            return;
        }

        if (liveMessage.getOnlineUserCount() > 0 && liveMessage.getOnlineUserCount() != mOnlineUserCount) {
            mOnlineUserCount = liveMessage.getOnlineUserCount();
            refreshOnlineUserCount();
        }

        boolean refreshGiftCount = false;
        if (liveMessage.getReceivedGiftCount() > 0 && liveMessage.getReceivedGiftCount() != mGiftCount) {
            mGiftCount = liveMessage.getReceivedGiftCount();
            refreshGiftCount = true;
        }

        if (liveMessage.getReceivedGiftWeekCount() > 0 && liveMessage.getReceivedGiftWeekCount() != mGiftWeekCount) {
            mGiftWeekCount = liveMessage.getReceivedGiftWeekCount();
            refreshGiftCount = true;
        }
        if (refreshGiftCount) marqueeGiftCount();

        // The first message after room data schedules the system message once; a history first
        // message delays it by 3000 ms.
        if (!isAlreadyShowSystemMessage && mLiveRoom != null) {
            if(liveMessage.isHistoryCommentMessage()){
                // 收到历史消息时，系统消息延迟3秒显示
                mShowSystemMessageDelay = 3000;
            }
            isAlreadyShowSystemMessage = true;
            postDelayed(mShowSystemMessageRunnable, mShowSystemMessageDelay);
        }

        LiveRoomUser liveRoomUser = liveMessage.getUser();
        /// 刷新自己的用户数据
        if (isMe(liveMessage)) {
            mUser.isAdmin = liveMessage.getUserAdmin();
            if (liveRoomUser != null && liveRoomUser.isValid()) {
                int maxFamilyLevel ;
                // Keeps the higher family level between the stored user and the message, so a
                // stale message cannot lower it.
                if (mLoginUser != null && mLoginUser.familyLevel > liveRoomUser.familyLevel) {
                    maxFamilyLevel = mLoginUser.familyLevel;
                } else {
                    maxFamilyLevel = liveRoomUser.familyLevel;
                }
                mLoginUser = liveRoomUser;
                mLoginUser.familyLevel = maxFamilyLevel;
                mUserOnlineName = liveRoomUser.getName();
            }
        }

        /// liveMessage.getUser()可能为空
        if (liveRoomUser != null) {
            liveRoomUser.pos = getUserPosition(liveMessage.getUserId());
        }

        /// 用户头像缓存
        if (liveMessage.getUserId() > 0 && liveMessage.getOrigin() > 0
                && !TextUtils.isEmpty(liveMessage.getUserAvatar())) {
            String key = liveMessage.getUserId() + "_" + liveMessage.getOrigin();
            if (!TextUtils.equals(mAvatarCacheMap.get(key), liveMessage.getUserAvatar())) {
                mAvatarCacheMap.put(key, liveMessage.getUserAvatar());
            }
        }

        long userId = liveMessage.getUserId();

        // Echoes skip this block; listed control and notice types also skip love dedupe and
        // sent-queue matching.
        if (showInList) {
            /// 以下类型不做飞心和已发送消息的处理
            if (liveMessage.getMessageType() != LiveMessage.TYPE_CONNECT
                    && liveMessage.getMessageType() != LiveMessage.TYPE_ENTER
                    && liveMessage.getMessageType() != LiveMessage.TYPE_SILENT_CANCEL
                    && liveMessage.getMessageType() != 9
                    && liveMessage.getMessageType() != 11
                    && liveMessage.getMessageType() != 25
                    && liveMessage.getMessageType() != LiveMessage.TYPE_SYSTEM
                    && liveMessage.getMessageType() != 55
                    && liveMessage.getMessageType() != 14
                    && liveMessage.getMessageType() != LiveMessage.TYPE_ANCHOR_SUSPEND
                    && liveMessage.getMessageType() != LiveMessage.TYPE_ANCHOR_CONTINUE
                    && liveMessage.getMessageType() != 41
            ) {
                if (liveMessage.getMessageType() == LiveMessage.TYPE_LOVE && userId > 0) {
                    LiveLoveMessage liveLoveMessage = (LiveLoveMessage) liveMessage;
                    /// add default love color
                    if (liveLoveMessage.getLoveColor() == 0) {
                        // Missing colours come from the user id. Example: id 12345 gives 5 + 1 =
                        // 6.
                        liveLoveMessage.setLoveColor((int) (liveMessage.getUserId() % 10) + 1);
                    }
                    // Only the first heart from each user is added as a chat line; every heart
                    // still goes to the animation below.
                    if (!mLoveCountMap.containsKey(userId)) {
                        mLoveCountMap.put(userId, true);
                        mShowQueue.add(liveMessage);
                    }
                }

                /// 清除已经发送的评论消息
                LinkedBlockingDeque<Object> sentQueue = mWebSocketPresenter.getSentQueue();
                // A server copy of a message this client sent removes it from the sent queue. For
                // love and comment copies processing ends, since the local echo already showed
                // them.
                if (sentQueue != null && sentQueue.size() > 0) {
                    for (Object o : sentQueue) {
                        if (liveMessage.getClientMessageId() == ((LiveMessageBase) o).getClientMessageId()) {
                            sentQueue.remove(o);
                            // 有可能评论消息和飞心消息是同一个, 这里评论在前, 就不显示飞心
                            if (liveMessage.isLoveMessage() || liveMessage.isCommentMessage()) {
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Content with a show level above this user's level is dropped.
        if (liveMessage.getLiveMessageContent() != null &&
                mUser.level < liveMessage.getLiveMessageContent().showLevel) {
            return;
        }

        int messageType = liveMessage.getMessageType();
        switch (messageType) {
            // Starts the heart loop immediately when idle, or after the normal delay when hearts
            // are already waiting. Hearts are dropped after onStop.
            case LiveMessage.TYPE_LOVE: {
                if (!isOnStop) {
                    postDelayed(mShowLoveLiveMessageRunnable,
                            mShowLoveQueue.isEmpty() ? 0 : getShowLiveMessageDelay());
                    mShowLoveQueue.add((LiveLoveMessage) liveMessage);
                }
                return;
            }
            case 400:
                checkGiftResUpdate();
                return;
            case 10:
            case 14:
            // Balance messages refresh balances and free gift counts. When the package coin is
            // spent and diamonds remain during a continuous send, the gift box switches to
            // diamonds and redraws.
            case 202: {
                LiveBalanceMessage balanceMessage = (LiveBalanceMessage) liveMessage;
                if (balanceMessage.getLiveMessageContent() != null) {
                    long diamond = balanceMessage.getBalance();
                    long coin = balanceMessage.getPackageCoin();
                    updateBalance(diamond, coin);
                    onUpdateFreeGiftCount(balanceMessage.getFreeGiftId(), balanceMessage.getFreeGiftCount());
                    if (!GiftBoxAdapter.sUsingDiamond && coin == 0 && diamond > 0) {
                        if (mGiftSendPresenter.isSendContinueVisible()) {
                            GiftBoxAdapter.sUsingDiamond = true;
                            if (isGiftBoxShowing()) {
                                mGiftBox.show();
                            }
                            if (mGamePresenter.isGameContentVisible()) {
                                mGamePresenter.showGameContent();
                            }
                        }
                    }
                }
                return;
            }
            // Replaces the online list, then fills avatars from cache or server.
            case 22: {
                List<LiveOnlineUser> onlineUsers = ((LiveOnlineUserMessage) liveMessage).getOnlineUsers();
                mOnlineUsers.clear();
                if (onlineUsers != null && onlineUsers.size() > 0) {
                    mOnlineUsers.addAll(onlineUsers);
                }
                getOnlineUserAvatarCache(mOnlineUsers, mOnlineUserAdapter);
                return;
            }
            // Global gifts are skipped when stopped and go to the PK view in PK mode.
            case 29: {
                if (isOnStop) {
                    return;
                }
                LiveGlobalGiftMessage globalGiftMessage = (LiveGlobalGiftMessage) liveMessage;
                if (isInPkMode()) {
                    mPkPresenter.addGlobalGift(globalGiftMessage);
                    return;
                }
                mGlobalGiftView.addGlobalGift(globalGiftMessage);
                return;
            }
            case LiveMessage.TYPE_SILENT:
            case LiveMessage.TYPE_SILENT_CANCEL:
                return;
            case LiveMessage.TYPE_GIFT:
            case LiveMessage.TYPE_GIFT_SEND_ALL: {
                // With the screen stopped or the close scroll button visible, gifts skip animation
                // and combo logic and go straight to the chat queue.
                if (!isOnStop && (btnCloseScroll == null || btnCloseScroll.getVisibility() != View.VISIBLE)) {
                    LiveGiftMessage liveGiftMessage = (LiveGiftMessage) liveMessage;
                    if (liveRoomUser != null && isMe(liveGiftMessage) && mGiftBox instanceof LiveGiftBox) {
                        ((LiveGiftBox) mGiftBox).onUpdateLevel( liveRoomUser.getLevelExpProgress(), liveRoomUser.getLevelExpMax());
                    }
                    // Large animation gifts go to the large layer; other gift messages go to the
                    // small layer and may close the gift box.
                    if (mLargeGiftAnimLayout.isSupportLargeAnim(liveGiftMessage)) {
                        mLargeGiftAnimLayout.addGift(liveGiftMessage);
                    } else if (liveMessage.isGiftMessage()) {
                        mGiftAnimLayout.addGift(liveGiftMessage);
                        hideGiftBoxIfNeed(liveGiftMessage);
                    }

                    boolean hasGift = false;
                    GiftData giftData = TemplateUtils.instance().getGiftDataById(liveGiftMessage.getGiftId());
                    // For this user's own gift, send details are written into the template gift
                    // data for the stats call. Gifts sent from outside the box stop after the
                    // stats.
                    if (isMe(liveGiftMessage) && giftData != null) {
                        long pkAnchorId = mPkPresenter.getPkAnchorOtherId();
                        giftData.sendGiftRoundId = liveGiftMessage.getRoundId();
                        giftData.sendGiftNumber = liveGiftMessage.getGiftCount();
                        giftData.sendGiftIsContinue = mGiftSendPresenter.isContinueSend();
                        giftData.sendGiftIsManual = mSendGiftCountCustom;
                        giftData.sendGiftLuckyReward = liveGiftMessage.getLuckyReward();
                        LiveGiftBox giftBox = mGiftSendPresenter.getLiveGiftBox();
                        if (giftBox != null) {
                            giftData.sendGiftPosition = giftBox.getCurrentGiftPosition() + 1;
                            giftData.sendGiftCategory = giftBox.tryToGetCurrentCategoryId();
                        }
                        giftData.isSendInCrystal = liveGiftMessage.getSlabel();
                        giftData.isSendInWish = mLiveRoom != null && mLiveRoom.isWishGift(giftData.getId());
                        LiveStat.statLiveRoomGiftSend(mLive.author, pkAnchorId, getRoomId(), getRoomType(), getGameId(), giftData);
                        if (giftData.isOutOfBox) {
                            return;
                        }
                        /// 快速赠送显示
                        if (liveMessage.isGiftMessage() &&
                                !liveGiftMessage.isGroupSend() &&
                                !giftData.isWebNormal() &&
                                !giftData.isWebTransparent() &&
                                !giftData.isCrystal() &&
                                (giftData.continueAble || giftData.isMagicBox()) &&
                                (!giftData.isDoodleGift() || liveGiftMessage.getGiftDoodlePoints() == null || liveGiftMessage.getGiftDoodlePoints().isEmpty())) {
                            // Counts of 99 or more for a continuable gift without the lucky flag
                            // offer the add-ten button; other quick sends show the continue
                            // button.
                            if ((liveGiftMessage.getGiftCount() >= 99 && giftData.continueAble && giftData.luckyGift != 1)) {
                                showAddTenButton();
                            } else {
                                showSendContinueBtn();
                            }
                        }
                    }
                    // Merges a repeat into the queued entry of the same sender, gift and target.
                    // It refreshes the show time, keeps the larger count and its texts, and
                    // updates the level. Group sends never merge.
                    for (LiveGiftMessage item : mShowGiftQueue) {
                        if (item == null || item.isGroupSend()) {
                            continue;
                        }
                        /// 相同用户、相同礼物、相同目标时，计数累积并显示
                        if (item.getUserId() == liveGiftMessage.getUserId() &&
                                item.getGiftId() == liveGiftMessage.getGiftId() &&
                                item.getToId() == liveGiftMessage.getToId() &&
                                (giftData == null || giftData.continueAble)) {
                            item.setShowTime(System.currentTimeMillis());
                            if (item.getUser() != null && liveGiftMessage.getUser() != null) {
                                item.setUserLevel(liveGiftMessage.getUserLevel());
                            }
                            if (liveGiftMessage.getGiftCount() > item.getGiftCount()) {
                                item.setGiftCount(liveGiftMessage.getGiftCount());
                                item.setGiftShowContent(liveGiftMessage.getGiftShowContent());
                                item.setGiftContent(liveGiftMessage.getGiftContent());
                            }
                            hasGift = true;
                            break;
                        }
                    }
                    if (!hasGift) {
                        liveGiftMessage.setShowTime(System.currentTimeMillis());
                        mShowGiftQueue.add(liveGiftMessage);
                    }
                    // Starts the combo check after 1100 ms; the PK presenter also sees each gift.
                    postDelayed(mShowGiftLiveMessageRunnable, 1100);
                    mPkPresenter.filterMessage(liveGiftMessage);
                    return;
                }
                mShowQueue.add(liveMessage);
                return;
            }
            case 221: {//图片dialog
                LivePicDialogMessage dialogMessage = (LivePicDialogMessage) liveMessage;
                LivePicDialog dialog = new LivePicDialog(getActivity(), dialogMessage);
                dialog.setClickListener(view -> onLivePicDialogClick(dialogMessage, dialog, view));
                dialog.show();
                return;
            }
            case 57://礼物周榜排名
                mGiftWeekRank = ((LiveGiftWeekRankMessage) liveMessage).getRank();
                marqueeGiftCount();
                return;
            case 58: {//礼物周榜排名提示
                if (mWeekStarView != null) {
                    LiveGiftWeekRankHintMessage message = (LiveGiftWeekRankHintMessage) liveMessage;
                    mWeekStarView.showGiftWeekStarRank(rlGiftCount, message.getHint(), message.getShowTime());
                }
                return;
            }
            case 59:
                if (mWeekStarView != null) {
                    mWeekStarView.animateGiftCount(isAnchor(), liveMessage);
                }
                return;
            // Positive counts show the number, 0 clears the text, and negative counts keep the old
            // text; the label is shown either way.
            case 140: {//贵族通知，开通数量
                LiveNobleUpdateMessage nobleUpdateMessage = (LiveNobleUpdateMessage) liveMessage;
                if (tvNobleCount != null) {
                    long number = nobleUpdateMessage.getNobleCount();
                    if(number > 0){
                        tvNobleCount.setText(String.valueOf(number));
                        mPkPresenter.updateNobleCount(String.valueOf(number));
                    }else if(number == 0){
                        tvNobleCount.setText("");
                        mPkPresenter.updateNobleCount("");
                    }
                    tvNobleCount.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Updates the barrage hint of one type and redraws the switch when that type is
            // active.
            case 142: {//通知barrage消息
                LiveNoblePrivilegeDataMessage dataMessage = (LiveNoblePrivilegeDataMessage) liveMessage;
                String type = dataMessage.getType();
                TemplateUtils.instance().updateBarrageMap(type, dataMessage.getHint());
                if(TextUtils.equals(type, getBarrageType())){
                    showBarrageSwitch(type);
                }
                return;
            }
            // Entry, share and follow lines appear once per user through the count maps, and the
            // anchor never sees entry lines. Barrages animate only while resumed. Global barrages
            // stop after onStop. History comments with client id -1 are ignored after history was
            // shown. Other types are offered to each presenter in turn, and the first to claim one
            // hides it from the list.
            default: {
                /// 避免用户重复出现
                Map<Long, Boolean> countMap = null;
                boolean anchor = false;
                if (messageType == LiveMessage.TYPE_ENTER) {
                    countMap = mEnterCountMap;
                    anchor = isAnchor();
                } else if (messageType == LiveMessage.TYPE_SHARE) {
                    countMap = mShareCountMap;
                } else if (messageType == LiveMessage.TYPE_FOLLOW) {
                    countMap = mFollowCountMap;
                } else if (messageType == 144) {
                    countMap = mEnterCountMap;
                }

                boolean ignore = false;
                if (countMap != null) {
                    ignore = anchor || countMap.containsKey(userId);
                    if (!ignore) {
                        countMap.put(userId, true);
                    }
                } else if (messageType == LiveMessage.TYPE_BARRAGE) {
                    if (!isOnResume) {
                        return;
                    }
                    final LiveBarrageMessage barrageMessage = (LiveBarrageMessage) liveMessage;
                    postDelayed(() -> addBarrageToLayout(barrageMessage));
                } else if (messageType == 97 || messageType == 117) {
                    /// 页面停止后不再处理全局弹幕
                    if (isOnStop || AppHelper.getInstance().isSpecialApp()) {
                        return;
                    }
                    mGlobalBarrageAnimLayout.addBarrage(liveMessage);
                } else if (messageType == LiveMessage.TYPE_COMMENT) {
                    ignore = liveMessage.getClientMessageId() == -1 && isAlreadyShowHistoryMessage;
                } else {
                    /// 交由各个presenter处理，处理过的消息不再显示
                    ignore = mGamePresenter.filterMessage(liveMessage)
                            || mPkPresenter.filterMessage(liveMessage)
                            || mMicPresenter.filterMessage(liveMessage)
                            || mDecorPresenter.filterMessage(liveMessage)
                            || mRedEnvelopesPresenter.filterMessage(liveMessage)
                            || mPayPresenter.filterMessage(liveMessage, provideFrom())
                            || mLiveButtonPresenter.filterMessage(liveMessage)
                            || mLiveWidgetPresenter.filterMessage(liveMessage)
                            || mLiveActivityPresenter.filterMessage(liveMessage)
                            || mWishGiftPresenter.filterMessage(liveMessage);
                }
                if (!ignore) {
                    mShowQueue.add(liveMessage);
                }
                return;
            }
        }
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    /**
     * Does nothing but log when no gift box exists; otherwise it hides the game content behind the
     * gift wall.
     */
    public void showGiftWall(long targetId, long type, boolean force) {
        if (mGiftBox != null) {
            mGiftSendPresenter.showChooseGift(targetId, type, force);
            mGamePresenter.hideGameContent();
        } else {
            RemixLogger.warn("LiveBaseActivity", "showGiftWall: mGiftBox is null");
        }
    }

    /***************** 评论输入框 *****************/
    public void showInputCommentView(int inputType) {
        DisplayUtils.setNonTransparentNavigationBar(this); // 输入时需要设置非透明导航栏
        mBottomBar.setVisibility(View.INVISIBLE);
        llComment.setVisibility(View.VISIBLE);
        if (inputType == InputType.TYPE_CLASS_TEXT) {
            showBarrageSwitch();
            if (!TextUtils.isEmpty(mAtUserName) && !getInputComment().startsWith(mAtUserName)) {
                etComment.setText(mAtUserName);
            }
            InputFilter[] filters = new InputFilter[]{
                    new CommentLengthFilter(60, R.string.comment_too_long)
            };
            etComment.setFilters(filters);
            etComment.setImeOptions(EditorInfo.IME_ACTION_SEND);
            btnSendComment.setText(R.string.comment_send);
        } else {
            tvBarrageSwitch.setVisibility(View.GONE);
            etComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etComment.setHint(R.string.live_gift_send_count_hint);
            etComment.setText(String.valueOf(((LiveGiftBox) mGiftBox).getSendCount()));
            InputFilter[] filters = new InputFilter[]{
                    new CommentLengthFilter(4, R.string.comment_too_long)
            };
            etComment.setFilters(filters);
            btnSendComment.setText(R.string.setting_confirm);
        }
        etComment.setInputType(inputType);
        etComment.setSelection(getInputComment().length());
        etComment.requestFocus();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mGamePresenter.hideGameContent();
        mRedEnvelopesPresenter.hideOnShowInputContentView();
        mLiveMessagePresenter.showChatHotWordsLabel(true);
        KeyBoardUtils.showSoftInput(this);
    }

    /**
     * Hook called when room statistics arrive; empty here.
     */
    protected void refreshLiveData() {
    }

    public boolean isMe(User user) {
        return mUser.getOriginId() == user.getOriginId() && mUser.getOrigin() == user.getOrigin();
    }

    /**
     * False when no anchor is known.
     */
    public boolean isAnchor(long userId, long origin) {
        User anchor = getAnchor();
        return anchor != null && anchor.getOriginId() == userId && anchor.getOrigin() == origin;
    }

    public boolean isAnchor(LiveMessage msg) {
        return isAnchor(msg.getUserId(), msg.getOrigin());
    }

    /**
     * Subclasses decide who the anchor is; isAnchor, follow, rank and card code all depend on it.
     */
    public abstract User getAnchor();

    /**
     * 关闭直播间
     */
    public abstract void doClose(Boolean isActiveClose);

    public abstract void passiveCloseLive();

    public void doConfirm(boolean isConfirm) {
    }

    public abstract void toStartLive();

    //邀请连麦，客户端不做处理
    @Override
    public void doMicConnect(User target) {
    }

    /**
     * 刷新直播间按钮
     */
    protected void showBtnActions() {

    }

    public void sendGift(GiftData data, int count) {
        if (mGiftSendPresenter != null && mLive != null && mLive.author != null) {
            mGiftSendPresenter.sendGift(data, mLive.author, count);
        }
    }

    @Override
    public abstract void onCallOffHook();

    @Override
    public abstract void onCallIdle();

    /**
     * Position of a user in the room layout; -1 here means no position, and subclasses may
     * override it.
     */
    protected int getUserPosition(long userId) {
        return -1;
    }

    /**
     * Source label for pay dialogs and pay filters; empty here.
     */
    protected String provideFrom() {
        return "";
    }

    /**
     * Runs the scheduled action once and then clears it. Gift targets open the gift id, with
     * "_only_checked" skipping the box, web targets open the URL through the gift presenter, and
     * game targets first check the gift box. Unknown targets are simply cleared.
     */
    private void scheduleNextRenderTarget() {
        if (!TextUtils.isEmpty(mScheduleNextRenderTarget)) {
            if (TextUtils.equals(mScheduleNextRenderTarget, "giftlist")) {
                showGiftId(mScheduleNextWebUrl, false);
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "giftlist_only_checked")) {
                showGiftId(mScheduleNextWebUrl, true);
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "share")) {
                doShare();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "follow")) {
                doFollowAnchor();
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "noble")) {
                showNobleList();
            } else if(TextUtils.equals(mScheduleNextRenderTarget, "guard")){
                showGuardUI();
            }else if (TextUtils.equals(mScheduleNextRenderTarget, "web")) {
                WebActivity.launch(getActivity(), mGiftSendPresenter.getWebUrl(mScheduleNextWebUrl));
            }else if (TextUtils.equals(mScheduleNextRenderTarget, "trans_web")) {
                FullScreenWebActivity.launch(getActivity(), mGiftSendPresenter.getWebUrl(mScheduleNextWebUrl));
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "drawBox")) {
                doGameOptionAfterCheck(1024L, "礼品飘屏");
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "mining")) {
                doGameOptionAfterCheck(1026L, "聊天室");
            } else if (TextUtils.equals(mScheduleNextRenderTarget, "crystal")) {
                doGameOptionAfterCheck(1027L, "聊天室");
            }
            mScheduleNextRenderTarget = null;
        }
    }

    /**
     * Shows the switch and highlights it when the type is on. The input hint comes from the
     * template entry for that type when there is one, from the default barrage hint when the type
     * is missing, or from the plain comment hint when off.
     */
    private void showBarrageSwitch(String originString) {
        boolean showChat = isBarrageOn(originString);
        tvBarrageSwitch.setVisibility(View.VISIBLE);
        tvBarrageSwitch.setTag("barrage");
        tvBarrageSwitch.setSelected(showChat);
        if (showChat) {
            tvBarrageSwitch.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            Map<String, BarrageData> barrageDataMap = TemplateUtils.instance().getBarrageMap();
            if (barrageDataMap != null && barrageDataMap.containsKey(originString)) {
                BarrageData barrageData = barrageDataMap.get(originString);
                if (barrageData != null) {
                    etComment.setHint(barrageData.hint);
                }
            } else {
                etComment.setHint(R.string.live_barrage_hint);
            }
        } else {
            tvBarrageSwitch.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            etComment.setHint(R.string.comment_hint);
        }
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    /**
     * Hook run after the chat room connects; empty here.
     */
    protected void anchorSendExitMsgWhenPull() {
    }
}

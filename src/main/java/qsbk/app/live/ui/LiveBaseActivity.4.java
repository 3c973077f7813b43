package qsbk.app.live.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.app.AppController;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.model.LiveGameLotteryNoticeMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveRedirect;
import qsbk.app.live.model.LiveRemindMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveMessagePresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.presenter.mic.PkPresenter;
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveRoomCallback;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.gift.FreeGiftView;

public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, View.OnTouchListener,
        UserCardDialog.UserCardListener, LiveRoomCallback, WebHost, qsbk.app.live.receiver.PhoneStateReceiver.PhoneStateListener2 {
    public FreeGiftView mFreeGiftView;
    public GiftSendPresenter mGiftSendPresenter;
    public TextureView mCameraView;
    public LinearLayout mBottomBar;
    public LiveMessagePresenter mLiveMessagePresenter;
    public FrameLayout flLayoutContent;
    public CommonVideo mLive;
    public User mUser;
    public LiveRoom mLiveRoom;
    public PkPresenter mPkPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveActivityPresenter mLiveActivityPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;
    public GamePresenter mGamePresenter;
    protected LoadingBar ivConnecting;
    protected LinearLayoutManager mLinearLayoutManager;
    protected boolean isAlreadyShowHistoryMessage;
    protected KeyBoardUtils mKeyboardUtils;
    protected long mGiftCount;//当前主播 收到的 贡献值
    protected long mGiftWeekCount;//当前主播 本周 收到的 贡献值
    protected int mGiftWeekRank;//当前主播 本周 贡献值排行榜
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();
    protected Map<String, Pair<String, String>> mAvatarFrameCacheMap = new HashMap<>();
    /**
     * 房间ID
     * @return id
     */
    @Override
    public long getRoomId() {
        // A positive room id on mLiveRoom wins. Otherwise mLive's id is used, and 0 when neither
        // is set.
        return mLiveRoom != null && mLiveRoom.roomId > 0 ? mLiveRoom.roomId : (mLive != null ? mLive.roomId : 0);
    }

    public int getGameViewHeight() {
        return mGamePresenter.getGameViewHeight();
    }
    protected long getGameId() {
        return mLive != null ? mLive.gameId : 0;
    }

    /**
     * 显示评论列表和评论输入框等
     */
    public LinearLayout llComment;
    /**
     * 聊天列表
     */
    public RecyclerView mRecyclerView;
    /**
     * 聊天消息列表适配器
     */
    protected LiveMessageAdapter mAdapter;
    /**
     * 聊天消息
     */
    protected List<LiveMessage> mLiveMessages = new LinkedList<>();
    /**
     * 在线用户
     */
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;
    protected LiveOnlineUserAdapter mOnlineUserAdapter;
    protected List<LiveOnlineUser> mOnlineUsers = new ArrayList<>();

    /**
     * 直播间底部Comment EditText
     */
    protected CommonEditText etComment;
    /**
     * WebSocket Presenter
     */
    protected LiveWebSocketPresenter mWebSocketPresenter;
    /**
     * 首次连接聊天室的计时
     */
    protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;
    private PhoneStateReceiver mPhoneStateReceiver;
    private boolean mRecyclerViewIdle = true;
    //直播间聊天室连接中
    private String mLiveChatRoomConnecting;
    //直播间聊天室链接超时
    private String mLiveChatRoomConnectFailed;
    //直播间聊天室已断开
    private String mLiveChatRoomConnectionLost;
    //直播间聊天室连接成功
    private String mLiveChatRoomConnectSuccess;
    //直播间聊天室获取dispatch失败, 重试中
    private String mLiveChatRoomFetchIpAddressFailedAndRetrying;

    private boolean mScrollToBottomRequired = true;
    protected int mLoveColorIndex = 0;

    protected int genRandomLoveColorIndex() {
        // Gives a value from 1 to 10 taken from the clock. A time ending in 7 ms gives 8.
        return (int) (System.currentTimeMillis() % 10L + 1L);
    }

    private View mPopupListView;
    protected Runnable mForwardLoginRunnable = () -> forwardIfNotLogin();
    public boolean mShowBottomFollowTipsDialog = false;
    private final Runnable mShowBottomHasNewMessageRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy of this runnable before hiding the hint.
            removeDelayed(this);
            tvHasNewMessage.setVisibility(View.GONE);
        }
    };

    public boolean forwardIfNotLogin() {
        mShowBottomFollowTipsDialog = false;
        // Cancels the pending 60-second login prompt so it cannot fire again after this call.
        // Returns true when the user had to be sent to login.
        removeDelayed(mForwardLoginRunnable);
        boolean ifNotLogin = !AppController.get().isLogin();
        if (ifNotLogin) {
            AppController.get().toLogin(getActivity(), 1001);
        }
        return ifNotLogin;
    }

    protected long getShowLiveMessageDelay() {
        // Messages are shown at half speed (500 ms instead of 250 ms) when overloaded, on a
        // low-end device, or while not resumed.
        return (isMessageOverloadOrLowDevice() || !isOnResume) ? 500L : 250L;
    }

    public View getCameraView() {
        View fl = findViewById(R.id.textureview);
        // Falls back to mCameraView when the layout has no view with the textureview id.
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
        // The point sits 75dp in from the right edge. It is also 32dp plus the hidden navigation
        // height up from the bottom of the screen.
        startP.y = DisplayUtils.getScreenExactHeight() - (DisplayUtils.dp2Px(32) + getNavigationHideHeight());
        return startP;
    }

    protected String getTrimInputComment() {
        return getInputComment().trim();
    }

    @NonNull
    protected String getInputComment() {
        Editable editable = etComment.getText();
        // A null Editable reads as an empty string, so callers never get null.
        return editable != null? editable.toString() : "";
    }

    /**
     * 收起评论框 展示底部Bar
     */
    protected void hideInputCommentView() {
        KeyBoardUtils.hideSoftInput(this);
        setTransparentNavigationBarIfNeed();
        mBottomBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the comment row's layout space.
        llComment.setVisibility(View.INVISIBLE);
        mLiveActivityPresenter.setActivityVisibility(View.VISIBLE);
        hidePopupListView();
        mGamePresenter.showGameContent();
        mRedEnvelopesPresenter.showOnHideInputContentView();
        mLiveMessagePresenter.hideChatHotWordsLabel();
    }

    public void hidePopupListView() {
        // Safe to call repeatedly. The popup is removed only once and the field is cleared.
        if (mPopupListView != null) {
            flLayoutContent.removeView(mPopupListView);
            mPopupListView = null;
        }
    }

    public User getCurrentUser() {
        return AppController.getUser();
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
        // Anything that is not an audio room reports "live".
        return mLive.isAudioRoom()? "audio" : "live";
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initData() {
        mUser = getCurrentUser();
        // Without a logged-in user a blank User stands in, and login is forced after 60 seconds.
        if (mUser == null) {
            mUser = new User();
            postDelayed(mForwardLoginRunnable, 60 * 1000); // 60s 后强制去登录
        }

        initWebSocketPresenter();
        mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Any requested position is replaced by the last item, so every smooth scroll
                // lands on the newest message. An empty list targets 0.
                int itemCount = mLinearLayoutManager.getItemCount();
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
                        return 250;
                    }
                };
                linearSmoothScroller.setTargetPosition(targetPosition);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        // Messages stack from the bottom so the newest sit just above the input area.
        mLinearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new LiveMessageAdapter(getActivity(), mLiveMessages, isAnchor());
        mAdapter.setLiveMessageListener(new LiveMessageAdapter.LiveMessageListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
                // The clicked position can be stale after removals, so it is checked against the
                // current size.
                if (position < mLiveMessages.size()) {
                    LiveMessage message = mLiveMessages.get(position);
                    // A long click, or a redirect with no text, opens the redirect directly.
                    if (message.redirect != null && (isLongClick || TextUtils.isEmpty(message.redirect.text))) {
                        onChatMessageClick(message, message.redirect.type, message.redirect.data, message.redirect.uri);
                    } else if (message.getMessageType() == 225) {
                        LiveGameLotteryNoticeMessage remindMessage = (LiveGameLotteryNoticeMessage) message;
                        onChatMessageClick(message, remindMessage.getRedirectType(), remindMessage.getRedirectUrl(), null);
                    } else if (message.isColorTextMessage()) {
                        // A colored text message is reached here only on a short click. It
                        // redirects only when its redirect carries text.
                        if (message.redirect != null && (!TextUtils.isEmpty(message.redirect.text))) {
                            onChatMessageClick(message, message.redirect.type, message.redirect.data, message.redirect.uri);
                        }
                    } else if (message.isRemindMessage() || message.isGuideMessage()) {
                    } else {
                        // Any other message opens the sender's user card.
                        onUserNameClicked(message.getConvertedUser());
                    }

                    // Remind and guide messages are consumed on click. A follow hint is sent and
                    // the tapped item is removed.
                    if (message.isRemindMessage() || message.isGuideMessage()) {
                        LiveRemindMessage remindMessage = (LiveRemindMessage) message;
                        sendLiveMessageAndRefreshUI(LiveMessage.createFollowHintMessage(AppController.getUserId(), remindMessage.getType()));
                        mLiveMessages.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        // Items after the removed one are rebound so their click positions match
                        // the shrunk list.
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
                // Tracks whether the chat list is at rest.
                mRecyclerViewIdle = newState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy >= 0) {
                    int lastVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    int totalItemCount = mLinearLayoutManager.getItemCount();
                    // The local named lastVisibleItem holds the first visible position, so first +
                    // visible children >= total means the last item is on screen. With first 17, 3
                    // children and 20 items, 17 + 3 >= 20, so the list keeps following new
                    // messages. Before history is shown it always follows.
                    mScrollToBottomRequired = !isAlreadyShowHistoryMessage || (lastVisibleItem + visibleItemCount >= totalItemCount);
                } else {
                    // Any upward drag stops auto-follow until the user scrolls back down to the
                    // end.
                    mScrollToBottomRequired = false;
                }
                //已在底部时隐藏新消息提示
                if (mScrollToBottomRequired) {
                    // Once the list is back at the bottom, the new-message hint is hidden through
                    // this runnable.
                    postDelayed(mShowBottomHasNewMessageRunnable);
                }
            }
        });
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);

        mOnlineUserAdapter = new LiveOnlineUserAdapter(this, mOnlineUsers);
        mOnlineUserAdapter.setOnItemClickListener(this::onOnlineUserClicked);
        mOnlineUserRecyclerView.setLayoutManager(new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mOnlineUserRecyclerView.setAdapter(mOnlineUserAdapter);
        mOnlineUserRecyclerView.setHasFixedSize(true);

        // Comment input is limited by CommentLengthFilter with a limit of 60. Going over it
        // triggers the comment_too_long message.
        InputFilter[] filters = new InputFilter[]{new CommentLengthFilter(60, R.string.comment_too_long)};
        etComment.setFilters(filters);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.PHONE_STATE");
        PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver(this);
        // The registered receiver instance is kept in mPhoneStateReceiver.
        registerReceiver(mPhoneStateReceiver = phoneStateReceiver, iFilter);

        // Started here so the first chat-room connection can be timed from initialization.
        mLiveChatRoomFirstConnectingDelta = new ElapsedTimer();
        mLiveChatRoomFetchIpAddressFailedAndRetrying = getString(R.string.live_chat_room_fetch_ip_address_failed_and_retrying);
        mLiveChatRoomConnecting = getString(R.string.live_chat_room_connecting);
        mLiveChatRoomConnectFailed = getString(R.string.live_chat_room_connect_failed);
        mLiveChatRoomConnectionLost = getString(R.string.live_chat_room_connection_lost);
        mLiveChatRoomConnectSuccess = getString(R.string.live_chat_room_connect_success);
        mLoveColorIndex = genRandomLoveColorIndex();

        showBarrageSwitch();

        String type = NetworkMonitor.getInstance().getNetworkDetailType();
        // Warns only on an available network whose type is not "WiFi". A null type shows nothing.
        if (type != null && !type.equals("WiFi") && NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.netstate_mobile);
        }

        // mLiveRoom must exist and carry a room id before the web socket is initialized. When its
        // id is 0, getRoomId falls back to mLive.
        if (mLiveRoom == null) {
            mLiveRoom = new LiveRoom();
        }
        // getRoomId is read here while mLiveRoom.roomId is still 0, so the value comes from mLive.
        if (mLiveRoom.roomId == 0) {
            mLiveRoom.roomId = this.getRoomId();
        }
        mWebSocketPresenter.initWebSocket(mLiveRoom);
        NobleManager.instance().updateNobleInfo();
    }

    public void getFreeGift(String cdBtnText, long giftId, long displayDurationInMillis) {
        mFreeGiftView.setVisible(true, true);
        // The free gift view is clickable only when giftId is 0.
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
            // The ranking page receives the weekly contribution count and weekly rank, not the
            // total.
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
        // Opens only when both an anchor and a current user exist.
        if (anchor != null && mUser != null) {
            AppController.get().toUserGiftRank(LiveBaseActivity.this, anchor, isAnchor(), mGiftCount);
        }
    }

    public void getOnlineUserAvatarCache(List<LiveOnlineUser> users, LiveOnlineUserAdapter onlineUserAdapter) {
        StringBuilder userIds = new StringBuilder();
        for (LiveOnlineUser user : users) {
            String source = user.id + "_" + user.source;
            // Cache keys are "id_source". Users already cached get their avatar and frame at once,
            // and only the missing keys are joined with commas for the request.
            if (mAvatarCacheMap.containsKey(source)) {
                user.avatar = mAvatarCacheMap.get(source);
                Pair<String, String> pair = mAvatarFrameCacheMap.get(source);
                // A frame is applied only when both its path and its template are non-empty.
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
        // No request is sent when every user was cached or the activity is finishing.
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
                            // Without the image template map no avatar URL can be built, so every
                            // item is skipped.
                            if (avatarItem == null || keyValueMap.isEmpty()) {
                                continue;
                            }
                            String source = avatarItem.opt("i") + "_" + avatarItem.opt("s");
                            String userHeadUrl = avatarItem.optString("a");
                            String templateKey = avatarItem.optString("t");
                            String template = keyValueMap.get(templateKey);
                            // The avatar is the template with "$" replaced by the head URL. A
                            // missing template caches an empty string, so that key counts as
                            // cached from then on.
                            String avatar = !TextUtils.isEmpty(template) ? template.replace("$", userHeadUrl) : "";
                            mAvatarCacheMap.put(source, avatar);
                            //以下是头像框处理
                            userHeadUrl = avatarItem.optString("f");
                            templateKey = avatarItem.optString("pt");
                            mAvatarFrameCacheMap.put(source, new Pair<String, String>(userHeadUrl, templateKey));
                        }
                        // Runs again on the same list so the freshly cached entries are copied
                        // onto the users and the adapter is refreshed.
                        getOnlineUserAvatarCache(users, onlineUserAdapter);
                    }
                }
            }, "live_user_avatar_" + ids, true);
        }
        // This refresh runs at once for the cached entries, before any request returns.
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

}

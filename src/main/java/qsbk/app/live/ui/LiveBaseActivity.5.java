package qsbk.app.live.ui;
import android.content.Intent;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGAImageView;
import java.util.LinkedList;
import java.util.List;
import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.WebHost;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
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
import qsbk.app.live.widget.live.ProTopRankView;
import qsbk.app.live.widget.live.WeekStarView;

/**
 * Shared base for live room screens. initView binds views and listeners first and creates the
 * presenters last, and the class receives clicks, touches, user card, message, web host and phone
 * state callbacks.
 */
public abstract class LiveBaseActivity extends StreamMediaActivity implements View.OnClickListener, View.OnTouchListener, UserCardDialog.UserCardListener,
                                                                              LiveMessageListener, WebHost, PhoneStateReceiver.PhoneStateListener2 {

    public DecorPresenter mDecorPresenter;
    public FamilyPresenter mFamilyPresenter;
    public GamePresenter mGamePresenter;
    public PkPresenter mPkPresenter;
    public LiveMessagePresenter mLiveMessagePresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public LiveActivityPresenter mLiveActivityPresenter;

    public LiveTouchPresenter mLiveTouchPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public MicPresenter mMicPresenter;
    public WishGiftPresenter mWishGiftPresenter;

    public CommonVideo mLive;

    public TextureView mCameraView;//预览图像视图
    public RecyclerView mRecyclerView;
    public LinearLayout mBottomBar;
    public LinearLayout llLiving;
    public BarrageLayout mBarrageAnimLayout;
    public GlobalBarrageLayout mGlobalBarrageAnimLayout;
    public View mChatContainer;
    public View mTouchView;
    public LinearLayout llComment;
    public FrameLayout mScrollView;
    public FrameLayout flLayoutContent;
    public GiftBox mGiftBox;

    public UserEnterAnimView mUserEnterAnimView;

    public User mUser;

    public SimpleDraweeView ivBackground;
    public RelativeLayout dynamicAdjustContain;

    protected ViewGroup llLiveUserInfo;
    protected SimpleDraweeView ivAvatar;
    protected TextView tvName;
    protected LoadingBar ivConnecting;
    protected SVGAImageView frameViewGuard;
    protected TextView btnFollowAnchor;
    protected FrameLayout flFollowAnchor;
    protected TextView tvHasNewMessage;
    public ImageView btnClose;
    protected View btnComment;
    public FrameAnimationView btnLove;
    protected ImageView btnMore;
    protected CommonEditText etComment;
    protected Button btnSendComment;
    protected FavorLayout mFavorAnimLayout;
    protected GiftLayout mGiftAnimLayout;
    public LargeGiftLayout mLargeGiftAnimLayout;
    protected VolumeControllerView mVolumeControllerView;
    protected LinearLayout llNickId;
    protected TextView tvNickIdPrefix;
    protected TextView tvNickId;
    protected View mChatPlaceHolder;
    protected View mChatRoomBg;
    protected TextView tvOnlineUserCount;
    protected CustomFadingEdgeRecyclerView mOnlineUserRecyclerView;

    protected ProTopRankView mTopThreeView;
    protected LevelUpView mLevelUpView;

    protected WeekStarView mWeekStarView;

    public FreeGiftView mFreeGiftView;
    protected KeyBoardUtils mKeyboardUtils;

    /**
     * Live floating gift view
     */
    public GlobalGiftView mGlobalGiftView;

    protected TextView tvDebugInfo;
    public ImageView btnCloseScroll;

    protected ViewFlipper vfGiftCount;
    protected TextView tvGiftCountTotal;
    protected TextView tvGiftCountWeek;
    protected RelativeLayout rlGiftCount;
    // 用户卡片
    protected UserCardDialog mUserCardDialog;

    protected LiveWebSocketPresenter mWebSocketPresenter;

    /**
     * Set up by ensureNormalChatHeightInit before onAutoAdjustChatRoomHeight applies it.
     */
    public int mNormalChatHeight;

    protected String mAtUserName;

    protected User mAtUser;

    //连接服务器第一次连接的时间
    protected ElapsedTimer mLiveChatRoomFirstConnectingDelta;

    protected int mPCLiveChatHeight;

    private View mPopupListView;

    private WebPlugin mPlugin;
    protected TextView tvNobleCount;
    /**
     * The shared chat message list. Admin changes rewrite the users inside its entries in place.
     */
    protected List<LiveMessage> mLiveMessages = new LinkedList<>();

    protected LinearLayout llTipsFollowAnchor;

    protected TextView tvGiftWeekStarRank;
    protected TextView tvGuardCount1;
    protected TextView tvGuardCount2;

    protected TextView tvBarrageSwitch;

    public PayPresenter mPayPresenter;
    public GiftSendPresenter mGiftSendPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;

    @Override
    protected void initView() {
        super.initView();

        mKeyboardUtils = KeyBoardUtils.build();
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardHiddenListener() {
            @Override
            public void onKeyboardHiddenChanged(int keyboardHeight, boolean hide) {
                // A height change that matches a virtual navigation bar toggle is handled as a
                // navigation bar change, and the keyboard logic below is skipped for that event.
                if (isVirtualNavigationChanged(keyboardHeight - getPreviousKeyboardHeight())) {
                    onNavigationBarChanged(keyboardHeight);
                    return;
                }

                // Keyboard changes are forwarded only on hide, or on show while the comment box
                // has focus, and never while the extra chat labels are showing.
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

        mCameraView = (TextureView) findViewById(R.id.textureview);

        mTouchView = findViewById(R.id.touch_view);
        // Being clickable lets the view consume the down event and keep getting the rest of the
        // gesture even when the touch listener returns false.
        mTouchView.setClickable(true);
        mTouchView.setOnTouchListener(this);
        ivConnecting = (LoadingBar) findViewById(R.id.iv_connecting);
        // The connecting indicator starts hidden.
        ivConnecting.setVisibility(View.GONE);
        ivBackground = (SimpleDraweeView) findViewById(R.id.iv_background);

        dynamicAdjustContain = (RelativeLayout) findViewById(R.id.dynamic_adjust_position_contain);

        mGlobalGiftView = (GlobalGiftView) findViewById(R.id.broadbast_marquee);

        llLiveUserInfo = (ViewGroup) findViewById(R.id.ll_live_user_info);
        llLiveUserInfo.setOnClickListener(this);
        ivAvatar = (SimpleDraweeView) findViewById(R.id.iv_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        llLiving = (LinearLayout) findViewById(R.id.ll_living);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mChatContainer = findViewById(R.id.chat_container);
        mChatPlaceHolder = findViewById(R.id.chat_placeholder);
        mChatRoomBg = findViewById(R.id.live_chatroom_bg);
        tvOnlineUserCount = (TextView) findViewById(R.id.tv_online_user_count);
        frameViewGuard = (SVGAImageView) findViewById(R.id.guard_frame_view);
        btnFollowAnchor = (TextView) findViewById(R.id.btn_follow_anchor);
        flFollowAnchor = (FrameLayout) findViewById(R.id.fl_follow_anchor);
        flFollowAnchor.setOnClickListener(this);
        tvHasNewMessage = (TextView) findViewById(R.id.tv_has_new_message);
        tvHasNewMessage.setOnClickListener(this);

        mBottomBar = (LinearLayout) findViewById(R.id.ll_action);
        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnComment = findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(this);
        btnLove = (FrameAnimationView) findViewById(R.id.btn_love);
        // The love button is optional in some layouts, so it is wired only when present.
        if (btnLove != null) {
            btnLove.setOnClickListener(this);
        }
        btnMore = (ImageView) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        tvBarrageSwitch = (TextView) findViewById(R.id.tv_barrage_switch);
        tvBarrageSwitch.setOnClickListener(this);

        etComment = (CommonEditText) findViewById(R.id.et_comment);
        etComment.setOnEditorActionListener((v, actionId, event) -> onCommentEditorAction(v, actionId, event));
        etComment.setOnKeyListener((v, keyCode, event) -> onCommentKeyDown(v, keyCode, event));
        btnSendComment = (Button) findViewById(R.id.btn_send);
        btnSendComment.setOnClickListener(this);

        mFavorAnimLayout = (FavorLayout) findViewById(R.id.fl_favor_anim);
        mFavorAnimLayout.setLiveMessageListener(this);
        mGiftAnimLayout = (GiftLayout) findViewById(R.id.fl_gift_anim);
        mGiftAnimLayout.setLiveMessageListener(this);
        mBarrageAnimLayout = (BarrageLayout) findViewById(R.id.fl_barrage_anim);
        mBarrageAnimLayout.setLiveMessageListener(this);
        mGlobalBarrageAnimLayout = (GlobalBarrageLayout) findViewById(R.id.fl_global_barrage_anim);
        mGlobalBarrageAnimLayout.setLiveMessageListener(this);
        mUserEnterAnimView = (UserEnterAnimView) findViewById(R.id.user_enter_anim_view);
        mUserEnterAnimView.setLiveMessageListener(this);
        mLargeGiftAnimLayout = (LargeGiftLayout) findViewById(R.id.large_gift_anim);
        mLargeGiftAnimLayout.setLiveMessageListener(this);
        mLargeGiftAnimLayout.setHideUserInfo(false);

        mVolumeControllerView = (VolumeControllerView) findViewById(R.id.vc);

        llNickId = (LinearLayout) findViewById(R.id.ll_nick_id);
        tvNickIdPrefix = (TextView) findViewById(R.id.tv_nick_id_prefix);
        tvNickId = (TextView) findViewById(R.id.tv_nick_id);

        mTopThreeView = (ProTopRankView) findViewById(R.id.top_three_view);
        mTopThreeView.setLiveMessageListener(this);
        mLevelUpView = (LevelUpView) findViewById(R.id.level_up_view);
        tvGuardCount1 = (TextView) findViewById(R.id.tv_guard_count_1);
        tvGuardCount2 = (TextView) findViewById(R.id.tv_guard_count_2);
        // When the first guard count view exists, the second is assumed to exist as well.
        if (tvGuardCount1 != null) {
            tvGuardCount1.setOnClickListener(this);
            tvGuardCount2.setOnClickListener(this);
        }

        vfGiftCount = (ViewFlipper) findViewById(R.id.vf_gift_count);
        tvGiftCountTotal = (TextView) findViewById(R.id.tv_gift_count_total);
        tvGiftCountTotal.setOnClickListener(this);
        tvGiftCountWeek = (TextView) findViewById(R.id.tv_gift_count_week);
        rlGiftCount = (RelativeLayout) findViewById(R.id.rl_gift_count);
        mWeekStarView = (WeekStarView) findViewById(R.id.fl_zhouxing);
        tvGiftWeekStarRank = (TextView) findViewById(R.id.tv_zhouxing_rank);

        // The gift count flipper's presence implies the week count and week star rank views are
        // present too.
        if (vfGiftCount != null) {
            vfGiftCount.setOnClickListener(this);
            tvGiftCountWeek.setOnClickListener(this);
            tvGiftWeekStarRank.setOnClickListener(this);
        }

        tvNobleCount = (TextView) findViewById(R.id.tv_noble_count);
        if (tvNobleCount != null) {
            tvNobleCount.setOnClickListener(this);
        }

        mOnlineUserRecyclerView = (CustomFadingEdgeRecyclerView) findViewById(R.id.live_online_user);

        llTipsFollowAnchor = (LinearLayout) findViewById(R.id.tips_follow);
        // mScrollView and flLayoutContent always refer to the same view.
        mScrollView = flLayoutContent = (FrameLayout) findViewById(R.id.layout_content);

        btnCloseScroll = (ImageView) findViewById(R.id.btn_close_scroll);
        if (btnCloseScroll != null) {
            btnCloseScroll.setOnClickListener(this);
            AppHelper.addSupportForTransparentStatusBarMargin(btnCloseScroll);
        }
        tvDebugInfo = (TextView) findViewById(R.id.tv_debug_info);
        if (tvDebugInfo != null){
            tvDebugInfo.setOnLongClickListener(v -> onDebugInfoLongClick(v));
        }

        AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.adjust_contain));
        AppHelper.addSupportForTransparentStatusBarMargin(mVolumeControllerView);

        // The model check is case-sensitive, so only the spellings "Meitu" and "meitu" turn the
        // fading edge off.
        String model = AppInfo.getDeviceModel();
        // Fading edge of the chat room is disabled on Meitu devices
        mRecyclerView.setVerticalFadingEdgeEnabled(!(model.contains("Meitu") || model.contains("meitu")));

        mFreeGiftView = (FreeGiftView) findViewById(R.id.ll_free_gift);
        mFreeGiftView.setOnClickListener(this);
        // Starts disabled and does not respond to clicks until something enables it.
        mFreeGiftView.setEnabled(false);

        mFamilyPresenter = new FamilyPresenter(this);
        mDecorPresenter = new DecorPresenter(this);
        mPkPresenter = new PkPresenter(this);
        // Binds whatever mStreamMediaPresenter holds at this moment, so it has to be set before
        // this point in initView.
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

    /**
     * Kept separate from initView. It must run before isMessageOverload or
     * isRequiredShowLiveConnectMessage is called, since both dereference mWebSocketPresenter.
     */
    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new LiveWebSocketPresenter(this);
    }

    public boolean isAnchor() {
        return isAnchor(mUser);
    }

    /**
     * Closed for the anchor and for the special app. Otherwise the switch is open only when the
     * template barrage list is non-null and non-empty.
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

    /**
     * Null-safe, so it returns false before the presenter exists.
     */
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
        // Both the id and the origin must match, so the same id coming from another origin is not
        // the current user.
        return msg.getUserId() == mUser.getOriginId() && msg.getOrigin() == mUser.getOrigin();
    }

    @Override
    public boolean isMessageOverload() {
        return mWebSocketPresenter.isMessageOverload();
    }

    @Override
    public boolean isMessageOverloadOrLowDevice() {
        // A low specification device is treated the same as message overload.
        return isMessageOverload() || AppHelper.getInstance().isLowSpecificationDevice();
    }

    /**
     * Null-safe, so it returns false before the presenter exists.
     */
    public boolean isMicConnecting() {
        return mMicPresenter != null && mMicPresenter.isMicConnecting();
    }

    public boolean isPCLive() {
        return mLive != null && mLive.isPCLive();
    }

    public boolean isPopupListViewShowing() {
        // A popup list counts as showing whenever the field is non-null.
        return mPopupListView != null;
    }

    protected boolean isRequiredShowLiveConnectMessage() {
        // True only when the reconnect delay is above 1 and at least 3000 ms have passed since the
        // first connection attempt. For example, a delay of 2 with 3500 ms elapsed shows the
        // message, but 2999 ms does not.
        return mWebSocketPresenter.getTryReconnectWebSocketDelay() > 1 && mLiveChatRoomFirstConnectingDelta.getDelta() >= 3000L;
    }

    public boolean isShouldShowFreeGift() {
        return mFreeGiftView.isShouldShow();
    }

    protected boolean isShowLiveInfoRequired() {
        // Requires both the user setting and a test-only channel.
        return AppSettings.INSTANCE.getShowLiveInfo() && AppHelper.getInstance().isTestOnlyChannel();
    }

    protected boolean isShowingInputCommentView() {
        return llComment.getVisibility() == View.VISIBLE;
    }

    protected boolean isShowingUserCardDialog() {
        return mUserCardDialog != null && mUserCardDialog.isShowing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30001) {
            long coin = mPayPresenter.getBalance();
            long packageCoin = mPayPresenter.getPackageCoin();
            mGamePresenter.updateBalance(coin, packageCoin);
            if (mGiftBox != null) {
                mGiftBox.setBalanceView(coin, packageCoin);
            }
        } else if (requestCode == 30002 && resultCode == RESULT_OK) {
            mPayPresenter.dismissDialog();
        } else if (requestCode == 1111 && resultCode == RESULT_OK) {
            mLiveButtonPresenter.showCustomBtnRedDot("task", false);
        } else if (requestCode == 20001 && resultCode == RESULT_OK) {
            // The Intent is read without a null check, so this result must carry one. A missing
            // extra falls back to -1.
            showGiftCategory(data.getLongExtra("giftCategoryId", -1L));
        }
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The local message list is updated before the admin message is sent.
     */
    public void onAddOrCancelAdminSuccess(User user) {
        onAdminStatusUpdate(user);
        LiveMessage cmd1 = LiveMessage.createAdminMessage(mUser.getOriginId(), user.getOriginId(), user.getOrigin(), user.isAdmin());
        sendLiveMessageAndRefreshUI(cmd1);
    }

    public void onAdminStatusUpdate(User user) {
        // Matches on user id alone, unlike isMe, and skips messages that have no attached user.
        for (LiveMessage msg: mLiveMessages) {
            if (msg.getUserId() == user.getOriginId() && msg.getUser() != null) {
                msg.getUser().isManager = user.isAdmin;
            }
        }
    }

    @Override
    public void onAnimAvatarClick(User user) {
        onUserNameClicked(user);
    }

    public void onAtTa(User user) {
        if (user != null && !TextUtils.isEmpty(user.name)) {
            String name = user.name.trim();
            mAtUser = user;
            mAtUserName = "@" + name + " ";
            // The comment box opens after a 100 ms delay rather than immediately.
            postDelayed(this::doComment, 100L);
        } else {
            mAtUser = null;
            mAtUserName = "";
        }
    }

    /**
     * The normal height is initialised first. PC live uses its own chat height instead.
     */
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
        // Back goes through doClose(false) rather than the default activity finish.
        doClose(false);
    }

}

/*
 * Runs the screen for a one-to-one video or audio call, shared by an anchor side and a user side;
 * subclasses supply the inner layout and the peer user. initView inflates the subclass layout into
 * a stub, binds views and clicks, and creates the mic, web socket, pay and touch presenters, while
 * the stream presenter gets the camera view and a listener that drives the connecting bar. Call
 * state is read from the web socket presenter, and public hooks such as showCallRingUI,
 * onPrepareMic, onMicDisconnected, onBalanceAlert and onUpdateCallData switch the views among the
 * pre-call, ringing and connected layouts. Back presses, taps and the close button first go
 * through onInterceptBackPressed, so an open panel is dismissed before anything closes the call.
 * doClose then finishes the activity or returns to the pre-call layout, depending on
 * mStayAfterCallEnd.
 */
package qsbk.app.live.ui.ovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AudioHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.NotificationUtils2;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoMessageAdapter;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveOvoGameRequestMessage;
import qsbk.app.live.model.LiveOvoUserInfoMessage;
import qsbk.app.live.presenter.LiveTouchPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.mic.OvoMicPresenter;
import qsbk.app.live.presenter.stream.CameraController;
import qsbk.app.live.presenter.stream.StreamStatusListener;
import qsbk.app.live.presenter.websocket.OvoWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.live.utils.LiveUtils;
import qsbk.app.live.utils.PopupWindowManager;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.live.widget.live.LivePermissionDialog;

/**
 * Subclasses must give getChildLayoutId and getPeer. The activity is itself the click, gift box,
 * phone state and touch listener, so every view bound here sends its events to onClick or onTouch
 * below.
 */
public abstract class OvoBaseActivity extends StreamMediaActivity implements View.OnClickListener,
        GiftBox.GiftBoxListener, PhoneStateReceiver.PhoneStateListener, View.OnTouchListener {
    protected static final String TAG = "OvoBaseActivity";

    /**
     * Entry source read from the launching intent's "from" extra; it decides mStayAfterCallEnd and
     * feeds the stat entrance in getEntrance.
     */
    public String mFrom;
    /**
     * Call target from the intent's "data" extra. It can be null, so each use checks it first;
     * onUpdateOvoData overwrites its price fields.
     */
    public Ovo mOvo;
    /**
     * Logged-in user, captured once in initView and used as the sender id of chat messages.
     */
    protected User mUser;
    /**
     * Created by initWebSocketPresenter, which subclasses may override. initData and most handlers
     * dereference it with no null check, so it has to exist before they run.
     */
    protected OvoWebSocketPresenter mWebSocketPresenter;
    public OvoMicPresenter mMicPresenter;
    private PhoneStateReceiver mPhoneStateReceiver;
    private PayPresenter mPayPresenter;
    private KeyBoardUtils mKeyboardUtils;
    protected LiveTouchPresenter mTouchPresenter;

    protected FrameLayout mPreviewContainer;

    public SimpleDraweeView mFullScreenBackgroundSdv;
    private LoadingBar mConnectingLoadingBar;

    protected View mContentContainer;
    protected View mCloseBtn;
    protected View mSwitchCameraBtn;

    protected View mUserInfoLinearLayout;
    protected View mUserIntroLinearLayout;
    protected View mIncomeContainer;

    protected LinearLayout mStartLiveTipsLinearLayout;
    protected TextView mStartLiveTipsTextView;

    protected TextView mTipsTextView;
    protected TextView mAnchorInfoTextView;
    protected TextView mAnchorIntroTextView;
    protected View mCallActionLayout;
    protected TextView mHandOffBtn;
    protected TextView mAcceptBtn;

    protected TextView mFreeCardCountTv;

    protected View mActionLinearLayout;
    protected TextView mNickIdTextView;
    private TextView mFollowBtn;
    protected TextView mCallIncomeTextView;

    protected Button mChatMenuBtn;

    protected RecyclerView mChatRecyclerView;

    protected ImageView mChargeMenuIv;
    protected ImageView mCanvasMenuIv;
    protected ImageView mPrivateMsgMenuIv;

    protected EditText mChatEditText;
    protected TextView mGiftIncomeTextView;
    private GiftBox mGiftBox;
    /**
     * Last gift tapped in the gift box; while it is null, doSendGift does nothing.
     */
    private GiftData mCurrentGift;
    protected View mBottomBar;
    protected FrameLayout mTextureViewContainer;
    protected TextureView mCameraView;

    protected View mBalanceAlertContainer;
    /**
     * Running balance countdown, kept so that a new alert or a successful top-up can cancel it
     * before it ends.
     */
    private ValueAnimator mBalanceAlertAnimator;
    private VolumeControllerView mVolumeControllerView;

    /**
     * Request code that onRequestPermissionsResult matches before it shows the permission dialog.
     */
    protected final int REQUEST_PERMISSION = 40001;
    /**
     * Built over mChatData itself, so clearing that list must be followed by notifyDataSetChanged,
     * as onMicDisconnected and showInitUIBeforeCall do.
     */
    private OvoMessageAdapter mChatAdapter;
    // 用于保存原始的聊天消息
    private List<LiveMessage> mChatData = new ArrayList<>();
    /**
     * True only for the "ovo_list_entry" and "main" sources. close() then resets to the pre-call
     * layout instead of finishing. onResume clears it when the user is logged out, and the close
     * button clears it when no ring or call is active.
     */
    protected boolean mStayAfterCallEnd = false;
    /**
     * Set by onMicConnected and cleared by onMicDisconnected; onMicConnected reads its old value
     * to tell the first connect from later ones.
     */
    protected boolean mMicConnect;

    /**
     * Last reported quality for the own uplink (owner) and for the peer (other); both start at 0
     * and are compared in onUpdateNetworkQuality to detect a change.
     */
    private int mNetworkQualityOwner = 0;
    private int mNetworkQualityOther = 0;

    /**
     * Only tags statistics: it picks the entrance text in getEntrance and the call label in
     * showCallRingUI.
     */
    private boolean mStatFakeCall = false;

    // 用户信息加载失败的标记，用于之后重新展示用户信息
    private boolean mLoadUserInfoFailed = false;

    protected PopupWindow mCanvasTipsPopupWindow;
    /**
     * Held as one instance so dismissCanvasTipsPopupWindow can remove this exact runnable from the
     * canvas menu icon's queue.
     */
    protected final Runnable mCanvasTipsPopupWindowDismissTask = this::dismissCanvasTipsPopupWindow;

    /**
     * Layout resource that inflateChildLayout puts into the stub_content ViewStub.
     */
    protected abstract int getChildLayoutId();

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_ovo_base_activity;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * Runs after inflateChildLayout in initView, so views added by the subclass layout can be
     * found by id here as well.
     */
    protected void bindViewManually() {
        // 空白区点击
        findViewById(R.id.touch_view).setOnTouchListener(this);
        // 灰色区域点击
        mContentContainer = findViewById(R.id.layout_content);
        mContentContainer.setOnTouchListener(this);
        // Below API 23 the content container's background is set to transparent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContentContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        mCloseBtn = findViewById(R.id.btn_close);
        mSwitchCameraBtn = findViewById(R.id.btn_switch_camera);
        mVolumeControllerView = findViewById(R.id.vc);
        // 摄像头
        mCameraView = findViewById(R.id.live_ovo_aty_ttv);
        mTextureViewContainer = findViewById(R.id.live_ovo_aty_fl_ttv_container);
        // 跟画布相关
        mPreviewContainer = findViewById(R.id.live_ovo_aty_fl_preview_container);
        mFullScreenBackgroundSdv = findViewById(R.id.live_ovo_aty_full_screen_background);
        mConnectingLoadingBar = findViewById(R.id.live_ovo_aty_lb_connecting);

        mUserInfoLinearLayout = findViewById(R.id.ll_user_info);
        mNickIdTextView = findViewById(R.id.tv_nick_id);
        mFollowBtn = findViewById(R.id.tv_follow);
        mStartLiveTipsLinearLayout = findViewById(R.id.live_ovo_tips_ll_root);
        mStartLiveTipsTextView = findViewById(R.id.live_ovo_tips_tv_content);

        mUserIntroLinearLayout = findViewById(R.id.ll_user_intro);
        mTipsTextView = findViewById(R.id.tv_tips);
        mAnchorInfoTextView = findViewById(R.id.tv_anchor_info);
        mAnchorIntroTextView = findViewById(R.id.tv_anchor_intro);

        mCallActionLayout = findViewById(R.id.ll_call_action);
        mHandOffBtn = findViewById(R.id.btn_hand_off);
        mAcceptBtn = findViewById(R.id.btn_accept);

        mFreeCardCountTv = findViewById(R.id.tv_free_card_count);

        mBottomBar = findViewById(R.id.container_bottom_bar);
        mGiftBox = findViewById(R.id.gift_box);
        mChatRecyclerView = findViewById(R.id.live_ovo_aty_ctv_chat);
        mActionLinearLayout = findViewById(R.id.live_ovo_aty_ll_bottom_actions);
        mChatMenuBtn = findViewById(R.id.live_ovo_aty_btn_menu_chat);

        mChargeMenuIv = findViewById(R.id.live_ovo_aty_ib_menu_charge);
        mCanvasMenuIv = findViewById(R.id.live_ovo_aty_iv_menu_canvas);
        mPrivateMsgMenuIv = findViewById(R.id.live_ovo_aty_iv_menu_pm);

        mChatEditText = findViewById(R.id.live_ovo_et_chat);
        mIncomeContainer = findViewById(R.id.ll_income);
        mCallIncomeTextView = findViewById(R.id.tv_call_income);
        mGiftIncomeTextView = findViewById(R.id.tv_gift_income);
        mBalanceAlertContainer = findViewById(R.id.container_balance_alert);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void bindClickManually() {
        mFullScreenBackgroundSdv.setOnClickListener(this);
        mContentContainer.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mSwitchCameraBtn.setOnClickListener(this);
        mUserInfoLinearLayout.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mHandOffBtn.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);

        mChatRecyclerView.setOnTouchListener(this);
        mChatMenuBtn.setOnClickListener(this);

        mChargeMenuIv.setOnClickListener(this);
        findViewById(R.id.live_ovo_aty_iv_menu_gift).setOnClickListener(this);
        findViewById(R.id.live_ovo_aty_iv_menu_game).setOnClickListener(this);

        mCanvasMenuIv.setOnClickListener(this);
        mPrivateMsgMenuIv.setOnClickListener(this);
        findViewById(R.id.live_ovo_aty_iv_beauty).setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        inflateChildLayout();
        bindViewManually();
        bindClickManually();

        AppHelper.addSupportForTransparentStatusBar(mContentContainer);
        AppHelper.addSupportForTransparentStatusBarMargin(mPreviewContainer);
        AppHelper.addSupportForTransparentStatusBarMargin(mCloseBtn);

        LiveUtils.setCornerAfterLollipop(mPreviewContainer, DisplayUtils.dp2Px(5));

        mUser = AppHelper.getInstance().getUserInfoProvider().getUser();
        mGiftBox.setGiftType(3);
        // Registers this activity with the gift box, so gift taps arrive in onGiftItemClick and
        // sends in doSendGift.
        mGiftBox.setGiftBoxListener(this);
        mMicPresenter = new OvoMicPresenter(this);
        // Links the mic presenter to the stream presenter that the base class owns, before the
        // camera is started in initCamera.
        mMicPresenter.bindStreamMediaPresenter(mStreamMediaPresenter);
        initWebSocketPresenter();
        mPayPresenter = new PayPresenter(this);
        mTouchPresenter = new LiveTouchPresenter(this);

        OvoHelper.cancelOvoNotification();

        initMessageList();

        setupChatInput();

        initGiftConfig();

        initCamera();

        initKeyboardEvents();
        registerPhoneStateReceiver();

        showCanvasTipsPopupWindow();
    }

    protected void initWebSocketPresenter() {
        mWebSocketPresenter = new OvoWebSocketPresenter(this);
    }

    /**
     * Maps stream events onto the connecting bar: connect and enter-room hide it, buffering shows
     * it after a 1000 ms delay through showConnectingDelayed, and an error shows it at once.
     */
    protected void initCamera() {
        mStreamMediaPresenter.init(getCameraView(), new StreamStatusListener() {
            @Override
            public void onConnect() {
                hideConnecting();
            }

            @Override
            public void onBuffering() {
                showConnectingDelayed();
            }

            @Override
            public void onError() {
                showConnecting();
            }

            @Override
            public void onEnterRoom() {
                hideConnecting();
            }
        });
    }

    /**
     * A keyboard show or hide moves or hides the chat input through switchChatInput. A navigation
     * bar change sets the content container's bottom padding to getNavigationHideHeight and passes
     * the same height to the render presenter.
     */
    private void initKeyboardEvents() {
        mKeyboardUtils = KeyBoardUtils.build();
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeightInPx, boolean hide) {
                switchChatInput(keyboardHeightInPx, hide);
            }

            @Override
            public void onNavigationBarChanged(int NavigationBarHeightInPx) {
                mContentContainer.setPadding(mContentContainer.getPaddingLeft(),
                        mContentContainer.getPaddingTop(),
                        mContentContainer.getPaddingRight(),
                        getNavigationHideHeight());
                mRenderPresenter.onNavigationBarStatusChanged(getNavigationHideHeight());
            }
        });
    }

    /**
     * Listens for phone state broadcasts; the receiver calls back into onCallOffHook and
     * onCallIdle, and onDestroy unregisters it.
     */
    private void registerPhoneStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(mPhoneStateReceiver, intentFilter);
    }

    private void setupChatInput() {
        // Both the IME send action and a hardware Enter key send the message; returning true
        // consumes the event so the editor does not handle it too.
        mChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The vertical fading edge is turned off when the device model string contains either of two
     * fixed names. Stacking from the end keeps the newest messages at the bottom of the list.
     */
    private void initMessageList() {
        String deviceModel = AppInfo.getDeviceModel();
        mChatRecyclerView.setVerticalFadingEdgeEnabled(!deviceModel.contains("Meitu") && !deviceModel.contains("meitu"));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setStackFromEnd(true);
        mChatRecyclerView.setLayoutManager(mLayoutManager);
        mChatAdapter = new OvoMessageAdapter(mChatData);
        mChatRecyclerView.setAdapter(mChatAdapter);
    }

    /**
     * Shows a mobile-network toast when the network is available and its type is not "WiFi"; a
     * null type skips the check.
     */
    private void initGiftConfig() {
        String networkType = NetworkMonitor.getInstance().getNetworkDetailType();
        if (networkType != null) {
            if (!networkType.equals("WiFi") && NetworkMonitor.getInstance().isNetworkAvailable()) {
                ToastUtils.Short(R.string.netstate_mobile);
            }
        }

        // The callback rebuilds the gift panel once the template config is updated; onDestroy
        // clears it so it no longer refers to this activity.
        TemplateUtils.instance().setUpdateConfigCallback(new TemplateUtils.UpdateConfigCallback() {

            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }
        });
        TemplateUtils.instance().updateConfigInfo(true);
    }

    /**
     * After inflate a ViewStub leaves the view tree, so findViewById returns null on a second call
     * and the null check skips inflation.
     */
    private void inflateChildLayout() {
        ViewStub viewStub = findViewById(R.id.stub_content);
        if (viewStub != null) {
            viewStub.setLayoutResource(getChildLayoutId());
            viewStub.inflate();
        }
    }

    @Override
    protected void initData() {
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            ToastUtils.Short(R.string.user_not_login);
            finish();
            return;
        }
        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
            ToastUtils.Short(R.string.network_not_well);
            finish();
            return;
        }
        initData(getIntent());
    }

    /**
     * Also called from onNewIntent. callType defaults to 1 when there is no intent or no "type"
     * extra, and mOvo stays as it was if the intent is null. For example a "from" of "main" makes
     * mStayAfterCallEnd true, while a null "from" makes it false.
     */
    protected void initData(Intent data) {
        // Closes any open grade dialog before the new call data replaces the old.
        mWebSocketPresenter.closeGradeDialog(true);
        int callType = 1;
        if (data != null) {
            mOvo = (Ovo) data.getSerializableExtra("data");
            callType = data.getIntExtra("type", 1);
            mFrom = data.getStringExtra("from");
        }
        mWebSocketPresenter.setCallType(callType);
        mStayAfterCallEnd = TextUtils.equals("ovo_list_entry", mFrom) || TextUtils.equals("main", mFrom);
    }

    /**
     * With no peer it only logs: the runnable never runs and no failure UI is shown. A valid check
     * runs the runnable; a failure goes to onCallRequestFailed.
     */
    protected void checkBeforeCall(Runnable runnable) {
        User user = getPeer();
        if (user == null) {
            RemixLogger.d("checkBeforeCall: peerUser is null, return");
            return;
        }
        OvoHelper.createReqBuilderOfOvoCallValid(this, user)
                .onSuccess((RequestBuilder.ResponseConsumer) o -> {
                    if (runnable != null) {
                        runnable.run();
                    }
                })
                .onFailed((responseCode, serverMessage) -> onCallRequestFailed(responseCode, serverMessage))
                .request();
    }

    /**
     * Code -534 opens the gender picker, whose next page is the detail page for OvoUserActivity
     * and the new page otherwise. Codes -510 and -511 open the leave-message page with mOvo. Any
     * other code shows the server message. Every branch then resets to the pre-call layout.
     */
    private void onCallRequestFailed(int responseCode, String serverMessage) {
        if (responseCode == -534) {
            String nextPage = (this instanceof OvoUserActivity) ? "/ovo/detail" : "/ovo/new";
            ARouter.getInstance().build("/live/gender/picker")
                    .withString("next", nextPage)
                    .withSerializable("data", mOvo)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down).navigation(getActivity());
        } else if (responseCode == -510 || responseCode == -511) {
            ARouter.getInstance().build("/ovo/leavemsg")
                    .withSerializable("data", mOvo)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(getActivity());
        } else {
            ToastUtils.Short(serverMessage);
        }
        showInitUIBeforeCall();
    }

    /**
     * Shows the fields the peer already holds at once, then fetches fresh ones that
     * onUserInfoLoaded copies in and shows again.
     */
    public void initUserInfo() {
        showUserInfo();
        loadUserInfo();
    }

    /**
     * Disconnects first, then detaches the presenter from this activity.
     */
    protected void disconnectWebSocket() {
        mWebSocketPresenter.disconnect();
        mWebSocketPresenter.detach();
    }

    public void doClose() {
        // onCall is read before the CLOSE request is sent. Not on a call leads to close(). On a
        // call with the socket disconnected, the close is handled locally through
        // onVideoChatClose. On a call with the socket connected, nothing more is done here after
        // the dial request.
        boolean onCall = mWebSocketPresenter.isOnCall();
        if (mWebSocketPresenter.isConnected() && mWebSocketPresenter.isRingingOrCalling()) {
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CLOSE);
        }
        if (!onCall) {
            close();
        } else {
            if (!mWebSocketPresenter.isConnected()) {
                mWebSocketPresenter.onVideoChatClose("", "已接通视频聊天，WebSocket未连接");
            }
        }
    }

    @Override
    public void onCallOffHook() {
        doClose();
    }

    @Override
    public void onCallIdle() {

    }

    /**
     * Finishes the activity unless mStayAfterCallEnd is set; then it returns to the pre-call
     * layout instead.
     */
    public void close() {
        if (!mStayAfterCallEnd) {
            finish();
        } else {
            showInitUIBeforeCall();
        }
    }

    public void loadUserInfo() {
        loadUserInfo(getPeer());
    }

    /**
     * A null user returns with no request. The request is silent, tagged per platform id, and asks
     * the server to leave out feeds, stream, banner and gallery data. Success merges into the same
     * User object; failure only sets a flag.
     */
    public void loadUserInfo(final User user) {
        if (user == null) {
            return;
        }
        RequestBuilder.url(String.format("https://api.videochat.example/v1/user/%1$s", user.getPlatformId()))
                .tag(String.format("ovo_user_info_%s", user.getPlatformId()))
                .isSilent(true)
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("query_source", user.getOriginStr());
                    params.put("query_source_id", user.getOriginIdStr());
                    params.put("without_feeds", "1");
                    params.put("without_stream", "1");
                    params.put("without_banner", "1");
                    params.put("without_gallery", "1");
                    return params;
                })
                .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                    onUserInfoLoaded(user, response);
                })
                .onFailed((responseCode, serverMessage) -> {
                    onUserInfoLoadFailed(responseCode, serverMessage);
                }).request();

    }

    /**
     * Fields are copied into the passed User rather than replacing it, so getPeer and anything
     * else holding that object see the new values. The extras are assigned even when no "user"
     * object came back.
     */
    private void onUserInfoLoaded(User user, BaseResponse response) {
        User returnUser = BaseResponseExKt.getResponse(response, "user", new TypeToken<User>() {
        });
        if (returnUser != null) {
            user.avatar = returnUser.avatar;
            user.headUrl = returnUser.headUrl;
            user.gender = returnUser.gender;
            user.age = returnUser.age;
            user.intro = returnUser.intro;
            user.isFollow = returnUser.isFollow;
            user.name = returnUser.name;
            user.nickId = returnUser.nickId;
            user.state = returnUser.state;
            user.location = returnUser.location;
            showUserInfo();
            onUpdateTipsContent();
        }
        user.userExtras = BaseResponseExKt.getListResponse(response, "extra", new TypeToken<List<UserExtra>>() {
        });
        // On the anchor side only, a "price1v1" value in the raw response JSON replaces the intro
        // text.
        if (isAnchor() && response.parent.has("price1v1")) {
            mAnchorIntroTextView.setText(response.parent.optString("price1v1"));
        }
    }

    /**
     * Only flags the failure; showUserInfoIfLoadFailed later shows what the peer object holds and
     * clears the flag.
     */
    private void onUserInfoLoadFailed(int responseCode, String serverMessageStr) {
        mLoadUserInfoFailed = true;
    }

    protected void showUserInfo() {
        showUserInfo(getPeer());
    }

    /**
     * The nick id row is hidden when nickId is empty, and the follow button is hidden when the
     * peer is already followed. A null peer only logs and leaves the views unchanged.
     */
    protected void showUserInfo(User peerUser) {
        if (peerUser != null) {
            mUserInfoLinearLayout.setVisibility(View.VISIBLE);
            AppHelper.getInstance().getImageProvider().loadBlurImage(mFullScreenBackgroundSdv,
                    peerUser.getAvatarOriginUrl(),
                    5,
                    10);
            SimpleDraweeView avatarSdv = findViewById(R.id.iv_user_avatar);
            avatarSdv.setImageURI(peerUser.getAvatar());
            TextView nameTv = findViewById(R.id.tv_user_name);
            nameTv.setText(peerUser.getName());
            mNickIdTextView.setText(getString(R.string.user_nick_id, peerUser.nickId));
            mNickIdTextView.setVisibility(TextUtils.isEmpty(peerUser.nickId) ? View.GONE : View.VISIBLE);
            mFollowBtn.setVisibility(peerUser.isFollow() ? View.GONE : View.VISIBLE);
        } else {
            RemixLogger.d(TAG, "showUserInfo user is null");
        }
    }

    /**
     * The state starts from mOvo and is passed to peer.getState as the fallback. For example a
     * state "online" and an intro "hi" give "online\nhi"; an empty state gives "hi" alone.
     */
    protected void onUpdateTipsContent() {
        String state = "";
        if (mOvo != null) {
            state = mOvo.state;
        }
        String intro = "";
        User peer = getPeer();
        if (peer != null) {
            state = peer.getState(state);
            intro = peer.getIntroOrDefault();
        }
        String content;
        if (!TextUtils.isEmpty(state)) {
            content = state + "\n" + intro;
        } else {
            content = intro;
        }
        mTipsTextView.setText(content);
        mTipsTextView.setVisibility(View.VISIBLE);
    }

    public void updateStatFakeCall(boolean statFakeCall) {
        this.mStatFakeCall = statFakeCall;
    }

    public void resetStatFakeCall() {
        this.mStatFakeCall = false;
    }

    public boolean isStatFakeCall() {
        return mStatFakeCall;
    }

    /**
     * Set only when the hand-off button is tapped, before onHandOffBtnClicked runs;
     * showInitUIBeforeCall clears it.
     */
    private boolean mHandOffForwardly = false;

    public boolean isHandOffForwardly() {
        return mHandOffForwardly;
    }

    public void resetHandOffForwardly() {
        mHandOffForwardly = false;
    }

    /**
     * The anchor side passes height and width swapped. For example 720 by 1280 reaches the mic
     * presenter as 720, 1280 for a user and as 1280, 720 for an anchor. The connected layout is
     * shown right after.
     */
    public void onPrepareMic(String url, int width, int height) {
        if (!isAnchor()) {
            mMicPresenter.doMicConnect(url, width, height);
        } else {
            mMicPresenter.doMicConnect(url, height, width);
        }
        onMicConnected();
    }

    public void showCallRingUI() {
        // The texture view shows only for video calls, and the preview and accept button only on
        // the accepting side.
        boolean isVideo = mWebSocketPresenter.isVideoCallType();

        mContentContainer.setVisibility(View.VISIBLE);
        mTextureViewContainer.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        mPreviewContainer.setVisibility(isVideo && mWebSocketPresenter.isAcceptor() ? View.VISIBLE : View.GONE);
        mCloseBtn.setVisibility(View.GONE);

        mBottomBar.setVisibility(View.GONE);
        setBalanceAlertVisible(false);

        // Read before the action layout is made visible, so the dial visit stat below is reported
        // only when the ring layout first appears and not on repeated calls.
        boolean wasVisibleBeforeChangeToVisible = mCallActionLayout.getVisibility() == View.VISIBLE;

        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        mAcceptBtn.setVisibility(mWebSocketPresenter.isAcceptor() ? View.VISIBLE : View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);

        mMicPresenter.resetVideoView();
        initUserInfo();

        if (mWebSocketPresenter != null && !wasVisibleBeforeChangeToVisible) {
            String callEntrance = isStatFakeCall() ? "假打呼叫" : "正常呼叫";
            OvoStats.statOvoDialVisit(mWebSocketPresenter.isAcceptorForStat(), callEntrance, getPeer());
        }
    }

    protected void handleClickByEmptyArea() {
        // do nothing
    }

    /**
     * Pushes the current camera flags to the camera controller, then lets subclasses refresh their
     * camera UI.
     */
    public void onCameraParamsChanged() {
        getStreamMediaCameraPresenter().onCameraParamsChanged();
        onUpdateCameraStatusUI();
    }

    /**
     * Flips the local camera flag on the stream presenter before pushing the changed parameters.
     */
    public void onCameraSwitchChanged() {
        mStreamMediaPresenter.mLocalCameraOpen = !mStreamMediaPresenter.mLocalCameraOpen;
        onCameraParamsChanged();
    }

    public void onUpdateCameraStatusUI() {

    }

    /**
     * The stream presenter must implement CameraController, or this cast throws
     * ClassCastException.
     */
    protected CameraController getStreamMediaCameraPresenter() {
        return (CameraController) mStreamMediaPresenter;
    }

    protected TextureView getCameraView() {
        return mCameraView;
    }

    /**
     * first is true only when the mic was not already connected, so the peer info message is added
     * to chat once per connection. Shows the in-call views and hides the ring actions, tips and
     * bottom bar; the video containers show only for video calls.
     */
    public void onMicConnected() {
        boolean first = !mMicConnect;
        mMicConnect = true;
        onCameraParamsChanged();
        mCloseBtn.setVisibility(View.VISIBLE);
        mChatRecyclerView.setVisibility(View.VISIBLE);

        mUserInfoLinearLayout.setVisibility(View.VISIBLE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mIncomeContainer.setVisibility(View.VISIBLE);
        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mTipsTextView.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);

        mTextureViewContainer.setVisibility(mWebSocketPresenter.isVideoCallType() ? View.VISIBLE : View.GONE);
        mPreviewContainer.setVisibility(mWebSocketPresenter.isVideoCallType() ? View.VISIBLE : View.GONE);
        OvoHelper.cancelOvoNotification();

        User user = getPeer();
        if (first) {
            showLiveMessage(new LiveOvoUserInfoMessage(user));
        }
    }

    public boolean isRetweetUserVideo() {
        return mWebSocketPresenter.isRetweetUserVideo();
    }

    /**
     * Closes any open panel, clears the chat, hides every in-call view and closes the mic
     * connection. Pending stats are flushed, and a close confirmation dialog still on screen is
     * removed by its tag.
     */
    public void onMicDisconnected() {
        mMicConnect = false;

        setBalanceAlertVisible(false);

        onInterceptBackPressed();
        mChatData.clear();
        mChatAdapter.notifyDataSetChanged();

        hideConnecting();

        mCloseBtn.setVisibility(View.GONE);
        mCanvasMenuIv.setVisibility(View.GONE);
        mSwitchCameraBtn.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mIncomeContainer.setVisibility(View.GONE);
        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mMicPresenter.closeMicConnect();
        StatManager.forceReport();

        // 手动关闭关闭确认对话框
        AppHelper.hideDialogFragment(this, "ovo_close_dialog");
    }

    protected void sendMessage() {
        // Trims the text and turns newlines into spaces; for example " hi\nthere " becomes "hi
        // there". Empty text after trimming only shows a toast.
        String messageStr = mChatEditText.getText().toString().trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(messageStr)) {
            ToastUtils.Short(R.string.empty_input);
            return;
        }
        KeyBoardUtils.hideSoftInput(getActivity());

        LiveMessageBase messageBase = LiveMessage.createCommentMessage(mUser.getOriginId(), messageStr, null, 0);
        mWebSocketPresenter.sendMessage(messageBase);
        mChatEditText.setText("");
    }

    /**
     * Tracker.onClick is called first for every view, and the id then picks the action. Switching
     * camera is blocked for a user whose own camera is off. Charging is blocked on the anchor
     * side. Chat and game menus act only while ringing or calling, and the private message menu
     * only logs.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_close) {
            onCloseBtnClicked();
        } else if (id == R.id.btn_hand_off) {
            // Set before onHandOffBtnClicked so subclass overrides can tell a hand-off tap from
            // other closes.
            mHandOffForwardly = true;
            onHandOffBtnClicked();
        } else if (id == R.id.btn_accept) {
            onAcceptBtnClicked();
        } else if (id == R.id.btn_true_words) {
            OvoStats.setGameCaller();
            mWebSocketPresenter.sendMessage(new LiveOvoGameRequestMessage(LiveOvoGameRequestMessage.TRUE_WORDS));
            PopupWindowManager.getInstance().dismiss();
        } else if (id == R.id.btn_ovo) {
            OvoStats.setGameCaller();
            mWebSocketPresenter.sendMessage(new LiveOvoGameRequestMessage(LiveOvoGameRequestMessage.OVO));
            PopupWindowManager.getInstance().dismiss();
        } else if (id == R.id.recyclerview || id == R.id.layout_content) {
            onInterceptBackPressed();
        } else if (id == R.id.btn_switch_camera) {
            if (!mStreamMediaPresenter.mLocalCameraOpen && !isAnchor()) {
                ToastUtils.Short(R.string.live_camera_open_hint);
                return;
            }
            getStreamMediaCameraPresenter().switchCamera();
        } else if (id == R.id.iv_beauty || id == R.id.btn_beauty) {
            showBeautyDialog();
        } else if (id == R.id.ll_user_info) {
            onUserInfoClicked();
        } else if (id == R.id.iv_mute) {
            mStreamMediaPresenter.enableAudio(!mStreamMediaPresenter.mLocalAudioOpen);
            onCameraParamsChanged();
        } else if (id == R.id.tv_follow) {
            doFollow(getPeer());
        } else if (id == R.id.live_ovo_aty_btn_menu_chat) {
            if (mWebSocketPresenter.isRingingOrCalling()) {
                KeyBoardUtils.showSoftInput(this, mChatEditText);
            }
        } else if (id == R.id.live_ovo_aty_ib_menu_charge) {
            if (isAnchor()) {
                ToastUtils.Short("主播端暂时无法充值");
            } else {
                toPayActivity();
                OvoStats.statOvoRechargeBtnClick();
            }
        } else if (id == R.id.live_ovo_aty_iv_menu_gift) {
            mGiftBox.show();
            DisplayUtils.setNonTransparentNavigationBar(this);
            // "1V1".toLowerCase() gives "1v1" as the stat value.
            StatLogger.onEvent("mobile_gift_page_visit", "gift_place", "1V1".toLowerCase());
        } else if (id == R.id.live_ovo_aty_iv_menu_game) {
            if (mWebSocketPresenter.isRingingOrCalling()) {
                showGameOptions(view);
            }
        } else if (id == R.id.live_ovo_aty_iv_menu_canvas) {
            handleCanvas();
        } else if (id == R.id.live_ovo_aty_iv_menu_pm) {
            RemixLogger.d(TAG, "onclick: click pm menu");
        } else if (id == R.id.live_ovo_aty_iv_beauty) {
            showBeautyDialog();
        } else if (id == R.id.live_ovo_aty_full_screen_background) {
            handleClickByEmptyArea();
        }
    }

    /**
     * On the anchor side, while the mic is connecting and the remote camera is off, it only
     * toasts. Otherwise it flips the selected state; unselected shows the other-camera-on toast
     * and selected the other-camera-off toast. The canvas tips are dismissed after any toggle.
     */
    protected void handleCanvas() {
        if (isAnchor() && mMicPresenter.isMicConnecting() && !mStreamMediaPresenter.mRemoteCameraOpen) {
            ToastUtils.Short("用户已关闭摄像头");
            return;
        }
        mCanvasMenuIv.setSelected(!mCanvasMenuIv.isSelected());
        ToastUtils.Short(!mCanvasMenuIv.isSelected() ? R.string.live_ovo_switch_other_camera_on : R.string.live_ovo_switch_other_camera_off);
        onUpdateCameraStatusUI();
        dismissCanvasTipsPopupWindow();
    }

    /**
     * The ovo button's selected state mirrors isBtnOvoEnable, and its tip shows only when that is
     * false. The popup is 160 by 121 dp; the 8 dp vertical offset is negated on API levels above
     * 23.
     */
    private void showGameOptions(View anchor) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_window_ovo_game_options, null);
        View btnOvo = view.findViewById(R.id.btn_ovo);
        btnOvo.setOnClickListener(this);
        btnOvo.setSelected(mWebSocketPresenter.isBtnOvoEnable);
        view.findViewById(R.id.tv_ovo_tips).setVisibility(mWebSocketPresenter.isBtnOvoEnable ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.btn_true_words).setOnClickListener(this);


        int xOff = 0;
        int yOff = DisplayUtils.dp2Px(8);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            yOff = -yOff;
        }

        PopupWindowManager.getInstance().makePopupWindow(
                this, DisplayUtils.dp2Px(160), DisplayUtils.dp2Px(121), view,
                getResources().getColor(R.color.transparent))
                .showLocationWithAnimation(this, anchor, xOff, yOff, Gravity.NO_GRAVITY);
    }

    /**
     * The message must be a LiveBalanceMessage or the cast throws. The new balance is stored in
     * the user info provider at once, while the gift box update is posted.
     */
    public void onBalanceUpdate(LiveMessage currMsg) {
        // 完整的余额信息
        final LiveBalanceMessage balanceMessage = (LiveBalanceMessage) currMsg;
        if (null != balanceMessage.getLiveMessageContent()) {
            final long balanceFinal = balanceMessage.getBalance();
            final long packageCoinFinal = balanceMessage.getPackageCoin();
            AppHelper.getInstance().getUserInfoProvider().setBalance(balanceFinal, packageCoinFinal);
            postDelayed(() -> updateGiftBoxBalance(balanceFinal, packageCoinFinal));
        }
    }

    /**
     * Held as a field so setBalanceAlertVisible(false) can remove the pending close when the alert
     * is hidden.
     */
    private final Runnable mCloseOnChangeTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            onCloseTimeout();
        }
    };

    /**
     * Skips the close when the activity is already finishing.
     */
    private void onCloseTimeout() {
        if (!isFinishing()) {
            doClose();
        }
    }

    /**
     * Does nothing while the review flag is set. A GONE alert becomes INVISIBLE so the posted
     * countdown sees that state and slides it in. Any running countdown is cancelled before the
     * new one starts.
     */
    public void onBalanceAlert(final long countTime, String title) {
        if (AppCheckUtils.isInReview) {
            return;
        }
        if (mBalanceAlertContainer.getVisibility() == View.GONE) {
            mBalanceAlertContainer.setVisibility(View.INVISIBLE);
        }

        if (mBalanceAlertAnimator != null) {
            mBalanceAlertAnimator.cancel();
        }

        final CircleProgressView durationProgress = findViewById(R.id.progress);
        durationProgress.setMaxProgress((int) countTime);
        final TextView durationView = findViewById(R.id.tv_duration);
        durationView.setText(String.valueOf(countTime));

        // The first line of the title goes to the title view and the second, if any, to the
        // content view; for example "A\nB\nC" shows "A" and "B" and drops "C".
        String[] texts = title.split("\n");
        TextView tvTitle = findViewById(R.id.tv_balance_alert_title);
        tvTitle.setText(texts[0]);
        if (texts.length > 1) {
            TextView tvContent = findViewById(R.id.tv_balance_alert_content);
            tvContent.setText(texts[1]);
        }

        postDelayed(() -> startBalanceAlertCountdown(countTime, durationProgress, durationView));
    }

    /**
     * Showing slides from the screen width to 0 over 480 ms. Hiding slides to minus the width plus
     * the left offset over 240 ms, which places it fully past the left edge, and then sets GONE.
     */
    private void showBalanceAlertAnim(final boolean isShow) {
        RemixLogger.d(TAG, "showBalanceAlertAnim " + isShow);
        int fromX = isShow ? DisplayUtils.getScreenWidth() : 0;
        int toX = isShow ? 0 : -(mBalanceAlertContainer.getWidth() + mBalanceAlertContainer.getLeft());
        long duration = isShow ? 480 : 240;

        ObjectAnimator animator = ObjectAnimator.ofFloat(mBalanceAlertContainer, View.TRANSLATION_X, fromX, toX);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setBalanceAlertVisible(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    setBalanceAlertVisible(false);
                }
            }
        });
        animator.start();
    }

    /**
     * Hiding also removes the pending close task, so a hidden alert never ends the call.
     */
    public void setBalanceAlertVisible(final boolean isShow) {
        mBalanceAlertContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // 隐藏后，取消延迟关闭页面的任务
        if (!isShow) {
            removeDelayed(mCloseOnChangeTimeOutRunnable);
        }
    }

    /**
     * Counts down from countTime to 0 over countTime seconds; for example 30 runs for 30 seconds.
     * On a natural end, a user still on a call has doClose queued after 5000 ms; otherwise the
     * alert slides out.
     */
    private void startBalanceAlertCountdown(final long countTime, final CircleProgressView durationProgress, final TextView durationView) {
        // 如果是INVISIBLE状态,则需要将其修改成可见状态
        if (mBalanceAlertContainer.getVisibility() == View.INVISIBLE) {
            showBalanceAlertAnim(true);
        }
        mBalanceAlertAnimator = ValueAnimator.ofInt((int) countTime, 0);
        mBalanceAlertAnimator.setDuration(countTime * 1000);
        mBalanceAlertAnimator.setInterpolator(new LinearInterpolator());
        mBalanceAlertAnimator.addUpdateListener(animation -> {
            int time = (int) animation.getAnimatedValue();
            durationProgress.setProgress(time);
            durationView.setText(String.valueOf(time));
        });
        mBalanceAlertAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator still calls onAnimationEnd after a cancel, so this per-listener flag
            // keeps a cancelled countdown from queuing the close or the slide-out.
            private boolean isCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCanceled) {
                    if (!isAnchor() && mWebSocketPresenter.isOnCall()) {
                        postDelayed(mCloseOnChangeTimeOutRunnable, 5000L);
                    } else {
                        if (!isFinishing()) {
                            showBalanceAlertAnim(false);
                        }
                    }
                }
            }
        });
        mBalanceAlertAnimator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            mStayAfterCallEnd = false;
            doClose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        RemixLogger.d(TAG, "live onStop ");
        mWebSocketPresenter.closeGradeDialog(false);
    }

    /**
     * The follow service is looked up through ARouter, and nothing happens if it is missing. The
     * start callback shows a saving dialog and disables the button, success hides the button, and
     * the finish callback re-enables it; no failure callback is given.
     */
    private void doFollow(User user) {
        UserFollowService service = ARouter.getInstance().navigation(UserFollowService.class);
        if (service != null) {
            service.followOrCancel(user, this::onFollowStarted, this::onFollowSucceeded, null, this::onFollowFinished);
        }
    }

    private void onFollowStarted() {
        showSavingDialog(R.string.live_following);
        mFollowBtn.setClickable(false);
    }

    private void onFollowSucceeded(BaseResponse response) {
        mFollowBtn.setVisibility(View.GONE);
    }

    private void onFollowFinished() {
        hideSavingDialog();
        mFollowBtn.setClickable(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        window.setBackgroundDrawableResource(R.color.transparent);
        // 设置该界面背景为黑色
        window.getDecorView().setBackgroundColor(0xFF000000);
        OvoHelper.attachActivity(this);
    }

    @Override
    public void onBackPressed() {
        if (!onInterceptBackPressed()) {
            onCloseBtnClicked();
        }
    }

    // 返回是否拦截后退操作，也即是否有被处理掉
    protected boolean onInterceptBackPressed() {
        // Closes only the first open item, in this order: gift box, shared popup, chat input,
        // menu, render feature. Handled cases restore the transparent navigation bar.
        if (mGiftBox.isShowing()) {
            mGiftBox.hide();
        } else if (PopupWindowManager.getInstance().isShowing()) {
            PopupWindowManager.getInstance().dismiss();
        } else if (mChatEditText.getVisibility() == View.VISIBLE) {
            KeyBoardUtils.hideSoftInput(this, mChatEditText);
        } else if (isMenuUiVisible()) {
            hideMenuUi();
        } else if (mRenderPresenter.isShowing()) {
            mRenderPresenter.closeFeature();
        } else {
            return false;
        }
        DisplayUtils.setTransparentNavigationBar(getActivity());
        return true;
    }

    /**
     * A subclass layout without container_menu counts as no menu shown.
     */
    protected boolean isMenuUiVisible() {
        View menuUi = findViewById(R.id.container_menu);
        return menuUi != null && menuUi.getVisibility() == View.VISIBLE;
    }

    protected boolean hideMenuUi() {
        if (isMenuUiVisible()) {
            findViewById(R.id.container_menu).setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Hand-off defaults to the close button's path; subclasses may override it.
     */
    protected void onHandOffBtnClicked() {
        onCloseBtnClicked();
    }

    /**
     * The connecting toast shows when the socket is down but does not stop the request. The anchor
     * sends ACCEPT. A user resets the disturb click counter to 1, then sends USER_ACCEPT when a
     * round id exists, or RECONNECT with a toast when only the socket is up.
     */
    protected void onAcceptBtnClicked() {
        if (!mWebSocketPresenter.isConnected()) {
            ToastUtils.Short(R.string.live_ovo_call_connecting);
        }
        if (isAnchor()) {
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.ACCEPT);
        } else {
            AppSettings.INSTANCE.setDisturbClick(1);
            if (mWebSocketPresenter.getRoundId() > 0L) {
                mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.USER_ACCEPT);
            } else if (mWebSocketPresenter.isConnected()) {
                mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.RECONNECT);
                ToastUtils.Short(R.string.live_ovo_call_connecting);
            }
        }
    }

    protected void onCloseBtnClicked() {
        // Clearing the stay flag when no ring or call is active makes the later close finish the
        // activity.
        if (mStayAfterCallEnd && !mWebSocketPresenter.isRingingOrCalling()) {
            mStayAfterCallEnd = false;
        }
        if (!mWebSocketPresenter.isOnCall()) {
            // Only a user on the accepting side counts close taps. The count is read before it is
            // incremented, and the dialog shows for a stored count from 1 to 10000 that is a
            // multiple of 5: 5 shows it, 6 does not. The accept button resets the count to 1.
            if (!isAnchor() && mWebSocketPresenter.isAcceptor()) {
                int count = AppSettings.INSTANCE.getDisturbClick();
                AppSettings.INSTANCE.setDisturbClick(count + 1);
                if (count > 0 && count <= 10000 && count % 5 == 0) {
                    DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                            doDisturbRequest("0");
                            AppSettings.INSTANCE.setDisturbClick(10001);//不再弹框
                        }

                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            doDisturbRequest("1");
                        }
                    };
                    dialog.title(getString(R.string.live_ovo_disturb_title))
                            .message(getString(R.string.live_ovo_disturb_tips))
                            .positiveAction(getString(R.string.live_ovo_disturb_enable))
                            .negativeAction(getString(R.string.live_ovo_disturb_ignore));
                    // The tag lets onMicDisconnected remove this dialog; the background music is
                    // stopped and the tap does not go on to close.
                    AppHelper.showDialogFragment(this, dialog, "ovo_close_dialog");
                    mWebSocketPresenter.closeBgMusic();
                    return;
                }
            }
            if (mWebSocketPresenter.isRing()) {
                if (isAnchor()) {
                    ToastUtils.Short(R.string.live_ovo_cancel_chat);
                } else {
                    ToastUtils.Short(R.string.live_ovo_cancel_dial);
                }
            }
            doClose();
        } else {
            // During a call a confirmation dialog comes first, with text for video or audio calls,
            // and only its positive button closes.
            DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    doClose();
                }
            };
            dialog.message(getString(mWebSocketPresenter.isVideoCallType() ? R.string.live_ovo_close_tips : R.string.live_ovo_close_audio_tips))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppHelper.showDialogFragment(this, dialog, "ovo_close_dialog");
        }
    }

    /**
     * Posts disturb_on as "1" or "0" with a saving dialog around the request. Only the success
     * callback toasts and closes; the finish callback only hides the dialog.
     */
    private void doDisturbRequest(String enable) {
        HttpClient.getInstance().post("https://live.videochat.example/v1/onematch/user/trigger/op", new ApiRequestCallback() {
            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.request_committing);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (isAnchor()){
                    ToastUtils.Short(R.string.live_ovo_cancel_chat);
                }else{
                    ToastUtils.Short(R.string.live_ovo_cancel_dial);
                }
                doClose();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("disturb_on", enable);
                return params;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        mMicPresenter.closeMicConnect();
        if (!isAnchor()) {
            mWebSocketPresenter.disconnect();
        }
        StatManager.forceReport();
    }

    @Override
    protected void onDestroy() {
        // The template callback is cleared and the receiver unregistered inside a try, since
        // unregisterReceiver throws when the receiver is not registered. The gift box, shared
        // popup, canvas tips and notification are released last.
        super.onDestroy();
        TemplateUtils.instance().setUpdateConfigCallback(null);

        if (mPhoneStateReceiver != null) {
            try {
                unregisterReceiver(mPhoneStateReceiver);
                mPhoneStateReceiver.onDestroy();
                mPhoneStateReceiver = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (mGiftBox != null) {
            mGiftBox.releaseResource();
        }

        PopupWindowManager.getInstance().dismiss();
        dismissCanvasTipsPopupWindow();
        OvoHelper.cancelOvoNotification();

        System.gc();
        AppHelper.getInstance().getImageProvider().clearMemoryCaches();
    }

    @Override
    public void toPayActivity() {
        mPayPresenter.toPayActivity("1V1");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        return mTouchPresenter.onTouch(v, event);
    }

    @Override
    public void onGiftItemClick(GiftData gift) {
        mCurrentGift = gift;
    }

    /**
     * The bottom bar is visible only in the layout set by showInitUIBeforeCall; the ring and call
     * layouts set it to GONE.
     */
    public boolean isInInitUIBeforeCall() {
        return mBottomBar != null && mBottomBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void doSendGift() {
        if (mCurrentGift == null) {
            return;
        }
        if (isInsufficientBalance(mCurrentGift.price) && !isAnchor()) {
            showToPayDialog(false);
        } else if (mCurrentGift.selected && AppHelper.getInstance().getUserInfoProvider().getUser() != null) {
            onSendGift();
        }
    }

    /**
     * The last argument is 0 when diamonds are used and 1 otherwise. The gift panel is then closed
     * through onInterceptBackPressed, even when no anchor is known and nothing is sent.
     */
    private void onSendGift() {
        User anchor = mWebSocketPresenter.getAnchor();
        if (anchor != null) {
            mWebSocketPresenter.sendMessage(LiveMessage.createGiftMessage(
                mWebSocketPresenter.getLoginUser().getOriginId(), mCurrentGift.giftId,
                anchor.getOrigin(), anchor.getOriginId(),
                mGiftBox.isUsingDiamond() ? 0 : 1));
        }
        onInterceptBackPressed();
    }

    private void updateGiftBoxBalance(long balance, long packageCoin) {
        mGiftBox.setBalanceView(balance, packageCoin);
    }

    /**
     * Integer division truncates, so 1999 ms since the start gives 1 second.
     */
    public long getCallDuration() {
        long currTime = SystemClock.uptimeMillis();
        long timeDiff = currTime - mMicConnectedTime;
        return timeDiff / 1000;
    }

    private long mMicConnectedTime;
    /**
     * Reposts itself every 1000 ms only while a call is active, so it stops on its own once the
     * call ends.
     */
    private Runnable mRefreshCallDurationRunnable = new Runnable() {
        @Override
        public void run() {
            long callDuration = getCallDuration();
            onUpdateCallDuration(callDuration);
            if (mWebSocketPresenter.isOnCall()) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * Back-dates the connect time from the server's duration: 65 seconds reported at uptime 100000
     * ms sets the start to 35000, so the tick at 101000 shows 66.
     */
    public void onUpdateCallData(long callDuration, long chatEarnings, long giftEarnings) {
        onUpdateCallDuration(callDuration);
        mMicConnectedTime = SystemClock.uptimeMillis() - callDuration * 1000;
        postDelayed(mRefreshCallDurationRunnable);
    }
    protected void onUpdateCallDuration(final long callDuration) {
        String callDurationStr = TimeUtils.formatDuration(callDuration);
        mCallIncomeTextView.setText(getString(R.string.live_ovo_talk_duration, callDurationStr));
    }

    /**
     * Only positive values overwrite the stored prices; 0 or a negative value keeps the previous
     * one.
     */
    public void onUpdateOvoData(int spent, int audioSpent) {
        if (mOvo != null) {
            if (spent > 0) {
                mOvo.price = spent;
            }
            if (audioSpent > 0) {
                mOvo.audioPrice = audioSpent;
            }
        }
    }

    public boolean isInsufficientBalance(long price) {
        return mPayPresenter.isInsufficientBalance(price);
    }

    public void showToPayDialog() {
        showToPayDialog(true);
    }

    /**
     * Does nothing while the review flag is set. The accepting side gets its own message and
     * button text; otherwise a call without backOff gets the hint message. The click listener
     * closes the call only when backOff is true.
     */
    public void showToPayDialog(final boolean backOff) {
        if (AppCheckUtils.isInReview) {
            return;
        }

        int msg = R.string.live_balance_not_sufficient;
        int tips = R.string.live_charge;
        if (mWebSocketPresenter.isAcceptor()) {
            msg = R.string.live_ovo_balance_not_sufficient;
            tips = R.string.live_ovo_charge;
        } else if (!backOff) {
            msg = R.string.live_balance_not_sufficient_hint;
        }
        mPayPresenter.showToPayDialog(msg, tips, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (backOff) {
                    doClose();
                }
            }
        }, "1V1");
    }

    /**
     * A tap that closes an open panel does nothing else, and while ringing it never opens the
     * peer's page.
     */
    private void onUserInfoClicked() {
        if (onInterceptBackPressed()) {
            return;
        }
        if (!mWebSocketPresenter.isRing()) {
            User peerUser = getPeer();
            AppHelper.getInstance().getUserInfoProvider()
                    .toUserPage(this, peerUser, "1V1");
        }
    }

    /**
     * Returns the seconds on the anchor's wait timer, or 0 with no timer, and drops the timer, so
     * a second call returns 0.
     */
    public float getAndResetWaitingTimeDeltaOfAnchor() {
        float seconds = mWaitingTimeDeltaOfAnchor != null ?
                mWaitingTimeDeltaOfAnchor.getDeltaSecond() : 0f;
        resetWaitingTimeDeltaOfAnchor();
        return seconds;
    }

    // 用来记录主播等待时间
    protected ElapsedTimer mWaitingTimeDeltaOfAnchor;

    public boolean isAnchorWaitingForCall() {
        return mWaitingTimeDeltaOfAnchor != null;
    }

    public void resetWaitingTimeDeltaOfAnchor() {
        mWaitingTimeDeltaOfAnchor = null;
    }

    public abstract User getPeer();

    /**
     * The fake-call label takes priority over the source-based entrance.
     */
    public String getEntrance() {
        return isStatFakeCall() ? "假打" : OvoStats.getEntrance(mFrom);
    }

    public boolean isAnchor() {
        return mWebSocketPresenter.isAnchor();
    }

    /**
     * Returns to the pre-call layout: closes the grade dialog, clears chat, shows the camera,
     * close, switch and bottom bar, and unselects the canvas menu. The balance alert is hidden,
     * and the hand-off, anchor wait and reject stat markers are reset.
     */
    protected void showInitUIBeforeCall() {
        mWebSocketPresenter.closeGradeDialog(false);

        if (!mChatData.isEmpty()) {
            mChatData.clear();
            mChatAdapter.notifyDataSetChanged();
        }
        mContentContainer.setVisibility(View.VISIBLE);
        mTextureViewContainer.setVisibility(View.VISIBLE);
        mPreviewContainer.setVisibility(View.VISIBLE);
        mChatRecyclerView.setVisibility(View.GONE);

        mCloseBtn.setVisibility(View.VISIBLE);
        mSwitchCameraBtn.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.VISIBLE);
        mActionLinearLayout.setVisibility(View.GONE);

        mCanvasMenuIv.setVisibility(View.VISIBLE);
        mCanvasMenuIv.setSelected(false);

        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.GONE);

        setBalanceAlertVisible(false);

        mMicPresenter.resetVideoView();

        resetHandOffForwardly();
        resetWaitingTimeDeltaOfAnchor();
        mWebSocketPresenter.resetStatOvoReject();

        // Notifications are allowed only when this is an OvoUserActivity.
        NotificationUtils2.setCanShowNotification(this instanceof OvoUserActivity);
    }

    /**
     * False before the mic presenter exists, that is before initView has run.
     */
    public boolean isOnMicConnecting() {
        if (mMicPresenter != null) {
            return mMicPresenter.isMicConnecting();
        }
        return false;
    }

    /**
     * INVISIBLE keeps the input's place in the layout, so onInterceptBackPressed can still tell it
     * apart from a visible one.
     */
    private void hideChatInput() {
        mChatEditText.setVisibility(View.INVISIBLE);
    }

    private void switchChatInput(int keyboardHeightInPx, boolean hide) {
        if (hide) {
            hideChatInput();
        } else {
            showChatInput(keyboardHeightInPx);
        }
    }

    /**
     * The margin is the keyboard height minus the hidden navigation height; for example 800 px
     * with 120 px gives 680. Layout params are reset only when the value changed.
     */
    private void showChatInput(int keyboardHeightInPx) {
        int bottomMargin = keyboardHeightInPx
                - (mKeyboardUtils != null ? mKeyboardUtils.getNavigationHideHeight() : 0);
        mChatEditText.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChatEditText.getLayoutParams();
        if (lp.bottomMargin != bottomMargin) {
            lp.bottomMargin = bottomMargin;
            mChatEditText.setLayoutParams(lp);
        }
        mChatEditText.requestFocus();
    }

    /**
     * Scrolls to the last index of mChatData, the list the adapter was built on.
     */
    public void showLiveMessage(LiveMessage msg) {
        mChatAdapter.addItem(msg);
        mChatRecyclerView.smoothScrollToPosition(mChatData.size() - 1);
    }

    protected void reverseViewVisible(View view) {
        reverseViewVisibility(view, false);
    }

    protected void reverseViewGone(View view) {
        reverseViewVisibility(view, true);
    }

    /**
     * VISIBLE becomes GONE in gone mode and INVISIBLE otherwise; any other state becomes VISIBLE.
     */
    protected void reverseViewVisibility(View view, boolean goneMode) {
        if (view != null) {
            view.setVisibility(view.getVisibility() == View.VISIBLE ? (goneMode ? View.GONE : View.INVISIBLE) : View.VISIBLE);
        }
    }

    /**
     * Does nothing unless a load failed and a peer exists; the flag is cleared once shown.
     */
    public void showUserInfoIfLoadFailed() {
        if (mLoadUserInfoFailed && getPeer() != null) {
            showUserInfo(getPeer());
            mLoadUserInfoFailed = false;
        }
    }

    /**
     * show(0) shows the bar with no delay, while showConnectingDelayed uses 1000 ms.
     */
    public void showConnecting() {
        mConnectingLoadingBar.show(0);
    }

    protected void showConnectingDelayed() {
        mConnectingLoadingBar.show(1000);
    }

    public void hideConnecting() {
        mConnectingLoadingBar.hide();
    }

    /**
     * The numeric round id from the web socket presenter, returned as text.
     */
    @Override
    public String getRoundId() {
        return String.valueOf(mWebSocketPresenter.getRoundId());
    }

    public String getLivePushUrl() {
        return mWebSocketPresenter.getLivePushUrl();
    }

    /**
     * Both buttons close the call; the positive one first opens the auth page. The dialog is shown
     * only when the given activity is a FragmentActivity.
     */
    public void showGoAuthDialog(final Activity activity) {
        DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                doClose();
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                AppHelper.getInstance().getUserInfoProvider().toAuth(activity);
                doClose();
            }
        };
        dialog.message(activity.getString(R.string.auth_verify_ask_for))
                .positiveAction(activity.getString(R.string.auth_verify_to_do))
                .negativeAction(activity.getString(R.string.setting_cancel));
        if (activity instanceof FragmentActivity) {
            AppHelper.showDialogFragment((FragmentActivity) activity, dialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PayPresenter.REQUEST_CODE_PAY_ACTIVITY) {
            return;
        }
        // 从充值页面返回，检查余额
        if (resultCode == Activity.RESULT_OK) {
            mGiftBox.hideFirstCharge();
            // 充值成功刷新礼物列表
            mGiftBox.initGiftView();
            // 检查余额是否充足
            if (mOvo != null) {
                long sufficientBalance = mWebSocketPresenter.isVideoCallType() ? mOvo.price : mOvo.audioPrice;
                if (!mPayPresenter.isInsufficientBalance(sufficientBalance)) {
                    // 隐藏余额告警
                    setBalanceAlertVisible(false);
                    if (mBalanceAlertAnimator != null) {
                        mBalanceAlertAnimator.cancel();
                        mBalanceAlertAnimator = null;
                    }
                    // 继续呼叫
                    if (!mWebSocketPresenter.isOnCall()) {
                        mWebSocketPresenter.onConnect();
                        return;
                    } else {
                        mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CHARGE_SUCCESS);
                    }
                }
            }
        }
        // 没有继续呼叫，则关闭当前聊天
        if (!mWebSocketPresenter.isOnCall()) {
            doClose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                adjustVolume(1);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                adjustVolume(-1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adjusts the music stream outside a call and the voice call stream during one; flag 0 shows
     * no system UI.
     */
    private void adjustVolume(int direction) {
        int stream = !mWebSocketPresenter.isOnCall() ?
                AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        AudioHelper.getInstance().getAudioManager().adjustStreamVolume(stream, direction, 0);
        int current = AudioHelper.getInstance().getCurrentVolume(stream);
        int max = AudioHelper.getInstance().getMaxVolume(stream);
        mVolumeControllerView.setVolume(current, max, direction);
    }

    /**
     * Closes any open panel before the render presenter shows the effect feature.
     */
    protected void showBeautyDialog() {
        onInterceptBackPressed();
        mRenderPresenter.showFeature("effect");
    }

    @Override
    public boolean onInterceptTapPressed() {
        if (!onInterceptBackPressed()) {
            // 没有拦截back操作时，切换界面元素的显示
            LargeGiftLayout layout = findViewById(R.id.large_gift_anim);
            if (mContentContainer.getVisibility() == View.VISIBLE && mWebSocketPresenter.isOnCall()) {
                mContentContainer.setVisibility(View.INVISIBLE);
                layout.clearAnim();
                layout.setVisibility(View.GONE);
            } else {
                mContentContainer.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_PERMISSION) {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LivePermissionDialog.show(this, "约会", isAnchor(), 0);
                }
            }
        }
    }

    /**
     * The worse of uplink and downlink is kept, and values above 6 are ignored. The debug toast
     * shows only when logging is on, the value changed and the combined quality is at least 5. For
     * example an uplink report of 2 and 5 stores 5 as owner and shows the current-side text.
     */
    public void onUpdateNetworkQuality(boolean uplinkStats, int uplink, int downlink) {
        int quality = Math.max(uplink, downlink);
        if (quality > 6) {
            return;
        }
        boolean updateQuality;
        if (uplinkStats) {
            updateQuality = mNetworkQualityOwner != quality;
            mNetworkQualityOwner = quality;
        } else {
            updateQuality = mNetworkQualityOther != quality;
            mNetworkQualityOther = quality;
        }
        if (updateQuality && RemixLogger.LOGGABLE) {
            int totalQuality = Math.max(mNetworkQualityOwner, mNetworkQualityOther);
            if (totalQuality >= 5) {
                ToastUtils.Short(String.format("DEBUG：%s网络较差", quality == mNetworkQualityOwner ? "当前" : "对方"));
            }
        }
    }

    private void onCanvasTipsCloseClicked(View view) {
        dismissCanvasTipsPopupWindow();
    }

    /**
     * Shows only for OvoUserActivity and only once per install, since the setting is saved before
     * the popup appears. The popup is posted to the menu icon's queue so its width is read later
     * than initView, and it is dismissed after 10000 ms.
     */
    @SuppressLint("InflateParams")
    protected void showCanvasTipsPopupWindow() {
        if (!(this instanceof OvoUserActivity)) { // only show canvas tips for user
            return;
        }

        AppSettings settings = AppSettings.INSTANCE;
        if (settings.getOvoCanvasTipsShowed()) {
            return;
        }
        settings.setOvoCanvasTipsShowed(true);

        // 1. inflate tips view
        View view = LayoutInflater.from(this).inflate(R.layout.live_ovo_canvas_tips_popup_window, null);
        view.findViewById(R.id.canvas_tips_close).setOnClickListener(this::onCanvasTipsCloseClicked);
        // 2. show popupWindow
        mCanvasMenuIv.post(() -> showCanvasTipsAtMenu(view));
        // 3. schedule dismiss task
        mCanvasMenuIv.postDelayed(mCanvasTipsPopupWindowDismissTask, 10000L);
    }

    /**
     * Anchored below the canvas menu, shifted left by 113 dp plus half the icon's width and down 4
     * dp; clipping is off and an outside touch dismisses it.
     */
    private void showCanvasTipsAtMenu(View contentView) {
        mCanvasTipsPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCanvasTipsPopupWindow.setClippingEnabled(false);
        mCanvasTipsPopupWindow.setOutsideTouchable(true);
        mCanvasTipsPopupWindow.showAsDropDown(mCanvasMenuIv,
            -DisplayUtils.dp2Px(113) + mCanvasMenuIv.getWidth() / 2, DisplayUtils.dp2Px(4));
    }

    /**
     * Removes the pending dismiss task and dismisses the popup; a null popup makes this a no-op,
     * so it can be called repeatedly.
     */
    private void dismissCanvasTipsPopupWindow() {
        if (mCanvasTipsPopupWindow != null) {
            mCanvasMenuIv.removeCallbacks(mCanvasTipsPopupWindowDismissTask);
            mCanvasTipsPopupWindow.dismiss();
            mCanvasTipsPopupWindow = null;
        }
    }
}

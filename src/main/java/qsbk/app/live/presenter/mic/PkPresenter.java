/*
 * Runs the two-anchor PK battle inside a live room, for both the anchor and the viewers. Incoming
 * live messages enter through filterMessage: negotiation messages (anchors only) drive the
 * waiting, invite, list and reject dialogs, while room messages drive a fixed chain: inflatePkView
 * builds the PK layout, then countdowns, score, fog and blood timers, results and punishment
 * follow, and doPkPunishEnd restores the normal room. Outgoing requests go through sendPkMessage,
 * and random matching adds posted toast and timeout tasks plus a one-second countdown. Shared
 * state includes isInPkMode, hadInflatePkView, the two PkAnchor fields, mPkChannel,
 * mPkPunishResult and mActivity.mLive.pkStatus. Handlers that touch inflated views expect
 * inflatePkView to have run first.
 */
package qsbk.app.live.presenter.mic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import app.core.stat.StatManager;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.ext.ViewExt;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.SoundPlayer;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.model.LivePkMessage;
import qsbk.app.live.model.LivePkRoomMessage;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.wish.widget.WishEntranceLabelView;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.pk.PKPropSendView;
import qsbk.app.live.widget.pk.PkCloseDialog;
import qsbk.app.live.widget.pk.PkFogView;
import qsbk.app.live.widget.pk.PkInviteDialog;
import qsbk.app.live.widget.pk.PkListDialog;
import qsbk.app.live.widget.pk.PkMatchMissDialog;
import qsbk.app.live.widget.pk.PkPropView;
import qsbk.app.live.widget.pk.PkRejectDialog;
import qsbk.app.live.widget.pk.PkValueView;
import qsbk.app.live.widget.pk.PkWaitingDialog;
import qsbk.app.live.widget.pk.PkWinCountView;
import qsbk.app.live.widget.pk.PkEventListener;
import qsbk.app.live.widget.vap.PkVapAnimView;
import qsbk.app.live.widget.vap.SimpleVapAnimView;
import qsbk.app.live.widget.vap.DefaultVapAnimListener;

public class PkPresenter extends MicBasePresenter implements PkEventListener
{
    private static final String TAG = "PkPresenter";
    /**
     * Static, so every instance shares it. Set from the round id of a status 1 message, and on the
     * receiving side of a status 15 or 17 message.
     */
    public static long sPkRoundId;

    private PkWaitingDialog mPkWaitingDialog;
    private PkInviteDialog mPkInviteDialog;

    /**
     * Lets doPkRefreshData write names and avatars only once per PK. inflatePkView clears it on
     * its first pass of each PK.
     */
    private boolean hadRefreshAnchorInfo = false;
    /**
     * True from the first inflatePkView of a PK until doPkPunishEnd. Room statuses 7, 8, 10, 11,
     * 13 and 14 act on the PK views only while it is true.
     */
    private boolean hadInflatePkView = false;

    protected FrameLayout mPkSurfaceContainerOwner;
    protected FrameLayout mPkSurfaceContainerOther;

    protected TextView mPkTimeLeft;
    protected TextView mPkFogOwnerValueTv;
    protected TextView mPkFogOtherValueTv;
    protected FrameLayout mPkFogView;
    protected PkValueView mPkValueView;
    protected PkVapAnimView mAnimView;
    private PkWinCountView mPkWinTimeOwner;
    private PkWinCountView mPkWinTimeOther;
    protected PkPropView mViewOwnerBlood;
    protected PkPropView mViewOwnerFog;
    protected PkPropView mViewOtherBlood;
    protected PkPropView mViewOtherFog;

    protected ImageView mPkResultOwner;
    protected ImageView mPkResultOther;
    protected SimpleVapAnimView mPkResultOwnerAnimView;
    protected SimpleVapAnimView mPkResultOtherAnimView;
    protected ImageView mPkFirstGift;

    protected ViewGroup mPkView;
    protected View mPkVideoViewOther;

    protected View mPkInfoOwner;
    protected View mPkInfoOther;

    protected GlobalGiftView mPkGlobalGiftView;
    protected SimpleDraweeView mPkAvatarOwner;
    protected SimpleDraweeView mPkAvatarOther;
    protected TextView mPkNameOwner;
    protected TextView mPkNameOther;
    protected TextView mPkOnlineUserCountOwner;
    protected TextView mPkOnlineUserCountOther;
    protected ImageView mPkFollowOwner;
    protected ImageView mPkFollowOther;
    protected CustomFadingEdgeRecyclerView mPkOnlineUserRecyclerViewOwner;
    protected CustomFadingEdgeRecyclerView mPkOnlineUserRecyclerViewOther;
    protected TextView mPkNickIdOwner;

    protected List<LiveOnlineUser> mPkOnlineUserDataOwner = new ArrayList<>();
    protected List<LiveOnlineUser> mPkOnlineUserDataOther = new ArrayList<>();
    protected LiveOnlineUserAdapter mPkOnlineUserAdapterOwner;
    protected LiveOnlineUserAdapter mPkOnlineUserAdapterOther;
    protected LinearLayoutManager mPkOnlineUserLayoutManagerOwner;
    protected LinearLayoutManager mPkOnlineUserLayoutManagerOther;

    protected PkAnchor mPkAnchorOwner;//自己
    protected PkAnchor mPkAnchorOther;//对方
    /**
     * Also read by clickPkStatusLayout to rebuild the waiting dialog and by showRejectDialog to
     * name the anchor in the reject dialog. Null means the status bar is not standing in for a
     * waiting dialog.
     */
    private PkAnchor mPkStatusWaitingAnchor;//等待应答的主播
    /**
     * An empty value tells retryPkMicConnect(message) that the mic connection has not been opened
     * yet. doPkPunishEnd resets it to "".
     */
    private String mPkChannel;//PK时的频道名
    /**
     * Assigned in onPKAccept and read by closePk to decide which anchor is sent as initiator.
     */
    private boolean mIsInitiator;//是否是发起者
    private View mPkStatusLayout;
    private FrameAnimationView mPkStatusLoading;
    private TextView mPkStatusText;

    /**
     * Starts at 300dp and is raised in the constructor to at least screenWidth*16/18. For example,
     * a 1080 px wide screen gives 960 px, which wins over 300dp = 900 px at density 3.
     */
    private int mPkCameraHeight = DisplayUtils.dp2Px(300);

    /**
     * Drives the visible PK or punish time label. It is cancelled and replaced on each
     * doPkCountDown call.
     */
    protected CountDownTimer mPkCountDownTimer;
    /**
     * Ticks while a waiting request is minimized into the status bar, keeping mSecondUntilFinished
     * current.
     */
    private CountDownTimer mPkStatusCountDownTimer;

    private PkListDialog mPkListDialog;
    /**
     * The random-match countdown started by startCountDown. It is nulled whenever it is cancelled,
     * so a stale timer is never reused.
     */
    private volatile CountDownTimer mCountDownTimer;

    /**
     * Whole seconds remaining, written by either the random countdown or the waiting countdown.
     * Handed to the dialog that is reopened when the status bar is tapped.
     */
    private long mSecondUntilFinished;
    /**
     * A non-null value means a random match is running (see isInRandomPk). Its anchor sequence is
     * what the list dialog shows.
     */
    private LivePkMessage mRandomPkMessage;
    /**
     * Both values are in seconds. randMatchWait delays the "no match" toast, and randMatchTimeout
     * delays the forced cancel and sets the countdown length. onPKTimeInit overwrites both.
     */
    public int randMatchWait = 120;
    public int randMatchTimeout = 300;
    /**
     * Set when a random request is sent and cleared by cancelRandomPK. It keeps isInRandomPk true
     * before the server's first random message arrives.
     */
    private boolean beginRandomMatch;
    private boolean showRandomMatch;
    /**
     * Stat label for how the current PK was created. statPkCreateClick sets it and statPkEnd
     * resets it.
     */
    private String mPkMatchType = "选择匹配";

    private PKPropSendView mFrogSendView;
    private PKPropSendView mEraseSendView;
    private PKPropSendView mHealingSendView;
    /**
     * Marks that a gift with id 300 reached the owner anchor during status 9. It hides the erase
     * send view until the next punish begins or ends.
     */
    private boolean hasErase = false;
    /**
     * 随机匹配使用计时
     */
    private int randomPkShowCountDown = 30;

    public WishEntranceLabelView mWishEntranceLabelView;
    protected TextView tvNobleCountPk;

    /**
     * Polls every 100 ms until the PK surface container has been laid out with a positive top. It
     * then sizes the camera to the PK layout at that offset. While the top is 0, including when
     * the container is null, it keeps reposting itself.
     */
    private final Runnable mRunnableAdjustCameraView = new Runnable() {
        @Override
        public void run() {
            int topMargin = mPkSurfaceContainer != null ? mPkSurfaceContainer.getTop() : 0;
            RemixLogger.d(TAG, "adjust camera view topMargin=" + topMargin + ", isInPkMode=" + isInPkMode);
            if(topMargin > 0){
                resizeCameraViewSize(mPkSurfaceContainer.getTop());
            }else{
                postDelayed(this, 100);
            }
        }
    };

    private boolean isRandomMatch;

    private View mPkSurfaceContainer;

    /**
     * Status bar views are looked up only when a push activity exists. On the viewer side they
     * stay null, which is why hidePkStatusLayout checks mPkStatusLayout first.
     */
    public PkPresenter(FragmentActivity activity){
        super(activity);
        mPkCameraHeight = Math.max(mPkCameraHeight,DisplayUtils.getScreenWidth() * 16 /18);
        mPkSurfaceContainer = findViewById(R.id.pk_surface_container);
        if(mLivePushActivity != null){
            mPkStatusLoading = findViewById(R.id.pk_status_loading);
            mPkStatusText = findViewById(R.id.tv_pk_status);
            mPkStatusLayout = findViewById(R.id.fl_pk_status);
            mPkStatusLayout.setOnClickListener(this::onPkStatusLayoutClick);
        }
    }

    /**
     * Fallback for a lost punish-end message, posted 5 s after the countdown finishes. It ends the
     * PK if still in PK mode, and otherwise schedules a stream refresh 15 s later.
     */
    private final Runnable mAutoPunishEndRunnable = new Runnable() {
        @Override
        public void run() {
            if(PkPresenter.this.isInPkMode){
                doPkPunishEnd();
            }else{
                PkPresenter.this.postDelayed(mForceRefreshLiveStreamRunnable,15000);
            }
        }
    };

    private final Runnable mForceRefreshLiveStreamRunnable = new Runnable() {
        @Override
        public void run() {
            forceRefreshLiveStream();
        }
    };

    public int getPkHeight(){
        return mPkCameraHeight;
    }

    /**
     * Applies only to the pull (viewer) activity. It restarts playback when PK mode is over but
     * the stream is still PK-sized.
     */
    private void forceRefreshLiveStream(){
        if(mActivity instanceof LivePullActivity){
            LivePullActivity activity = (LivePullActivity) mActivity;
            if(!isInPkMode() && activity.isPkStreamSize()){
                activity.toStartLive();
            }
        }
    }

    /**
     * True for pkStatus 8 and 9 only. onUpdatePkTimeLeft uses it to pick the punish label over the
     * running label.
     */
    public boolean pkInPunish() {
        return mActivity != null && mActivity.mLive != null
            && mActivity.mLive.pkStatus >= 8
            && mActivity.mLive.pkStatus < 10;
    }

    private final Runnable mPkFogGoneRunnable = new Runnable() {
        @Override
        public void run() {
            hidePkFogView();
        }
    };

    private void hidePkFogView() {
        setPkFogViewVisibleTime(0);
    }

    private final Runnable toastTask = new Runnable() {
        @Override
        public void run() {
            ToastUtils.Short(R.string.pk_no_match);
        }
    };

    /**
     * Posted randMatchTimeout seconds after a random request. Any accept, cancel or PK begin
     * removes it through hidePkMatching.
     */
    private final Runnable terminateTask = new Runnable() {
        @Override
        public void run() {
            onRandomMatchTimeout();
        }
    };

    private void onRandomMatchTimeout() {
        RemixLogger.d(TAG, "因为超时终止PK");
        cancelRandomPK(true);
        showMissMatch(getString(R.string.live_pk_match_miss));
    }

    /**
     * This getter and the next two return 0 outside PK mode, because getPkAnchorOther yields null
     * then.
     */
    public int getPkAnchorOtherMicId(){
        PkAnchor pkUser = getPkAnchorOther();
        return pkUser != null ? pkUser.micId : 0;
    }

    public long getPkAnchorOtherId(){
        PkAnchor pkUser = getPkAnchorOther();
        return pkUser != null ? pkUser.anchorId : 0;
    }

    /**
     * Unlike the other-anchor getters, this reads the field directly, so it can return an owner id
     * even after PK mode has ended.
     */
    public long getPKOwnerId(){
        return mPkAnchorOwner != null ? mPkAnchorOwner.anchorId : 0;
    }

    public PkAnchor getPkAnchorOther(){
        return isInPkMode() ? mPkAnchorOther : null;
    }

    public long getRoomId(){
        PkAnchor pkUser = getPkAnchorOther();
        return pkUser != null ? pkUser.roomId : 0;
    }

    /**
     * Matches the given user by both origin id and origin against each anchor, checking the owner
     * first. Only the matching follow button is hidden.
     */
    public void refreshAnchorFollowStatus(User user){
        if(mPkFollowOwner != null && mPkAnchorOwner != null && user.getOriginId() == mPkAnchorOwner.anchorId
                && user.getOrigin() == mPkAnchorOwner.anchorSource){
            mPkFollowOwner.setVisibility(View.GONE);
        }else if(mPkFollowOther != null && mPkAnchorOther != null && user.getOriginId() == mPkAnchorOther.anchorId
                && user.getOrigin() == mPkAnchorOther.anchorSource){
            mPkFollowOther.setVisibility(View.GONE);
        }
    }

    private void hideOtherFollowButton() {
        mPkFollowOther.setVisibility(View.GONE);
    }

    /**
     * Returns true for each message type handled here, so the caller can stop processing it.
     * Unknown types return false. PK negotiation messages are acted on only in the anchor's room,
     * while room, effect and gift messages reach viewers as well.
     */
    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        int type = liveMessage.getMessageType();
        switch (type) {
            case LiveMessage.TYPE_PK:
                if(isAnchor()){
                    LivePkMessage pkMessage = (LivePkMessage) liveMessage;
                    RemixLogger.d(TAG, "PK Message " +pkMessage.toString());
                    switch (pkMessage.getPkStatus()) {
                        //选主播pk状态
                        case 1:
                            sPkRoundId = pkMessage.getRoundId();
                            if (pkMessage.isInitiator()) {
                                // The waiting dialog is created unshown in onPkMatchRequestPost.
                                // If it is null here, nothing is shown.
                                if(mPkWaitingDialog != null){
                                    if(pkMessage.getLiveMessageContent() != null){
                                        mPkWaitingDialog.setAnchorRoomId(pkMessage.getLiveMessageContent().receiverRoom);
                                        mPkWaitingDialog.setLeftTime(pkMessage.getPkLeftTime());
                                    }
                                    mPkWaitingDialog.show();
                                }
                            } else {
                                showInviteDialog(pkMessage, false);
                            }
                            break;
                        case 2:
                            if (pkMessage.isInitiator()) {
                                dismissPkWaitingDialog();
                            } else {
                                dismissPkInviteDialog();
                                ToastUtils.Short(R.string.live_pk_invite_cancel);
                            }
                            break;
                        case 4:
                            onPKAccept(pkMessage,false);
                            break;
                        case 3:
                            if (pkMessage.isInitiator()) {
                                showRejectDialog();
                            }
                            break;
                        // Reopens the anchor list with a zero countdown.
                        case -253:
                            showPkListDialog(0);
                            break;
                        case 12:
                            ToastUtils.Short(R.string.live_pk_closing);
                            break;
                        case 5:
                        case 20:
                            onPKReject(pkMessage);
                            break;

                        //排位列表事件
                        case 15:
                        case 17:
                            if (pkMessage.isInitiator()) {
                                onPKMatchStart(pkMessage);
                            } else {
                                sPkRoundId = pkMessage.getRoundId();
                                showInviteDialog(pkMessage, true);
                            }
                            break;
                        case 16:
                        case 18:
                            // Passes false, so the list dialog, if open, stops matching but stays
                            // visible.
                            cancelRandomPK(false);
                            break;
                        case 19:
                            if (pkMessage.isInitiator()) {
                                onPKAccept(pkMessage, true);
                            }
                            break;
                        case 21:
                            onPKMatchUpdate(pkMessage);
                            break;
                    }
                }
                break;
            // Room-wide PK progress, seen by everyone in the room. Any such message first cancels
            // a pending stream refresh, because the PK is evidently still running.
            case 112:
                LivePkRoomMessage pkRoomMessage = (LivePkRoomMessage) liveMessage;
                RemixLogger.w(TAG, "pk message room" + pkRoomMessage.getPkStatus());
                removeDelayed(mForceRefreshLiveStreamRunnable);
                switch (pkRoomMessage.getPkStatus()) {
                    case 6:
                        // With no opponent known yet, refresh type 3 reloads both gift ranking
                        // lists rather than one.
                        if(mPkAnchorOther == null){
                            pkRoomMessage.setPkRankRefreshType(3);
                        }
                        // doPkBegin must run before doPkRefreshData, because the refresh writes
                        // into views that only exist after inflation.
                        doPkBegin(pkRoomMessage);
                        doPkRefreshData(pkRoomMessage);
                        hidePkMatching(true);
                        break;
                    case 7:
                        // The countdown sound (viewers only) and animation play only when pkStatus
                        // is already 6. The timer itself is restarted in every case.
                        if(hadInflatePkView){
                            if(mActivity.mLive.pkStatus == 6){
                                if(!isAnchor()){
                                    SoundPlayer.getInstance().play("android.resource://" + AppHelper.getInstance().getAppContext().getPackageName() + "/raw/" + R.raw.pk_count_down);
                                }
                                playAnimView("live_pk_count_down.mp4");
                            }
                            doPkCountDown(pkRoomMessage.getPkLeftTime());
                        }
                        break;
                    case 8:
                        if(hadInflatePkView){
                            doPkResult(pkRoomMessage);
                        }
                        break;
                    case 9:
                        if(mPkAnchorOther == null){
                            pkRoomMessage.setPkRankRefreshType(3);
                        }
                        RemixLogger.d(TAG, "doPkResult 惩罚开始 mPkPunishResult "+ mPkPunishResult);
                        doPkPunishBegin(pkRoomMessage);
                        doPkRefreshData(pkRoomMessage);
                        break;
                    case 10:
                        if(hadInflatePkView){
                            doPkPunishEnd();
                        }
                        RemixLogger.d(TAG, "doPkResult 惩罚结束 PK_ROOM_PUNISH_END msgType="+liveMessage.getMessageType() +", msgStatus="+pkRoomMessage.getPkStatus());
                        if(mLivePushActivity != null){
                            mLivePushActivity.doPkStop();
                        }
                        // Resets the result flag to its initial true value, which
                        // updatePropSendState reads when deciding whether to offer the erase prop.
                        mPkPunishResult = true;

                        // After 15 s, viewers whose stream is still PK-sized restart playback. A
                        // new room message cancels this through the removeDelayed above.
                        postDelayed(mForceRefreshLiveStreamRunnable,15000);
                        statPkEnd(pkRoomMessage);
                        break;
                    case 11:
                        if(hadInflatePkView){
                            doPkRefreshData(pkRoomMessage);
                        }
                        break;
                    case 12:
                        // Marks the end as an operator quit for statPkEnd. Anchors get a close
                        // dialog, and viewers only schedule the stream refresh.
                        isOpQuit = true;
                        if(isAnchor()){
                            new PkCloseDialog(mActivity, PkCloseDialog.PK_CLOSE_RECEIVER, null).show();
                        }else{
                            postDelayed(mForceRefreshLiveStreamRunnable,15000);
                        }
                        break;
                    case 13:
                        if(hadInflatePkView) {
                            // The message carries initiator and receiver values. These are swapped
                            // when the current anchor is the receiver, so the first argument is
                            // always the owner side.
                            if (pkRoomMessage.isInitiator(mActivity.getAnchor())) {
                                doPkRefreshFogTime(pkRoomMessage.getInitiatorFogTime(), pkRoomMessage.getReceiverFogTime());
                                doPkRefreshFogDisableTime(pkRoomMessage.getInitiatorFogDisableTime(), pkRoomMessage.getReceiverFogDisableTime());
                            } else {
                                doPkRefreshFogTime(pkRoomMessage.getReceiverFogTime(), pkRoomMessage.getInitiatorFogTime());
                                doPkRefreshFogDisableTime(pkRoomMessage.getReceiverFogDisableTime(), pkRoomMessage.getInitiatorFogDisableTime());
                            }
                        }
                        break;
                    case 14:
                        if(hadInflatePkView) {
                            if (pkRoomMessage.isInitiator(mActivity.getAnchor())) {
                                doPkRefreshBloodTime(pkRoomMessage.getInitiatorBloodTime(), pkRoomMessage.getReceiverBloodTime());
                            } else {
                                doPkRefreshBloodTime(pkRoomMessage.getReceiverBloodTime(), pkRoomMessage.getInitiatorBloodTime());
                            }
                        }
                        break;
                }
                // Rebinds all three prop send views after every room message, whatever its status.
                updatePropAllSendView();
                break;
            case 134:
                LivePkEffectMessage effectMessage = (LivePkEffectMessage)liveMessage;
                switch (effectMessage.getType()) {
                    case 1:
                        animPkFirstGift(effectMessage);
                        break;
                    case 2:
                        animPkMVP(effectMessage);
                        break;
                }
                break;
            case LiveMessage.TYPE_GIFT:
                // Only during the punish phase (status 9): a gift with id 300 sent to the owner
                // anchor hides the erase send view for the rest of this punish.
                if(mActivity.mLive.pkStatus == 9 && liveMessage instanceof LiveGiftMessage){
                    LiveGiftMessage giftMessage = (LiveGiftMessage)liveMessage;
                    if(giftMessage.getGiftId() == 300L && giftMessage.getToId() == getPKOwnerId()){
                        RemixLogger.i(TAG, "send erase message");
                        hasErase = true;
                        updatePropSendState();
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Views that are not inflated yet are null and skipped by updatePropSendView.
     */
    private void updatePropAllSendView() {
        updatePropSendView(300L);
        updatePropSendView(214L);
        updatePropSendView(213L);
    }

    private void updatePropSendView(long giftId){
        PKPropSendView view = null;
        if(giftId == 300L){
           view = mEraseSendView;
        }else if(giftId == 214L){
            view = mHealingSendView;
        }else if(giftId == 213L){
            view = mFrogSendView;
        }
        if(view != null){
            view.bind(giftId);
        }
    }

    /**
     * Expects the PK views to be inflated. In status 9, erase is shown only to non-participants
     * while mPkPunishResult is false and no erase was seen, and healing and frog are hidden. In
     * status 6 and 10, erase is hidden. In status 6, healing and frog are shown only to
     * non-participants. Other statuses leave visibility unchanged.
     */
    private void updatePropSendState(){
        if(mActivity.mLive.pkStatus == 9){
            if(!isMeInPk() && mPkPunishResult == false && !hasErase){
                mEraseSendView.setVisibility(View.VISIBLE);
            }else{
                mEraseSendView.setVisibility(View.GONE);
            }
            mHealingSendView.setVisibility(View.GONE);
            mFrogSendView.setVisibility(View.GONE);
        }
        if(mActivity.mLive.pkStatus == 10 || mActivity.mLive.pkStatus == 6){
            mEraseSendView.setVisibility(View.GONE);
        }
        if(mActivity.mLive.pkStatus == 6){
            if(isMeInPk()){
                mHealingSendView.setVisibility(View.GONE);
                mFrogSendView.setVisibility(View.GONE);
            }else{
                mHealingSendView.setVisibility(View.VISIBLE);
                mFrogSendView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * PK时，首刷礼物特效
     * @param pkEffectMessage
     */
    private void animPkFirstGift(LivePkEffectMessage pkEffectMessage){
        // The clip is chosen by whether the effect's room is the owner anchor's room. An unknown
        // owner counts as the other side.
        boolean isOwner = mPkAnchorOwner != null && pkEffectMessage.getRoomId() == mPkAnchorOwner.roomId;
        String animPath = isOwner ? "live_pk_first_gift_owner.mp4" : "live_pk_first_gift_other.mp4";
        animPkGiftUser(pkEffectMessage, animPath);
    }

    /**
     * PK时，MVP特效
     * @param pkEffectMessage
     */
    private void animPkMVP(LivePkEffectMessage pkEffectMessage){
        String animPath = "live_pk_mvp.mp4";
        animPkGiftUser(pkEffectMessage, animPath);
    }

    /**
     * 播放PK礼物相关的特效
     * @param pkEffectMessage
     * @param animPath
     */
    private void animPkGiftUser(LivePkEffectMessage pkEffectMessage, String animPath){
        // Skipped unless the animation view exists, PK mode is on and the activity is at least
        // STARTED. A null message is replaced by a fresh one so playAnimView can reuse this path.
        // The file name is resolved under "pk/".
        if(mAnimView != null && isInPkMode()){
            if (!mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
            if(pkEffectMessage == null){
                pkEffectMessage = new LivePkEffectMessage();
            }
            pkEffectMessage.animRes = "pk/" + animPath;
            mAnimView.startPlay(pkEffectMessage);
        }
    }

    private void playAnimView(String animName) {
        animPkGiftUser(null, animName);
    }

    private void animatePunishBegin() {
        playAnimView("live_pk_punish.mp4");
    }

    /**
     * showPkResult sets the images and mPkPunishResult before the lifecycle check, so the state
     * stays correct even when the clips are skipped. A true flag, which a draw also sets, plays
     * the win clip on the owner side and the lost clip on the other.
     */
    private void doPkResult(LivePkRoomMessage pkRoomMessage) {
        showPkResult(pkRoomMessage);
        if (!mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
        // The static result images stay transparent until the owner clip completes.
        // animatePkResult then sets alpha 1 as its drop-in starts.
        mPkResultOwner.setAlpha(0);
        mPkResultOther.setAlpha(0);
        mPkResultOwnerAnimView.startPlayInnerAnim(mPkPunishResult ? "pk/live_pk_win.mp4":"pk/live_pk_lost.mp4");
        mPkResultOtherAnimView.startPlayInnerAnim(mPkPunishResult ? "pk/live_pk_lost.mp4":"pk/live_pk_win.mp4");
        mPkResultOwnerAnimView.setVapAnimCompleteListener(new DefaultVapAnimListener(){
            @Override
            public void onVideoComplete() {
                animatePkResult(mPkResultOwner);
                animatePkResult(mPkResultOther);
            }
        });
    }

    /**
     * Input is in seconds. Values of 10 or more get one extra second, so 60 becomes a 61,000 ms
     * timer, while 5 stays 5,000 ms. Ticks every 200 ms update the label and mLeftTime, which
     * inflatePkView uses to resume. A zero or negative value just shows 0.
     */
    private void doPkCountDown(long timeLeft) {
        removeDelayed(mAutoPunishEndRunnable);
        if(mPkCountDownTimer != null){
            mPkCountDownTimer.cancel();
        }
        if(  timeLeft <= 0){
            onUpdatePkTimeLeft(0);
        }else {
            if (timeLeft >= 10){
                timeLeft++;
            }
            long millisInFuture = timeLeft * 1000;
            long countDownInterval = 200;
            mPkCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    onUpdatePkTimeLeft(millisUntilFinished);
                    mLeftTime = millisUntilFinished/1000;
                }

                @Override
                public void onFinish() {
                    onUpdatePkTimeLeft(0);
                    // Arms the end fallback only after a result phase (result images visible)
                    // while still in PK mode.
                    if(mPkResultOwner != null && mPkResultOwner.getVisibility() == View.VISIBLE && isInPkMode()){
                        //PK任务超过5秒没有收到结束的消息，则手动调用结束PK的方法，作为未收到消息的容错点
                        PkPresenter.this.postDelayed(mAutoPunishEndRunnable, 5000);
                    }
                }
            }.start();
        }
    }

    /**
     * The shared fog overlay stays for the longer of the two times. For example, 12 and 5 keep it
     * for 12 s. Passing 0,0 hides it at once.
     */
    private void doPkRefreshFogTime(int ownerFogTime, int anotherFogTime) {
        mViewOwnerFog.setCountDown(ownerFogTime, mPkFogOwnerValueTv);
        mViewOtherFog.setCountDown(anotherFogTime, mPkFogOtherValueTv);
        setPkFogViewVisibleTime(Math.max(ownerFogTime, anotherFogTime));
    }

    private void doPkRefreshFogDisableTime(int ownerFogDisableTime, int anotherFogDisableTime) {
        mViewOwnerFog.setFogDisableTime(ownerFogDisableTime);
        mViewOtherFog.setFogDisableTime(anotherFogDisableTime);
    }

    private void doPkRefreshBloodTime(int ownerBloodTime, int anotherBloodTime) {
        mViewOwnerBlood.setCountDown(ownerBloodTime);
        mViewOtherBlood.setCountDown(anotherBloodTime);
    }

    /**
     * 设置迷雾界面隐藏时间
     * @param leftTime
     */
    private void setPkFogViewVisibleTime(long leftTime){
        // A positive time restarts the hide runnable and swaps the fog in. The value bar becomes
        // INVISIBLE so it keeps its layout space.
        if(leftTime > 0){
            removeDelayed(mPkFogGoneRunnable);
            postDelayed(mPkFogGoneRunnable, leftTime * 1000);
            mPkFogView.setVisibility(View.VISIBLE);
            mPkValueView.setVisibility(View.INVISIBLE);
        }else {
            mPkFogView.setVisibility(View.GONE);
            mPkValueView.setVisibility(View.VISIBLE);
        }
    }

    private void statPkCreateClick(String matchType) {
        mPkMatchType = matchType;
        LiveStat.PkStat.statPkCreateClick(matchType);
    }

    /**
     * Zero means no PK is being timed. statPkEnd checks this so it never reports a duration
     * without a matching start.
     */
    private long startPKStatMills = 0;
    private boolean isOpQuit = false;

    private void startPKTimeMillisStat() {
        startPKStatMills = SystemClock.elapsedRealtime();
    }

    /**
     * Only the two participating anchors record start stats. It also starts the duration clock and
     * clears the quit flag.
     */
    private void statPkStart(@NonNull LivePkRoomMessage pkRoomMessage) {
        if (!pkRoomMessage.isInitiator(mActivity.getCurrentUser()) && !pkRoomMessage.isReceiver(mActivity.getCurrentUser()))
            return;

        LiveStat.PkStat.statPkStartClick(mPkMatchType, pkRoomMessage.getRoundId());
        startPKTimeMillisStat();
        isOpQuit = false;
    }

    /**
     * Skips reporting when no start was recorded or less than one second passed. It then resets
     * the clock, quit flag and match type for the next PK.
     */
    private void statPkEnd(@NonNull LivePkRoomMessage pkRoomMessage) {
        if (!pkRoomMessage.isInitiator(mActivity.getCurrentUser()) && !pkRoomMessage.isReceiver(mActivity.getCurrentUser()))
            return;

        if (startPKStatMills <= 0) return;
        long timeDuration = (SystemClock.elapsedRealtime() - startPKStatMills) / 1000;
        if (timeDuration <= 0) return;
        int coin = pkRoomMessage.getPkCoupon(mActivity.getAnchor());
        boolean isWin = pkRoomMessage.isPkWin(mActivity.getAnchor());
        LiveStat.PkStat.statPkEndEClick(mPkMatchType, pkRoomMessage.getRoundId(), isWin, coin, timeDuration, isOpQuit);
        isOpQuit = false;
        startPKStatMills = 0;
        mPkMatchType = "选择匹配";
    }

    private void animatePkResult(ImageView pkResultView) {
        // Starts the image raised by half of (camera height minus 88dp). For example, with 960 px
        // and 264 px it starts at -348 px, then drops to 0 while scaling from 1.8 to 1 over 320
        // ms.
        int pkHeight = -(mPkCameraHeight - DisplayUtils.dp2Px(88)) / 2;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(pkResultView
                , View.SCALE_X, 1.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(pkResultView
                , View.SCALE_Y, 1.8f, 1.0f);
        ObjectAnimator Y = ObjectAnimator.ofFloat(pkResultView,
                View.TRANSLATION_Y, pkHeight, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, Y);
        set.setDuration(320);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                pkResultView.setAlpha(1);
            }
        });
        set.start();
    }

    /**
     * Describes the current user in the current room as a PkAnchor with id, source and room only.
     * The mic id is left unset.
     */
    private PkAnchor getCurrentPkAnchor(){
        PkAnchor anchor = new PkAnchor();
        anchor.anchorId = mActivity.mUser.getOriginId();
        anchor.anchorSource = mActivity.mUser.getOrigin();
        anchor.roomId = mActivity.getRoomId();
        return anchor;
    }

    /**
     * Dialogs are dismissed first, and views are inflated with the current anchor as owner.
     * pkStatus is set to 6 before the countdown so its label reads as running rather than punish.
     * Anchors open the mic link only if no channel is already open, and any random-match state is
     * cleared last.
     */
    protected void doPkBegin(LivePkRoomMessage pkRoomMessage) {
        RemixLogger.d(TAG, "doPkBegin");
        dismissPkInviteDialog();
        dismissPkWaitingDialog();
        if(pkRoomMessage.isInitiator(mActivity.getAnchor())){
            inflatePkView(pkRoomMessage.getInitiator(),pkRoomMessage.getReceiver());
        }else{
            inflatePkView(pkRoomMessage.getReceiver(),pkRoomMessage.getInitiator());
        }
        mActivity.mLive.pkStatus = 6;
        doPkCountDown(pkRoomMessage.getPkLeftTime());
        playAnimView("live_pk_begin.mp4");
        if(isAnchor()){
            retryPkMicConnect(pkRoomMessage);
        }
        dismissOtherDialog();
        //统计开始pk
        statPkStart(pkRoomMessage);
        cancelRandomPK(false);
    }

    private void doPkRefreshData(LivePkRoomMessage pkRoomMessage) {
        if(pkRoomMessage.isInitiator(mActivity.getAnchor())){
            doPkRefreshData(pkRoomMessage.getInitiator(), pkRoomMessage.getReceiver(), pkRoomMessage.getPkRankRefreshType());
        }else{
            doPkRefreshData(pkRoomMessage.getReceiver(), pkRoomMessage.getInitiator(), pkRoomMessage.getPkRankRefreshType());
        }
        updatePropSendState();
    }

    /**
     * Names and avatars are written only once, and only when both sides have a non-empty name and
     * avatar. A point rise floats "+n" over that side's video unless fog covers it with that
     * side's fog value hidden. For example, 1500 against a shown 1200 floats "+300".
     */
    private void doPkRefreshData(PkAnchor own, PkAnchor other, int pkRankType){
        if(!hadRefreshAnchorInfo && !TextUtils.isEmpty(own.name) && !TextUtils.isEmpty(own.avatar)
                && !TextUtils.isEmpty(other.name) && !TextUtils.isEmpty(other.avatar)){
            hadRefreshAnchorInfo = true;
            mPkNameOwner.setText(own.name);
            mPkNameOther.setText(other.name);
            mPkAvatarOwner.setImageURI(own.avatar);
            mPkAvatarOther.setImageURI(other.avatar);
            mPkInfoOther.setVisibility(View.VISIBLE);
        }
        mPkOnlineUserCountOwner.setText(String.valueOf(own.visitor));
        mPkOnlineUserCountOther.setText(String.valueOf(other.visitor));

        long ownAdd = own.point - mPkValueView.getOwnerPoint();
        if(ownAdd > 0 && (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOwnerValueTv.getVisibility() == View.VISIBLE)){
            addPkValueAnimation(mPkSurfaceContainerOwner,ownAdd,"#F0455D");
        }
        long otherAdd = other.point - mPkValueView.getOtherPoint();
        if(otherAdd > 0 && (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOtherValueTv.getVisibility() == View.VISIBLE)){
            addPkValueAnimation(mPkSurfaceContainerOther,otherAdd,"#55A9F9");
        }
        updatePkPoint(own.point, other.point);

        // Refresh type 1 reloads the owner's ranking, type 2 reloads the other's, and type 3
        // reloads both.
        if(pkRankType == 1 || pkRankType == 3){
            mPkOnlineUserDataOwner.clear();
            if(own.giftRanks != null && own.giftRanks.size() > 0){
                mPkOnlineUserDataOwner.addAll(own.giftRanks);
            }
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOwner, mPkOnlineUserAdapterOwner);
        }
        if(pkRankType == 2 || pkRankType == 3){
            // The other list is laid out reversed and stacked from the end. The first fill scrolls
            // to position 0 so its first item is visible.
            boolean firstData = mPkOnlineUserDataOther.isEmpty();
            mPkOnlineUserDataOther.clear();
            if(other.giftRanks != null && other.giftRanks.size() > 0){
                mPkOnlineUserDataOther.addAll(other.giftRanks);
            }
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOther, mPkOnlineUserAdapterOther);
            if(firstData){
                mPkOnlineUserRecyclerViewOther.scrollToPosition(0); //第一次初始化显示列表第一个item
            }
        }
    }

    /**
     * The label fades in over 40 ms, then rises 60dp while fading out over 960 ms. Its removal is
     * posted rather than run inside the end callback.
     */
    private void addPkValueAnimation(FrameLayout targetLayout, long pkValue, String color){
        TextView textView = new TextView(mActivity);
        textView.setText(String.format(Locale.getDefault(),"+%d", pkValue));
        textView.setTextColor(Color.parseColor(color));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        int marginTop = DisplayUtils.dp2Px(60);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = marginTop;
        targetLayout.addView(textView, layoutParams);
        ObjectAnimator alphaShow = ObjectAnimator.ofFloat(textView,View.ALPHA,0,1);
        alphaShow.setDuration(40);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(textView,View.TRANSLATION_Y,0,-marginTop);
        ObjectAnimator alphaHide = ObjectAnimator.ofFloat(textView,View.ALPHA,1,0);
        AnimatorSet hideAnim = new AnimatorSet();
        hideAnim.playTogether(translationY,alphaHide);
        hideAnim.setDuration(960);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(alphaShow,hideAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        targetLayout.removeView(textView);
                    }
                });
            }
        });
        animatorSet.start();
    }

    /**
     * Result 1 means the initiator won, 2 means the receiver won, and anything else is a draw.
     * mPkPunishResult is true when the current anchor's side won or drew, and false when it lost.
     */
    private void showPkResult(LivePkRoomMessage pkRoomMessage) {
        int result = pkRoomMessage.getPkResult();
        if(result == 1){
            if(pkRoomMessage.isInitiator(mActivity.getAnchor())){
                mPkResultOwner.setImageResource(R.drawable.live_pk_win);
                mPkResultOther.setImageResource(R.drawable.live_pk_lost);
                mPkPunishResult = true;
            }else{
                mPkResultOwner.setImageResource(R.drawable.live_pk_lost);
                mPkResultOther.setImageResource(R.drawable.live_pk_win);
                mPkPunishResult = false;
            }
        }else if(result == 2){
            if(pkRoomMessage.isInitiator(mActivity.getAnchor())){
                mPkResultOwner.setImageResource(R.drawable.live_pk_lost);
                mPkResultOther.setImageResource(R.drawable.live_pk_win);
                mPkPunishResult = false;
            }else{
                mPkResultOwner.setImageResource(R.drawable.live_pk_win);
                mPkResultOther.setImageResource(R.drawable.live_pk_lost);
                mPkPunishResult = true;
            }
        }else{
            mPkResultOwner.setImageResource(R.drawable.live_pk_draw);
            mPkResultOther.setImageResource(R.drawable.live_pk_draw);
            mPkPunishResult = true;
        }
        mPkResultOwner.setVisibility(View.VISIBLE);
        mPkResultOther.setVisibility(View.VISIBLE);
    }

    /**
     * Re-inflates so viewers joining during punish get the layout, and zeroes the fog and blood
     * timers. It sets pkStatus 9 before the countdown so the label reads as punish. Both ranking
     * lists then mark the MVP user.
     */
    private void doPkPunishBegin(LivePkRoomMessage pkRoomMessage) {
        hasErase = false;
        RemixLogger.d(TAG, "doPkPunishBegin");
        if(pkRoomMessage.isInitiator(mActivity.getAnchor())){
            inflatePkView(pkRoomMessage.getInitiator(), pkRoomMessage.getReceiver());
        }else{
            inflatePkView(pkRoomMessage.getReceiver(),pkRoomMessage.getInitiator());
        }
        doPkRefreshFogTime(0, 0);
        doPkRefreshBloodTime(0, 0);
        showPkResult(pkRoomMessage);
        mActivity.mLive.pkStatus = 9;
        doPkCountDown(pkRoomMessage.getPkLeftTime());
        animatePunishBegin();
        if(isAnchor()){
            retryPkMicConnect(pkRoomMessage);
        }
        mPkOnlineUserAdapterOwner.setMvpUser(pkRoomMessage.getMvpUid(),pkRoomMessage.getMvpSource());
        mPkOnlineUserAdapterOwner.notifyDataSetChanged();
        mPkOnlineUserAdapterOther.setMvpUser(pkRoomMessage.getMvpUid(),pkRoomMessage.getMvpSource());
        mPkOnlineUserAdapterOther.notifyDataSetChanged();

        updatePropSendState();
    }

    /**
     * Takes the channel from the message and connects only when both anchors are known. Callers
     * invoke it only on the anchor side, where mLivePushActivity exists.
     */
    private void retryPkMicConnect(LivePkRoomMessage pkRoomMessage) {
        //这里判断一下 如果收到前面的消息接口 PK 已经自动开启了 那么这里不要再调用开启连麦
        if(TextUtils.isEmpty(mPkChannel)){
            mPkChannel = pkRoomMessage.getChannel();
            RemixLogger.d(TAG, "retryPkMicConnect with message channel:"+ mPkChannel +", owner:"+ mPkAnchorOwner +", other:"+ mPkAnchorOther);
            if(mPkAnchorOwner != null && mPkAnchorOther != null){
                mLivePushActivity.stopPush(false);
                mLivePushActivity.showConnecting();
                doPkMicConnect();
            }
        }
    }

    /**
     * Closes any existing mic connection before reconnecting, so a retry replaces the old link.
     * Nothing happens without a channel and both anchors.
     */
    public void retryPkMicConnect(){
        RemixLogger.d(TAG, "retryPkMicConnect channel:"+ mPkChannel +", owner:"+ mPkAnchorOwner +", other:"+ mPkAnchorOther);
        if(!TextUtils.isEmpty(mPkChannel) && mPkAnchorOwner != null && mPkAnchorOther != null){
            getStreamMediaMicPresenter().closeMicConnect();
            mLivePushActivity.stopPush(false);
            mLivePushActivity.showConnecting();
            doPkMicConnect();
        }
    }

    /**
     * Requires both anchors to be non-null. The channel and both mic ids are passed, the other
     * anchor's first.
     */
    private void doPkMicConnect(){
        StatManager.onEvent("doPkMicConnect", mPkChannel, mPkAnchorOwner.anchorId, mPkAnchorOther.anchorId);
        RemixLogger.d(TAG, "doPkMicConnect channel:"+ mPkChannel +", ownerUid:"+ mPkAnchorOwner +", otherUid:"+ mPkAnchorOther);
        initMicConnect();
        getStreamMediaMicPresenter().openMicConnect(1000, mPkChannel, String.valueOf(mPkAnchorOther.micId), String.valueOf(mPkAnchorOwner.micId));
    }

    public void doPkPunishEnd() {
        doPkPunishEnd(true);
    }

    /**
     * Sends close (12) with the side that started the PK as initiator, using mIsInitiator from the
     * accept.
     */
    public void closePk(){
        isOpQuit = true;
        boolean isInitiator = mIsInitiator;
        sendPkMessage(12,isInitiator ? mPkAnchorOwner : mPkAnchorOther,isInitiator ? mPkAnchorOther : mPkAnchorOwner);
    }

    /**
     * Clears PK flags, channel and pkStatus (10), detaches both video containers and restores the
     * room widgets hidden by inflatePkView. Anchors always reset the camera and close the mic.
     * Viewers reset the camera only when pkFailResult is false, so the default path leaves their
     * layout to the stream refresh.
     */
    public void doPkPunishEnd(boolean pkFailResult) {
        RemixLogger.d(TAG, "doPkPunishEnd");
        hadInflatePkView = false;
        isInPkMode = false;
        hasErase = false;
        mPkChannel = "";
        mActivity.mLive.pkStatus = 10;
        if(mPkSurfaceContainerOwner != null) {
            mPkSurfaceContainerOwner.removeAllViews();
        }
        if(mPkSurfaceContainerOther != null) {
            mPkSurfaceContainerOther.removeAllViews();
        }
        mPkVideoViewOther = null;
        stopPkAnim();
        if (mPkView != null) {
            mPkView.setVisibility(View.GONE);
        }
        mActivity.ivBackground.setVisibility(View.VISIBLE);
        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.resetPkActivityPosition();
        mActivity.dynamicAdjustContain.setVisibility(View.VISIBLE);
        mActivity.mDecorPresenter.setVisibility(View.VISIBLE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.VISIBLE);
        mActivity.btnClose.setVisibility(View.VISIBLE);
        if(mPkSurfaceContainer != null){
            mPkSurfaceContainer.setVisibility(View.GONE);
        }
        if(isAnchor()){
            resizeNormalCameraViewSize();
            closeMicConnect();
        }else if(!pkFailResult){
            resizeNormalCameraViewSize();
        }
    }

    private void cancelPkStatusCountDownTimer() {
        if(mPkStatusCountDownTimer != null){
            mPkStatusCountDownTimer.cancel();
            mPkStatusCountDownTimer = null;
        }
    }

    private void cancelRandomCountDown() {
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * isCancelled is passed to hidePkMatching, where true also dismisses the list dialog.
     */
    private void cancelRandomPK(boolean isCancelled) {
        beginRandomMatch = false;
        updateRandomStateMessage(null);
        cancelRandomCountDown();
        cancelPkStatusCountDownTimer();
        hidePkMatching(isCancelled);
    }

    /**
     * Reopens whichever dialog the status bar stood for: the waiting dialog if an anchor was
     * waiting, otherwise the list. Either way it resumes the remaining seconds.
     */
    private void clickPkStatusLayout() {
        hidePkStatusLayout();
        if (mPkStatusWaitingAnchor != null) {
            mPkWaitingDialog = new PkWaitingDialog(mActivity, mPkStatusWaitingAnchor, mSecondUntilFinished, this);
            mPkWaitingDialog.show();
        } else {
            showPkListDialog(mSecondUntilFinished);
        }
    }

    private void dismissOtherDialog() {
        if (mMatchMissDialog != null && mMatchMissDialog.isShowing()) {
            mMatchMissDialog.dismiss();
        }
        dismissPKListDialog();
        if (mPkWaitingDialog != null && mPkWaitingDialog.isShowing()){
            mPkWaitingDialog.dismiss();
        }
        if (mPkInviteDialog != null && mPkInviteDialog.isShowing()) {
            mPkInviteDialog.dismiss();
        }
    }

    /**
     * The reference is nulled only when the dialog was showing.
     */
    private void dismissPKListDialog() {
        if (mPkListDialog != null && mPkListDialog.isShowing()) {
            mPkListDialog.dismiss();
            mPkListDialog = null;
        }
    }

    private void dismissPkInviteDialog() {
        if(mPkInviteDialog != null && mPkInviteDialog.isShowing()){
            mPkInviteDialog.dismiss();
        }
    }

    /**
     * When the dialog is not showing but a waiting anchor is set, the request was minimized to the
     * status bar. That state is cleared instead.
     */
    private void dismissPkWaitingDialog() {
        if(mPkWaitingDialog != null && mPkWaitingDialog.isShowing()){
            mPkWaitingDialog.dismiss();
            mPkWaitingDialog = null;
        } else if (mPkStatusWaitingAnchor != null){
            mPkStatusWaitingAnchor = null;
            hidePkStatusLayout();
        }
    }

    /**
     * Stops matching and timers and releases animation, fog and gift views so nothing outlives the
     * activity.
     */
    @Override
    public void detachActivity() {
        super.detachActivity();
        cancelRandomPK(true);
        dismissPkInviteDialog();
        dismissPkWaitingDialog();
        isInPkMode = false;
        stopPkAnim();
        if(mPkGlobalGiftView != null){
            mPkGlobalGiftView.releaseResource();
        }
        if(mPkFogView != null && mPkFogView.getChildAt(0) instanceof PkFogView){
            ((PkFogView) mPkFogView.getChildAt(0)).releaseResource();
        }
        if(mPkView != null){
            mPkView.removeAllViews();
        }

        if(mAnimView != null){
            mAnimView.releaseResource();
        }
    }

    /**
     * The first callback hides the other anchor's follow button. The second marks the user as
     * followed and records a follow stat.
     */
    private void doFollowOtherAnchor(){
        User user = new User();
        user.originId = mPkAnchorOther.anchorId;
        user.origin = mPkAnchorOther.anchorSource;
        user.name = mPkAnchorOther.name;

        UserFollowService followService = ARouter.getInstance().navigation(UserFollowService.class);
        if(followService != null){
            followService.followOrCancel(user, () -> {
                hideOtherFollowButton();
            }, v -> {
                user.isFollow = true;
                LiveStat.statFollow(user,"直播间");
            }, null, null);
        }
    }

    /**
     * Cancels both PK timers and releases loading, animation and prop views. It does not change
     * any PK flags.
     */
    private void stopPkAnim(){
        cancelPkStatusCountDownTimer();
        if(mPkCountDownTimer != null){
            mPkCountDownTimer.cancel();
            mPkCountDownTimer = null;
        }
        if(mPkStatusLoading != null){
            mPkStatusLoading.release();
        }
        if(mAnimView != null){
            mAnimView.stopPlay();
        }
        if(mViewOwnerBlood != null){
            mViewOwnerBlood.releaseResource();
        }
        if(mViewOwnerFog != null){
            mViewOwnerFog.releaseResource();
        }
        if(mViewOtherBlood != null){
            mViewOtherBlood.releaseResource();
        }
        if(mViewOtherFog != null){
            mViewOtherFog.releaseResource();
        }
    }

    private void onPKReject(LivePkMessage pkMessage) {
        if(pkMessage.isInitiator()){
            showRejectDialog();
        }else{
            dismissPkInviteDialog();
        }
    }

    /**
     * A sequence of 0 or -1 ends matching with a different tip for each. Any other value is a
     * queue position shown in the list, and it restarts the 30-second display cycle.
     */
    private void onPKMatchUpdate(LivePkMessage pkMessage) {
        switch (pkMessage.getAnchorSeq()){
            case 0:
                cancelRandomPK(false);
                showMissMatch(getString(R.string.live_pk_match_online_miss));
                break;
            case -1:
                cancelRandomPK(false);
                showMissMatch(getString(R.string.live_pk_match_miss));
                break;
            default://可以匹配
                updateRandomStateMessage(pkMessage);
                randomPkShowCountDown = 30;
                updateDialogCountDown(pkMessage);
                break;
        }
    }

    private void onPKAccept(LivePkMessage pkMessage, boolean isRandomMessage){
        hidePkMatching(true);
        mPkChannel = pkMessage.getChannel();
        // Stores whether this side initiated and branches on that value. The initiator is always
        // placed as owner on its own side.
        if(mIsInitiator = pkMessage.isInitiator()){
            inflatePkView(pkMessage.getInitiator(), pkMessage.getReceiver());
            dismissPkWaitingDialog();
            ToastUtils.Short(R.string.live_pk_accept);
        }else{
            inflatePkView(pkMessage.getReceiver(),pkMessage.getInitiator());
            dismissPkInviteDialog();
        }
        if(mPkAnchorOwner != null && mPkAnchorOther != null){
            mLivePushActivity.stopPush(false);
            mLivePushActivity.showConnecting();
            doPkMicConnect();
        }
    }

    private void onPKMatchStart(LivePkMessage pkMessage){
        updateRandomStateMessage(pkMessage);
        if (mPkListDialog != null && mPkListDialog.isShowing()) {
            mPkListDialog.startMatch();
        } else {
            showPkMatching();
        }
    }

    /**
     * Clearing an existing random message also hides the status bar that showed it.
     */
    private void updateRandomStateMessage(LivePkMessage pkMessage) {
        if(mRandomPkMessage != null && pkMessage == null){
            hidePkStatusLayout();
        }
        mRandomPkMessage = pkMessage;
    }

    /**
     * Values come from the list dialog. A running random match restarts its display cycle with the
     * new settings.
     */
    @Override
    public void onPKTimeInit(int randMatchWait, int randMatchTimeout, boolean showRandomMatch) {
        this.randMatchWait = randMatchWait;
        this.randMatchTimeout = randMatchTimeout;
        this.showRandomMatch = showRandomMatch;
        if (isInRandomPk()) {
            randomPkShowCountDown = 30;
            updateDialogCountDown(mRandomPkMessage);
        }
    }

    /**
     * The current anchor is always the receiver of the reply.
     */
    @Override
    public void onPkMatchAction(int type, PkAnchor anchor) {
        sendPkMessage(type, anchor, getCurrentPkAnchor());
    }

    /**
     * Random invites are answered with 19 and chosen invites with 4.
     */
    @Override
    public void onPKAccept(PkAnchor pkUser) {
        onPkMatchAction(isRandomMatch ? 19 : 4, pkUser);
    }

    /**
     * Random invites are rejected with 20 and chosen invites with 5.
     */
    @Override
    public void onPKReject(PkAnchor pkUser) {
        onPkMatchAction(isRandomMatch ? 20 : 5, pkUser);
    }

    /**
     * The waiting dialog is built here but not shown. The server's status 1 reply shows it with
     * the receiving room and the time left.
     */
    @Override
    public void onPkMatchRequestPost(PkAnchor anchor) {
        sendPkMessage(1, getCurrentPkAnchor(), anchor);
        mPkStatusWaitingAnchor = anchor;
        mPkWaitingDialog = new PkWaitingDialog(mActivity, anchor, 0, this);
        statPkCreateClick("选择匹配");
    }

    @Override
    public void onPkMatchCancelPost(PkAnchor anchor){
        sendPkMessage(2, getCurrentPkAnchor(), anchor);
    }

    /**
     * Earlier toast and timeout tasks are removed before new ones are posted, so repeated requests
     * never stack them. The countdown length matches the timeout.
     */
    @Override
    public void onPKRandomMatchRequest(boolean isRequestSucc) {
        beginRandomMatch = true;
        sendPkMessage(17, getCurrentPkAnchor(), null);
        if (isRequestSucc) {
            dismissPKListDialog();
        }
        statPkCreateClick("随机匹配");
        removeDelayed(toastTask);
        removeDelayed(terminateTask);
        postDelayed(toastTask, randMatchWait * 1000L);
        postDelayed(terminateTask, randMatchTimeout * 1000L);

        //倒数
        startCountDown(randMatchTimeout);
    }

    @Override
    public void onPkRandomMatchCancel(boolean isDismiss){
        sendPkMessage(18, getCurrentPkAnchor(), null);
        if (isDismiss) {
            dismissPKListDialog();
        }
        cancelRandomPK(false);
    }

    /**
     * Ticks once a second. randomPkShowCountDown counts down from 30 and, when it reaches 0,
     * resets to 30 and advances the stored message's anchor sequence. So the sequence moves on
     * about every 31 ticks. onFinish does nothing because terminateTask handles the timeout.
     */
    private void startCountDown(long timeout) {
        cancelRandomCountDown();

        mCountDownTimer = new CountDownTimer(timeout * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (randomPkShowCountDown == 0) {
                    randomPkShowCountDown = 30;
                    if (mRandomPkMessage != null) {
                        mRandomPkMessage.increaseAnchorSeq();
                    }
                }
                mSecondUntilFinished = millisUntilFinished / 1000;
                updateDialogCountDown(mRandomPkMessage);
                randomPkShowCountDown--;
            }

            @Override
            public void onFinish() {

            }
        };
        mCountDownTimer.start();
    }

    /**
     * Without a message, the list shows sequence 1.
     */
    private void updateDialogCountDown(LivePkMessage pkMessage) {
        if (mPkListDialog != null) {
            int anchorSeq = pkMessage != null ? pkMessage.getAnchorSeq() : 1;
            mPkListDialog.update(anchorSeq, randomPkShowCountDown);
        }
    }

    @Override
    public void showPkMatching() {
        if (isInRandomPk()) {
            showPKStatusView(R.string.live_pk_matching, null);
        }
    }

    /**
     * True from the request until cancelRandomPK clears both the flag and the message.
     */
    public boolean isInRandomPk() {
        return mRandomPkMessage != null || beginRandomMatch;
    }

    /**
     * Minimizes a pending request into the status bar. A 500 ms timer keeps the remaining seconds
     * for reopening and hides the bar when time runs out.
     */
    @Override
    public void showPkWaiting(long time, PkAnchor anchor){
        dismissPkWaitingDialog();
        showPKStatusView(R.string.live_pk_waiting, anchor);
        mSecondUntilFinished = time;
        cancelPkStatusCountDownTimer();
        mPkStatusCountDownTimer = new CountDownTimer(time * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                mPkStatusLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void showPkListDialog(long time) {
        hidePkStatusLayout();
        dismissPKListDialog();
        mPkListDialog = new PkListDialog(mActivity, time, this);
        mPkListDialog.show();
    }

    /**
     * The loading frames are loaded once and then looped. The anchor passed in, possibly null,
     * decides what a tap on the bar reopens.
     */
    public void showPKStatusView(int statusTextRes, PkAnchor anchor) {
        mPkStatusWaitingAnchor = anchor;
        if (!mPkStatusLoading.hasFrames()) {
            mPkStatusLoading.setFramesInAssets("pk_loading");
        }
        mPkStatusLoading.loop(true);
        mPkStatusLoading.start();
        mPkStatusLayout.setVisibility(View.VISIBLE);
        mPkStatusText.setText(statusTextRes);
    }

    /**
     * Removes the posted toast and timeout first, so they cannot fire after matching has ended.
     */
    private void hidePkMatching(boolean isHideDialog) {
        removeDelayed(toastTask);
        removeDelayed(terminateTask);
        if (mPkListDialog != null) {
            mPkListDialog.cancelMatch();
            if (isHideDialog) {
                dismissPKListDialog();
            }
        }
        hidePkStatusLayout();
    }

    /**
     * The layout is null on the viewer side, so this is then a no-op.
     */
    private void hidePkStatusLayout() {
        if (mPkStatusLayout != null) {
            mPkStatusLoading.stop();
            mPkStatusLayout.setVisibility(View.GONE);
        }
    }

    private void onOwnerInfoClick(View view) {
        if(mPkAnchorOwner != null){
            User user = mPkAnchorOwner.convertToUser();
            mActivity.onUserNameClicked(user);
        }
    }

    /**
     * The other anchor is marked as living, unlike the owner click.
     */
    private void onOtherInfoClick(View view) {
        if(mPkAnchorOther != null){
            User user = mPkAnchorOther.convertToUser();
            user.isLiving = true;
            mActivity.onUserNameClicked(user);
        }
    }

    private void onPkStatusLayoutClick(View view) {
        clickPkStatusLayout();
    }

    private void onNobleCountClick(View v) {
        mActivity.showNobleList();
    }

    /**
     * True when the current user is either PK anchor.
     */
    private boolean isMeInPk() {
        return (mPkAnchorOther != null && mPkAnchorOther.convertToUser().isMe())
                || (mPkAnchorOwner != null && mPkAnchorOwner.convertToUser().isMe());
    }

    private void onClosePkClick(View view) {
        mActivity.doClose(true);
    }

    /**
     * Offered only to viewers, and only when the activity does not intercept back and an opponent
     * is known. The opponent is read again on confirm in case it changed.
     */
    private void jumpOtherAnchorLiveRoom(){
        if(mPkAnchorOther == null || isAnchor() || (mActivity != null && mActivity.onInterceptBackPressed())){
            return;
        }
        DialogBuilder.ActionDialogBuilder jumpDialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen){
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                if(mPkAnchorOther != null){
                    AppHelper.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(mPkAnchorOther.anchorId), mPkAnchorOther.anchorSource);
                }
            }
        }.title(String.format("前往 %s 的直播间?",mPkAnchorOther.name))
                .negativeAction(getString(R.string.setting_cancel))
                .positiveAction(getString(R.string.setting_confirm))
                .setCancelable(false);
        AppHelper.showDialogFragment(getActivity(),jumpDialog,"live_pk_jump");
    }

    /**
     * The activity is the touch listener of pk_other_right. Returning true consumes the touch and
     * asks for confirmation to jump.
     */
    public boolean onInterceptTouchEvent(View view){
        boolean isOtherRight = view == findViewById(R.id.pk_other_right);
        if(isOtherRight){
            jumpOtherAnchorLiveRoom();
        }
        return isOtherRight;
    }

    private void onFirstGiftClick(View view) {
        mActivity.showGiftWall();
    }

    public void addGlobalGift(LiveGlobalGiftMessage message) {
        if(mPkGlobalGiftView != null){
            mPkGlobalGiftView.addGlobalGift(message);
        }
    }

    private void onOtherFollowClick(View view) {
        doFollowOtherAnchor();
    }

    private void onOwnerFollowClick(View view) {
        mPkFollowOwner.setVisibility(View.GONE);
        mActivity.doFollowAnchor();
    }

    public void updateNobleCount(String nobleCount) {
        if (tvNobleCountPk != null) {
            tvNobleCountPk.setText(nobleCount);
        }
    }

    /**
     * The label switches to punish wording while pkInPunish holds, that is pkStatus 8 or 9.
     */
    private void onUpdatePkTimeLeft(long timeLeft) {
        if(mPkTimeLeft != null){
            String status = AppHelper.getString(pkInPunish() ? R.string.live_pk_status_punish : R.string.live_pk_status_running);
            mPkTimeLeft.setText(String.format("%s %s", status, TimeUtils.secToHour(timeLeft)));
        }
    }

    /**
     * The ViewStub is replaced after its first inflate, so the wiring block runs only once. Later
     * calls reuse the fields. A missing PK layout is recorded and aborts the call. Each call hides
     * the room widgets and applies the given anchors, while the reset block runs once per PK,
     * gated by hadInflatePkView.
     */
    public void inflatePkView(PkAnchor ownerAnchor, PkAnchor otherAnchor) {
        RemixLogger.d(TAG, "inflatePkView owner"+ownerAnchor +", other"+otherAnchor);
        isInPkMode = true;
        ViewStub viewStub = findViewById(R.id.view_stub_live_pk);
        if (viewStub != null) {
            mPkView = (ViewGroup) viewStub.inflate();
            tvNobleCountPk = findViewById(R.id.tv_noble_count_pk);
            tvNobleCountPk.setOnClickListener(this::onNobleCountClick);

            AppHelper.addSupportForTransparentStatusBar(mPkView);
            AppHelper.addSupportForTransparentStatusBarMargin(mPkSurfaceContainer);
            mPkGlobalGiftView = findViewById(R.id.pk_global_gift_view);
            mPkInfoOwner = findViewById(R.id.ll_pk_info_owner);
            mPkInfoOther = findViewById(R.id.ll_pk_info_other);
            mPkAvatarOwner = findViewById(R.id.iv_pk_avatar_owner);
            mPkAvatarOther = findViewById(R.id.iv_pk_avatar_other);
            mPkNameOwner = findViewById(R.id.tv_pk_name_owner);
            mPkNameOther = findViewById(R.id.tv_pk_name_other);
            mPkOnlineUserCountOwner = findViewById(R.id.tv_pk_online_user_count_owner);
            mPkOnlineUserCountOther = findViewById(R.id.tv_pk_online_user_count_other);
            mPkFollowOwner = findViewById(R.id.iv_pk_follow_owner);
            mPkFollowOther = findViewById(R.id.iv_pk_follow_other);

            mPkOnlineUserRecyclerViewOwner = findViewById(R.id.pk_gift_rich_owner);
            mPkOnlineUserRecyclerViewOther = findViewById(R.id.pk_gift_rich_other);
            mPkNickIdOwner = findViewById(R.id.tv_pk_nick_id_owner);
            mAnimView = findViewById(R.id.anim_view);

            mPkTimeLeft = findViewById(R.id.tv_pk_time_left);
            mPkValueView = findViewById(R.id.view_pk_value);
            mPkFogView = findViewById(R.id.view_pk_fog);
            mPkFogOwnerValueTv = findViewById(R.id.tv_pk_value_owner_fog);
            mPkFogOtherValueTv = findViewById(R.id.tv_pk_value_other_fog);
            mViewOwnerBlood = findViewById(R.id.view_owner_blood);
            mViewOwnerFog = findViewById(R.id.view_owner_fog);
            mViewOtherBlood = findViewById(R.id.view_other_blood);
            mViewOtherFog = findViewById(R.id.view_other_fog);
            mPkSurfaceContainerOwner = findViewById(R.id.pk_surface_container_owner);
            mPkSurfaceContainerOther = findViewById(R.id.pk_surface_container_other);
            findViewById(R.id.pk_other_right).setOnTouchListener(mActivity);

            mPkResultOwner = findViewById(R.id.pk_result_owner);
            mPkResultOther = findViewById(R.id.pk_result_other);
            mPkResultOwnerAnimView = findViewById(R.id.pk_result_owner_anim_view);
            mPkResultOtherAnimView = findViewById(R.id.pk_result_other_anim_view);
            mPkFirstGift = findViewById(R.id.iv_pk_first_gift);
            mPkWinTimeOwner = findViewById(R.id.tv_pk_win_time_owner);
            mPkWinTimeOther = findViewById(R.id.tv_pk_win_time_other);
            mHealingSendView = findViewById(R.id.view_send_healing);
            mHealingSendView.setOnClickListener(this::onHealingPropClick);
            mEraseSendView = findViewById(R.id.view_send_erase);
            mEraseSendView.setOnClickListener(this::onErasePropClick);
            mFrogSendView = findViewById(R.id.view_send_frog);
            mFrogSendView.setOnClickListener(this::onFrogPropClick);
            mWishEntranceLabelView = findViewById(R.id.wish_anchor_view);
            if (mWishEntranceLabelView != null) {
                mWishEntranceLabelView.setOnClickListener(this::onWishEntranceClick);
            }

            if(mPkSurfaceContainer != null){
                mPkSurfaceContainer.getLayoutParams().height = mPkCameraHeight;
            }

            View pkVideoContainer = findViewById(R.id.pk_video_container);
            if(pkVideoContainer != null){
                pkVideoContainer.getLayoutParams().height = mPkCameraHeight;
            }

            //美图机型不开启横向渐变边缘
            String deviceModel = AppInfo.getDeviceModel();
            // Horizontal fading edges are disabled on device models whose name contains the
            // checked substrings.
            boolean enableFade = !(deviceModel.contains("Meitu") || deviceModel.contains("meitu"));
            mPkOnlineUserRecyclerViewOwner.setHorizontalFadingEdgeEnabled(enableFade);
            mPkOnlineUserRecyclerViewOther.setHorizontalFadingEdgeEnabled(enableFade);
            mPkOnlineUserRecyclerViewOther.setFadingEdgeGravity(Gravity.RIGHT);
            mPkOnlineUserLayoutManagerOwner = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mPkOnlineUserRecyclerViewOwner.setLayoutManager(mPkOnlineUserLayoutManagerOwner);
            mPkOnlineUserAdapterOwner = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOwner);
            mPkOnlineUserRecyclerViewOwner.setAdapter(mPkOnlineUserAdapterOwner);
            mPkOnlineUserRecyclerViewOwner.setHasFixedSize(true);
            mPkOnlineUserAdapterOwner.setOnItemClickListener((v, position) -> {
                if(position < mPkOnlineUserDataOwner.size()){
                    LiveOnlineUser liveOnlineUser = mPkOnlineUserDataOwner.get(position);
                    mActivity.onUserNameClicked(liveOnlineUser.convertToUser());
                }
            });
            // The other anchor's ranking is reversed and stacked from the end, so it fills from
            // the right, mirroring the owner's.
            mPkOnlineUserLayoutManagerOther = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true);
            mPkOnlineUserLayoutManagerOther.setStackFromEnd(true);
            mPkOnlineUserRecyclerViewOther.setLayoutManager(mPkOnlineUserLayoutManagerOther);
            mPkOnlineUserAdapterOther = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOther);
            mPkOnlineUserRecyclerViewOther.setAdapter(mPkOnlineUserAdapterOther);
            mPkOnlineUserRecyclerViewOther.setHasFixedSize(true);
            mPkOnlineUserAdapterOther.setOnItemClickListener((v, position) -> {
                if(position < mPkOnlineUserDataOther.size()){
                    LiveOnlineUser liveOnlineUser = mPkOnlineUserDataOther.get(position);
                    User user = liveOnlineUser.convertToUser();
                    user.isLive = 1;
                    mActivity.onUserNameClicked(user);
                }
            });
            mPkInfoOwner.setOnClickListener(this::onOwnerInfoClick);
            mPkInfoOther.setOnClickListener(this::onOtherInfoClick);
            mPkFollowOwner.setOnClickListener(this::onOwnerFollowClick);
            mPkFollowOther.setOnClickListener(this::onOtherFollowClick);
            findViewById(R.id.btn_close_pk).setOnClickListener(this::onClosePkClick);
            mPkFirstGift.setOnClickListener(this::onFirstGiftClick);
        }
        if (mPkView == null) {
            StatManager.onEvent("live_pk_layout_inflate_error", viewStub, findViewById(R.id.pk_container), mPkInfoOther);
            return;
        }
        mActivity.dynamicAdjustContain.setVisibility(View.GONE);
        mActivity.mDecorPresenter.setVisibility(View.GONE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.GONE);
        mActivity.btnClose.setVisibility(View.GONE);
        mActivity.btnCloseScroll.setVisibility(View.GONE);
        if (mPkView != null) {
            mPkView.setVisibility(View.VISIBLE);
        }
        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.adjustPkActivityPosition();
        mActivity.mGlobalGiftView.clearAnim();
        if(mPkSurfaceContainer!=null){
            mPkSurfaceContainer.setVisibility(View.VISIBLE);
        }

        // The owner's win count is shown only when it is zero or more, while the other's is always
        // passed.
        if(ownerAnchor != null){
            mPkAnchorOwner = ownerAnchor;
            mPkNameOwner.setText(ownerAnchor.name);
            mPkAvatarOwner.setImageURI(ownerAnchor.avatar);
            loadPkAnchorFollowStatus(mPkAnchorOwner, mPkFollowOwner);
            if(ownerAnchor.winTime >= 0){
                mPkWinTimeOwner.setWinCount(true,ownerAnchor.winTime);
            }
            mPkOnlineUserCountOwner.setText(String.valueOf(ownerAnchor.visitor));
        }
        if(otherAnchor != null){
            mPkInfoOther.setVisibility(View.VISIBLE);
            mPkAnchorOther = otherAnchor;
            mPkNameOther.setText(otherAnchor.name);
            mPkAvatarOther.setImageURI(otherAnchor.avatar);
            loadPkAnchorFollowStatus(mPkAnchorOther, mPkFollowOther);
            mPkWinTimeOther.setWinCount(false, otherAnchor.winTime);
            if(ownerAnchor != null){
                updatePkPoint(ownerAnchor.point,otherAnchor.point);
            }
        }else{
            // A null opponent keeps one already known. The info block is hidden only when none is
            // known.
            if(mPkAnchorOther == null){
                mPkInfoOther.setVisibility(View.INVISIBLE);
            }
        }
        // Resumes a countdown captured by an earlier timer when the view is rebuilt.
        if(mLeftTime > 0){
            doPkCountDown(mLeftTime);
        }

        if(!hadInflatePkView){
            hadInflatePkView = true;
            hadRefreshAnchorInfo = false;
            if(mActivity.getAnchor() != null){
                mPkNickIdOwner.setText(mActivity.getString(R.string.user_nick_id,mActivity.getAnchor().nickId));
                mPkNickIdOwner.setOnLongClickListener(this::onNickIdLongClick);
            }
            mPkResultOwner.setVisibility( View.GONE);
            mPkResultOther.setVisibility( View.GONE);
            mPkValueView.reset();
            doPkRefreshFogTime(0,0);
            doPkRefreshBloodTime(0,0);
            mPkOnlineUserAdapterOwner.setMvpUser(0,0);
            mPkOnlineUserAdapterOther.setMvpUser(0,0);
            mActivity.showLoadingBackground();
        }
        updatePropAllSendView();
        // Anchors, and viewers without an opponent yet, switch the camera layout once the
        // container is laid out.
        if(isAnchor() || otherAnchor == null){
            resizePKCameraViewSize();
        }
        //接入心愿值
        initWishGiftEntranceView();
    }

    private void onWishEntranceClick(View view) {
        if (mActivity != null && mActivity.mWishGiftPresenter != null) {
            mActivity.mWishGiftPresenter.doShowWishGiftDialog(mWishEntranceLabelView,1);
        }
    }

    /**
     * 初始化心愿值入口
     */
    public void initWishGiftEntranceView() {
        if (mWishEntranceLabelView != null && mActivity != null && mActivity.mWishGiftPresenter != null) {
            mActivity.mWishGiftPresenter.initWishEntranceLabelView(mWishEntranceLabelView, mActivity.mLiveRoom.wishGiftConfig);
        }
    }

    /**
     * Runs the polling runnable until the container has a positive top.
     */
    public void resizePKCameraViewSize() {
        postDelayed(mRunnableAdjustCameraView);
    }

    /**
     * Detaches the remote view from any other parent before adding it to the other anchor's
     * container.
     */
    public void setupRemoteVideo(View pkVideoViewOther) {
        RemixLogger.d(TAG, "addRemoteVideo other:"+mPkAnchorOther);
        this.mPkVideoViewOther = pkVideoViewOther;
        if(pkVideoViewOther != null && pkVideoViewOther.getParent() != null){
            ViewGroup viewGroup = (ViewGroup) pkVideoViewOther.getParent();
            if(viewGroup != mPkSurfaceContainerOther){
                viewGroup.removeView(pkVideoViewOther);
            }
        }
        if(mPkSurfaceContainerOther != null && pkVideoViewOther != null) {
            mPkSurfaceContainerOther.addView(pkVideoViewOther);
        }
    }

    /**
     * True when the owner side won or drew (see showPkResult). It starts true and is reset to true
     * at punish end.
     */
    private boolean mPkPunishResult = true;
    public boolean getPkPunishResult(){
        RemixLogger.d(TAG, "pk mPkPunishResult " + mPkPunishResult);
        return mPkPunishResult;
    }
    public void setPkPunishResult(boolean punishResult){
        mPkPunishResult = punishResult;
    }

    /**
     * Seconds left from the last countdown tick. inflatePkView restarts the timer from it.
     */
    private long mLeftTime;

    /**
     * Toggles only between VISIBLE and INVISIBLE. An icon that updatePkPoint has set to GONE stays
     * GONE.
     */
    public void setPkFirstGiftVisible(boolean isVisible){
        if(mPkFirstGift != null){
            if(mPkFirstGift.getVisibility() == View.VISIBLE && !isVisible){
                mPkFirstGift.setVisibility(View.INVISIBLE);
            }else if(mPkFirstGift.getVisibility() == View.INVISIBLE && isVisible){
                mPkFirstGift.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The first-gift icon shows only while both points are 0. The fog labels are read back from
     * the value view so they match what it displays.
     */
    private void updatePkPoint(long ownPoint, long otherPoint) {
        mPkValueView.setPoint(ownPoint, otherPoint);
        mPkFirstGift.setVisibility(ownPoint == 0 && otherPoint == 0 ? View.VISIBLE : View.GONE);

        mPkFogOwnerValueTv.setText(String.valueOf(mPkValueView.getOwnerPoint()));
        mPkFogOtherValueTv.setText(String.valueOf(mPkValueView.getOtherPoint()));
    }

    /**
     * 重置并隐藏心愿入口
     */
    public void removeWidget(){
        if(mWishEntranceLabelView != null) {
            mWishEntranceLabelView.reset(isAnchor());
            ViewExt.extGone(mWishEntranceLabelView);
        }
    }

    /**
     * A positive top offset gives a half-width camera at PK height, for example 540 x 960 on a
     * 1080 px screen. An offset of 0 gives full width and exact screen height.
     */
    public void resizeCameraViewSize(int topMargin){
        int screenWidth = DisplayUtils.getScreenWidth();
        int viewWidth = topMargin > 0 ? screenWidth / 2 : screenWidth;
        int viewHeight = topMargin > 0 ? mPkCameraHeight : DisplayUtils.getScreenExactHeight();
        mActivity.onUpdateCameraViewLayoutParams(viewWidth,viewHeight, Gravity.TOP,topMargin);
    }

    public void resizeNormalCameraViewSize(){
        resizeCameraViewSize(0);
    }

    public boolean isInPkMode(){return isInPkMode;}

    /**
     * Remembers whether the invite was random, so onPKAccept and onPKReject pick the matching
     * reply type.
     */
    private void showInviteDialog(LivePkMessage message, boolean isRandom) {
        isRandomMatch = isRandom;
        mPkInviteDialog = new PkInviteDialog(mActivity, message.getInitiator(),  message.getPkLeftTime(), this, isRandom);
        mPkInviteDialog.show();
    }

    private PkMatchMissDialog mMatchMissDialog;

    /**
     * The anchor is captured before dismissPkWaitingDialog, which may clear the field. Without
     * one, no dialog is shown.
     */
    private void showRejectDialog() {
        PkAnchor anchor = mPkStatusWaitingAnchor;
        dismissPkWaitingDialog();
        if (anchor == null) return;
        new PkRejectDialog(mActivity, anchor, this, showRandomMatch).show();
    }

    /**
     * The dialog is created once and reused, with only its tip text updated.
     */
    private void showMissMatch(String tipInfo) {
        if (mMatchMissDialog == null) {
            mMatchMissDialog = new PkMatchMissDialog(mActivity, this);
        }
        mMatchMissDialog.setTips(tipInfo);
        if (!mMatchMissDialog.isShowing()) {
            mMatchMissDialog.show();
        }
    }

    /**
     * Returns false, so the long click is not marked as consumed.
     */
    private boolean onNickIdLongClick(View view) {
        AppHelper.copyToClipboard(AppHelper.getInstance().getAppContext(), mActivity.getAnchor().nickId, R.string.nick_id_copy_success);
        return false;
    }

    private void onHealingPropClick(View view) {
        sendProp(214L);
    }

    private void onErasePropClick(View view) {
        sendProp(300L);
    }

    private void onFrogPropClick(View view) {
        sendProp(213L);
    }

    /**
     * Nothing happens when the gift template is unknown. With a boxed count the prop is sent from
     * the box. Otherwise gift 300 opens the gift chooser and the others open a full-screen web
     * page, and "no prop" is recorded.
     */
    private void sendProp(long giftId){
        int count = TemplateUtils.instance().getGiftCountById(giftId);
        GiftData giftData = TemplateUtils.instance().getGiftDataById(giftId);
        if(giftData == null){
            return;
        }
        if(count > 0){
            mActivity.sendGiftOutOfBox(giftData);
            GameStat.statToolClick(giftData.giftName);
        }else{
            if(giftId == 300L){
                mActivity.mGiftSendPresenter.showChooseGiftId(giftId);
            }else{
                ARouter.getInstance()
                .build("/web/full")
                .withString("url","https://api.app.example/v1/pk/tool")
                .navigation();
            }
            GameStat.statToolClick("无道具");
        }
    }

    /**
     * Missing anchors are sent as zero id, source and room, which the random request and cancel
     * rely on for the receiver.
     */
    public void sendPkMessage(int type, PkAnchor initiator, PkAnchor receiver) {
        LiveMessageBase pkMessage = LiveMessage.createPkMessage(type, initiator != null ? initiator.anchorId : 0L,
                initiator != null ? initiator.anchorSource : 0L, initiator != null ? initiator.roomId : 0L,
                receiver != null ? receiver.anchorId : 0L, receiver != null ? receiver.anchorSource : 0L,
                receiver != null ? receiver.roomId : 0L);
        RemixLogger.d(TAG, " pk type = " + pkMessage.getMessageType());
        if (mActivity != null) {
            mActivity.sendLiveMessageAndRefreshUI(pkMessage);
        }
    }

    /**
     * The button is hidden for a null anchor or the current user. Otherwise the user info request
     * shows it when is_follow is false. The request tag includes the anchor id.
     */
    private void loadPkAnchorFollowStatus(PkAnchor anchor, ImageView followBtn){
        if(anchor == null || (anchor.anchorId == mActivity.mUser.getOriginId()
         && anchor.anchorSource == mActivity.mUser.getOrigin())){
            followBtn.setVisibility(View.GONE);
            return;
        }
        HttpClient.getInstance().get("https://live.app.example/user/info", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("query_source", String.valueOf(anchor.anchorSource));
                map.put("query_source_id", String.valueOf(anchor.anchorId));
                return map;
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(!jsonObject.optBoolean("is_follow")){
                    followBtn.setVisibility(View.VISIBLE);
                }else {
                    followBtn.setVisibility(View.GONE);
                }
            }
        }, "load_follow_status_"+anchor.anchorId,true);
    }

}

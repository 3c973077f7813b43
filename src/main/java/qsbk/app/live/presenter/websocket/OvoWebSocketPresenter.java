/*
 * Runs one-on-one video or audio calls over a websocket. It builds the connection URL, sends dial
 * requests and a repeating heartbeat, and turns incoming server messages into call-state changes,
 * tones, gift animations, statistics and calls into the attached OvoBaseActivity. Incoming
 * messages enter through receiveMessageAndRefreshUI, and dial responses go to onDialResponse,
 * which first merges call data in onUpdateCallData and then switches on the dial status. The
 * volatile mCallStatus is shared by the ringing, prepare and end paths and by the isRing/isOnCall
 * queries, and heartbeat replies reconcile it with the server's status. The round id lives in the
 * handler, in mRoundId and, for anchors, in AppSettings so a reconnect can resume a call, and it
 * is cleared when a call ends or the presenter finishes.
 */
package qsbk.app.live.presenter.websocket;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.user.UserInfoHelper;
import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AudioHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.TonePlayer;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.recommend.RecommendAnchorHelper;
import qsbk.app.live.oneonone.LiveWebSocketHandler;
import qsbk.app.live.oneonone.OneOnOneRoom;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.stat.OvoStats;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveDialResponseMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOvoGameResponseMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.ui.ovo.OvoAnchorActivity;
import qsbk.app.live.ui.ovo.OvoBaseActivity;
import qsbk.app.live.ui.ovo.OvoGradeDialog;
import qsbk.app.live.ui.ovo.OvoUserActivity;
import qsbk.app.live.ui.ovo.FreeCardCache;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.utils.ScreenWakeLock;
import qsbk.app.live.utils.VibrationHelper;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class OvoWebSocketPresenter extends WebSocketPresenter {
    /**
     * AppSettings key holding the round id. onVideoChatPrepare writes it for anchors, onConnect
     * reads it so a non-anchor can resume a call after a reconnect, and clearRoundId removes it.
     */
    public static final String OVO_ROUND_ID = "live_ovo_round_id";
    /**
     * Heartbeat period in milliseconds, used by onConnect for the first heartbeat and by the
     * heartbeat runnable each time it reschedules itself.
     */
    public static final int HEART_BEAT_INTERVAL = 20 * 1000;
    static {
        // Sets the inherited static retry interval when this class is first loaded. Because the
        // field is static, every user of that base-class field sees the new value.
        LIVE_RETRY_INTERVAL = 1;
    }

    /**
     * Set only when the attached activity is an OvoBaseActivity, so it stays null for any other
     * activity. That is why UI calls are guarded by isOvoActivity.
     */
    private OvoBaseActivity mActivity;
    private LargeGiftLayout mLargeGiftAnimLayout;
    private GiftLayout mGiftAnimLayout;
    /**
     * A value of 1 means video (see getCallTypeText and isVideoCallType), and any other value
     * means audio. It is replaced by setCallType and by any positive call type in a dial response.
     */
    private int mCallType = 1;
    /**
     * Fixed by initWebSocket for the current call. It decides the dial command in onConnect and
     * which side reports statistics.
     */
    private boolean isAnchor;
    /**
     * Becomes true on an incoming request (dial status 2 or 10) or through setAcceptor. It is
     * reset on prepare, on disconnect and when the call ends, so it only describes the ringing
     * phase.
     */
    private boolean isAcceptor;
    private ScreenWakeLock mPowerUtils;
    /**
     * Gift and coupon totals reported by the server. onUpdateCallData replaces them only with
     * positive values, or with any value on dial status 5.
     */
    private long mGiftCount;
    private long mCouponCount;
    private OvoGradeDialog mOvoGradeDialog;
    private String mChargeAlertOnFinish;//充值提示，关闭后提示
    /**
     * Static, so a single tone player is shared by every instance. playTone creates it lazily and
     * releaseTone sets it back to null.
     */
    private static TonePlayer sPlayerManager;
    /**
     * Last tone resource started. Comparing against it lets playTone leave an already looping tone
     * running instead of restarting it.
     */
    private int mLastPlayResId;
    /**
     * True when the anchor dials out or a user accepts, as computed in setAcceptor. It selects the
     * role label used by the statistics.
     */
    private boolean isCallFromAnchor;
    /**
     * Only overwritten by positive round ids. clearRoundId does not reset it, so the end-of-call
     * statistics and the grade dialog still see the last round.
     */
    private long mRoundId;
    private String mLivePushUrl;
    private boolean mRetweetUserVideo;
    private boolean mHasStatOvoReject;//是否统计过挂断

    //是否显示匹配ovo
    public boolean isBtnOvoEnable = false;

    /**
     * Free-card count read from the server-ip response for the non-anchor side and also cached in
     * FreeCardCache.
     */
    public int mFreeCardCount;

    /**
     * 通话状态：2 响铃中，3 通话中，4 已结束
     */
    private volatile int mCallStatus = 0;

    public OvoWebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Sends a heartbeat dial request and reschedules itself every HEART_BEAT_INTERVAL. It stops
     * only when onDisconnect or onError removes it.
     */
    private final Runnable mSendCallHeartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            sendDialRequest(LiveDialRequestMessage.HEART_BEAT);
            postDelayed(this, HEART_BEAT_INTERVAL);
        }
    };
    /**
     * Runs when no dial response arrives within the window armed by closeOnTimeOut, because every
     * response removes it first. The offline toast is skipped for anchors and for fake calls.
     */
    private final Runnable mCloseOnTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            if (isOvoActivity()) {
                if (!isAnchor() && !isFakeCall()) {
                    ToastUtils.Short(R.string.live_ovo_anchor_is_offline);
                }
                mActivity.doClose();
            }
        }
    };
    /**
     * Start of the current ring, reset by onVideoChatRequest and playCallingTone. Prepare and
     * reject subtract it from the current time to get the seconds spent waiting.
     */
    private long mCallTime = System.currentTimeMillis();
    /**
     * Call length from the server. onVideoChatClose raises it to the activity's own count when
     * that count is larger.
     */
    private long mCallDuration;

    /**
     * Dismiss listener of the grade dialog. It drops the reference, shows any charge alert held
     * back during the call, then closes the page. closeGradeDialog(true) detaches it so a forced
     * dismiss does not close the page.
     */
    private void onGradeDialogDismiss(DialogInterface dialog) {
        mOvoGradeDialog = null;
        if (!TextUtils.isEmpty(mChargeAlertOnFinish)) {
            ToastUtils.Short(mChargeAlertOnFinish);
        }
        close();
    }

    /**
     * Clears the round id in the handler and in AppSettings. mRoundId is left unchanged on
     * purpose.
     */
    private void clearRoundId() {
        getWebSocketHandler().setRoundId(0);
        AppSettings.INSTANCE.removeValue(OVO_ROUND_ID);
    }

    /**
     * When the call page is alive, the activity runs its own close. Otherwise the presenter
     * finishes itself directly.
     */
    private void close() {
        if (isOvoActivity()) {
            mActivity.doClose();
        } else {
            finish();
        }
    }

    private String getCallRole() {
        return isCallFromAnchor ? "主播" : "普通用户";
    }

    private String getCallTypeText() {
        return mCallType == 1 ? "video" : "audio";
    }

    /**
     * Relies on createWebSocketHandler having built the handler with OneOnOneRoom.create.
     */
    private OneOnOneRoom getWebSocketHandler() {
        return (OneOnOneRoom) mWebSocketHandler;
    }

    private void onBalanceAlert(LiveDialResponseMessage message) {
        if (isOvoActivity()) {
            mActivity.onBalanceAlert(message.getDuration(), message.getAlert());
        }
    }

    private void onBalanceUpdate(LiveMessage message) {
        if (isOvoActivity()) {
            mActivity.onBalanceUpdate(message);
        }
    }

    /**
     * 充值提示
     */
    private void onChargeAlert(LiveDialResponseMessage message) {
        // Only stored here. onGradeDialogDismiss shows it after the grade dialog is dismissed.
        if (isOvoActivity()) {
            mChargeAlertOnFinish = message.getAlert();
        }
    }

    private void onChargeSuccess(LiveDialResponseMessage message) {
        if (isOvoActivity()) {
            mActivity.setBalanceAlertVisible(false);
        }
    }

    private void onDialResponse(LiveDialResponseMessage message) {
        // Responses without content are dropped completely, so the timeout stays armed.
        if (message.getLiveMessageContent() == null) {
            return;
        }
        // Merges the data before the switch so that the handlers below already see the new round
        // id, duration, counts and call type.
        onUpdateCallData(message);
        //收到拨号响应，取消超时关闭
        removeDelayed(mCloseOnTimeOutRunnable);
        final int dialStatus = message.getDialStatus();
        // statEvent drops the raw value "999", so heartbeat replies are not reported.
        statEvent("1v1_logic", String.valueOf(dialStatus), false);
        RemixLogger.d("websocket", "onDialResponse " + dialStatus);
        switch (dialStatus) {
            // Status 1 arms the close timeout and starts the calling tone, but does not change the
            // role.
            case 1: {
                closeOnTimeOut(message.getDuration());
                break;
            }
            // Status 2 is an incoming request. It arms the timeout and marks this side as acceptor
            // before ringing, so playTone raises the volume for the callee.
            case 2: {
                closeOnTimeOut(message.getDuration());
                isAcceptor = true;
                onVideoChatRequest(message);
                break;
            }
            // Status 3 is the connected call. mCallStatus becomes 3 in onVideoChatPrepare.
            case 3: {
                onVideoChatPrepare(message);
            }
            break;
            // Status 4 is a cancel before the call connects. The alert is shown, then the call is
            // ended and the page closed.
            case 4: {
                if (!TextUtils.isEmpty(message.getAlert())) {
                    ToastUtils.Short(message.getAlert());
                }
                onVideoChatRequestCancel(message.getAlert());
                break;
            }
            // Status 5 ends the call. The alert is routed first so that a charge alert is stored
            // before the grade dialog can be dismissed.
            case 5: {
                onMessageAlert(message);
                onVideoChatClose(message.getAlert(), message.getCloseDesc());
                break;
            }
            // Status 7 goes straight to prepare when the call page exists. Otherwise it is handled
            // as a request, which for an anchor opens the call page.
            case 7: {
                if (!isOvoActivity()) {
                    onVideoChatRequest(message);
                } else {
                    onVideoChatPrepare(message);
                }
                break;
            }
            // Status 8 only shows or routes the alert.
            case 8: {
                onMessageAlert(message);
                break;
            }
            // Status 9 only arms the timeout and the calling tone.
            case 9: {
                closeOnTimeOut(message.getDuration());
                break;
            }
            // Status 10 is handled the same way as status 2.
            case 10: {
                closeOnTimeOut(message.getDuration());
                isAcceptor = true;
                onVideoChatRequest(message);
            }
            break;
            // Status 11 hides the balance alert after a successful top-up.
            case 11: {
                onChargeSuccess(message);
                break;
            }
            // Reconciles the local and remote call status. For example, local 0 and remote 4
            // adopts 4 silently. Local 3 and remote 0 sends RECONNECT. Matching values do nothing.
            case 999: {
                int heartBeatStatus = message.getHeartBeatStatus();
                if (mCallStatus != heartBeatStatus) {
                    RemixLogger.d("websocket", getTag() + " websocket heart beat status not equals, local " + mCallStatus + ", remote "
                            + heartBeatStatus);
                    // The remote status is adopted only when both values are 0, 1 or 4. Any
                    // mismatch involving a ringing (2) or active (3) state on either side asks the
                    // server to reconnect instead.
                    if (mCallStatus == 0
                            || mCallStatus == 1 || mCallStatus == 4) {
                        if (heartBeatStatus == 0 || heartBeatStatus == 1
                                || heartBeatStatus == 4) {
                            mCallStatus = heartBeatStatus;
                            break;
                        }
                    }
                    sendDialRequest(LiveDialRequestMessage.RECONNECT);
                }
                break;
            }
        }
    }

    /**
     * Alert type 1 updates the balance warning and type 2 stores a charge alert for later. Any
     * other type is toasted when the text is not empty.
     */
    private void onMessageAlert(LiveDialResponseMessage message) {
        if (message.getAlertType() == 1) {
            onBalanceAlert(message);
        } else if (message.getAlertType() == 2) {
            onChargeAlert(message);
        } else {
            if (!TextUtils.isEmpty(message.getAlert())) {
                ToastUtils.Short(message.getAlert());
            }
        }
    }

    private void onOVOGameResponse(LiveOvoGameResponseMessage message) {
        // The flag is replaced by every game response, so it reflects the server's latest answer.
        isBtnOvoEnable = message.isOvoEnable();
        showLiveMessage(message);
        OvoStats.statOvoGameClick(getCallRole(), message);
    }

    private void onShowGiftAnim(LiveGiftMessage message) {
        // Animations need both layouts, which are found only for an OvoBaseActivity. The large
        // layout is used whenever it supports the gift.
        if (mLargeGiftAnimLayout != null && mGiftAnimLayout != null) {
            if (mLargeGiftAnimLayout.isSupportLargeAnim(message)) {
                mLargeGiftAnimLayout.addGift(message);
            } else {
                mGiftAnimLayout.addGift(message);
            }
        }
        // Only the non-anchor side reports a sent gift. It first sets the round id and lucky
        // reward on the GiftData looked up by id.
        if (!isAnchor()) {
            final long giftId = message.getGiftId();
            GiftData giftData = TemplateUtils.instance().getGiftDataById(giftId);
            giftData.sendGiftRoundId = message.getRoundId();
            giftData.sendGiftLuckyReward = message.getLuckyReward();
            LiveStat.statSendGift(getAnchor(), getLiveRoom().roomId, giftData, "1V1".toLowerCase());
        }
        showLiveMessage(message);
    }

    private void onUpdateCallData(LiveDialResponseMessage message) {
        // The activity's call figures are refreshed only for dial statuses 3, 5, 6 and 7. The
        // fields below are merged for every status.
        if (isOvoActivity() && (message.getDialStatus() == 3
                || message.getDialStatus() == 5 || message.getDialStatus()
                == 6 || message.getDialStatus() == 7)) {
            mActivity.onUpdateCallData(message.getDuration(), message.getCouponCount(), message.getGiftCount());
        }
        OneOnOneRoom oneOnOneRoom = getWebSocketHandler();
        // Each field is taken only when the message carries a positive or non-empty value, so a
        // partial message keeps what earlier messages set.
        if (message.getRoundId() > 0) {
            mRoundId = message.getRoundId();
            oneOnOneRoom.setRoundId(message.getRoundId());
        }
        if (message.getAnchorId() > 0) {
            // Anchor source id and source are copied whenever the anchor id is present. Name and
            // avatar are copied only when present, and then the activity is asked to show the info
            // if its own load failed.
            oneOnOneRoom.mAnchor.originId = message.getAnchorId();
            oneOnOneRoom.mAnchor.origin = message.getAnchorSource();
            if (!TextUtils.isEmpty(message.getAnchorName())) {
                oneOnOneRoom.mAnchor.name = message.getAnchorName();
            }
            if (!TextUtils.isEmpty(message.getAnchorAvatar())) {
                oneOnOneRoom.mAnchor.headUrl = message.getAnchorAvatar();
            }
            oneOnOneRoom.mAnchor.vip = message.getAnchorVip();

            if (mActivity != null) {
                mActivity.showUserInfoIfLoadFailed();
            }
        }
        // Same merge for the user side, keyed on the user source id.
        if (message.getUserSourceId() > 0) {
            oneOnOneRoom.mUser.originId = message.getUserSourceId();
            oneOnOneRoom.mUser.origin = message.getUserSource();
            if (!TextUtils.isEmpty(message.getUserSourceName())) {
                oneOnOneRoom.mUser.name = message.getUserSourceName();
            }
            if (!TextUtils.isEmpty(message.getUserSourceAvatar())) {
                oneOnOneRoom.mUser.headUrl = message.getUserSourceAvatar();
            }
            oneOnOneRoom.mUser.vip = message.getUserVip();
            if (mActivity != null) {
                mActivity.showUserInfoIfLoadFailed();
            }
        }
        if (message.getDuration() > 0) {
            mCallDuration = message.getDuration();
        }
        // Counts are replaced by positive values, or by any value on status 5. For example, a gift
        // count of 3 followed by a status-5 message with 0 leaves 0.
        if (message.getCouponCount() > 0 || message.getDialStatus() == 5) {
            mCouponCount = message.getCouponCount();
        }
        if (message.getGiftCount() > 0 || message.getDialStatus() == 5) {
            mGiftCount = message.getGiftCount();
        }
        if (!TextUtils.isEmpty(message.getLivePushUrl())) {
            mLivePushUrl = message.getLivePushUrl();
        }
        // Only positive values apply: 1 turns the flag on, any other positive value turns it off,
        // and 0 keeps the previous value.
        if (message.getRetweetUserVideo() > 0) {
            mRetweetUserVideo = message.getRetweetUserVideo() == 1;
        }
        if (message.getCallType() > 0) {
            mCallType = message.getCallType();
        }
    }

    private void onVideoChatPrepare(LiveDialResponseMessage message) {
        // Reads isAcceptor before clearing it, so isCaller records which side placed the call.
        mCallStatus = 3;
        boolean isCaller = !isAcceptor;
        isAcceptor = false;
        if (isOvoActivity()) {
            // The room's system message is shown once, then cleared so a later prepare does not
            // repeat it.
            if (mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.sysMsg)) {
                receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(getLoginUser().getOriginId(), mLiveRoom));
                mLiveRoom.sysMsg = null;
            }
            mActivity.onPrepareMic(message.getMicChannel(), message.getMicAnchorId(), message.getMicUserId());
        } else {
            //不应该出错,可以抛出异常
            onVideoChatRequest(message);
            // Reached when prepare arrives without a live call page. The event is reported at once
            // with the class name of the current activity.
            statEvent("1v1_error_prepare", getActivity().getClass().getName(), true);
        }
        // 收到匹配以后,存一下roundId 保底
        if (isAnchor) {
            // Only anchors persist the round id, so a reconnect can send it from onConnect.
            AppSettings.INSTANCE.setValue(OVO_ROUND_ID, message.getRoundId());
        }
        // Stops the ringing or calling tone now that the call is connected.
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }
        if (isOvoActivity()) {
            String entrance = mActivity.getEntrance();
            // Waiting time in seconds as a float. For example, 4500 ms since mCallTime gives 4.5.
            float duration = (System.currentTimeMillis() - mCallTime) * 1.0F / 1000;
            OvoStats.statOvoAccepted(isCaller, entrance, mRoundId, getCallRole(), duration,
                    getOppositeUser(), isFreeCardCall());
            //视频页面的展现
            User peer = mActivity.getPeer();
            // The page-visit statistic is sent only for status 3, not for status 7 handled as
            // prepare.
            if (message.getDialStatus() == 3) {
                OvoStats.statVideoPageVisit(peer);
            }
        }
    }

    private void onVideoChatRequest(LiveDialResponseMessage message) {
        // Marks ringing and restarts the ring timer. The screen wake lock is created once and
        // reused for later calls.
        mCallStatus = 2;
        mCallTime = System.currentTimeMillis();
        if (mPowerUtils == null) {
            mPowerUtils = new ScreenWakeLock(getActivity());
        }
        mPowerUtils.handleWakeLock(true);
        // Dismisses any leftover grade dialog without its listener, so a new call does not trigger
        // that dialog's close.
        closeGradeDialog(true);
        if (isAnchor) {
            OvoHelper.showOvoCallNotification(String.format("【%s】邀请你进行视频聊天", getUser().getName()), "/ovo/new");
            //应用在前台且当前是通话页面时直接响铃，否则跳转到聊天页面
            boolean isMainThreadAttached = AppHelper.getInstance().isAppRunInBackground();
            // Rings in place only when the app is in the foreground, the call page is alive and it
            // is the attached activity. The accept tone and waiting statistic also require the
            // anchor to be waiting for a call.
            if (!isMainThreadAttached && isOvoActivity() && AppHelper.getInstance().getAttachedActivity()
                    instanceof OvoBaseActivity) {
                mActivity.showCallRingUI();
                if (mActivity.isAnchorWaitingForCall()) {
                    OvoStats.statOvoAnchorWaiting(mActivity.getAndResetWaitingTimeDeltaOfAnchor(),
                            isAllowFreeCardCall());
                    playTone(R.raw.live_ovo_calling_anchor_accept);
                }
            } else {
                // Otherwise the call page is opened through the route with the call type and a
                // websocket origin, using the roll-up transition.
                ARouter.getInstance()
                        .build("/ovo/new")
                        .withInt("type", mCallType)
                        .withString("from", "websocket")
                        .withTransition(R.anim.roll_up, R.anim.still_when_down)
                        .navigation(mBaseActivity);
            }
            // The anchor's handler gets the offered duration from the request.
            getWebSocketHandler().setDuration(message.getDuration());
        } else {
            // On the user side only an existing call page can ring. Without one, an error event is
            // reported at once.
            if (isOvoActivity()) {
                mActivity.showCallRingUI();
            } else {
                // 不应该出错,可以抛出异常
                statEvent("1v1_error_request", getActivity().getClass().getName(), true);
            }
        }
    }

    private void onVideoChatRequestCancel(String message) {
        // Ends the call first. A reject triggered by this side's own hang-up is reported inside
        // setVideoChatOver, so only the other case is reported here, with a default reason when
        // the message is empty.
        setVideoChatOver(message);
        if (isOvoActivity()) {
            if (!mActivity.isHandOffForwardly()) {
                String cacelReason = TextUtils.isEmpty(message) ? "对方手机可能不在身边" : message;
                statOvoReject(cacelReason);
            }
            close();
        }
    }

    //打拨打电话音乐
    private void playCallingTone() {
        // Sets ringing state and the ring timer even without a call page. Only the tone needs the
        // page.
        mCallStatus = 2;
        mCallTime = System.currentTimeMillis();
        if (isOvoActivity()) {
            playTone(R.raw.live_ovo_calling_anchor);
        }
    }

    private void playTone(int resId) {
        if (sPlayerManager == null) {
            sPlayerManager = TonePlayer.getInstance(AudioManager.STREAM_MUSIC);
        }
        // The cancel and accept tones play once and every other tone loops. Asking again for the
        // looping tone already started returns early, while a one-shot tone replays even when it
        // is the same one.
        final boolean shouldRepeat = resId != R.raw.live_ovo_cancel && resId != R.raw.live_ovo_calling_anchor_accept;
        if (mLastPlayResId != resId) {
            mLastPlayResId = resId;
            sPlayerManager.stop();
        } else if (shouldRepeat) {
            return;
        }
        //handle of callee
        final boolean changeVolume = shouldRepeat && isAcceptor();
        final int curVolume = AudioHelper.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
        if (changeVolume) {
            int maxVolume = AudioHelper.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
            AudioHelper.getInstance().getAudioManager()
                    .setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            VibrationHelper.vibrator(new long[]{20, 180, 80, 120}, 2);
        }
        // Builds a resource URI from the app's package name and the raw resource id for the
        // player.
        String url = UriUtil.getUriForQualifiedResource(AppHelper.getInstance().getAppContext().getPackageName(),
                resId).toString();
        // The stop listener always cancels the vibration, and restores the earlier volume only
        // when it was raised.
        sPlayerManager.play(url, shouldRepeat, new TonePlayer.OnStopListener() {
            @Override
            public void onStop() {
                VibrationHelper.cancel();
                if (changeVolume) {
                    AudioHelper.getInstance().getAudioManager()
                            .setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
    }

    /**
     * Stops and releases the shared player and sets it to null, so the next playTone creates a new
     * one.
     */
    private void releaseTone() {
        if (sPlayerManager != null) {
            sPlayerManager.stop();
            sPlayerManager.release();
            sPlayerManager = null;
        }
    }

    private void statDial() {
        if (isOvoActivity()) {
            String from = mActivity.mFrom;
            // Dials from the listed entry sources are not reported here. Every other source is
            // reported, with showType 2 passed as a flag.
            if (TextUtils.equals(from, "1V1") || TextUtils.equals(from, "交友视频")
                    || TextUtils.equals(from, "私聊") || TextUtils.equals(from, "个人主页")) {
                StatLogger.d("OvoStatHelper", "OvoWebSocketPresenter: ignore from(%s)", from);
            } else {
                boolean isShowType = mActivity.mOvo != null && mActivity.mOvo.showType == 2;
                OvoStats.statOvoDial(!isAcceptor, mActivity.getEntrance(), getOppositeUser(), getCallRole(),
                        isShowType);
            }
        }
    }

    /**
     * The raw value "999" is skipped entirely. The attribute joins round id, call status and call
     * type, for example "123 - 3 - 1". force asks StatManager to report immediately.
     */
    private void statEvent(String eventId, String rawEvents, boolean force) {
        String target = String.valueOf(999);
        if (TextUtils.equals(rawEvents, target)) {
            return;
        }
        String attr1 = getWebSocketHandler().getRoundId() + " - " + mCallStatus + " - " + mCallType;
        StatManager.onEvent(eventId, rawEvents, getAnchor().getOriginId() + " - " + getUser().getOriginId(), attr1);
        if (force) {
            StatManager.forceReport();
        }
    }

    private void statOvoReject(String cacelReason) {
        // Reports a reject at most once until resetStatOvoReject clears the flag. The
        // accepted-call statistic is reused with the reason attached.
        if (mHasStatOvoReject) {
            StatLogger.d("websocket", "statOvoReject: mHasStatOvoReject is true, return");
            return;
        }

        String entrance = mActivity.getEntrance();
        float duration = (System.currentTimeMillis() - mCallTime) * 1.0F / 1000;
        OvoStats.statOvoAccepted(!isAcceptorForStat(), entrance, mRoundId, getCallRole(), duration,
                getOppositeUser(), isFreeCardCall(), cacelReason);
        mHasStatOvoReject = true;
    }

    /**
     * Shows an auth prompt. Either button finishes the presenter, and the positive button first
     * opens the auth flow for the call page.
     */
    private void toAuth(String content) {
        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                finish();
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                AppHelper.getInstance().getUserInfoProvider().toAuth(mActivity);
                finish();
            }
        };
        builder.message(content)
                .positiveAction(getString(R.string.auth_verify_to_do))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(getActivity(), builder);
    }

    @Override
    protected void attachActivity(FragmentActivity activity) {
        super.attachActivity(activity);
        // Gift layouts are looked up only for an OvoBaseActivity. For other activities the gift
        // animations are skipped.
        if (activity instanceof OvoBaseActivity) {
            mActivity = (OvoBaseActivity) activity;
            mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
            mGiftAnimLayout = findViewById(R.id.gift_anim);
        }
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // When the base check fails, the failure is reported at once, the user is told the room
        // info is lost, and the page closes. The result is still returned to the caller.
        boolean check = super.checkGetWebSocketServerIpParams();
        if (!check) {
            statEvent("1v1_error_server_ip", "room id invalid", true);
            ToastUtils.Short("房间信息丢失");
            close();
        }
        return check;
    }

    /**
     * Stops the tone and vibration but keeps the player, so playTone can reuse it.
     */
    public void closeBgMusic() {
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }
        VibrationHelper.cancel();
    }

    public void closeGradeDialog(boolean removeListener) {
        // Acts only on a dialog that is showing and has a window. removeListener true keeps
        // onGradeDialogDismiss, and so close, from running.
        if (mOvoGradeDialog != null && mOvoGradeDialog.isShowing() && mOvoGradeDialog.getWindow() != null) {
            if (removeListener) {
                mOvoGradeDialog.setOnDismissListener(null);
            }
            try {
                mOvoGradeDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The reference is dropped even if dismiss threw. A statistic with the current stack
            // trace records where the forced close came from.
            mOvoGradeDialog = null;
            statEvent("1v1_error_close_grade_dialog", removeListener + " - " + RemixLogger.getFormattedStackTrace(),
                    false);
        }
    }

    public void closeOnTimeOut(long duration) {
        // The server's duration is in seconds and gets 5 extra seconds, in milliseconds. For
        // example, 30 becomes 35000 ms. The calling tone starts at the same time.
        postDelayed(mCloseOnTimeOutRunnable, (duration + 5) * 1000);
        playCallingTone();
    }

    @Override
    protected void connectWebSocket() {
        // The handler is given the room before the URL is built, so it can see the room the
        // connection belongs to.
        getWebSocketHandler().setLiveRoom(mLiveRoom);
        String webSocketUrl;
        if (mLiveRoom.serverIp.startsWith("wss://")) {
            mLiveRoom.serverIp = mLiveRoom.serverIp.replace("wss://", "");
            webSocketUrl = String.format("wss://%s/access1v1", mLiveRoom.serverIp);
        } else if (mLiveRoom.serverIp.startsWith("ws://")) {
            mLiveRoom.serverIp = mLiveRoom.serverIp.replace("ws://", "");
            webSocketUrl = String.format("wss://%s/access1v1", mLiveRoom.serverIp);
        } else {
            webSocketUrl = TextUtils.isDigitsOnly(mLiveRoom.serverIp.replace(".", "")) ?
                    String.format("ws://%s/access1v1", mLiveRoom.serverIp) :
                    String.format("wss://%s/access1v1", mLiveRoom.serverIp);
        }
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("room_id", Long.toString(mLiveRoom.roomId));
        queryMap.put("encoding", "text");
        queryMap.put("source", UserInfoHelper.getUserOriginStr());
        queryMap.put("source_id", UserInfoHelper.getUserIdStr());

        // The query map and the live salt go to HttpClient.convertParams, and its result is the
        // URL actually connected.
        webSocketUrl = HttpClient.convertParams(webSocketUrl, queryMap, 0, HttpClient.getLiveSalt());
        mWebSocketHandler.connect(webSocketUrl);
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        // The handler is built for the isAnchor value held at the moment this is called.
        return OneOnOneRoom.create(isAnchor);
    }

    @Override
    protected void detachActivity() {
        // Base detach runs only for non-anchors. Anchors only release the gift layouts and the
        // tone player here.
        if (!isAnchor) {
            super.detachActivity();
        }
        if (mLargeGiftAnimLayout != null) {
            mLargeGiftAnimLayout.releaseResource();
        }
        if (mGiftAnimLayout != null) {
            mGiftAnimLayout.releaseResource();
        }
        releaseTone();
    }

    public void detachInMain() {
        // Clears only the base activity references. Handler, tone and call state are left as they
        // are.
        mBaseActivity = null;
        mParentActivity = null;
    }

    @Override
    public void finish() {
        // Releases the wake lock and tone player and clears the round id before finishing. The
        // base finish runs only while the call page is alive.
        if (mPowerUtils != null) {
            mPowerUtils.handleWakeLock(false);
        }
        releaseTone();
        clearRoundId();
        if (isOvoActivity()) {
            super.finish();
        }
    }

    public User getAnchor() {
        // Returns null when the handler's anchor has no platform id, so callers that dereference
        // the result need a filled-in anchor.
        if (getWebSocketHandler() != null && getWebSocketHandler().mAnchor != null &&
                !TextUtils.isEmpty(getWebSocketHandler().mAnchor.getPlatformIdStr())) {
            return getWebSocketHandler().mAnchor;
        }
        return null;
    }

    public String getLivePushUrl() {
        return mLivePushUrl;
    }

    protected User getOppositeUser() {
        // The opposite party is the user for an anchor and the anchor for a user.
        return isAnchor ? getUser() : getAnchor();
    }

    public long getRoundId() {
        return mRoundId;
    }

    public User getUser() {
        if (getWebSocketHandler() != null && getWebSocketHandler().mUser != null &&
                !TextUtils.isEmpty(getWebSocketHandler().mUser.getPlatformIdStr())) {
            return getWebSocketHandler().mUser;
        }
        return null;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> map = super.getWebSocketRequestParams();
        // Adds the chat type, either video or audio depending on mCallType, to the base request
        // parameters.
        map.put("chat_type", getCallTypeText());
        return map;
    }

    public void initWebSocket(LiveRoom liveRoom, boolean isAnchor) {
        // Role and call state are reset before the base init, so earlier calls leave no acceptor
        // or status behind.
        this.isAnchor = isAnchor;
        this.isAcceptor = false;
        this.mCallStatus = 0;
        super.initWebSocket(liveRoom);
        // When the handler is already connected, the room and image templates are taken from it
        // and the heartbeat is restarted, because onConnect will not run again.
        if (isConnected()) {
            LiveRoom mediaRoom = getWebSocketHandler().getLiveRoom();
            if (mediaRoom != null && mediaRoom.roomId > 0) {
                mLiveRoom = mediaRoom;
                if (mLiveRoom.templateMap != null) {
                    mImageTemplateMap.putAll(mLiveRoom.templateMap);
                }
            }
            postDelayed(mSendCallHeartBeatRunnable);
        }
    }

    public boolean isAcceptor() {
        return isAcceptor;
    }

    // 接听这里只是从用户/主播的角度判断
    public boolean isAcceptorForStat() {
        // True when the call came from the other side. For example, an anchor with
        // isCallFromAnchor false gives true.
        return (!isAnchor && isCallFromAnchor) || (isAnchor && !isCallFromAnchor);
    }

    public boolean isAllowFreeCardCall() {
        // Only an OvoAnchorActivity can allow free-card calls. Any other activity gives false.
        return mActivity instanceof OvoAnchorActivity && ((OvoAnchorActivity) mActivity).isAllowFreeCardCall();
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public boolean isCalling() {
        // Status 0, set before any dial response, also counts as calling, as does ringing.
        return mCallStatus == 0 || mCallStatus == 2;
    }

    public boolean isFakeCall() {
        // Only an OvoUserActivity can report a fake call. The null check is also covered by
        // instanceof.
        return mActivity != null && mActivity instanceof OvoUserActivity
                && ((OvoUserActivity) mActivity).isFakeCall();
    }

    public boolean isFreeCardCall() {
        // Needs a live call page whose mOvo is set and marked free.
        return isOvoActivity() && mActivity.mOvo != null && mActivity.mOvo.canFree;
    }

    public boolean isOnCall() {
        return mCallStatus == 3;
    }

    public boolean isOvoActivity() {
        // The page counts as present only while attached and not finishing. Most UI paths depend
        // on this guard.
        return mActivity != null && !mActivity.isFinishing();
    }

    public boolean isRetweetUserVideo() {
        return mRetweetUserVideo;
    }

    public boolean isRing() {
        return mCallStatus == 2;
    }

    public boolean isRingingOrCalling() {
        return mCallStatus == 3 || mCallStatus == 2;
    }

    public boolean isVideoCallType() {
        return mCallType == 1;
    }

    @Override
    public void onConnect() {
        int dialCommand;
        // Anchor acceptor sends 5. Anchor caller or user acceptor sends 4. A user caller sends 4
        // after restoring a persisted round id, otherwise 1.
        if (isAnchor && isAcceptor) {
            dialCommand = 5;
        } else if (isAnchor || isAcceptor) {
            dialCommand = 4;
        } else {
            // 正在进行的通话，断网吊起时应该告诉服务器 mRoundId
            if (AppSettings.INSTANCE.containsKey(OVO_ROUND_ID)) {
                getWebSocketHandler().setRoundId(AppSettings.INSTANCE.getValue(OVO_ROUND_ID, 0L));
                dialCommand = 4;
            } else {
                dialCommand = 1;
            }
        }
        // Nothing is sent after the call has ended, but the heartbeat is still scheduled.
        if (mCallStatus != 4) {
            sendDialRequest(dialCommand);
        }
        postDelayed(mSendCallHeartBeatRunnable, HEART_BEAT_INTERVAL);
    }

    @Override
    public void onDisconnect(int code, String reason) {
        super.onDisconnect(code, reason);
        // Stops the heartbeat and clears the acceptor role, so the next onConnect picks its
        // command from the anchor flag and the persisted round.
        removeDelayed(mSendCallHeartBeatRunnable);
        isAcceptor = false;
    }

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        // Stops the heartbeat and leaves the role as it is.
        removeDelayed(mSendCallHeartBeatRunnable);
    }

    @Override
    protected void onSendError(LiveSendErrorMessage message) {
        final int errorCode = message.getErrorCode();
        final String content = message.getContent();
        statEvent("1v1_error", errorCode + "-" + content, false);
        // -419 clears the round only when no call is ringing or active. -421 opens the pay dialog
        // and -422 the auth prompt.
        if (errorCode == -419 && !isRingingOrCalling()) {
            clearRoundId();
        } else if (errorCode == -421) {
            showToPayDialog();
        } else if (errorCode == -422) {
            toAuth(content);
        } else if (errorCode <= -400 && errorCode > -600) {
            if (errorCode != -410 && errorCode != -415 && errorCode != -420) {
                ToastUtils.Short(content);
            }
            if (errorCode != -433 && errorCode != -434 && errorCode != -435 && errorCode != -436) {
                close();
            }
        } else if (errorCode == -999) {
            close();
        } else {
            super.onSendError(message);
        }
    }

    /**
     * Reports the duration statistic with the server's duration before the local adjustment, ends
     * the call, then shows the grade dialog. Under review the page closes instead.
     */
    public void onVideoChatClose(String message, String closeText) {
        RemixLogger.d("websocket", "live close message");
        if (isOvoActivity()) {
            final long callDurtion = mCallDuration;
            getOppositeUser();
            String entrance = mActivity.getEntrance();
            String callRole = isAnchor ? "主播" : "普通用户";
            OvoStats.statOvoDuration(isAcceptorForStat(), entrance,
                    isFreeCardCall(), getOppositeUser(), mRoundId, callRole, callDurtion,
                    isAnchor, mCouponCount, mGiftCount, closeText);
            mActivity.resetStatFakeCall();
        }
        setVideoChatOver(message);
        if (isOvoActivity() && !isFinishing()) {
            mActivity.onMicDisconnected();
            if (AppCheckUtils.isInReview) {
                close();
            } else {
                //本地计时比服务器返回的更长时，统计并以本地时长为准
                final long callDurtion = mActivity.getCallDuration();
                // Keeps the larger of the two counts. For example, 58 from the server and 60
                // locally logs an event and uses 60.
                if (mCallDuration < callDurtion) {
                    StatManager.onEvent("ovo_call_duration", mCallDuration, callDurtion);
                    mCallDuration = callDurtion;
                }
                // Creates and shows a new grade dialog when none is showing. Otherwise the one
                // already showing gets the final figures.
                if (mOvoGradeDialog == null || !mOvoGradeDialog.isShowing()) {
                    User user = getOppositeUser();
                    mOvoGradeDialog = new OvoGradeDialog(getActivity(), isVideoCallType(), mRoundId, isAnchor, user,
                            mCallDuration, mCouponCount, mGiftCount);
                    mOvoGradeDialog.setCallRole(getCallRole());
                    mOvoGradeDialog.setOnDismissListener(this::onGradeDialogDismiss);
                    mOvoGradeDialog.show();
                } else if (mOvoGradeDialog.isShowing() && mOvoGradeDialog.getWindow() != null) {
                    mOvoGradeDialog.updateCallData(mCallDuration, mCouponCount, mGiftCount);
                }
                // Uses up one cached video free card and replaces the user with an empty User, so
                // getUser returns null until new data arrives.
                FreeCardCache.INSTANCE.decreaseVideoFreeCardCount();
                setUser(new User());
            }

        }
    }

    @Override
    protected void onWebSocketServerIpFailed(int code, String message) {
        // Code 1 finishes directly, while other codes use the base handling. The failure is
        // reported in both cases.
        if (code == 1) {
            finish();
        } else {
            super.onWebSocketServerIpFailed(code, message);
        }
        statEvent("1v1_error_server_ip", code + "-" + message, false);
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse response, boolean directlyFinishIfEnded) {
        // Returns early without an OvoBaseActivity. Anchors only get the base handling.
        super.onWebSocketServerIpLoaded(response, directlyFinishIfEnded);
        if (mActivity == null) {
            return;
        }
        if (!isAnchor()) {
            // A room already marked ended tells the user and closes before any data is read.
            if (mLiveRoom != null && mLiveRoom.roomStatus != null && mLiveRoom.roomStatus.status == 0) {
                ToastUtils.Short(R.string.audio_room_ended);
                close();
                return;
            }
            mFreeCardCount = response.getSimpleDataInt("freeCardCnt");
            FreeCardCache.INSTANCE.cache("free_card_video", mFreeCardCount);
            JSONObject jInfo = response.getData("anchor_info");
            // Anchor info is merged only when it has a name. Each absent key keeps the anchor's
            // current value, while absent prices read as 0.
            if (jInfo != null && jInfo.has("name")) {
                User user = getAnchor();
                user.id = jInfo.optLong("user_id", user.id);
                user.origin = jInfo.optLong("source", user.origin);
                user.name = jInfo.optString("name", user.name);
                user.headUrl = jInfo.optString("avatar", user.headUrl);
                user.vip = jInfo.optInt("vip", user.vip);
                int videoPrice = jInfo.optInt("price");
                int voicePrice = jInfo.optInt("audio_price");
                mActivity.onUpdateOvoData(videoPrice, voicePrice);
                mActivity.loadUserInfo();
            }

        }
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage message) {
        // The base handling runs first, then the message type picks the handler. The casts rely on
        // types 6/56, 122 and 124 being built as the matching message classes.
        super.receiveMessageAndRefreshUI(message);
        switch (message.getMessageType()) {
            case 1: {
                if (isOvoActivity()) {
                    mActivity.showLiveMessage(message);
                }
                break;
            }
            case 6:
            case 56: {
                onShowGiftAnim((LiveGiftMessage) message);
                break;
            }
            case 14:
            case 202: {
                onBalanceUpdate(message);
                break;
            }
            case 122: {
                onDialResponse((LiveDialResponseMessage) message);
                break;
            }
            case 124: {
                onOVOGameResponse((LiveOvoGameResponseMessage) message);
                break;
            }
            case 12: {
                // Type 12 closes the call page directly.
                if (isOvoActivity()) {
                    mActivity.doClose();
                }
                break;
            }
        }
    }

    public void resetStatOvoReject() {
        mHasStatOvoReject = false;
    }

    public void sendDialRequest(int dialCommand) {
        // The request uses the handler's current round id, both parties' ids and sources, and the
        // call type.
        final long roundId = getWebSocketHandler().getRoundId();
        LiveDialRequestMessage message = new LiveDialRequestMessage(dialCommand, roundId, getAnchor().getOriginId(),
                getAnchor().getOrigin(), getUser().getOriginId(), getUser().getOrigin(), mCallType);
        sendMessage(message);
        // Dialing starts the calling tone, and CLOSE ends the call locally right after sending it.
        if (dialCommand == LiveDialRequestMessage.DIAL || dialCommand == LiveDialRequestMessage.ANCHOR_DIAL) {
            playCallingTone();
        } else if (dialCommand == LiveDialRequestMessage.CLOSE) {
            setVideoChatOver("");
        }
        statEvent("1v1_send", String.valueOf(dialCommand), false);
    }

    public void setAcceptor(boolean acceptor) {
        isAcceptor = acceptor;
        // For example, an anchor calling out (acceptor false) gives isCallFromAnchor true and
        // sends ANCHOR_DIAL at once. A user accepting also gives true but sends nothing.
        isCallFromAnchor = (isAnchor && !acceptor) || (!isAnchor && acceptor);
        if (isAnchor && !acceptor) {
            sendDialRequest(LiveDialRequestMessage.ANCHOR_DIAL);
        }
    }

    public void setAnchor(User user) {
        getWebSocketHandler().mAnchor = user;
    }

    public void setCallType(int type) {
        mCallType = type;
    }

    public void setUser(User user) {
        getWebSocketHandler().mUser = user;
    }

    public void setVideoChatOver(String message) {
        if (isOvoActivity() && mCallStatus != 4 && mRoundId > 0) {
            String from = mActivity.mFrom;
            User user = getOppositeUser();
        }
        //没有拨打电话加载视频匹配显示推荐头像，配置的显示并不是审核过程中
        if (isVideoCallType() && !isAnchor() && mCallStatus != 3 && mCallStatus != 4 &&
                !AppCheckUtils.isInReview && RecommendAnchorHelper.needShow()) {
            RecommendAnchorHelper.loadUserRecommendAnchor(mActivity.mOvo);
        }
        // Must run before mCallStatus becomes 4, because isRingingOrCalling reads the old status
        // to decide on the cancel tone.
        if (isRingingOrCalling()) {
            playTone(R.raw.live_ovo_cancel);
        }
        mCallStatus = 4;
        isAcceptor = false;
        clearRoundId();
        // Reports the reject here only when this side hung up, defaulting the reason when the
        // message is empty.
        if (isOvoActivity() && mActivity.isHandOffForwardly()) {
            String cacelReason = TextUtils.isEmpty(message) ? "自己挂断" : message;
            statOvoReject(cacelReason);
        }
    }

    @Override
    protected void showLiveMessage(LiveMessage message) {
        // Messages are shown only on a live call page and dropped otherwise.
        if (isOvoActivity()) {
            mActivity.showLiveMessage(message);
        }
    }

    @Override
    protected void showToPayDialog() {
        if (isOvoActivity()) {
            // Stops the tone and vibration before the activity's pay dialog appears.
            closeBgMusic();
            mActivity.showToPayDialog();
        }
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        // Endpoint used by the base class to look up the server address for a one-on-one room.
        return "https://live.example/v1/onematch/select1v1";
    }
}

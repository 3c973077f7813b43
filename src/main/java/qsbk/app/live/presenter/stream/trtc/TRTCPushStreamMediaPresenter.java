/*
 * Drives the broadcasting side of a TRTC room: it turns SDK callbacks into StreamListener calls,
 * starts and stops pushing, and opens or closes mic links whose room and stream ids depend on the
 * host activity. init must run first, since it registers the event listener and stores the
 * listener that every forwarded event checks with instanceof. When the TRTC_Speed_Test AB flag is
 * on, startPush runs a speed test first; each progress result or a 10 second timeout feeds
 * checkSpeedTestResultToPush, which then starts the push or shows a dialog whose buttons do.
 * mStreamId doubles as the pushing flag and mMicChannel as the mic-link flag.
 */
package qsbk.app.live.presenter.stream.trtc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.AppLog;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.progress.LoadingDialog;
import qsbk.app.live.R;
import qsbk.app.live.presenter.stream.UserTalkingListener;
import qsbk.app.live.presenter.stream.StreamStatusListener;
import qsbk.app.live.presenter.stream.StreamListener;
import qsbk.app.live.presenter.stream.MicConnector;
import qsbk.app.live.presenter.stream.StreamStateListener;
import qsbk.app.live.presenter.stream.PushStreamer;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.ovo.OvoBaseActivity;

public class TRTCPushStreamMediaPresenter extends TRTCStreamMediaPresenter implements MicConnector, PushStreamer {

    /**
     * Receives forwarded events, but each event reaches it only if it also implements the matching
     * sub-interface (StreamStatusListener, StreamStateListener or UserTalkingListener).
     */
    protected StreamListener mStreamMediaListener;

    /**
     * Collects speed-test progress and judges quality. It is reset in onCancelPushClick; otherwise
     * a later startPush can reuse its result through checkSpeedTestResultToPush.
     */
    private final SpeedTestTracker speedTestResult = new SpeedTestTracker();
    /**
     * Kept as one instance so removeDelayed in stopSpeedTest cancels the same callback that
     * speedTest posted.
     */
    private final Runnable speedTestTimeoutRunnable = this::onSpeedTestTimeout;
    /**
     * Created lazily by startPush and nulled by dismissLoadingDialog, so each wait gets a new
     * dialog.
     */
    private LoadingDialog loadingDialog;

    public TRTCPushStreamMediaPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void init(TextureView preview, StreamListener listener) {
        mStreamMediaListener = listener;
        // Every override calls super first, so the base listener's handling runs before anything
        // is forwarded.
        init(preview, new TRTCEventListener() {

            @Override
            public void onEnterRoom(long time) {
                super.onEnterRoom(time);
                // A negative time means entry failed; clearing mTRTCParams makes a later
                // openMicConnect take its enterRoom branch instead of treating the room as joined.
                if (time < 0) {
                    //房间进入失败，需要重新初始化
                    mTRTCParams = null;
                    if (mStreamMediaListener instanceof StreamStatusListener) {
                        ((StreamStatusListener) mStreamMediaListener).onError();
                    }
                } else {
                    // Params may be null after an exit or a failed entry, so they are rebuilt once
                    // the room is joined.
                    if (mTRTCParams == null) {
                        initTRTCParams();
                    }
                    if (mStreamMediaListener instanceof StreamStatusListener) {
                        ((StreamStatusListener) mStreamMediaListener).onConnect();
                        ((StreamStatusListener) mStreamMediaListener).onEnterRoom();
                    }
                }
            }

            @Override
            public void onExitRoom(int reason) {
                super.onExitRoom(reason);
                //房间退出，需要重新初始化
                mTRTCParams = null;
            }

            @Override
            public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                super.onFirstVideoFrame(userId, streamType, width, height);
                // Only the anchor's first frame is reported; the listener gets both the
                // rendered-frame signal and the initial video size from it.
                if (mStreamMediaListener instanceof StreamStateListener && isAnchor(userId)) {
                    ((StreamStateListener) mStreamMediaListener).onRenderedFirstFrame(width, height);
                    ((StreamStateListener) mStreamMediaListener).onVideoSizeChanged(width, height);
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                // Every error is toasted with its code and message and reported through onError,
                // except -3320, whose toast appears only if refetching the user sig fails.
                boolean toast = true;
                // These camera error codes clear mLocalCameraEnabled; onResume then closes and
                // reopens the camera, and onCameraDidReady sets the flag again.
                if (errCode == -1301
                        || errCode == -1314 || errCode == -1315 || errCode == -1316) {
                    mLocalCameraEnabled = false;
                } else if (errCode == -3301) {
                    stopPush(false);
                    finish();
                } else if (errCode == -3320) {
                    //重新获取 userSig 后再次进房
                    toast = false;
                    HttpClient.getInstance().get("https://api.live.example/v1/user/user_sig",
                            new RequestCallback() {
                                @Override
                                public void onFailed(int code, String msg) {
                                    ToastUtils.Short(String.format("(%s) %s", errCode, errMsg));
                                }

                                @Override
                                public void onSuccess(BaseResponse response) {
                                    // The new remix id and user sig are written into the stored
                                    // user, creating one if none exists, before the room is
                                    // entered again.
                                    User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                                    if (user == null) {
                                        user = new User();
                                    }
                                    user.remixUid = response.getSimpleDataLong("remix_id");
                                    user.trtcUserSig = response.getSimpleDataStr("user_sig");
                                    AppHelper.getInstance().getUserInfoProvider().setUser(user);
                                    RemixLogger.d("StreamMediaPresenter", "getUserSig, remix_uid "
                                            + user.remixUid + ", roomId " + mRoomId);
                                    // Re-enters only while the host is resumed and a room id is
                                    // known; otherwise the new sig is just stored.
                                    if (mRoomId != null && isOnResume()) {
                                        enterRoom(mRoomId);
                                    }
                                }
                            }, "user_sig", true);
                }
                if (toast) {
                    ToastUtils.Short(String.format("(%s) %s", errCode, errMsg));
                }
                if (mStreamMediaListener instanceof StreamStatusListener) {
                    ((StreamStatusListener) mStreamMediaListener).onError();
                }
            }

            @Override
            public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
                super.onNetworkQuality(localQuality, remoteQuality);

                // Quality goes to the UI only on one-on-one screens: local first, then just the
                // first remote entry, with the same value passed for both quality arguments.
                if (mActivity instanceof OvoBaseActivity) {
                    OvoBaseActivity baseActivity = (OvoBaseActivity) mActivity;
                    baseActivity.onUpdateNetworkQuality(true, localQuality.quality, localQuality.quality);
                    if (!remoteQuality.isEmpty()) {
                        TRTCCloudDef.TRTCQuality quality = remoteQuality.get(0);
                        RemixLogger.d("StreamMediaPresenter", "onNetworkQuality remote user " + quality.userId + " quality:" + quality.quality);
                        baseActivity.onUpdateNetworkQuality(false, quality.quality, quality.quality);
                    }
                }
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                super.onRemoteUserLeaveRoom(userId, reason);
                if (mStreamMediaListener instanceof UserTalkingListener) {
                    ((UserTalkingListener) mStreamMediaListener).onUserTalking(userId, false);
                }
            }

            @Override
            public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult result, int completedCount, int totalCount) {
                super.onSpeedTest(result, completedCount, totalCount);
                onSpeedTestCallback(result, completedCount, totalCount);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
                onUserVideoAvailableCallback(userId, available);
            }

            @Override
            public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int totalVolume) {
                super.onUserVoiceVolume(arrayList, totalVolume);
                // Each volume entry marks its user as talking when the volume is above zero, e.g.
                // volume 0 reports false and 12 reports true.
                if (mStreamMediaListener instanceof UserTalkingListener && !arrayList.isEmpty()) {
                    UserTalkingListener listener = (UserTalkingListener) mStreamMediaListener;
                    for (int i = 0; i < arrayList.size(); i++) {
                        TRTCCloudDef.TRTCVolumeInfo info = arrayList.get(i);
                        listener.onUserTalking(info.userId, info.volume > 0);
                    }
                }
            }

            @Override
            public void onCameraDidReady() {
                super.onCameraDidReady();
                // Set again when the SDK reports the camera ready, which lets init and
                // onCameraStatusChanged start the preview.
                mLocalCameraEnabled = true;
            }

            @Override
            public void onConnectionLost() {
                super.onConnectionLost();
                // A lost connection is reported as an error and a recovery as a connect, the same
                // pair the listener gets for room entry.
                if (mStreamMediaListener instanceof StreamStatusListener) {
                    ((StreamStatusListener) mStreamMediaListener).onError();
                }
            }

            @Override
            public void onConnectionRecovery() {
                super.onConnectionRecovery();
                if (mStreamMediaListener instanceof StreamStatusListener) {
                    ((StreamStatusListener) mStreamMediaListener).onConnect();
                }
            }
        });
        // The preview starts here only if the camera is both wanted and working; otherwise it
        // waits for onCameraStatusChanged.
        if (mLocalCameraOpen && mLocalCameraEnabled) {
            startLocalPreview();
        }
    }

    @Override
    public void deInit() {
        // Runs before super.deInit so the speed-test tracker stops and the loading dialog is
        // released while base state still exists.
        speedTestResult.manualStop();
        dismissLoadingDialog();
        super.deInit();
    }

    @Override
    public void onCameraParamsChanged() {
        RemixLogger.d("StreamMediaPresenter", "onCameraParamsChanged camera open " + mLocalCameraOpen + ", audio open " + mLocalAudioOpen);
        // Video muting applies only to non-anchors: muted when the camera is closed, or on a
        // one-on-one screen without a mic link, e.g. camera open but mMicChannel empty still
        // mutes. Audio muting follows mLocalAudioOpen for everyone.
        if (!isAnchor())
            muteLocalVideo(!mLocalCameraOpen || ((mActivity instanceof OvoBaseActivity) && !isMicConnecting()));
        muteLocalAudio(!mLocalAudioOpen);
    }

    /**
     * The local camera flag changed: start or stop the preview to match, then apply the muting.
     */
    @Override
    public void onCameraStatusChanged() {
        RemixLogger.d("StreamMediaPresenter", "onCameraStatusChanged camera open " + mLocalCameraOpen);
        // The preview needs both flags, so a failed camera stays stopped even when the user has
        // opened it.
        if (mLocalCameraOpen && mLocalCameraEnabled) {
            startLocalPreview();
        } else {
            stopLocalPreview();
        }
        onCameraParamsChanged();
    }

    @Override
    public boolean isPushing() {
        // startPush sets mStreamId before any speed test, so this already returns true while a
        // test runs.
        return !TextUtils.isEmpty(mStreamId);
    }

    @Override
    public void updateVideoEncodeParam() {
        if (mActivity instanceof LivePushActivity) {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.LIVE);
        } else {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.VIDEO_CHAT);
        }
    }

    @Override
    public void onResume() {
        RemixLogger.d("StreamMediaPresenter", "onResume");
        // A camera left disabled by an error, or not yet ready, is recovered by a full close and
        // reopen when the host resumes.
        if (!mLocalCameraEnabled) {
            closeCamera();
            openCamera();
        }
    }

    @Override
    public boolean isMicConnecting() {
        // A non-empty mic channel is the mic-link flag; closeMicConnect clears it.
        return !TextUtils.isEmpty(mMicChannel);
    }

    @Override
    public void openMicConnect(int type, String channel, String anchorId, String userId) {
        RemixLogger.d("StreamMediaPresenter", "openMicConnect channel " + channel + ", anchorId " + anchorId + ", userId " + userId);
        // Stored first because isMicConnecting, closeMicConnect and the type-1000 branch below
        // read them.
        mMicType = type;
        mMicChannel = channel;

        //启动CDN连麦
        String streamId = null;
        // One-on-one screens build channel_platformId_origin, e.g. channel abc, platform id 42 and
        // origin 1 give abc_42_1. Live pull and push screens use the channel itself. Other hosts
        // get no stream id and publish no CDN stream.
        if (mActivity instanceof OvoBaseActivity) {
            streamId = String.format("%s_%s_%s", channel, UserInfoHelper.getUserPlatformIdStr(), UserInfoHelper.getUserOriginStr());
        } else if ((mActivity instanceof LivePullActivity)
                || (mActivity instanceof LivePushActivity)) {
            streamId = channel;
        }
        boolean ret = false;
        if (!TextUtils.isEmpty(streamId)) {
            mStreamId = streamId;
            startPublishCDNStream(streamId);
            ret = true;
        }

        //进入连麦房间
        String roundId = mActivity.getRoundId();
        String roomId = channel;
        if (!(mActivity instanceof AudioRoomActivity)) {
            roomId = roundId;
        }
        // Type 1000 links to another room. Existing params for a different room switch rooms.
        // Existing params for the same room, or a started CDN stream when canStartPublishCDNStream
        // allows it, need no entry. Otherwise the room is entered.
        if (mMicType == 1000) {
            connectOtherRoom(roomId, null);
        } else if (mTRTCParams != null && !TextUtils.equals(roomId, mTRTCParams.strRoomId)) {
            switchRoom(roomId);
        } else if (mTRTCParams != null || (canStartPublishCDNStream() && ret)) {
            RemixLogger.d("StreamMediaPresenter", "openMicConnect channel no enter");
        } else {
            RemixLogger.d("StreamMediaPresenter", "openMicConnect channel has enter");
            enterRoom(roomId);
        }

        // The live push screen gets PK, live viewers get MIC, audio rooms keep their profile, and
        // other screens get VIDEO_CHAT.
        if (mActivity instanceof LivePushActivity) {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.PK);
        } else if (mActivity instanceof LivePullActivity) {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.MIC);
        } else if (!(mActivity instanceof AudioRoomActivity)) {
            setVideoEncoderParam(TRTCCloudConstants.VideoEncMode.VIDEO_CHAT);
        }
    }

    @Override
    public void closeMicConnect() {
        RemixLogger.d("StreamMediaPresenter", "closeMicConnect");
        // Before init there is nothing to tear down, and mMicChannel is left as it was.
        if (!isInited()) {
            return;
        }
        //切换为观众，关闭麦克风连麦
        if (mActivity instanceof LivePullActivity) {
            switchRole(false);
        } else if (mActivity instanceof LivePushActivity) {
            if (mMicType == 1000) {
                disconnectOtherRoom();
            }
        } else if (mActivity instanceof OvoBaseActivity) {
            exitRoom();
        } else if (mActivity instanceof AudioRoomActivity) {
            exitRoom();
        }
        // Clearing the channel makes isMicConnecting false.
        mMicChannel = null;
    }

    @Override
    public void startPush(String pushUrl, String streamId) {
        RemixLogger.d("StreamMediaPresenter", "startPush streamUrl " + pushUrl + ", streamId " + streamId);
        // Stored before the speed test because checkSpeedTestResultToPush requires a non-empty
        // stream id.
        mStreamId = streamId;
        if (isSpeedTestEnable()) {
            // If an earlier result already decides the outcome (push started, quality prompt or
            // bad-network dialog shown), no new test runs; otherwise a loading dialog covers the
            // test.
            if (!checkSpeedTestResultToPush()) {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(mBaseActivity);
                }
                loadingDialog.show();
                speedTest();
            }
        } else {
            internalStartPush();
        }
    }

    protected void onUserVideoAvailableCallback(String userId, boolean available) {
        // For the local user, the flag follows the SDK and the user's own stream is rendered into
        // the preview view.
        if (isMe(userId)) {
            mLocalCameraOpen = available;
            if (available) {
                //有返回知道camera正常后，直接开启
                startRemoteView(userId, mLocalPreviewView);
            }
        } else {
            mRemoteCameraOpen = available;
            if (available) {
                // A remote stream goes to the remote view when one exists, and into the preview
                // view otherwise.
                if (mRemoteVideoView != null) {
                    startRemoteView(userId, mRemoteVideoView);
                } else {
                    startRemoteView(userId, mLocalPreviewView);
                }
                if (mActivity instanceof OvoBaseActivity) {
                    ((OvoBaseActivity) mActivity).mMicPresenter.ensureShowSmallWindow();
                }
            } else {
                stopRemoteView(userId);
            }
            if (mActivity instanceof OvoBaseActivity) {
                ((OvoBaseActivity) mActivity).onUpdateCameraStatusUI();
            }
        }
    }

    protected void onSpeedTestCallback(TRTCCloudDef.TRTCSpeedTestResult result,
                                       int completedCount, int totalCount) {
        // inTest is read before the result is added so the call that ends the test is caught, e.g.
        // true before and false after means this was the last result. That call closes the dialog
        // and cancels the timeout.
        boolean inTest = speedTestResult.isInTest();
        speedTestResult.addProgressResult(result, completedCount, totalCount);
        if (inTest && !speedTestResult.isInTest()) {
            dismissLoadingDialog();
            stopSpeedTest();
        }
        // Checked on every progress result, so a good result can start the push before the test
        // completes.
        checkSpeedTestResultToPush();
    }

    protected boolean isSpeedTestEnable() {
        boolean enable = false;
        try {
            // Enabled only when the AB value is 1; the default 0, or any thrown error, leaves it
            // off.
            enable = AppLog.getAbConfig("TRTC_Speed_Test", 0) == 1;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return enable;
    }

    protected void internalStartPush() {
        // Stops any running test and cancels its timeout before joining as anchor.
        stopSpeedTest();
        //切换为主播，打开麦克风
        initMicConnect();
        // switchRole(true) comes after initMicConnect so the role ends as uploader, even in audio
        // rooms where initMicConnect passes false.
        switchRole(true);
        // The push room is the activity's room id as a string, not the mic channel.
        enterRoom(String.valueOf(mActivity.getRoomId()));

        // After entering, audio muting follows mLocalAudioOpen and the encoder profile follows the
        // host screen.
        muteLocalAudio(!mLocalAudioOpen);
        updateVideoEncodeParam();
    }

    protected boolean checkSpeedTestResultToPush() {
        boolean canPush = false;
        // Nothing is decided without a stream id and a valid result with some progress; false is
        // then returned and startPush begins a test.
        if (!TextUtils.isEmpty(mStreamId) && speedTestResult.isValid() && speedTestResult.getTestProgress() > 0) {
            // Good quality pushes at once, even mid-test. Anything else waits for the test to end:
            // a just-ok result then pushes, and worse shows the bad-network dialog and returns
            // true so startPush shows no loading dialog.
            if (speedTestResult.isGoodQuality()) {
                canPush = true;
            } else if (!speedTestResult.isInTest()) {
                if (speedTestResult.isJustOk()) {
                    canPush = true;
                } else {
                    showNetworkFailDialog();
                    return true;
                }
            }

            if (canPush) {
                stopSpeedTest();
                speedTestResult.toPush();
                // Only the live push screen is started from here. It is offered a quality switch
                // when the result and its setting disagree: good quality while not HD suggests HD,
                // and just-ok while HD suggests SD. If they agree, it pushes directly.
                if (mActivity instanceof LivePushActivity) {
                    //给开播用户提示要不要切换画质
                    if ((speedTestResult.isGoodQuality() && !((LivePushActivity) mActivity).isHighQuality())
                            || (speedTestResult.isJustOk() && ((LivePushActivity) mActivity).isHighQuality())) {
                        String quality = speedTestResult.isGoodQuality() ? mActivity.getString(R.string.live_hd) : mActivity.getString(R.string.live_sd);
                        // Built once and reused; both buttons start the push, and only confirm
                        // switches quality first.
                        if (switchQualityDialog == null) {
                            switchQualityDialog = new DialogBuilder.ActionDialogBuilder(mBaseActivity, R.style.SimpleDialog)
                                    .message(mActivity.getString(R.string.speed_test_switch, quality))
                                    .setCancelable(false)
                                    .build(mBaseActivity)
                                    .positiveAction(mActivity.getString(R.string.live_switch_dimen))
                                    .negativeAction(mActivity.getString(R.string.setting_cancel))
                                    .positiveActionClickListener(this::onSwitchQualityConfirmed)
                                    .negativeActionClickListener(this::onKeepQualityClick);
                        }
                        if (!switchQualityDialog.isShowing()) {
                            switchQualityDialog.show();
                        }
                    } else {
                        internalStartPush();
                    }
                }
                dismissLoadingDialog();
            }
        }
        return canPush;
    }

    /**
     * Both dialogs are built on first use and reused, with fixed button handlers.
     */
    private DialogBuilder badNetworkDialog;
    private DialogBuilder switchQualityDialog;

    private void dismissLoadingDialog() {
        // The dialog is dismissed and released even while the activity is finishing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Posted by speedTest after 10 seconds. It marks the tracker as timed out so
     * checkSpeedTestResultToPush decides on whatever progress exists.
     */
    private void onSpeedTestTimeout() {
        stopSpeedTest();
        speedTestResult.timeout();
        checkSpeedTestResultToPush();
    }

    private void onStartPushClick(View view) {
        // The user chose to push despite a bad network; with high quality on, onSwitchPixel is
        // called before pushing.
        if (mActivity instanceof LivePushActivity && ((LivePushActivity) mActivity).isHighQuality()) {
            ((LivePushActivity) mActivity).onSwitchPixel();
        }
        internalStartPush();
    }

    private void onCancelPushClick(View view) {
        if (mActivity instanceof LivePushActivity) {
            // Clearing the stream id makes isPushing false until the next startPush.
            mStreamId = null;
            speedTestResult.reset();
            ((LivePushActivity) mActivity).resetPushState();
        }
    }

    private void onKeepQualityClick(View view) {
        //保持清晰度
        internalStartPush();
    }

    private void onSwitchQualityConfirmed(View view) {
        //开播-切换画质
        ((LivePushActivity) mActivity).onSwitchPixel();
        internalStartPush();
    }

    private void showNetworkFailDialog() {
        // The loading dialog is closed first so it does not stay up behind this dialog.
        dismissLoadingDialog();
        if (badNetworkDialog == null) {
            badNetworkDialog = new DialogBuilder.ActionDialogBuilder(mBaseActivity)
                    .message(mActivity.getString(R.string.speed_test_bad_quality))
                    .build(mBaseActivity)
                    .positiveAction(mActivity.getString(R.string.start_push))
                    .negativeAction(mActivity.getString(R.string.setting_cancel))
                    .cancelable(false)
                    .positiveActionClickListener(this::onStartPushClick)
                    .negativeActionClickListener(this::onCancelPushClick);
        }
        if (!badNetworkDialog.isShowing()) {
            badNetworkDialog.show();
        }
    }

    protected void speedTest() {
        // A test already running is not restarted, so repeated startPush calls share one test and
        // one timeout.
        if (!speedTestResult.isInTest()) {
            speedTestResult.beginTest();
            startSpeedTest();
            // The timeout is 10 * 1000 ms, i.e. 10 seconds.
            postDelayed(speedTestTimeoutRunnable, 10 * 1000);
            // Without a network, the tracker is marked and evaluated at once instead of waiting
            // for the timeout.
            if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
                speedTestResult.noNetWork();
                checkSpeedTestResultToPush();
            }
        }
    }

    @Override
    protected void stopSpeedTest() {
        // Removing the timeout first keeps onSpeedTestTimeout from firing after the test has
        // ended.
        removeDelayed(speedTestTimeoutRunnable);
        super.stopSpeedTest();
    }

    @Override
    public void stopPush(boolean isClose) {
        RemixLogger.d("StreamMediaPresenter", "stopPush isPushing " + isPushing() + ", closeLive " + isClose);
        // Acts only on a close while pushing: audio stops, the CDN stream stops and the room is
        // exited. mStreamId is then cleared so isPushing turns false.
        if (isPushing() && isClose) {
            stopLocalAudio();
            stopPublishCDNStream();
            exitRoom();
            mStreamId = null;
        }
    }

    protected boolean isMe(String userId) {
        // Matches on the platform id, while isAnchor matches on the remix uid.
        return TextUtils.equals(userId, UserInfoHelper.getUserPlatformIdStr());
    }

    protected boolean isAnchor(String userId) {
        // Live screens compare against the anchor and one-on-one screens against the peer; other
        // hosts have no anchor and get false.
        User anchor = null;
        if (mActivity instanceof LiveBaseActivity) {
            anchor = ((LiveBaseActivity) mActivity).getAnchor();
        } else if (mActivity instanceof OvoBaseActivity) {
            anchor = ((OvoBaseActivity) mActivity).getPeer();
        }
        return anchor != null && TextUtils.equals(userId, anchor.getRemixUid());
    }

    @Override
    public void initMicConnect() {
        RemixLogger.d("StreamMediaPresenter", "initMicConnect");
        boolean upload = true;
        // Audio rooms start in the non-uploading role; every other host uploads.
        if (mActivity instanceof AudioRoomActivity) {
            upload = false;
        }
        switchRole(upload);
        startLocalPreview();
        startLocalAudio();
        muteAllRemoteAudio(false);
    }
}

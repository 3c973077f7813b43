/*
 * Base presenter that drives the shared TRTCCloud instance for live streaming. init() configures
 * rendering, encoder rotation and mirroring, the gravity sensor and QoS, and registers the event
 * listener. enterRoom() builds the join parameters from the current user and the stored room and
 * stream ids. The remaining methods wrap camera, audio, remote view, cross-room, CDN publishing,
 * role and speed-test calls. Local video goes through a LocalVideoFrameProcessor fed by the bound
 * render presenter; if that renderer fails to init, the SDK's own smoothing beauty is used
 * instead. mTRTCCloud is null before init and after deInit, and several wrappers call it without a
 * null check, so they require init first.
 */
package qsbk.app.live.presenter.stream.trtc;

import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import app.core.stat.StatManager;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.presenter.stream.CameraController;
import qsbk.app.live.presenter.stream.StreamMediaPresenter;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.live.ui.config.VideoEncoderParams;
import qsbk.app.live.ui.helper.LiveHelper;

public abstract class TRTCStreamMediaPresenter extends StreamMediaPresenter implements CameraController {
    /**
     * Obtained from TRTCCloud.sharedInstance in init; null means not initialised, as isInited
     * reports.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Created lazily by the first startLocalPreview that has a preview view; cleared only in the
     * recycling branch of deInit.
     */
    private LocalVideoFrameProcessor mTRTCLocalVideoFrameProcessor = null;

    protected TXCloudVideoView mLocalPreviewView;
    protected TextureView mOriginalLocalPreviewView;
    protected TXCloudVideoView mRemoteVideoView;
    protected TextureView mOriginalRemoteVideoView;
    protected String mRoomId;
    protected TRTCCloudDef.TRTCParams mTRTCParams;
    protected String mStreamId;
    /**
     * Front camera by default. switchCamera flips it and startLocalPreview reads it, so a preview
     * restart keeps the chosen side.
     */
    protected boolean mIsFrontCamera = true;
    /**
     * Tracks open and close requests; init overwrites it with the superclass's mLocalCameraOpen.
     */
    protected boolean mLocalCameraEnabled = true;

    public TRTCStreamMediaPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void bindRenderPresenter(ByteDanceRenderPresenter renderPresenter) {
        super.bindRenderPresenter(renderPresenter);

        // Called when the render presenter fails to init, so local video falls back to TRTC's
        // built-in beauty.
        renderPresenter.setOnInitErrorListener(this::setBeautyParams);
    }

    @Override
    public void closeCamera() {
        RemixLogger.d("StreamMediaPresenter", "closeCamera");
        mLocalCameraEnabled = false;
        stopLocalPreview();
    }

    protected void connectOtherRoom(String roomId, String anchorUserId) {
        RemixLogger.d("StreamMediaPresenter", "connectOtherRoom room id " + roomId + ", anchor id " + anchorUserId);
        // Ids are inserted as-is; for example, room 123 and anchor 456 give
        // {"strRoomId":"123","userId":"456"}.
        String params = String.format("{\"strRoomId\":\"%s\",\"userId\":\"%s\"}", roomId, anchorUserId);
        mTRTCCloud.ConnectOtherRoom(params);
    }

    @Override
    public void deInit() {
        // Full teardown happens only when the attached activity is not a StreamMediaActivity and
        // no live activity exists. Otherwise only this presenter's reference is dropped, and the
        // shared instance's room, preview and listener are left as they are.
        boolean recycle = !(AppHelper.getInstance().getAttachedActivity() instanceof StreamMediaActivity) && !LiveHelper.hasLivingActivity();
        RemixLogger.d("StreamMediaPresenter", "deInit recycle=" + recycle);
        if (recycle) {
            if (mTRTCCloud != null) {
                // Stops capture before leaving the room, then detaches the listener. Releasing the
                // processor drops its reference to the render presenter.
                closeCamera();
                stopLocalAudio();
                exitRoom();
                mTRTCCloud.setListener(null);
                if (mTRTCLocalVideoFrameProcessor != null) {
                    mTRTCLocalVideoFrameProcessor.release();
                    mTRTCLocalVideoFrameProcessor = null;
                }
                mTRTCCloud = null;
            }
        } else {
            mTRTCCloud = null;
        }
    }

    protected void disconnectOtherRoom() {
        mTRTCCloud.DisconnectOtherRoom();
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        mTRTCCloud.enableAudioVolumeEvaluation(intervalMs);
    }

    protected void enterRoom(String roomId) {
        mRoomId = roomId;
        initTRTCParams();
        RemixLogger.d("StreamMediaPresenter", "enterRoom userId " + mTRTCParams.userId + ", roomId " + mTRTCParams.strRoomId + ", streamId " + mStreamId);
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    protected void exchangeVideoView(View originalView, View destView) {
        // Swaps only when destView is not already attached. It takes over the original's slot
        // index, layout params and id, so sibling order and id lookups still hold. If originalView
        // has no parent, nothing happens.
        if (destView != null && destView.getParent() == null) {
            ViewGroup viewGroup = (ViewGroup) originalView.getParent();
            if (viewGroup == null) {
                return;
            }

            int index = viewGroup.indexOfChild(originalView);
            viewGroup.removeView(originalView);
            destView.setLayoutParams(originalView.getLayoutParams());
            destView.setId(originalView.getId());
            viewGroup.addView(destView, index);
        }
    }

    protected void exitRoom() {
        // A log of ignored=true means no room params were set, but exitRoom is still sent to the
        // SDK whenever it exists.
        RemixLogger.d("StreamMediaPresenter", "exitRoom ignored=" + (mTRTCParams == null));
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }
        // Cleared so the next exitRoom logs as ignored until enterRoom builds new params.
        mTRTCParams = null;
    }

    protected TXCloudVideoView generateTXCloudVideoView() {
        return new TXCloudVideoView(mActivity);
    }

    public void init(TextureView localTextureView, TRTCEventListener trtcEventListener) {
        RemixLogger.d("StreamMediaPresenter", "init");
        TRTCCloudDef.TRTCRenderParams rParams = new TRTCCloudDef.TRTCRenderParams();
        rParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;    //视频画面填充模式
        rParams.mirrorType = 0; //视频画面镜像模式
        rParams.rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;            //视频画面旋转方向

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_SMOOTH;
        qosParam.controlMode = TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER;

        // The shared instance is used, so every presenter talks to the same SDK object; this is
        // why deInit may only drop the reference.
        mTRTCCloud = TRTCCloud.sharedInstance(mActivity);

        mTRTCCloud.setListener(trtcEventListener);
        mTRTCCloud.setLocalRenderParams(rParams);
        mTRTCCloud.setVideoEncoderRotation(TRTCCloudDef.TRTC_VIDEO_ROTATION_0);
        mTRTCCloud.setVideoEncoderMirror(true);
        mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        mTRTCCloud.setNetworkQosParam(qosParam);

        // Syncs with the superclass camera flag, so isCameraEnabled reflects the state at init
        // until openCamera or closeCamera change it.
        mLocalCameraEnabled = mLocalCameraOpen;
    }

    protected void initTRTCParams() {
        // Rebuilt on every enterRoom, so user id and signature are read fresh from UserInfoHelper
        // each time.
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = TRTCCloudConstants.sdkAppId();
        mTRTCParams.userId = UserInfoHelper.getRemixUid();
        mTRTCParams.strRoomId = mRoomId;
        mTRTCParams.userSig = UserInfoHelper.getUserSig();

        // Without a streamId, the field is left unset and an error is logged.
        if (!TextUtils.isEmpty(mStreamId)) {
            mTRTCParams.streamId = mStreamId;
        } else {
            RemixLogger.e("initTRTCParams use default streamId.");
        }
    }

    @Override
    public boolean isCameraEnabled() {
        return mLocalCameraEnabled;
    }

    protected boolean isInited() {
        return mTRTCCloud != null;
    }

    @Override
    public abstract void onCameraParamsChanged();

    @Override
    public abstract void onCameraStatusChanged();

    @Override
    public abstract void onResume();

    protected void muteAllRemoteAudio(boolean mute) {
        mTRTCCloud.muteAllRemoteAudio(mute);
    }

    public void muteLocalAudio(boolean mute) {
        RemixLogger.d("StreamMediaPresenter", "muteLocalAudio mute " + mute);
        mTRTCCloud.muteLocalAudio(mute);
    }

    protected void muteLocalVideo(boolean mute) {
        RemixLogger.d("StreamMediaPresenter", "muteLocalVideo mute " + mute);
        mTRTCCloud.muteLocalVideo(mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mTRTCCloud.muteRemoteAudio(userId, mute);
    }

    @Override
    public void openCamera() {
        RemixLogger.d("StreamMediaPresenter", "openCamera");
        mLocalCameraEnabled = true;
        startLocalPreview();
    }

    protected void setBeautyParams() {
        RemixLogger.d("StreamMediaPresenter", "setBeautyParams");
        if (mTRTCCloud != null) {
            TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
            // The beauty manager is null-checked before these fixed smooth-style levels are
            // applied.
            if (beautyManager != null) {
                beautyManager.setBeautyStyle(TXBeautyManager.TXBeautyStyleSmooth);
                beautyManager.setBeautyLevel(5);
                beautyManager.setWhitenessLevel(1.0f);
                beautyManager.setRuddyLevel(0);
            }
        }
    }

    protected void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    public void setVideoEncoderParam(TRTCCloudConstants.VideoEncMode encMode) {
        // The HQ setting and encMode together select the encoder row; params is read by position
        // as [0] resolution, [1] bitrate and [2] minimum bitrate.
        boolean hq = AppSettings.INSTANCE.getLivePushHq();

        int[] params = VideoEncoderParams.getVideoEncoderParam(hq, encMode);
        int resolution = params[0];
        int bitrate = params[1];
        int minBitrate = params[2];

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = resolution; // 视频分辨率
        // Fixed at 15 fps whatever the mode or HQ setting.
        encParam.videoFps = 15; // 视频采集帧率
        encParam.videoBitrate = bitrate; // 视频上行码率
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        encParam.minVideoBitrate = minBitrate;
        mTRTCCloud.setVideoEncoderParam(encParam);

        RemixLogger.d("StreamMediaPresenter", "setVideoEncoderParam mode " + encMode + ", resolution " + resolution + ", bitrate " + bitrate);
    }

    protected void setVolume(int volume) {
        mTRTCCloud.setAudioPlayoutVolume(volume);
    }

    protected void startLocalAudio() {
        RemixLogger.d("StreamMediaPresenter", "startLocalAudio");
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
    }

    protected void startLocalPreview() {
        RemixLogger.d("StreamMediaPresenter", "startLocalPreview " + mLocalPreviewView);
        if (mLocalPreviewView != null) {
            // The processor is created and registered once until deInit releases it. It keeps the render presenter
            // bound at that moment, and later preview restarts reuse it.
            if (mTRTCLocalVideoFrameProcessor == null) {
                mTRTCLocalVideoFrameProcessor = new LocalVideoFrameProcessor(mRenderPresenter);
                // pixel format 2 (2D texture), buffer type 3 (texture)
                mTRTCCloud.setLocalVideoProcessListener(2, 3, mTRTCLocalVideoFrameProcessor);
            }
            // Starts the preview on the side held in mIsFrontCamera. Without a preview view,
            // neither the processor nor the preview is started.
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
        }
    }

    /**
     * Returns false here, so startPublishCDNStream and stopPublishCDNStream do nothing unless a
     * subclass overrides this.
     */
    protected boolean canStartPublishCDNStream() {
        return false;
    }

    protected void startPublishCDNStream(String streamId) {
        if (!canStartPublishCDNStream()) {
            return;
        }
        RemixLogger.d("StreamMediaPresenter", "startPublishCDNStream stream id " + streamId);
        if (!TextUtils.isEmpty(streamId)) {
            mTRTCCloud.startPublishing(streamId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        } else {
            // An empty stream id is recorded as a stat event instead of being published.
            StatManager.onEvent("ovo_trtc_start_publish_error");
        }
    }

    protected void startRemoteView(String userId, TXCloudVideoView videoView) {
        RemixLogger.d("StreamMediaPresenter", "startRemoteView userId " + userId);
        if (mTRTCCloud != null) {
            mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoView);
        }
    }

    protected void startSpeedTest() {
        if (mTRTCCloud != null) {
            mTRTCCloud.startSpeedTest(TRTCCloudConstants.sdkAppId(), UserInfoHelper.getRemixUid(), UserInfoHelper.getUserSig());
        }
    }

    protected void stopLocalAudio() {
        RemixLogger.d("StreamMediaPresenter", "stopLocalAudio");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
        }
    }

    protected void stopLocalPreview() {
        RemixLogger.d("StreamMediaPresenter", "stopLocalPreview");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalPreview();
        }
    }

    protected void stopPublishCDNStream() {
        if (!canStartPublishCDNStream()) {
            return;
        }
        RemixLogger.d("StreamMediaPresenter", "stopPublishCDNStream");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopPublishing();
        }
    }

    protected void stopRemoteView(String userId) {
        RemixLogger.d("StreamMediaPresenter", "stopRemoteView userId " + userId);
        if (mTRTCCloud != null) {
            mTRTCCloud.stopRemoteView(userId);
        }
    }

    protected void stopSpeedTest() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopSpeedTest();
        }
    }

    @Override
    public void switchCamera() {
        RemixLogger.d("StreamMediaPresenter", "switchCamera");
        // Flipped before the device call so that the flag holds the requested side for later
        // preview restarts.
        mIsFrontCamera = !mIsFrontCamera;
        mTRTCCloud.getDeviceManager().switchCamera(mIsFrontCamera);
    }

    protected void switchRole(boolean anchor) {
        RemixLogger.d("StreamMediaPresenter", "switchRole anchor " + anchor);
        // Becoming anchor also starts microphone capture, and dropping to audience stops it, so
        // audio follows the role.
        mTRTCCloud.switchRole(anchor ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience);
        if (anchor) {
            startLocalAudio();
        } else {
            stopLocalAudio();
        }
    }

    protected void switchRoom(String roomId) {
        TRTCCloudDef.TRTCSwitchRoomConfig config = new TRTCCloudDef.TRTCSwitchRoomConfig();
        config.strRoomId = roomId;
        // Only the room id and the current user signature are set in the switch config.
        config.userSig = UserInfoHelper.getUserSig();
        mTRTCCloud.switchRoom(config);
        RemixLogger.d("StreamMediaPresenter", "switchRoom roomId " + config.strRoomId);
    }

    protected TXCloudVideoView generateTXCloudVideoView(TextureView oldView) {
        // Copies layout params and id so the new view can take the TextureView's place, but does
        // not attach it; exchangeVideoView does the swap.
        TXCloudVideoView newView = generateTXCloudVideoView();
        newView.setLayoutParams(oldView.getLayoutParams());
        newView.setId(oldView.getId());
        return newView;
    }
}

// Stand-in for the TRTC real-time video SDK (com.tencent.trtc.TRTCCloud). Plain: there is no media
// engine and no TRTC server, so no video or sound is captured, sent or played. Each call whose
// outcome the SDK reports through its listener reports it (as success, on the main thread as the
// SDK does), so the code that waits for it runs on: entering, leaving and switching rooms, role
// changes, cross-room links, CDN publishing, camera and microphone start, and the speed test (which
// measures no server and so ends at once with quality unknown).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONObject;

public class TRTCCloud {
    private static TRTCCloud sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private final TXDeviceManager mDeviceManager = new TXDeviceManager();
    private volatile TRTCCloudListener mListener;
    private TRTCCloudListener.TRTCVideoFrameListener mVideoFrameListener;
    private boolean mPreviewing;

    private interface Report {
        void to(TRTCCloudListener listener);
    }

    protected TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        sInstance = null;
    }

    private void report(Report report) {
        mHandler.post(() -> {
            TRTCCloudListener listener = mListener;
            if (listener != null) {
                report.to(listener);
            }
        });
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        // A positive result is the time entering took, in milliseconds.
        report(listener -> listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
    }

    public void exitRoom() {
        // Reason 0: the user left by calling exitRoom.
        report(listener -> listener.onExitRoom(0));
    }

    public void switchRole(int role) {
        report(listener -> listener.onSwitchRole(0, ""));
    }

    public void switchRoom(TRTCCloudDef.TRTCSwitchRoomConfig config) {
        report(listener -> listener.onSwitchRoom(0, ""));
    }

    public void ConnectOtherRoom(String param) {
        String userId = "";
        try {
            userId = new JSONObject(param).optString("userId");
        } catch (Exception ignored) {
        }
        final String otherUserId = userId;
        report(listener -> listener.onConnectOtherRoom(otherUserId, 0, ""));
    }

    public void DisconnectOtherRoom() {
        report(listener -> listener.onDisConnectOtherRoom(0, ""));
    }

    public void startPublishing(String streamId, int streamType) {
        report(listener -> listener.onStartPublishing(0, ""));
    }

    public void stopPublishing() {
        report(listener -> listener.onStopPublishing(0, ""));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mDeviceManager.switchCamera(frontCamera);
        if (!mPreviewing) {
            mPreviewing = true;
            report(TRTCCloudListener::onCameraDidReady);
        }
    }

    public void stopLocalPreview() {
        mPreviewing = false;
    }

    public void startLocalAudio(int quality) {
        report(TRTCCloudListener::onMicDidReady);
    }

    public void stopLocalAudio() {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
        TRTCCloudDef.TRTCSpeedTestResult result = new TRTCCloudDef.TRTCSpeedTestResult();
        result.quality = TRTCCloudDef.TRTC_QUALITY_UNKNOWN;
        report(listener -> listener.onSpeedTest(result, 1, 1));
    }

    public void stopSpeedTest() {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setVideoEncoderRotation(int rotation) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setGSensorMode(int mode) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public int setLocalVideoProcessListener(int pixelFormat, int bufferType,
                                            TRTCCloudListener.TRTCVideoFrameListener listener) {
        mVideoFrameListener = listener;
        return 0;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return mDeviceManager;
    }
}

/*
 * Receives TRTC SDK callbacks and logs each one under one tag. Connection, room, publishing,
 * error, warning, quality and user events are also forwarded to StatManager as analytics events
 * named trtc_*. The only state kept is the last local network quality, so quality statistics are
 * sent only when that value changes. Warning 1203 gets an extra event recording whether the app
 * really holds the RECORD_AUDIO permission, together with the user id and the anchor flag.
 */
package qsbk.app.live.presenter.stream.trtc;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;

import app.core.stat.StatManager;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.ui.ovo.OvoHelper;

public class TRTCEventListener extends TRTCCloudListener {

    /**
     * Last local quality seen by onNetworkQuality. It starts at 0, so the first report carrying a
     * non-zero quality is always sent.
     */
    private long mLocalNetworkQuality = 0;

    @Override
    public void onAudioRouteChanged(int newRoute, int oldRoute) {
        RemixLogger.d("StreamMediaPresenter", "onAudioRouteChanged newRoute " + newRoute + ", oldRoute " + oldRoute);
    }

    @Override
    public void onCameraDidReady() {
        RemixLogger.d("StreamMediaPresenter", "onCameraDidReady");
    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
        RemixLogger.d("StreamMediaPresenter", "onConnectOtherRoom userId " + userId + ", errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onConnectionLost() {
        // Connection loss, reconnect attempts and recovery each get their own event, so the stats
        // can show how often a drop leads to recovery.
        StatManager.onEvent("trtc_onConnectionLost");
        RemixLogger.d("StreamMediaPresenter", "onConnectionLost");
    }

    @Override
    public void onConnectionRecovery() {
        StatManager.onEvent("trtc_onConnectionRecovery");
        RemixLogger.d("StreamMediaPresenter", "onConnectionRecovery");
    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {
        RemixLogger.d("StreamMediaPresenter", "onDisConnectOtherRoom errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onEnterRoom(long result) {
        RemixLogger.d("StreamMediaPresenter", "onEnterRoom result " + result);
        // The raw result is forwarded unchanged, so successful and failed joins land under the
        // same event name.
        StatManager.onEvent("trtc_onEnterRoom", result);
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // The extraInfo Bundle is passed as-is alongside the code and message.
        StatManager.onEvent("trtc_onError", errCode, errMsg, extraInfo);
        RemixLogger.e("StreamMediaPresenter", "onError errCode " + errCode + ", errMsg " + errMsg + ", extraInfo " + extraInfo);
    }

    @Override
    public void onExitRoom(int reason) {
        RemixLogger.d("StreamMediaPresenter", "onExitRoom reason " + reason);
        StatManager.onEvent("trtc_onExitRoom", reason);
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        // Stream type is sent as a string and the size as one WxH string; for example, width 720
        // and height 1280 give "720x1280".
        StatManager.onEvent("trtc_onFirstVideoFrame", userId, String.valueOf(streamType), String.format("%sx%s", width, height));
        // Logged at warning level, unlike most callbacks here, so it stands out in filtered logs.
        RemixLogger.w("StreamMediaPresenter", "onFirstVideoFrame userId " + userId + ", streamType " + streamType + ", width " + width + ", height " + height);
    }

    @Override
    public void onMicDidReady() {
        RemixLogger.d("StreamMediaPresenter", "onMicDidReady");
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        // This log line is written on every report, whether or not the quality changed.
        RemixLogger.d("StreamMediaPresenter", "onNetworkQuality userId " + localQuality.userId + " quality:" + localQuality.quality + ", remoteQualitySize:" + remoteQuality.size());
        // Compares against the previous report. For example, the sequence 2, 2, 3 sends events for
        // 2 and 3 only.
        if (mLocalNetworkQuality != localQuality.quality) {
            StatManager.onEvent("trtc_onNetworkQuality", localQuality.quality);
        }
        // Updated on every call, so only a transition away from the stored value triggers the next
        // event.
        mLocalNetworkQuality = localQuality.quality;
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        StatManager.onEvent("trtc_onRemoteUserEnterRoom", userId);
        RemixLogger.d("StreamMediaPresenter", "onRemoteUserEnterRoom userId " + userId);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        // Both the user id and the leave reason are recorded, so departures can be grouped by
        // cause.
        StatManager.onEvent("trtc_onRemoteUserLeaveRoom", userId, reason);
        RemixLogger.d("StreamMediaPresenter", "onRemoteUserLeaveRoom userId " + userId + " reason " + reason);
    }

    @Override
    public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult currentResult, int finishedCount, int totalCount) {
        RemixLogger.d("StreamMediaPresenter", "onSpeedTest currentResult " + currentResult + ", finishedCount " + finishedCount + ", totalCount " + totalCount);
    }

    @Override
    public void onStartPublishing(int errCode, String errMsg) {
        RemixLogger.d("StreamMediaPresenter", "onStartPublishing errCode " + errCode + ", errMsg " + errMsg);
        StatManager.onEvent("trtc_onStartPublishing", errCode, errMsg);
    }

    @Override
    public void onStopPublishing(int errCode, String errMsg) {
        RemixLogger.d("StreamMediaPresenter", "onStopPublishing errCode " + errCode + ", errMsg " + errMsg);
        StatManager.onEvent("trtc_onStopPublishing", errCode, errMsg);
    }

    @Override
    public void onSwitchRole(int errCode, String errMsg) {
        RemixLogger.d("StreamMediaPresenter", "onSwitchRole errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onSwitchRoom(int errCode, String errMsg) {
        RemixLogger.d("StreamMediaPresenter", "onSwitchRoom errCode " + errCode + ", errMsg " + errMsg);
    }

    @Override
    public void onTryToReconnect() {
        StatManager.onEvent("trtc_onTryToReconnect");
        RemixLogger.d("StreamMediaPresenter", "onTryToReconnect");
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        // Fires for both true and false, so the stats can pair each stream's appearance and
        // disappearance.
        StatManager.onEvent("trtc_onUserVideoAvailable", userId, available);
        RemixLogger.d("StreamMediaPresenter", "onUserVideoAvailable userId " + userId + " available " + available);
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Periodic volume reports are logged only when the list is non-empty and the total is
        // above zero. This keeps silent intervals out of the log; the period comes from
        // enableAudioVolumeEvaluation in the presenter.
        if (!userVolumes.isEmpty() && totalVolume > 0) {
            RemixLogger.d("StreamMediaPresenter", "onUserVoiceVolume userVolumes " + userVolumes.size() + ", totalVolume " + totalVolume);
        }
    }

    @Override
    public void onWarning(int errCode, String errMsg, Bundle extraInfo) {
        // Every warning is counted first; the permission check below adds a second, more specific
        // event for one code only.
        StatManager.onEvent("trtc_onWarning", errCode, errMsg, extraInfo);

        // 1203: microphone not authorized
        if (errCode == 1203) {
            // Reads the OS grant state so the event shows whether the SDK warning coincides with
            // the permission actually being missing.
            boolean localAudioPermission = PermissionUtils.checkPermission(AppHelper.getInstance().getAppContext(), "android.permission.RECORD_AUDIO");
            // Each field is sent as a key=value string, so the event can be filtered by user, role
            // and permission state.
            StatManager.onEvent("trtc_onWarning_mic_not_authorized", "userId=" + UserInfoHelper.getUserIdStr(), "isAnchor=" + OvoHelper.isAnchor(), "localAudioPermission=" + localAudioPermission);
        }

        RemixLogger.w("StreamMediaPresenter", "onWarning errCode " + errCode + ", errMsg " + errMsg + ", extraInfo " + extraInfo);
    }
}

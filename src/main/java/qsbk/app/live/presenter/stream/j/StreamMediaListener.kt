/*
 * Receives ExoPlayer player and analytics callbacks and logs each one, reporting a subset to
 * StatManager under event names prefixed with exo_. Playback-state, first-frame, video-size and
 * error events are also forwarded to the optional StreamStateListener, so the caller sees only
 * those changes and not load or codec details. A timer started when buffering begins is read on
 * the next state change, which puts the length of that buffering period into the stat description.
 * The timer is then cleared whenever the new state is not buffering.
 */
package qsbk.app.live.presenter.stream.j

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import app.core.stat.StatManager
import qsbk.app.core.utils.ElapsedTimer
import qsbk.app.core.utils.RemixLogger
import qsbk.app.live.presenter.stream.StreamStateListener
import java.io.IOException

class StreamMediaListener(private val stateListener: StreamStateListener?) : Player.Listener, AnalyticsListener {

    /**
     * Only the type gets a prefix, so onLoadError is reported as exo_onLoadError. The code,
     * description and extra are passed through unchanged.
     */
    private fun onEventStat(type: String, errCode: String, errDesc: String, extra: String) {
        StatManager.onEvent("exo_$type", errCode, errDesc, extra)
    }

    /**
     * Non-null only while the player is buffering: it is set on STATE_BUFFERING and cleared on any
     * other state.
     */
    private var bufferingTimeDelta: ElapsedTimer? = null

    /**
     * Codec errors, like underruns and the load lifecycle events below, are only logged. Neither
     * the listener nor, apart from onLoadError, the stats see them.
     */
    override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, audioCodecError: Exception) {
        RemixLogger.e(TAG, "onAudioCodecError", audioCodecError)
    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
        RemixLogger.d(
            TAG,
            "onAudioUnderrun bufferSize: $bufferSize, bufferSizeMs: $bufferSizeMs, elapsedSinceLastFeedMs: $elapsedSinceLastFeedMs"
        )
    }

    override fun onDroppedVideoFrames(
        eventTime: AnalyticsListener.EventTime,
        droppedFrames: Int,
        elapsedMs: Long
    ) {
        RemixLogger.d(
            TAG,
            "onDroppedVideoFrames droppedFrames: $droppedFrames, elapsedMs: $elapsedMs"
        )
        // The dropped-frame count goes in the code slot and the elapsed milliseconds in the
        // description slot.
        onEventStat("onDroppedVideoFrames", "$droppedFrames", "$elapsedMs", "")
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        RemixLogger.d(TAG, "onIsPlayingChanged isPlaying: $isPlaying")
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        RemixLogger.d(TAG, "onLoadCanceled uri: ${loadEventInfo.uri}")
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        RemixLogger.d(TAG, "onLoadCompleted uri: ${loadEventInfo.uri}")
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        RemixLogger.e(TAG, "onLoadError error: ${error.message} wasCanceled: $wasCanceled")
        // A null message becomes an empty string, so the code is never null. The failing URI goes
        // in the extra field.
        onEventStat(
            "onLoadError",
            error.message ?: "",
            "$wasCanceled",
            loadEventInfo.uri.toString()
        )
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        RemixLogger.d(TAG, "onLoadStarted uri: ${loadEventInfo.uri}")
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        RemixLogger.d(
            TAG, "onPlayWhenReadyChanged playWhenReady: $playWhenReady, reason:$reason"
        )
        onEventStat("onPlayWhenReadyChanged", "$playWhenReady", "$reason", "")
    }

    override fun onPlaybackStateChanged(state: Int) {
        // This is read before the switch below, so it measures the buffering period that just
        // ended. With no preceding buffering, the null-aware chain yields null and toString
        // produces the text "null".
        val bufferedTime = bufferingTimeDelta?.deltaSecond.toString()
        RemixLogger.d(
            TAG, "onPlaybackStateChanged state: $state, bufferedTime: $bufferedTime"
        )
        onEventStat("onPlaybackStateChanged", "$state", bufferedTime, "")
        when (state) {
            Player.STATE_BUFFERING -> {
                // The timer restarts on each entry into buffering, so a repeated STATE_BUFFERING
                // moves the measured start forward.
                bufferingTimeDelta = ElapsedTimer()
                stateListener?.onBuffering()
            }
            Player.STATE_READY -> {
                // The ready state is reported to the listener as a connection. The timer can be
                // dropped here because its value was already logged and reported above.
                stateListener?.onConnect()
                bufferingTimeDelta = null
            }
            else -> {
                // Idle and ended states also discard the timer, so a later ready state reports no
                // buffering time.
                bufferingTimeDelta = null
            }
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        RemixLogger.e(
            TAG, "onPlayerError type: ${error.type}, msg: ${error.message}"
        )
        // The type is one of the ExoPlaybackException TYPE_ constants, so the listener can branch
        // on the kind of failure.
        stateListener?.onPlayerError(error.type, error.message)
        onEventStat("onPlayerError", "${error.type}", error.message ?: "", "")
    }

    override fun onRenderedFirstFrame() {
        RemixLogger.d(TAG, "onRenderedFirstFrame")
        onEventStat("onRenderedFirstFrame", "", "", "")
        // This callback carries no dimensions, so 0, 0 is passed. Real sizes arrive later through
        // onVideoSizeChanged.
        stateListener?.onRenderedFirstFrame(0, 0)
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        RemixLogger.d(
            TAG, "onSurfaceSizeChanged width: $width, height: $height"
        )
    }

    override fun onUpstreamDiscarded(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData
    ) {
        RemixLogger.d(
            TAG, "onUpstreamDiscarded mediaLoadData: ${mediaLoadData.dataType}"
        )
    }

    override fun onVideoCodecError(eventTime: AnalyticsListener.EventTime, videoCodecError: Exception) {
        RemixLogger.e(TAG, "onVideoCodecError", videoCodecError)
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        RemixLogger.d(TAG, "onVideoSizeChanged ${width}/${height}")
        // Only width and height are forwarded. Rotation and pixel aspect ratio are ignored.
        stateListener?.onVideoSizeChanged(width, height)
        onEventStat("onVideoSizeChanged", "$width", "$height", "")
    }

    companion object {
        private const val TAG = "StreamMediaPresenter"
    }
}

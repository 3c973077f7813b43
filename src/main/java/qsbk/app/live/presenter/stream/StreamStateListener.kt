/*
 * Extends StreamStatusListener with first-frame, video-size and player-error callbacks for stream
 * playback.
 */
package qsbk.app.live.presenter.stream

interface StreamStateListener : StreamStatusListener {
    fun onRenderedFirstFrame(width: Int, height: Int)
    fun onVideoSizeChanged(width: Int, height: Int)
    fun onPlayerError(exceptionType: Int, exceptionMessage: String?)
}

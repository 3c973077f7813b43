/*
 * Contract for starting and stopping a live stream, checking playback, setting volume.
 */
package qsbk.app.live.presenter.stream

interface LiveStreamer {
    fun startLive(url: String?, key: String, videoWidth: Int, videoHeight: Int)
    fun stopLive(clearCanvas: Boolean)
    fun isPlaying(): Boolean
    fun setVolume(volume: Float)
}

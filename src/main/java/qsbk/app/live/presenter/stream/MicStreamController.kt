/*
 * Extends MicConnector with volume control and muting of the local microphone audio.
 */
package qsbk.app.live.presenter.stream

interface MicStreamController : MicConnector {
    fun setVolume(volume: Float)
    fun muteLocalAudio(mute: Boolean)
}

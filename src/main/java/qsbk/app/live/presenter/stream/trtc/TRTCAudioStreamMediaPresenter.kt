/*
 * Adds audio-only mic handling to the push presenter. init turns on volume evaluation with 300 as
 * the interval argument, and muting the mic also switches the role first. Opening a mic connection
 * runs initMicConnect before the base connection.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import qsbk.app.live.presenter.stream.MicStreamController
import qsbk.app.live.presenter.stream.StreamListener

class TRTCAudioStreamMediaPresenter(activity: FragmentActivity) : TRTCPushStreamMediaPresenter(activity), MicStreamController {
    override fun init(view: TextureView?, listener: StreamListener?) {
        super.init(view, listener)
        enableAudioVolumeEvaluation(300)
    }

    override fun muteLocalAudio(mute: Boolean) {
        // The role follows the mic, so unmuting passes true and muting passes false, before the
        // base presenter mutes the audio itself.
        switchRole(!mute)
        super.muteLocalAudio(mute)
    }

    override fun openMicConnect(type: Int, roomId: String?, anchorId: String?, userId: String?) {
        initMicConnect()
        super.openMicConnect(type, roomId, anchorId, userId)
    }

    override fun setVolume(volume: Float) {
        // Turns the float into an int percentage, for example 0.5f gives 50 and 0.257f gives 25,
        // because toInt truncates.
        setVolume((volume * 100).toInt())
    }
}

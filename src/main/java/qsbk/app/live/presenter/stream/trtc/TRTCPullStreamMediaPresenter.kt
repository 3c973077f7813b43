/*
 * Adds URL playback to the TRTC push presenter. startLive either joins a TRTC room or plays the
 * URL in a looping ExoPlayer, depending on showType and streamType. The player is built once in
 * init, and only when an original remote view exists. deInit releases it before the parent's
 * cleanup. exchangeVideoView takes mOriginalRemoteVideoView and mRemoteVideoView in one order on
 * the TRTC and mic paths, and in the reverse order for ExoPlayer playback and teardown.
 */
package qsbk.app.live.presenter.stream.trtc

import android.net.Uri
import android.text.TextUtils
import android.view.TextureView
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import qsbk.app.core.utils.RemixLogger
import qsbk.app.live.presenter.stream.LiveStreamer
import qsbk.app.live.presenter.stream.StreamListener
import qsbk.app.live.presenter.stream.StreamStateListener
import qsbk.app.live.presenter.stream.j.StreamMediaListener
import qsbk.app.live.ui.ovo.OvoUserActivity
import qsbk.app.live.widget.player.ExoPlayerFactory

open class TRTCPullStreamMediaPresenter(activity: FragmentActivity) : TRTCPushStreamMediaPresenter(activity),
        LiveStreamer {
    private var mVideoPlayer: SimpleExoPlayer? = null
    private lateinit var mVideoPlayerListener: StreamMediaListener

    override fun deInit() {
        // Listeners are removed before release so the StreamMediaListener gets no further
        // callbacks; the field is then nulled so a later init can build a fresh player.
        exchangeVideoView(mRemoteVideoView, mOriginalRemoteVideoView)
        mVideoPlayer?.run {
            removeListener(mVideoPlayerListener)
            removeVideoListener(mVideoPlayerListener)
            stop()
            release()
            mVideoPlayer = null
        }
        super.deInit()
    }

    fun init(view: TextureView?, listener: StreamListener?, muted: Boolean) {
        super.init(view, listener)
        // This guard makes repeated init calls reuse the existing player; without an original
        // remote view no player is created, and URL playback in startLive does nothing.
        if (null == mVideoPlayer && null != mOriginalRemoteVideoView) {
            mVideoPlayerListener = StreamMediaListener(listener as StreamStateListener?)
            mVideoPlayer = ExoPlayerFactory.createExoPlayer().apply {
                addListener(mVideoPlayerListener)
                addVideoListener(mVideoPlayerListener)
                // repeat the current item
                repeatMode = Player.REPEAT_MODE_ONE
                if (muted) {
                    volume = 0f
                }
            }
        }
    }

    override fun initMicConnect() {
        exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
        super.initMicConnect()
    }

    override fun isPlaying(): Boolean {
        // A set mTRTCParams counts as playing even if no remote video has arrived yet.
        return mVideoPlayer?.isPlaying == true || null != mTRTCParams
    }

    override fun setVolume(volume: Float) {
        // Maps a 0–1 float onto the Int overload's 0–100 scale; for example, 0.5 becomes 50.
        setVolume((volume * 100).toInt())
    }

    override fun startLive(url: String?, roomId: String, showType: Int, streamType: Int) {
        // Stops any URL playback first, so moving into a room never leaves the player running as
        // well.
        stopLive(true)
        RemixLogger.debug("StreamMediaPresenter", "startLive $url, roomId $roomId, showType $showType, streamType $streamType")
        onEventStat("startLive", url, roomId, "$showType:$streamType")
        // For example, showType 1 with streamType 1 takes the TRTC room path, while showType 2 or
        // streamType 0 plays the URL instead.
        if (showType != 2 && streamType != 0) {
            exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
            switchRole(false)
            if (mLocalCameraOpen && mLocalCameraEnabled) {
                startLocalPreview()
            }
            if (mActivity is OvoUserActivity) {
                muteAllRemoteAudio(true)
            }
            muteLocalVideo(true)
            val params = mTRTCParams
            // If already in a different room, it switches rooms in place; with no params, or the
            // same room id, it calls enterRoom.
            if (params != null && !TextUtils.equals(roomId, params.strRoomId)) {
                switchRoom(roomId)
            } else {
                enterRoom(roomId)
            }
        } else {
            // Leaves any TRTC room before URL playback; with an empty url, only the local preview
            // is left running.
            exitRoom()
            if (mLocalCameraOpen && mLocalCameraEnabled) {
                startLocalPreview()
            }
            if (!url.isNullOrEmpty()) {
                exchangeVideoView(mRemoteVideoView, mOriginalRemoteVideoView)
                mVideoPlayer?.run {
                    setVideoTextureView(mOriginalRemoteVideoView)
                    setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                    prepare()
                    play()
                }
            }
        }
    }

    override fun stopLive(force: Boolean) {
        RemixLogger.debug("StreamMediaPresenter", "stopLive playing ${mVideoPlayer?.isPlaying}, force $force")
        // force is only logged; the player is stopped either way and kept for reuse.
        mVideoPlayer?.stop()
    }

}

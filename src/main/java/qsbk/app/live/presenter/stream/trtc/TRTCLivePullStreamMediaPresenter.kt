/*
 * Pull presenter for a live room viewer. The viewer's TextureView is replaced by a generated TRTC
 * video view for the anchor. A second, local view is created when the viewer joins the mic and is
 * attached to the PK or mic container. The video-available callback chooses a view for each user,
 * and a posted retry loop waits until a container for the local view exists.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import qsbk.app.core.utils.RemixLogger
import qsbk.app.live.presenter.stream.StreamListener
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.LivePullActivity

class TRTCLivePullStreamMediaPresenter(activity: FragmentActivity) : TRTCPullStreamMediaPresenter(activity) {

    /**
     * Counts the delayed setupVideoView attempts. It stops new retries once it reaches 10.
     */
    private var retryCount = 0

    override fun init(mOriginalRemoteVideoView: TextureView?, listener: StreamListener?) {
        this.mOriginalRemoteVideoView = mOriginalRemoteVideoView
        // The generated remote view must exist before exchangeVideoView and super.init. The base
        // init gets the original TextureView and false.
        mRemoteVideoView = generateTXCloudVideoView(mOriginalRemoteVideoView)
        exchangeVideoView(this.mOriginalRemoteVideoView, mRemoteVideoView)
        super.init(mOriginalRemoteVideoView, listener, false)
    }

    override fun initMicConnect() {
        // Creates and attaches the local preview view before the base mic setup runs.
        ensureLocalVideo(null)
        super.initMicConnect()
    }

    override fun enterRoom(roomId: String?) {
        super.enterRoom(roomId)
        // Shows the remote view once the base presenter has entered the room.
        mRemoteVideoView?.alpha = 1f
    }

    override fun onUserVideoAvailableCallback(userId: String?, mLocalCameraOpen: Boolean) {
        // The parameter named mLocalCameraOpen carries the video flag of whichever user userId
        // names. For the current user it updates the local camera state.
        if (isMe(userId)) {
            this.mLocalCameraOpen = mLocalCameraOpen
            if (mLocalCameraOpen) {
                startRemoteView(userId, mLocalPreviewView)
            }
        } else {
            // For any other user the same flag is stored as the remote camera state. The anchor
            // uses the remote view, and other users use the local preview view.
            mRemoteCameraOpen = mLocalCameraOpen
            val isAnchor = isAnchor(userId)
            RemixLogger.d("StreamMediaPresenter", "onUserVideoAvailableCallback isAnchor:$isAnchor")
            if (mLocalCameraOpen) {
                if (isAnchor) {
                    startRemoteView(userId, mRemoteVideoView)
                } else {
                    // Starts the view only after ensureLocalVideo has attached it, which may
                    // happen after a delay.
                    ensureLocalVideo { startRemoteView(userId, mLocalPreviewView) }
                }
            } else {
                stopRemoteView(userId)
                if (isAnchor) {
                    (mActivity as? LivePullActivity)?.changeToCommonLiveView()
                } else {
                    (mActivity as? LiveBaseActivity)?.showLoadingBackground()
                    (mActivity as? LiveBaseActivity)?.mPkPresenter?.resizeNormalCameraViewSize()
                    // Dropped so that the next ensureLocalVideo builds a new view.
                    mLocalPreviewView = null
                }
            }
        }
    }

    private fun ensureLocalVideo(runnable: Runnable?) {
        if (mLocalPreviewView == null) {
            mLocalPreviewView = generateTXCloudVideoView()
        }

        // A view with no parent is not in any container yet, so it goes through setupVideoView.
        // Otherwise the runnable runs at once.
        if (mLocalPreviewView?.parent == null) {
            setupVideoView(runnable)
            // Reset after the first, synchronous attempt, so the delayed retries each count up
            // from zero.
            retryCount = 0
        } else {
            runnable?.run()
        }
    }

    private fun setupVideoView(runnable: Runnable?) {
        RemixLogger.d("StreamMediaPresenter", "setupVideoView retryCount $retryCount")

        // Without a LiveBaseActivity there are no containers, so nothing is attached and the
        // runnable never runs.
        val liveBaseActivity = mActivity as? LiveBaseActivity ?: return
        // Checked again on each retry, because an earlier path may have attached the view
        // meanwhile.
        if (mLocalPreviewView?.parent != null) return

        when {
            // PK mode comes first. The mic panel is used only when PK mode is off.
            liveBaseActivity.isInPkMode -> {
                liveBaseActivity.mPkPresenter.resizePKCameraViewSize()
                liveBaseActivity.mPkPresenter.setupRemoteVideo(mLocalPreviewView)
                runnable?.run()
            }
            liveBaseActivity.mMicPresenter.isShowingMicUserInfo -> {
                liveBaseActivity.mMicPresenter.setupLocalVideo(mLocalPreviewView)
                runnable?.run()
            }
            else -> {
                // no container for the local view yet, try again later
                if (retryCount < 10) {
                    // Retries every 1000 ms. With retryCount at 0 it keeps posting until the
                    // counter reaches 10, and then it stops and the runnable is dropped.
                    postDelayed({ setupVideoView(runnable) }, 1000)
                }
                retryCount++
            }
        }
    }

    override fun openMicConnect(type: Int, roomId: String?, anchorId: String, userId: String) {
        // Only type 3 keeps the local preview and local video on. Any other type stops the preview
        // and mutes the local video.
        val onLive = type == 3
        if (!onLive) {
            stopLocalPreview()
        }
        muteLocalVideo(!onLive)
        // Applies the stored mic state before the base presenter opens the connection.
        muteLocalAudio(!mLocalAudioOpen)
        super.openMicConnect(type, roomId, anchorId, userId)
    }

    override fun closeMicConnect() {
        stopLocalPreview()
        // Cleared so that the next mic connection creates a new local view.
        mLocalPreviewView = null
        super.closeMicConnect()
    }

    override fun stopLive(exit: Boolean) {
        super.stopLive(exit)
        // exitRoom is called only when exit is true.
        if (exit) {
            exitRoom()
        }
    }

    /**
     * This presenter always allows publishing to the CDN.
     */
    override fun canStartPublishCDNStream(): Boolean {
        return true
    }
}

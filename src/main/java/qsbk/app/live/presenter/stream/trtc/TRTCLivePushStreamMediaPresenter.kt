/*
 * Push presenter for the anchor. init puts a generated video view in place of the camera preview
 * and starts a speed test in LivePushActivity when it is enabled. Mic and PK connections each get
 * a new remote view, placed by the activity's PK or mic presenter. connectOtherRoom may look up a
 * different user id over the network before connecting, and the remote view and speed test are
 * cleared on close and deInit.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import com.tencent.rtmp.ui.TXCloudVideoView

import qsbk.app.core.net.RequestBuilder
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.LivePushActivity

open class TRTCLivePushStreamMediaPresenter(activity: FragmentActivity) : TRTCPushStreamMediaPresenter(activity) {

    override fun init(mOriginalLocalPreviewView: TextureView?, listener: TRTCEventListener?) {
        this.mOriginalLocalPreviewView = mOriginalLocalPreviewView
        mLocalPreviewView = generateTXCloudVideoView(mOriginalLocalPreviewView)
        exchangeVideoView(this.mOriginalLocalPreviewView, mLocalPreviewView)
        super.init(mOriginalLocalPreviewView, listener)
        if ((mActivity is LivePushActivity) && isSpeedTestEnable) {
            speedTest()
        }
    }

    override fun openMicConnect(type: Int, roomId: String?, anchorId: String, userId: String) {
        mRemoteVideoView = generateTXCloudVideoView()
        val liveBaseActivity = mActivity as? LiveBaseActivity
        if (liveBaseActivity != null) {
            // Type 1000 puts the remote view into the PK layout, and every other type uses the mic
            // panel. If the activity is not a LiveBaseActivity, the view is created but never
            // attached.
            if (type == 1000) {
                liveBaseActivity.mPkPresenter.setupRemoteVideo(mRemoteVideoView)
            } else {
                liveBaseActivity.mMicPresenter.setupLocalVideo(mRemoteVideoView)
            }
        }
        super.openMicConnect(type, roomId, anchorId, userId)
    }

    override fun connectOtherRoom(roomId: String?, anchorId: String?) {
        // The parameters are shadowed. The room and anchor ids always come from the PK presenter.
        val roomId = "${(mActivity as LiveBaseActivity).mPkPresenter.roomId}"
        val anchorId = "${(mActivity as LiveBaseActivity).mPkPresenter.pkAnchorOtherId}"

        val pkAnchorOther = (mActivity as LiveBaseActivity).mPkPresenter.pkAnchorOther
        // For anchorSource 1 the id must first be fetched. Only the success callback connects,
        // using remix_uid, or the PK anchor id when that key is missing from the JSON.
        if (pkAnchorOther?.anchorSource == 1L) {
            RequestBuilder
                .url("https://live.example/user/remixuid")
                .lifecycle(mActivity)
                .param("source_id", "${pkAnchorOther?.anchorId}")
                .param("source", "${pkAnchorOther?.anchorSource}")
                .tag("get_remix_uid")
                .onSuccess(RequestBuilder.JsonConsumer { json ->
                    super.connectOtherRoom(roomId, json.optString("remix_uid", anchorId))
                }).request()
        } else {
            super.connectOtherRoom(roomId, anchorId)
        }
    }

    override fun closeMicConnect() {
        super.closeMicConnect()
        // Cleared after the base close, so the next openMicConnect makes a new view.
        mRemoteVideoView = null
    }

    override fun deInit() {
        // The speed test is stopped before the base presenter tears down.
        stopSpeedTest()
        super.deInit()
    }

    override fun startRemoteView(userId: String?, view: TXCloudVideoView?) {
        // The connecting indicator is hidden once any remote view starts.
        super.startRemoteView(userId, view)
        (mActivity as LiveBaseActivity).hideConnecting()
    }
}

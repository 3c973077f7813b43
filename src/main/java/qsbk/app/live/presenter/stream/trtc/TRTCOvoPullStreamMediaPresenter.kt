/*
 * Pull side of a one-on-one call. The given TextureView becomes the local preview, and the other
 * of the two ovo TextureViews becomes the remote one. Each is swapped for a generated video view.
 * enterRoom shows the remote container only when the room matches the current params.
 */
package qsbk.app.live.presenter.stream.trtc

import android.text.TextUtils
import android.view.TextureView
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import qsbk.app.live.R
import qsbk.app.live.presenter.stream.StreamListener

class TRTCOvoPullStreamMediaPresenter(activity: FragmentActivity) : TRTCPullStreamMediaPresenter(activity) {

    override fun init(mOriginalLocalPreviewView: TextureView?, listener: StreamListener?) {
        this.mOriginalLocalPreviewView = mOriginalLocalPreviewView
        mLocalPreviewView = generateTXCloudVideoView(mOriginalLocalPreviewView)
        exchangeVideoView(this.mOriginalLocalPreviewView, mLocalPreviewView)
        // A preview-id view makes live_ovo_aty_ttv the remote view. Otherwise the preview view is
        // remote. The passed view must not be null.
        mOriginalRemoteVideoView = if (mOriginalLocalPreviewView!!.id == R.id.live_ovo_aty_ttv_preview) {
            findViewById<TextureView>(R.id.live_ovo_aty_ttv)
        } else {
            findViewById<TextureView>(R.id.live_ovo_aty_ttv_preview)
        }
        mRemoteVideoView = generateTXCloudVideoView(mOriginalRemoteVideoView)
        exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
        // The base init gets the original local view and true.
        super.init(mOriginalLocalPreviewView, listener, true)
    }

    override fun enterRoom(roomId: String?) {
        (mRemoteVideoView?.parent as? ViewGroup)?.run {
            // Same room id as mTRTCParams.strRoomId gives alpha 1, and any other id, or no params,
            // gives 0.
            alpha = if (TextUtils.equals(roomId, mTRTCParams?.strRoomId)) 1f else 0f
        }
        super.enterRoom(roomId)
    }
}

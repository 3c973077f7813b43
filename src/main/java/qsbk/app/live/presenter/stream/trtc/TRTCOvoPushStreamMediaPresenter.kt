/*
 * Push side of a one-on-one call. It swaps the given TextureView and the other ovo TextureView for
 * generated video views before the base init.
 */
package qsbk.app.live.presenter.stream.trtc

import android.view.TextureView

import androidx.fragment.app.FragmentActivity

import qsbk.app.live.R

class TRTCOvoPushStreamMediaPresenter(activity: FragmentActivity) : TRTCPushStreamMediaPresenter(activity) {
    override fun init(mOriginalLocalPreviewView: TextureView?, listener: TRTCEventListener?) {
        this.mOriginalLocalPreviewView = mOriginalLocalPreviewView
        mLocalPreviewView = generateTXCloudVideoView(mOriginalLocalPreviewView)
        exchangeVideoView(this.mOriginalLocalPreviewView, mLocalPreviewView)
        // The passed view's id picks the remote TextureView. The preview id maps to
        // live_ovo_aty_ttv, and any other id maps to the preview.
        mOriginalRemoteVideoView = if (mOriginalLocalPreviewView!!.id == R.id.live_ovo_aty_ttv_preview) {
            findViewById<TextureView>(R.id.live_ovo_aty_ttv)
        } else {
            findViewById<TextureView>(R.id.live_ovo_aty_ttv_preview)
        }
        mRemoteVideoView = generateTXCloudVideoView(mOriginalRemoteVideoView)
        exchangeVideoView(mOriginalRemoteVideoView, mRemoteVideoView)
        // Both generated views must be in place before the base init runs.
        super.init(mOriginalLocalPreviewView, listener)
    }
}

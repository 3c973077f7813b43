/*
 * Plays a wish-completed gift animation from a bundled video over the live room, then hides itself
 * when it ends. show stores the incoming message, makes the view visible and starts playback.
 * During playback, the resource fetcher set up in init supplies the anchor and that stored
 * message, and taps on rendered resources are forwarded to the message listener. The layout
 * callback resizes the view to the video's aspect ratio and reports the start; the completion
 * listener reports the end. As a lifecycle observer, it tears playback down on destroy.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.core.user.UserInfoHelper
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.inter.OnResourceClickListener
import com.tencent.qgame.animplayer.mix.Resource
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extVisible
import qsbk.app.core.model.User
import qsbk.app.core.utils.RemixLogger
import qsbk.app.live.model.LiveMessage
import qsbk.app.live.model.LiveWishAnimMessage
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.helper.LiveMessageListener
import qsbk.app.live.widget.vap.DefaultVapAnimListener
import qsbk.app.live.widget.vap.SimpleVapAnimView
import qsbk.app.live.widget.vap.VapResourceFetcher

class WishGiftAnimView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    SimpleVapAnimView(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    /**
     * Read by the resource fetcher and by the resource click handler; it stays set after playback
     * ends until the next show replaces it.
     */
    private var mLiveWishAnimMessage: LiveWishAnimMessage? = null
    private var mLiveMessageListener: LiveMessageListener? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    init {
        setFetchResource(object : VapResourceFetcher() {
            // Uses the hosting live activity's anchor when the view sits in one; otherwise it
            // falls back to the current user, which must be non-null here.
            override fun getAnchor(): User =
                if (context is LiveBaseActivity) {
                    (context as LiveBaseActivity).getAnchor()
                } else {
                    UserInfoHelper.getUser()!!
                }
            override fun getLiveMessage(): LiveMessage = mLiveWishAnimMessage!!
        })
        setVapAnimCompleteListener(object : DefaultVapAnimListener() {
            override fun onVideoComplete() {
                mListener?.onAnimationEnd(null)
                this@WishGiftAnimView.extGone()
            }
        })

        val vapResourceClickListener = object : OnResourceClickListener {
            override fun onClick(resource: Resource) {
                // Clicks reach the listener only for a message with a positive userId; before any
                // show, or for other ids, they are ignored.
                if (mLiveWishAnimMessage != null && mLiveWishAnimMessage!!.userId > 0) {
                    mLiveMessageListener?.onAnimAvatarClick(mLiveWishAnimMessage!!.convertedUser)
                }
            }
        }
        setOnResourceClickListener(vapResourceClickListener)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

        // Stops playback first, then drops the message listener so taps can no longer call back
        // into the host, and finally empties the view.
        stopPlay()

        mLiveMessageListener = null

        removeAllViews()
        clearAnimation()
    }

    override fun onUpdateAnimViewLayout(config: AnimConfig?) {
        if (config == null) {
            return
        }
        // A zero or negative size in the config falls back to 720 by 1280.
        var videoWidth = if (config.width > 0) config.width else 720
        var videoHeight = if (config.height > 0) config.height else 1280
        val showWidth = this.width
        // Keeps the video's aspect ratio at the current width using integer math: a 1080 px wide
        // view with a 720 by 1280 video gives 1080 * 1280 / 720 = 1920 px tall.
        val showHeight = showWidth * videoHeight / videoWidth
        RemixLogger.d(TAG, "onUpdateAnimViewLayout (videoWidth=$videoWidth,videoHeight=$videoHeight), (viewWidth=${this.width}, viewHeight=${this.height}, (showWidth=$showWidth,showHeight=$showHeight)")
        // The cast requires FrameLayout layout params; the view is then centred with no bottom
        // margin.
        this.layoutParams = (this.layoutParams as FrameLayout.LayoutParams).also {
            it.width = showWidth
            it.height = showHeight
            it.bottomMargin = 0
            it.gravity = Gravity.CENTER
        }

        // Start is reported from this layout callback and end from the completion listener, both
        // with a null Animation.
        mListener?.onAnimationStart(null)
    }

    private var mListener: Animation.AnimationListener? = null
    fun setOnAnimationListener(listener: Animation.AnimationListener): WishGiftAnimView {
        this.mListener = listener
        return this
    }

    fun setLiveMessageListener(listener: LiveMessageListener): WishGiftAnimView {
        this.mLiveMessageListener = listener
        return this
    }

    fun show(liveWishAnimMessage: LiveWishAnimMessage) {
        // Stored before visibility and playback so that the fetcher's non-null read of it succeeds
        // once play begins.
        this.mLiveWishAnimMessage = liveWishAnimMessage

        this.extVisible()

        startPlayInnerAnim("wish/wish_gift_completed_anim.mp4")
    }

    companion object {
        private const val TAG = "wish"
    }
}

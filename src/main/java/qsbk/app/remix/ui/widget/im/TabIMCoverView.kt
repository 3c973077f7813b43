package qsbk.app.remix.ui.widget.im

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.load
import qsbk.app.core.utils.PrefDelegate
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMResultState
import qsbk.app.message.model.IMUser
import qsbk.app.message.model.UiState
import qsbk.app.message.util.uri

/**
 * A square avatar cover for the chat tab. It shows the latest unread message's sender until that
 * message has been seen on the chat page.
 */
class TabIMCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleDraweeView(context, attrs), Observer<IMUser?> {
    /**
     * Kept in preferences so a message already seen stays hidden after restart.
     */
    private var lastClickMessageId: String by PrefDelegate(
        "im_cover_last_msg_id",
        "0",
        "im"
    )
    var userData: LiveData<IMUser>? = null
    var message: IMChatMessage? = null
    private var unreadCount: Int = 0

    private val listener = object : BaseControllerListener<Any>() {
        override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {
            super.onFinalImageSet(id, imageInfo, animatable)
            // The white background is added only once an image has loaded. Hiding the view clears
            // it again.
            setBackgroundColor(Color.WHITE)
        }
    }

    var isImPage = false

    init {
        extGone()
    }

    private fun bindCover(userData: LiveData<IMUser>?) {
        this.userData?.removeObserver(this)
        this.userData = userData
        this.userData?.observeForever(this)
    }

    private fun updateVisible() {
        // Hidden on the chat page itself, when nothing is unread, or when the current message was
        // already seen.
        if (isImPage || (unreadCount == 0 || lastClickMessageId == message?.localId)) {
            setBackgroundColor(Color.TRANSPARENT)
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }

    fun bind(imPage: Boolean) {
        this.isImPage = imPage
        if (imPage) {
            // Opening the chat page marks the current message as seen, so the cover stays hidden
            // for it afterwards.
            lastClickMessageId = message?.localId ?: ""
        }
        updateVisible()
    }

    fun bindMsg(message: IMChatMessage) {
        // Messages still loading or flagged StateSecond are skipped, and the previous cover stays.
        if (message.offlineFlag == IMResultState.IMResultLoading) {
            return
        }
        if (message.unreadFlag == UiState.StateSecond) {
            return
        }
        this.message = message
        val live = IMUserCache.getLiveData(message.contactId)
        bindCover(live)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        userData?.removeObserver(this)
    }

    override fun onChanged(t: IMUser?) {
        // A null user or icon loads Uri.EMPTY instead of leaving the old image.
        load(
            t?.icon?.uri() ?: Uri.EMPTY,
            0,
            true,
            listener = listener,
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is also passed as the height spec, which makes the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    fun unread(count: Int) {
        unreadCount = count
        updateVisible()
    }
}

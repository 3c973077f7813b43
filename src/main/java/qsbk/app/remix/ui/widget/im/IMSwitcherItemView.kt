/*
 * A single carousel item that shows one chat message. bind stores the message, moves observation
 * to the LiveData for its contact from IMUserCache and sets the summary text. onChanged fills the
 * avatar and name from the observed user, and a click opens that contact's session through
 * ARouter. Observation uses observeForever, so attach and detach have to add and remove it by
 * hand.
 */
package qsbk.app.remix.ui.widget.im

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.ext.getDp
import qsbk.app.core.ext.load
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMUser
import qsbk.app.message.util.extGetMessageSummary
import qsbk.app.message.util.uri
import qsbk.app.remix.R

internal class IMSwitcherItemView @JvmOverloads constructor(ctx: Context, attr: AttributeSet? = null) :
    ConstraintLayout(ctx, attr), Observer<IMUser?>, View.OnClickListener {
    var avatar: SimpleDraweeView? = null
    var titleView: TextView? = null
    var descView: TextView? = null
    var liveData: LiveData<IMUser>? = null
    var message: IMChatMessage? = null

    init {
        LayoutInflater.from(ctx).inflate(R.layout.view_im_switcher_item, this, true)
        avatar = findViewById(R.id.avatar)
        titleView = findViewById(R.id.title)
        descView = findViewById(R.id.desc)
        setOnClickListener(this)
    }

    override fun onClick(view: View) {
        message?.let {
            ARouter.getInstance().build("/im/session")
                .withString("sessionId", it.contactId).withString("from", "im轮播弹窗")
                .navigation(context)
        }
    }

    fun bind(message: IMChatMessage) {
        this.message = message
        val userData = IMUserCache.getLiveData(message.contactId)
        // The previous contact's LiveData must be dropped first, or a reused view would keep
        // getting updates for an old user and overwrite the title.
        liveData?.removeObserver(this)
        liveData = userData
        userData.observeForever(this)
        descView?.text = message.extGetMessageSummary()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-registers after a detach; LiveData ignores an observer already added with
        // observeForever, so a repeat right after bind adds nothing.
        liveData?.observeForever(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        liveData?.removeObserver(this)
    }

    override fun onChanged(t: IMUser?) {
        // Null users are ignored, so the avatar and title keep their previous values until a user
        // arrives.
        t?.let {
            avatar?.load(
                (it.icon ?: "").uri(),
                0,
                true,
                Color.parseColor("#80ffffff"),
                1f.getDp(),
                1f.getDp()
            )
            titleView?.text = it.name
        }
    }
}

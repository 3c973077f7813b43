package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.widget.dialog.DialogBuilder
import qsbk.app.core.widget.dialog.DialogFragment
import qsbk.app.message.R
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.ContactConversation
import qsbk.app.message.model.IMConstants
import qsbk.app.message.model.IMUser
import qsbk.app.message.util.extGetMessageSummary
import qsbk.app.message.util.extTimeFormatInMilliSeconds
import qsbk.app.message.util.unreadNum

class IMContactItemView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, set, defStyleAttr),
    Observer<IMUser> {

    var nameView: TextView? = null
    var descView: TextView? = null
    var reView: TextView? = null
    var avatarView: SimpleDraweeView? = null
    var notifyView: CircleNotifyView? = null

    private var user: LiveData<IMUser>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.latest_chat_item, this)

        nameView = findViewById(R.id.name)
        descView = findViewById(R.id.desc)
        reView = findViewById(R.id.relation_time)
        avatarView = findViewById(R.id.avatar)
        notifyView = findViewById(R.id.circle_notify_id)
    }

    private fun resetNameAndAvatar() {
        nameView?.text = ""
        avatarView?.setImageURI("")
    }

    fun bind(conversation: ContactConversation) {
        resetNameAndAvatar()
        val userLiveData = IMUserCache.getLiveData(conversation.contact.contactId)
        if (userLiveData.value == null) {
            nameView?.text = conversation.contact.contactId
        }

        user?.removeObserver(this)
        userLiveData.observeForever(this)
        user = userLiveData

        setOnClickListener {
            ARouter.getInstance().build("/im/session")
                .withParcelable("contact", conversation.contact)
                .withString("sessionId", conversation.contact.contactId)
                .withString("from", "消息列表")
                .navigation(context)
        }

        var sessionUnreadNum = IMManager.getInstance().getSessionUnreadNum(conversation.contact.contactId)

        notifyView?.visibility = View.INVISIBLE
        if (sessionUnreadNum > 0) {
            notifyView?.showNumber(sessionUnreadNum.unreadNum())
        }

        setOnLongClickListener {

           val isTop =  if((conversation.contact.sortWeight ?: 0) > 0)  true else false
           if(isTop){
               return@setOnLongClickListener true
           }
            extGetActivity()?.let {
                AppHelper.showDialogFragment(
                    it,
                    object :
                        DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                        override fun onPositiveActionClicked(fragment: DialogFragment) {
                            super.onPositiveActionClicked(fragment)
                            //删除会话
                            IMManager.getInstance().deleteConversation(conversation.contact.contactId)
                        }
                    }
                        .message(AppHelper.getString(R.string.delete_conversation))
                        .positiveAction(AppHelper.getString(R.string.setting_confirm))
                        .negativeAction(AppHelper.getString(R.string.setting_cancel))
                )
            }

            true
        }
        //最新消息类型为 5 时不更新摘要和时间
        when (conversation.message?.type) {
            IMConstants.TYPE_SYSTEM_INFO -> {
                return
            }
            else -> {
                descView?.text = conversation.message?.extGetMessageSummary()
                reView?.visibility = VISIBLE
                reView?.text = conversation.message?.timeMs?.extTimeFormatInMilliSeconds()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        user?.observeForever(this)
    }

    override fun onDetachedFromWindow() {
        user?.removeObserver(this)
        super.onDetachedFromWindow()
    }

    override fun onChanged(user: IMUser) {
        user?.let {
            nameView?.text = it.name
            avatarView?.setImageURI(it.icon)
        }
    }
}

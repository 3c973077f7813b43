/*
 * Binds a chat row to one message and redraws parts of it when the message reports a change. The
 * holder observes the message with itself as lifecycle owner. Each change code then picks a full
 * redraw, a send-state refresh or a label refresh, applied to whichever of the left and right chat
 * containers exist.
 */
package qsbk.app.message.widget.recyclerview

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import qsbk.app.core.ext.extIsVisible
import qsbk.app.message.R
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMSendInfo
import qsbk.app.message.widget.UserChatView

open class IMViewHolder(view: View) :
    LifecycleViewHolder(view), Observer<Int> {


    var currentMessage: IMChatMessage? = null

    /**
     * Stops observing the old message only when a different one arrives; the same message is
     * simply observed again and stays current.
     */
    fun subscribe(bean: IMChatMessage) {
        if (currentMessage != bean) {
            currentMessage?.removeObserver(this)
        }
        bean.observe(this, this)
        currentMessage = bean
    }

    override fun onChanged(level: Int) {

        // The update is posted to the view's queue and dropped if by then the holder is below
        // STARTED, as after its view left the window; change codes other than the three listed are
        // ignored.
        itemView.post {
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                return@post
            }
            if (level != null) {
                when (level) {
                    IMSendInfo.TYPE_UPDATE_ALL -> {
                        updateViewContent()
                    }
                    IMSendInfo.TYPE_STATE_CHANGE -> {
                        updateSendView()
                    }
                    IMSendInfo.TYPE_LABEL_CHANGE ->{
                        updateLabelView()
                    }
                }
            }
        }
    }

    private fun updateLabelView() {
        val action: (UserChatView) -> Unit = {
            if (it.extIsVisible()) {
                it.updateLabelContent(currentMessage?.data)
            }
        }
        updateUserChatView(R.id.right_chat_container, action)
        updateUserChatView(R.id.left_chat_container, action)
    }

    /**
     * Send state is pushed only to the right container.
     */
    private fun updateSendView() {
        updateUserChatView(R.id.right_chat_container) {
            currentMessage?.let { bean ->
                it.updateSendInfo(bean.state)
            }
        }
    }

    private fun updateUserChatView(id: Int, action: (UserChatView) -> Unit) {
        val chatView = getView<UserChatView>(id)
        chatView?.apply {
            action(this)
        }
    }

    private fun updateViewContent() {
        val action: (UserChatView) -> Unit = {
            currentMessage?.let { bean ->
                it.updateContent(bean)
            }
        }
        updateUserChatView(R.id.right_chat_container, action)
        updateUserChatView(R.id.left_chat_container, action)
    }


}

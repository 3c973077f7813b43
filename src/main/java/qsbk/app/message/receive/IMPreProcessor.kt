package qsbk.app.message.receive

import android.util.Log

import qsbk.app.message.IMProcessor
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMOfflineListMessage
import qsbk.app.message.model.IMSysContent

/**
 * Single shared instance.
 */
object IMPreProcessor : IMReceiveProcessor{
    override fun priority(): Int  = IMProcessor.RECEIVE_PRIORITY_PRE_PROCESS

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMChatMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage? {
        Log.d("IMReceiveProcessor","IMPreProcessor processMessage $message")
        // The id comes from IMManager.instance, not from the imManager argument. Without a user
        // id, the message passes through untouched.
        IMManager.instance.getImUserId()?.let {
            if (message is IMChatMessage) {
                if (message.isFromMe(it)) {
                    message.state = IMChatMessage.STATE_SENT
                }
                // This check comes after the from-me check, so type 5 overrides state 2. Type 5
                // ends as 3 when needCreateSessionAndUnread holds, otherwise as 4.
                if (message.type == 5) {
                    message.state = IMChatMessage.STATE_READ
                    if (message.data is IMSysContent) {
                        if ((message.data as IMSysContent).needCreateSessionAndUnread()) {
                            message.state = IMChatMessage.STATE_UNREAD
                        }
                    }
                }
                message.setMyId(it)
            } else if (message is IMOfflineListMessage) {
                // Inside this lambda, `it` is still the user id because the list is named
                // messagelist.
                message.messagesData.messageList?.let {messagelist->
                    for (item in messagelist) {
                        if (item is IMChatMessage) {
                            item.setMyId(it)
                        }
                    }
                }
            }
        }

        return  message
    }

    override fun close() {

    }
}

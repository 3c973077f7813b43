package qsbk.app.message.receive

import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.IMProcessor
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMOfflineListMessage
import qsbk.app.message.model.IMResultState

/**
 * Flattens an offline batch into single messages, handing each to imManager.onMessageGet in list
 * order.
 */
class IMOfflineMessageProcessor : IMReceiveProcessor{
    override fun priority(): Int  = IMProcessor.RECEIVE_PRIORITY_OFFLINE_MESSAGE

    override fun intercept(message: IMBaseMessage): Boolean {
       return message is IMOfflineListMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage? {
        if(message is IMOfflineListMessage) {
            // A null list dispatches nothing, and null entries are skipped by the safe call below.
            message.messagesData.messageList?.let {
                RemixLogger.d("IMReceiveProcessor","IMOfflineMessageProcessor processMessage size ${it.size}")
                for (( index,item ) in it.withIndex()) {
                    if (item is IMOfflineListMessage) {
                        continue
                    }
                    // The index counts every entry, including skipped ones. With chat entries at
                    // indices 0, 1 and 2, the first two get IMResultLoading and the last gets
                    // IMResultIdle. If the last entry is not a chat message, no entry gets
                    // IMResultIdle.
                    if(item is IMChatMessage) {
                        item.state = IMChatMessage.STATE_UNREAD
                        // only the last message of the offline batch gets the idle flag
                        if (index == it.size -1) {
                            item.offlineFlag = IMResultState.IMResultIdle
                        } else {
                            item.offlineFlag = IMResultState.IMResultLoading
                        }
                    }
                    item?.apply {
                        imManager.onMessageGet(this)
                    }
                }
            }
        }
        return  null
    }

    override fun close() {

    }
}

package qsbk.app.message.receive

import qsbk.app.message.IMProcessor
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage

/**
 * Handles only chat messages whose contactId equals this contactId.
 */
open class ContactReceiveProcessor(val contactId: String) : IMReceiveProcessor{
    override fun priority(): Int  = IMProcessor.RECEIVE_PRIORITY_CURRENT_SESSION

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMChatMessage && this.contactId == message.contactId
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage? {
        if(message is IMChatMessage) {
            // Incoming messages get state 4. Messages from the user keep their state.
            if (!message.isFromMe()) {
                message.state = IMChatMessage.STATE_READ
            }
        }
        return  message
    }

    override fun close() {

    }
}

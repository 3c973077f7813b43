package qsbk.app.message.receive

import qsbk.app.message.IMProcessor
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMAuthFailMessage
import qsbk.app.message.model.IMBaseMessage

/**
 * Prepares each single message before the others see it: chat messages get the current user's
 * id and their state (IMPreProcessor); an auth failure signs the IM out (IMOtherMessageProcessor).
 */
class SingleMessageReceiveProcessor : IMReceiveProcessor {
    private val authFailProcessor = IMOtherMessageProcessor()

    override fun priority(): Int = IMProcessor.RECEIVE_PRIORITY_PRE_PROCESS

    override fun intercept(message: IMBaseMessage): Boolean {
        return IMPreProcessor.intercept(message) || authFailProcessor.intercept(message)
    }

    override fun processMessage(manager: IMManager, message: IMBaseMessage): IMBaseMessage? {
        return if (message is IMAuthFailMessage) {
            authFailProcessor.processMessage(manager, message)
        } else {
            IMPreProcessor.processMessage(manager, message)
        }
    }

    override fun close() {
        IMPreProcessor.close()
        authFailProcessor.close()
    }
}

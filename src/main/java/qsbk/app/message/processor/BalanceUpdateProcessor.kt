/*
 * Abstract base for receive processors that claims only IMBalanceUpdateMessage instances at
 * priority 31 and leaves processMessage to subclasses, which must return a message; close does
 * nothing.
 */
package qsbk.app.message.processor

import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBalanceUpdateMessage
import qsbk.app.message.model.IMBaseMessage

abstract class BalanceUpdateProcessor : IMReceiveProcessor {
    companion object {
        const val RECEIVE_PRIORITY_UPDATE_BALANCE = 31
    }

    override fun priority(): Int {
        return RECEIVE_PRIORITY_UPDATE_BALANCE
    }

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMBalanceUpdateMessage
    }

    override fun close() {}

    abstract override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage
}

/*
 * Reports send statistics for chat messages: each IMChatMessage is logged, and only those sent by
 * the current IM user, per isFromMe, go to ImStatReporter. Messages are returned unchanged.
 */
package qsbk.app.message.processor

import android.util.Log
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.stat.ImStatReporter

class StatProcessor : IMReceiveProcessor {
    companion object {
        const val RECEIVE_PRIORITY_STAT = 21
    }

    override fun priority(): Int {
        return RECEIVE_PRIORITY_STAT
    }

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMChatMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage {
        Log.d("IMReceiveProcessor", "IMStatProcessor: processMessage $message")
        // Uses the IMManager singleton rather than the imManager argument; with no current user id
        // nothing is reported.
        IMManager.getInstance().imUserId?.let { imUserId ->
            if (message is IMChatMessage && message.isFromMe(imUserId)) {
                ImStatReporter.statChatSend(message)
            }
        }

        return message
    }

    override fun close() {}
}

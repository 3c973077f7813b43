/*
 * Hands the message to the connection manager for sending and continues the chain whatever the
 * outcome. When not connected it starts a reconnect and, without sending, marks a chat message as
 * errored. If sending throws, the chat message is also marked errored, so later processors see a
 * failure state instead of an exception.
 */
package qsbk.app.message.publish

import android.util.Log
import kotlinx.coroutines.runBlocking
import qsbk.app.message.IMProcessor
import qsbk.app.message.IMPublishProcessor
import qsbk.app.message.IMPublishProcessor.PublishChain
import qsbk.app.message.connect.ImConnectionManager
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage

/**
 * 发送消息，代理网络发送消息
 */
class PublishNetProcessor : IMPublishProcessor {
    override fun priority() = IMProcessor.PUBLISH_PRIORITY_NET_PROCESS

    override fun intercept(imManager: IMManager, chain: PublishChain): IMBaseMessage {
        Log.d("im_publish_processor", "PublishNetProcessor processMessage")
        return runBlocking {
            val message = chain.pre()
            if (!ImConnectionManager.getInstance().isConnect()) {
                ImConnectionManager.getInstance().reconnect()

                if (message is IMChatMessage) {
                    message.state = IMChatMessage.STATE_ERROR
                }
                // No send is attempted on this path; the message moves on with its error state.
                return@runBlocking chain.proceed(imManager, message)
            }

            try {
                ImConnectionManager.getInstance().sendMessage(message)
                chain.proceed(imManager, message)
            } catch (e: Exception) {
                e.printStackTrace()
                if (message is IMChatMessage) {
                    message.state = IMChatMessage.STATE_ERROR
                }
                chain.proceed(imManager, message)
            }
        }
    }

}

package qsbk.app.message.sender

import qsbk.app.message.model.IMBaseMessage

/**
 * Low-level sync and send; sessionId may be null, messageId must not.
 */
interface MessageSender {

    /**
     * 同步消息
     * @param sessionId 会话id
     * @param messageId 消息id
     */
    fun loadMessage(sessionId: String?, messageId: String)

    /**
     * 底层发送消息
     * @param message 消息本体
     */
    fun sendMessage(message: IMBaseMessage): Boolean
}

/*
 * Applies update messages to local state through the IMManager singleton. Send failures mark a
 * message as failed, and local delete requests remove it by client id. State updates are forwarded
 * only when their data is an IMUpdateStateData. Chat messages refresh their label UI and go to
 * background update handling. This stage never calls proceed, so it ends the chain and returns the
 * message it received.
 */
package qsbk.app.message.interceptor

import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMDeleteLocalMessage
import qsbk.app.message.model.IMLocalOptionMessage
import qsbk.app.message.model.IMSendFailMessage
import qsbk.app.message.model.IMUpdateStateData
import qsbk.app.message.model.IMUpdateStateMessage

class UpdateMessageInterceptor : MessageInterceptor {
    override fun intercept(chain: MessageInterceptor.Chain): IMBaseMessage? {
        val message = chain.pre()
        RemixLogger.d("IMReceiveProcessor", "process message update $message")
        // Other message types match no branch and are returned untouched.
        when (message) {
            is IMSendFailMessage -> message.clientIdContainer?.clientId?.let {
                IMManager.getInstance().markOneMsgFail(it, message)
            }
            is IMDeleteLocalMessage -> message.clientIdContainer?.clientId?.let {
                IMManager.getInstance().localRepo?.deleteMessageSync(it)
            }
            is IMUpdateStateMessage -> {
                val data = message.data
                if (data is IMUpdateStateData) {
                    IMManager.getInstance().markOneMsgUpdate(data)
                } else {
                    RemixLogger.d("IMReceiveProcessor", "process message update state error ${message.data}")
                }
            }
            is IMChatMessage -> {
                // Only a non-blank label triggers the label UI refresh.
                if (!message.data?.label.isNullOrBlank()) {
                    message.notifyUpdateLabelUI()
                    RemixLogger.d("IMManager", "更新消息 label ${message.data?.label}")
                }
                processChatMessage(message)
            }
        }
        return message
    }
    private fun processChatMessage(message: IMChatMessage) {
        // A message is skipped only when it both cannot be displayed well and may be ignored; in
        // every other case it is passed on for background update.
        if (!message.canBeDisplayWell() && message.justIgnore()) {
            RemixLogger.d("IMReceiveProcessor", "process message update $message 无法正确显示 ${message.canBeDisplayWell()} 或者高版本消息不兼容可以忽略 ${message.justIgnore()}")
        } else {
            IMManager.getInstance().onChatMessageUpdateInBackground(message)
        }
    }

    override fun interest(message: IMBaseMessage): Boolean {
        return message is IMChatMessage || message is IMLocalOptionMessage
    }

    override fun close() {
    }
}

/*
 * Reports a send failure for chat messages that reach this step in the error state, then continues
 * the chain unchanged; other messages and states pass straight through.
 */
package qsbk.app.message.publish

import android.util.Log
import qsbk.app.message.IMProcessor
import qsbk.app.message.IMPublishProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.stat.ImStatReporter

/**
 * report message state stat data
 */
class PublishStatProcessor : IMPublishProcessor {
    companion object {
        const val TAG = "PublishStatProcessor"
    }

    override fun priority() = IMProcessor.PUBLISH_PRIORITY_STAT_PROCESS

    override fun intercept(imManager: IMManager, chain: IMPublishProcessor.PublishChain): IMBaseMessage {
        Log.d("im_publish_processor", "intercept: process chat message")
        val message = chain.pre()
        if (message is IMChatMessage) {
            if (message.state == IMChatMessage.STATE_ERROR) {
                // errorMsg may be unset when an earlier step set only the state, as the media and
                // net steps do.
                ImStatReporter.statChatSend(message, message.errorMsg)
            }
        }
        return chain.proceed(imManager, message)
    }

}

/*
 * Stores a chat message through IMManager on both sides of the rest of the chain: once before
 * passing it on, and once with whatever message the later processors return. State set downstream,
 * such as an error, is therefore stored too.
 */
package qsbk.app.message.publish

import android.util.Log
import androidx.annotation.WorkerThread
import qsbk.app.message.IMProcessor
import qsbk.app.message.IMPublishProcessor
import qsbk.app.message.IMPublishProcessor.PublishChain
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage

/**
 *  process chat message in data before send
 */
class PublishDataProcessor : IMPublishProcessor {
    override fun priority() = IMProcessor.PUBLISH_PRIORITY_DATA_PROCESS

    @WorkerThread
    override fun intercept(imManager: IMManager, chain: PublishChain): IMBaseMessage {
        Log.d("im_publish_processor", "PublishDataProcessor processMessage")
        val message = chain.pre()
        if (message is IMChatMessage) {
            imManager.onChatMessageUpdateInBackground(message)
        }
        val result = chain.proceed(imManager, message)
        // The result can be a different object from the message passed in.
        if (result is IMChatMessage)
            imManager.onChatMessageUpdateInBackground(result)
        return result
    }

}

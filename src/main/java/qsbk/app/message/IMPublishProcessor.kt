/*
 * Defines a publish-side processor in interceptor style: intercept gets the manager and a chain
 * and returns a message, and the chain's proceed, marked for worker threads, passes a message on.
 */
package qsbk.app.message

import androidx.annotation.WorkerThread
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage

interface IMPublishProcessor : IMProcessor {

    fun intercept(manager: IMManager, chain: PublishChain): IMBaseMessage

    companion object {
        const val PROCESSOR_TAG = "im_publish_processor"
    }

    interface PublishChain {
        @WorkerThread
        fun proceed(manager: IMManager, message: IMBaseMessage): IMBaseMessage
        fun pre(): IMBaseMessage
    }
}

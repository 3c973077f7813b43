package qsbk.app.message.receive

import qsbk.app.message.IMProcessor
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.interceptor.InterceptorChain
import qsbk.app.message.interceptor.MessageInterceptor
import qsbk.app.message.interceptor.SyncInterceptor
import qsbk.app.message.interceptor.UpdateMessageInterceptor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage

/**
 * Runs each message through the interceptors: the seq-id check of synced messages, then the
 * update that stores chat messages and applies the local options (send fail, delete, state).
 * Must be created on the main thread (the sync interceptor observes the connect state).
 */
class SyncMessageReceiveProcessor @JvmOverloads constructor(
    imManager: IMManager = IMManager.getInstance()
) : IMReceiveProcessor {

    private val interceptors: List<MessageInterceptor> =
        listOf(SyncInterceptor(imManager), UpdateMessageInterceptor())

    override fun priority(): Int = IMProcessor.RECEIVE_PRIORITY_BUILD_IN

    override fun intercept(message: IMBaseMessage): Boolean {
        return interceptors.any { it.interest(message) }
    }

    override fun processMessage(manager: IMManager, message: IMBaseMessage): IMBaseMessage? {
        return InterceptorChain(message, interceptors, 0).proceed(message)
    }

    override fun close() {
        interceptors.forEach { it.close() }
    }
}

/*
 * Runs a list of interceptors in order: each proceed call builds a new chain positioned one step
 * further, carrying the given message, and hands it to the interceptor at the current index.
 */
package qsbk.app.message.interceptor

import qsbk.app.message.exception.IMSyncException
import qsbk.app.message.model.IMBaseMessage

class InterceptorChain(val message: IMBaseMessage, private val receivers: List<MessageInterceptor>, var index: Int) : MessageInterceptor.Chain {
    override fun pre(): IMBaseMessage {
        return message
    }

    @Throws(IMSyncException::class)
    override fun proceed(message: IMBaseMessage): IMBaseMessage? {
        // Calling proceed after the last interceptor is an error rather than a silent end of the
        // chain.
        if (index >= receivers.size) throw AssertionError()
        val next = InterceptorChain(message, receivers, index + 1)
        return receivers[index].intercept(next)
    }
}

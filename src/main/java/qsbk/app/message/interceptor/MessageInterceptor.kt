/*
 * Defines a pipeline stage: intercept reads the current message through the chain's pre, may pass
 * it onward with proceed, and returns the result or null.
 */
package qsbk.app.message.interceptor

import qsbk.app.message.exception.IMSyncException
import qsbk.app.message.model.IMBaseMessage

interface MessageInterceptor {
    interface Chain {
        fun pre(): IMBaseMessage
        @Throws(IMSyncException::class)
        fun proceed(message: IMBaseMessage): IMBaseMessage?
    }
    @Throws(IMSyncException::class)
    fun intercept(chain: Chain): IMBaseMessage?

    fun interest(message: IMBaseMessage): Boolean

    fun close()
}

/*
 * Passes any throwable to a replaceable handler, ImErrorHandler by default, and only prints what
 * the handler itself throws.
 */
package qsbk.app.message

import qsbk.app.message.sender.ImErrorHandler
import qsbk.app.message.sender.ThrowableConsumer

object IMErrorReporter {
    /**
     * Volatile, so a handler set on one thread is seen by onError on other threads.
     */
    @Volatile
    private var imErrorHandler: ThrowableConsumer? = ImErrorHandler

    fun onError(e: Throwable) {
        try {
            imErrorHandler?.accept(e)
        } catch (e1: Throwable) {
            e1.printStackTrace()
        }
    }

    fun setErrorHandler(imErrorHandler: ThrowableConsumer) {
        this.imErrorHandler = imErrorHandler
    }
}

/*
 * Single-method hook for passing caught errors on; ImErrorHandler implements it.
 */
package qsbk.app.message.sender

interface ThrowableConsumer {
    fun accept(e: Throwable)
}

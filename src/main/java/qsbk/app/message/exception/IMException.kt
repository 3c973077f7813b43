/*
 * The root IM exception, and @JvmOverloads lets Java callers omit the cause.
 */
package qsbk.app.message.exception

open class IMException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause) {}

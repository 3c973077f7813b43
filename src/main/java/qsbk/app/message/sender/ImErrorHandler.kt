/*
 * Records each IM error under the "im" category with a tag chosen by its type (json, receive,
 * publish, or unknown for anything else), then prints its stack trace.
 */
package qsbk.app.message.sender

import app.core.stat.StatLogger
import qsbk.app.message.exception.IMJSONParseError
import qsbk.app.message.exception.IMPublishUnknownError
import qsbk.app.message.exception.IMReceiveUnknownError

object ImErrorHandler : ThrowableConsumer {
    override fun accept(e: Throwable) {
        when (e) {
            is IMJSONParseError -> {
                StatLogger.getService().logException("im", "json", e)
            }
            is IMReceiveUnknownError -> {
                StatLogger.getService().logException("im", "receive", e)
            }
            is IMPublishUnknownError -> {
                StatLogger.getService().logException("im", "publish", e)
            }
            else -> {
                StatLogger.getService().logException("im", "unknown", e)
            }
        }
        // Printed for every error, whatever branch logged it.
        e.printStackTrace()
    }

}

/*
 * Carries an integer error code alongside the message, which is also passed to RuntimeException.
 */
package qsbk.app.core.net

data class RemixNetRequestException(val code: Int, val msg: String?) :
        RuntimeException(msg)

/*
 * An open IMException subtype for connection errors, carrying only a message.
 */
package qsbk.app.message.exception

open class IMConnectErrorException(error: String): IMException(error)

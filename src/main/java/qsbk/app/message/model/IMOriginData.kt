/*
 * Message data carrying one origin string; subclasses may extend it.
 */
package qsbk.app.message.model

open class IMOriginData(val origin: String) : IMData()

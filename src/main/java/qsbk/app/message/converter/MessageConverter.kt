/*
 * Contract for turning a message into bytes and back; either direction may yield null.
 */
package qsbk.app.message.converter

/**
 * 消息类转化为ByteArray
 */
interface MessageConverter<T> {
    fun convertToMessage(byteArray: ByteArray): T?

    fun convertToByteArray(message: T): ByteArray?
}

/*
 * Converts IMBaseMessage objects to JSON bytes and back with the Gson held by IMManager, so the
 * adapters registered there choose the concrete message class.
 */
package qsbk.app.message.converter

import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage

class GsonMessageConverter : MessageConverter<IMBaseMessage> {
    override fun convertToByteArray(message: IMBaseMessage): ByteArray? {
        return IMManager.getInstance().gson.toJson(message)?.toByteArray()
    }

    override fun convertToMessage(byteArray: ByteArray): IMBaseMessage? {
        return IMManager.getInstance().gson.fromJson(String(byteArray), IMBaseMessage::class.java)
    }
}

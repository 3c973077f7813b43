/*
 * Gson deserializer that picks the concrete IMBaseMessage subclass from the JSON's numeric type
 * field and then deserializes the whole object as that class. Before that, it copies the type into
 * the nested data object as _data_type, which IMDataAdapter reads to choose the payload class.
 * Parse failures are reported and logged and give null instead of throwing.
 */
package qsbk.app.message.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.IMErrorReporter
import qsbk.app.message.exception.IMJSONParseError
import qsbk.app.message.model.IMAuthFailMessage
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMDeleteLocalMessage
import qsbk.app.message.model.IMEmptyMessage
import qsbk.app.message.model.IMInvalidMessage
import qsbk.app.message.model.IMOfflineListMessage
import qsbk.app.message.model.IMSendFailMessage
import qsbk.app.message.model.IMSyncRequestMsg
import qsbk.app.message.model.IMTimeMessage
import java.lang.reflect.Type
import qsbk.app.message.model.IMConstants

open class IMBaseMessageAdapter : JsonDeserializer<IMBaseMessage?> {
    /**
     * Specific control types are checked first. Any other value within
     * MIN_TYPE_VALUE..MAX_TYPE_VALUE is a chat message, and anything outside that range becomes
     * IMInvalidMessage. This base mapping therefore never returns null, though an override may.
     */
    open fun getTypeFromDataType(type: Int): Class<out IMBaseMessage>? {
        return when (type) {
            IMConstants.TYPE_DELETE_LOCAL -> IMDeleteLocalMessage::class.java
            IMConstants.TYPE_AUTH_FAIL -> IMAuthFailMessage::class.java
            IMConstants.TYPE_SEND_FAIL -> IMSendFailMessage::class.java
            IMConstants.TYPE_LIST -> IMOfflineListMessage::class.java
            IMConstants.TYPE_TIME -> IMTimeMessage::class.java
            IMConstants.TYPE_EMPTY -> IMEmptyMessage::class.java
            IMConstants.TYPE_SYNC_REQUEST -> IMSyncRequestMsg::class.java
            in IMConstants.MIN_TYPE_VALUE..IMConstants.MAX_TYPE_VALUE -> IMChatMessage::class.java
            else -> IMInvalidMessage::class.java
        }
    }


    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): IMBaseMessage? {
        val jsonObject = json?.asJsonObject ?: return null
        // If the type field is missing, this line throws outside the try below, so the exception
        // reaches the caller.
        val type = jsonObject["type"].asInt

        if (jsonObject["data"]?.isJsonObject == true) {
            jsonObject.getAsJsonObject("data").addProperty("_data_type", type)
        }

        val messageType = getTypeFromDataType(type)
        if (messageType != null) {
            try {
                return context?.deserialize(jsonObject, messageType)
            } catch (e: Exception) {
                IMErrorReporter.onError(IMJSONParseError(jsonObject.toString()))
                RemixLogger.e("IMManager", "deserialize error message $json", e)

                return null
            }
        }

        return null
    }

}

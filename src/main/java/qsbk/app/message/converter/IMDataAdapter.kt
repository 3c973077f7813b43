/*
 * Gson adapter for the polymorphic IMData payload. On read it uses the _data_type number set by
 * IMBaseMessageAdapter to pick a concrete class, and keeps unknown or absent types as raw JSON in
 * IMOriginData. On write, it parses IMOriginData back from its stored text and serializes known
 * types as their concrete class.
 */
package qsbk.app.message.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import qsbk.app.message.IMErrorReporter
import qsbk.app.message.exception.IMJSONParseError
import qsbk.app.message.model.IMData
import qsbk.app.message.model.IMImage
import qsbk.app.message.model.IMOriginData
import qsbk.app.message.model.IMSysContent
import qsbk.app.message.model.IMText
import qsbk.app.message.model.IMVideo
import qsbk.app.message.model.IMVoice
import java.lang.reflect.Type
import qsbk.app.message.model.IMConstants

open class IMDataAdapter :JsonDeserializer<IMData>, JsonSerializer<IMData>{
    open fun getTypeFromDataType(type: Int): Class<out IMData>? {
        return when(type) {
            IMConstants.TYPE_TEXT ->  IMText::class.java
            IMConstants.TYPE_IMAGE ->  IMImage::class.java
            IMConstants.TYPE_VOICE ->  IMVoice::class.java
            IMConstants.TYPE_VIDEO ->  IMVideo::class.java
            IMConstants.TYPE_SYSTEM_INFO -> IMSysContent::class.java
            else ->  null
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): IMData? {
        val jsonObject = json?.asJsonObject ?: return null
        // If _data_type is absent or has no mapping, the payload falls through to IMOriginData. A
        // mapped class that fails to parse is reported and gives null instead.
        jsonObject.get("_data_type")?.asInt?.let {
            val dataType = getTypeFromDataType(it)
            if (dataType != null) {
                try {
                    return context?.deserialize(jsonObject, dataType)
                } catch (e: Exception) {
                    IMErrorReporter.onError(IMJSONParseError(jsonObject.toString()))
                    return null
                }
            }
        }

        return IMOriginData(jsonObject.toString())
    }

    override fun serialize(
        src: IMData?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        if (src is IMOriginData) {
            // Re-parsing the kept text writes unknown payloads back unchanged, so they survive a
            // read-write round trip.
            return JsonParser.parseString(src.origin)
        }

        // A null src or a dataType with no class mapping ends in a null result. So does a
        // serialization error, which is only printed.
        val dataType = getTypeFromDataType(src?.dataType ?: return null)
        if (dataType != null) {
            try {
                return context?.serialize(src, dataType)
            } catch(e: Throwable) {
                e.printStackTrace()
            }
        }

        return null
    }
}

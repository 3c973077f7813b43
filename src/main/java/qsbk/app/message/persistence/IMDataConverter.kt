/*
 * Room converter that stores an IMData column as JSON text through the shared Gson from IMManager.
 * Both directions swallow errors: a null or unserializable IMData is written as an empty string,
 * and empty, null or unparseable text reads back as a fresh IMData, so the column never yields
 * null.
 */
package qsbk.app.message.persistence

import android.text.TextUtils
import androidx.room.TypeConverter
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMData

class IMDataConverter {

    @TypeConverter
    fun dataToText(data: IMData?): String {
        if (data != null) {
            try {
                return IMManager.getInstance().gson.toJson(data, IMData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    @TypeConverter
    fun textToData(data: String?): IMData {
        var dataTemp: IMData? = null
        try {
            if (!TextUtils.isEmpty(data)) {
                dataTemp = IMManager.getInstance().gson.fromJson(data, IMData::class.java)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also covers text that Gson parses to null, such as the JSON literal null.
        if (dataTemp == null) {
            dataTemp = IMData()
        }
        return dataTemp
    }


}

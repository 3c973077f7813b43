/*
 * Time message whose data carries the server sync_interval, read-only outside TimeInfo, and now,
 * which defaults to the device clock when the object is built.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class IMTimeMessage : IMTypeMessage(IMConstants.TYPE_TIME) {

    @SerializedName(value = "data")
    var timeInfo: TimeInfo? = null

    @Keep
    class TimeInfo {
        @SerializedName(value = "sync_interval")
        var syncInterval: Int = 0
            private set

        @SerializedName(value = "now")
        val now: Long = System.currentTimeMillis()
    }

}

/*
 * Base Gson payload with a type tag, label and status; subclasses fix dataType and may enable
 * push-click reporting.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMData(
        @SerializedName("_data_type") val dataType: Int = Int.MAX_VALUE,
        @SerializedName("label") var label: String? = null,
        @SerializedName("status") var status: Int? = 0
) {

    /**
     * Status 1 means accepted and 2 means timed out; null or any other value gives false for both.
     */
    val isAccept: Boolean
        get() = status == 1

    val isTimeout: Boolean
        get() = status == 2

    /**
     * 是否需要上报推送点击指标
     */
    open val isNeedReportPushMessage: Boolean
        get() = false

    /**
     * 消息推送点击 ，上报id，只在isNeedReportPushMessage为ture时有用
     */
    open fun reportPushId(): String? {
        return null
    }
}

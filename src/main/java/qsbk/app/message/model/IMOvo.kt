/*
 * Gson-mapped payload of a TYPE_OVO message holding content text, a Long duration and a theme
 * string.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.message.IMBizConstants

@Keep
class IMOvo(
    @SerializedName("content")
    val content: String,
    @SerializedName("duration")
    var duration: Long,
    @SerializedName("theme")
    var theme: String
) : IMData(IMBizConstants.TYPE_OVO)

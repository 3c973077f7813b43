/*
 * Voice payload with a url and an integer duration, serialized by Gson and kept through shrinking;
 * both fields decide equality.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMVoice(
    @SerializedName("url")
    var url: String,
    @SerializedName("duration")
    var duration: Int
) : IMData(IMConstants.TYPE_VOICE) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IMVoice) return false

        if (url != other.url) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        // IMMessageFactory feeds this into the local id, so it has to stay consistent with equals.
        var result = url.hashCode()
        result = 31 * result + duration
        return result
    }
}

/*
 * Video payload that Gson reads and writes under fixed keys, kept intact through code shrinking.
 * All four fields decide equality.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMVideo(
    @SerializedName("url")
    var url: String,
    @SerializedName("cover")
    var cover: String,
    @SerializedName("width")
    var width: Int,
    @SerializedName("height")
    var height: Int
) : IMData(IMConstants.TYPE_VIDEO) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IMVideo) return false

        if (url != other.url) return false
        if (cover != other.cover) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-based combination, matching equals. IMMessageFactory mixes this hash
        // into a new video's local id, so changing it changes the ids of new messages.
        var result = url.hashCode()
        result = 31 * result + cover.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}

/*
 * Typed local message that carries a ClientIdContainer under the JSON key "data". Two instances
 * are equal when both their type and their container are equal.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMLocalOptionMessage(type: Int) : IMTypeMessage(type) {

    @SerializedName("data")
    var clientIdContainer: ClientIdContainer? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IMLocalOptionMessage) {
            return false
        }
        if (type == other.type) {
            val oldData = clientIdContainer
            val newData = other.clientIdContainer
            return oldData == newData
        }
        return false
    }

    /**
     * Hashes only the container, or 0 when it is null; this agrees with equals, because equal
     * objects share the same container.
     */
    override fun hashCode(): Int {
        return clientIdContainer?.hashCode() ?: 0
    }
}

/*
 * A Gson-mapped client id and reason. Equality and hashing use only clientId, so two containers
 * with the same id but different reasons count as duplicates in sets and maps.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class ClientIdContainer(
    @SerializedName("client_id") var clientId: String?,
    @SerializedName("reason") var reason: String?) {

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is ClientIdContainer) return false
        // Null equals null here, so two containers without a client id compare equal.
        if(this.clientId == other.clientId) return true
        return false
    }

    override fun hashCode(): Int {
        return clientId?.hashCode() ?: 0
    }
}

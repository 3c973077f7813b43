/*
 * One entry of an update-state payload, keyed by client_id, with a label, a description and an
 * integer status.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class IMUpdateStateItem(@SerializedName("client_id") var clientId: String, @SerializedName("label") var label: String, @SerializedName("desc") val desc: String, @SerializedName("status") val status: Int)

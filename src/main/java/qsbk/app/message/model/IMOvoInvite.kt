/*
 * Payload of a TYPE_OVO_INVITE message with an integer price, a price description read from the
 * "pm" key, and content that defaults to empty.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.message.IMBizConstants

@Keep
class IMOvoInvite(
    @SerializedName("price")
    val price: Int,
    @SerializedName("pm")
    val priceDesc: String,
    @SerializedName("content")
    val content: String = ""
) : IMData(IMBizConstants.TYPE_OVO_INVITE)

package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * JSON key "pm" maps to priceDesc; content defaults to an empty string.
 */
@Keep
class IMOvoInvite(
    @SerializedName("price")
    val price: Int,
    @SerializedName("pm")
    val priceDesc: String,
    @SerializedName("content")
    val content: String = ""
) : IMData(9)

/*
 * Gift details attached to a say-hi payload: an id, a picture string, two titles read from f_title
 * and t_title, and a description.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class IMSayHiGift(
    @SerializedName("gift_id")
    val giftId: String,
    @SerializedName("pic")
    val pic: String,
    @SerializedName("f_title")
    var fromTitle: String,
    @SerializedName("t_title")
    var toTitle: String,
    @SerializedName("desc")
    val desc: String
)

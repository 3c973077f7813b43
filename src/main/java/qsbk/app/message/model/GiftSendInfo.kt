/*
 * A Gson model holding gift_count, and @Keep preserves it through code shrinking.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class GiftSendInfo (
        @SerializedName("gift_count") val giftCount:Int
)

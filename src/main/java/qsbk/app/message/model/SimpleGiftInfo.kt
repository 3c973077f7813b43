/*
 * Gift summary that Gson reads from the gift_id, giftname and picurl keys, kept through shrinking.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class SimpleGiftInfo(
		@SerializedName("gift_id")
		val giftId: Long,
		@SerializedName("giftname")
		val giftName: String,
		@SerializedName("picurl")
		val picUrl: String
)

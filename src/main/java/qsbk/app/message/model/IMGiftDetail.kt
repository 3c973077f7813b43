/*
 * Gift payload parsed by Gson: a gift id plus optional gift and sender info, tagged with the gift
 * data type.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.message.IMBizConstants

@Keep
class IMGiftDetail(
        @SerializedName("gift_id") val giftId: Long,
        @SerializedName("gift") var gift: SimpleGiftInfo?,
        @SerializedName("send_info") var sendInfo: GiftSendInfo?) : IMData(IMBizConstants.TYPE_GIFT)

/*
 * TYPE_SAY_HI payload with greeting text from the "content" key, plus optional gift details and
 * metrics, either of which may be null.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.message.IMBizConstants

@Keep
class IMSayHiData(
    @SerializedName("content")
    var text: String,
    @SerializedName("gift_data")
    val giftData: IMSayHiGift?,
    @SerializedName("metrics")
    var metrics: IMMetrics?
) : IMData(IMBizConstants.TYPE_SAY_HI)

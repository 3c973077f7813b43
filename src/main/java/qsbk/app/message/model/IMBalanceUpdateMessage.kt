/*
 * A typed message fixed to TYPE_BALANCE_UPDATE. Its data payload stays null when the JSON omits
 * it.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.message.IMBizConstants

@Keep
class IMBalanceUpdateMessage : IMTypeMessage(IMBizConstants.TYPE_BALANCE_UPDATE) {
    @SerializedName("data")
    var data: IMBalanceUpdate? = null
}

/*
 * TYPE_ROUTE_NAVIGATION envelope whose data stays null until Gson fills it from the "data" key.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.message.IMBizConstants

@Keep
class IMRouteNavigationMessage : IMTypeMessage(IMBizConstants.TYPE_ROUTE_NAVIGATION) {
    @SerializedName("data")
    var data: IMRouteNavigation? = null
}

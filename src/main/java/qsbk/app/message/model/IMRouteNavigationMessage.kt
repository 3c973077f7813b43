package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class IMRouteNavigationMessage : IMTypeMessage(1100) {
    /**
     * Null until filled from the JSON key "data", so check before use.
     */
    @SerializedName("data")
    var data: IMRouteNavigation? = null
}

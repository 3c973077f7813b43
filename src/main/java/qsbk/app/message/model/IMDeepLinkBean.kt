/*
 * Gson model that pairs a button description with its deep link string.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMDeepLinkBean(
        @SerializedName("desc") var btnDesc: String,
        @SerializedName("deeplink") var deepLink: String
)

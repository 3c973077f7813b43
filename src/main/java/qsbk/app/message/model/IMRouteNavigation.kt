/*
 * Navigation target read from short JSON keys, where "e" holds the url and "t" holds a Long time.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMRouteNavigation(
    @SerializedName("e")
    val url: String,
    @SerializedName("t")
    val time: Long,
)

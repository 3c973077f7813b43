/*
 * Maps a response that carries only an error code and an err_msg field; @Keep stops shrinking from
 * renaming it for Gson.
 */
package qsbk.app.core.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EmptyResponse(
    val err: Int,
    @SerializedName("err_msg")
    val errMsg: String
)

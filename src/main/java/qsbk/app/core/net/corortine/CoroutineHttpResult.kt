/*
 * Carries one HTTP call's outcome: either the payload, or an error code, message, error JSON and
 * exception.
 */
package qsbk.app.core.net.corortine

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class CoroutineHttpResult<T>(
    val successFul: Boolean, var data: T? = null,
    val errCode: Int = 0,
    val errMsg: String = "",
    val errData: JSONObject? = null,
    val exception: Exception? = null
) {

    /**
     * True only when the call reported success and data is non-null, so a success flag with no
     * data still counts as failed.
     */
    val isSuccessFul: Boolean
        get() = successFul && data != null

}

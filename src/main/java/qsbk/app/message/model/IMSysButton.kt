/*
 * A button over a span of system text, with a color, a deeplink and an index_start/index_end range
 * that defaults to -1.
 */
package qsbk.app.message.model

import android.graphics.Color

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class IMSysButton {

    @SerializedName(value = "color")
    var color: String? = null

    var deeplink: String? = null

    @SerializedName(value = "index_start")
    var indexStart: Int = -1

    @SerializedName(value = "index_end")
    var indexEnd: Int = -1

    /**
     * Null for a null, blank or unparseable color; parse failures are printed, not thrown.
     */
    val parseColor get() = try {
        color?.let {
            if (it.isBlank()) null else Color.parseColor(it)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

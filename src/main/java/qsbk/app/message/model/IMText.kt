/*
 * Text message body that also carries a theme, optional buttons, metrics and system accost fields.
 * Equality and hashing use only text and theme. Any IMText or subclass with the same pair compares
 * equal, whatever its buttons or accost fields hold.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
open class IMText(
    @SerializedName(value = "content")
    var text: String,
    @SerializedName(value = "theme")
    var theme: Int,
    @SerializedName(value = "buttons")
    var buttons: Array<IMSysButton>?,
    @SerializedName(value = "metrics") var metrics: IMMetrics?,
    @SerializedName(value = "subID")
    var systemAccostCopyId: String?,
    @SerializedName(value = "aid")
    var isSystemAccost: Boolean = false
) : IMData(IMConstants.TYPE_TEXT) {

    /**
     * Leaves buttons, metrics and the copy id null, and isSystemAccost false.
     */
    constructor(text: String, theme: Int) : this(text, theme, null, null, null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IMText) return false
        if (text != other.text) return false
        if (theme != other.theme) return false
        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + theme
        return result
    }

}

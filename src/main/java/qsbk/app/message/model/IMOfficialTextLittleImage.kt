/*
 * Gson-mapped payload for an official message with text, a small picture and a button deep link;
 * unlike the big-image variant it has no title.
 */
package qsbk.app.message.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMOfficialTextLittleImage(
    @SerializedName("content")
    var content: String,
    @SerializedName("pic")
    var pic: IMImage,
    @SerializedName("btn")
    var deeplink: IMDeepLinkBean,
    @SerializedName("report_push_id")
    var reportPushId: String? = ""
) : IMData(IMConstants.TYPE_OFFICIAL_TEXT_WITH_LITTLE_IMAGE) {
    /**
     * False when reportPushId is null or empty, including its default.
     */
    override val isNeedReportPushMessage: Boolean get() = !TextUtils.isEmpty(reportPushId)
    override fun reportPushId(): String? = reportPushId
}

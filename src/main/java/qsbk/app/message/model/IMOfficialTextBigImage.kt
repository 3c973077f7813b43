/*
 * Gson-mapped payload for an official message with a title, text, a large picture and a button
 * deep link. It reports the TYPE_OFFICIAL_TEXT_WITH_BIG_IMAGE type to IMData.
 */
package qsbk.app.message.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMOfficialTextBigImage(
    @SerializedName("title")
    var title: String,
    @SerializedName("content")
    var content: String,
    @SerializedName("pic")
    var pic: IMImage,
    @SerializedName("btn")
    var deeplink: IMDeepLinkBean,
    @SerializedName("report_push_id")
    var reportPushId: String? = ""
) : IMData(IMConstants.TYPE_OFFICIAL_TEXT_WITH_BIG_IMAGE) {
    /**
     * Reporting is needed only when reportPushId is neither null nor empty, so the default value
     * gives false.
     */
    override val isNeedReportPushMessage: Boolean get() = !TextUtils.isEmpty(reportPushId)
    override fun reportPushId(): String? = reportPushId
}

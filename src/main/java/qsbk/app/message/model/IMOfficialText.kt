/*
 * Official text payload with content, a required right button, an optional left button and a push
 * report id that turns on push-click reporting.
 */
package qsbk.app.message.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMOfficialText(@SerializedName("content") var content: String,
                          @SerializedName("right_btn")
                          var deepLinkRight: IMDeepLinkBean,
                          @SerializedName("left_btn")
                          var deepLinkLeft: IMDeepLinkBean?,
                          @SerializedName("report_push_id") var reportPushId: String? = ""
) : IMData(IMConstants.TYPE_OFFICIAL_TEXT) {

    /**
     * True only for a non-empty reportPushId; both the default "" and null give false, while
     * reportPushId() returns the raw field.
     */
    override val isNeedReportPushMessage: Boolean
        get() = !TextUtils.isEmpty(reportPushId)

    override fun reportPushId(): String? {
        return this.reportPushId
    }
}

/*
 * Image payload with a remote url, a size, and a local file path marked GsonExclude. Optional
 * metrics and system-accost fields travel with it.
 */
package qsbk.app.message.model

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import qsbk.app.message.timer.exclusion.GsonExclude

@Keep
open class IMImage(
        @SerializedName("url") var url: String,
        @SerializedName("width") var width: Int,
        @SerializedName("height") var height: Int,
        @SerializedName("local_path") @GsonExclude var localPath: String = "",
        @SerializedName("metrics") var metrics: IMMetrics? = null,
        //表示 是否是系统搭讪过来的图片数据
        @SerializedName("subID") var systemAccostCopyId: String? = null,
        @SerializedName("aid") var isSystemAccost: Boolean = false
) : IMData(IMConstants.TYPE_IMAGE) {

    /**
     * Equality uses url, width, height and localPath only, and ignores metrics and the accost
     * fields; hashCode combines the same four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IMImage) return false

        if (url != other.url) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (localPath != other.localPath) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + localPath.hashCode()
        return result
    }

    /**
     * Prefers the remote url and falls back to localPath, otherwise "". For example, url "" with
     * localPath "/a.jpg" gives "/a.jpg".
     */
    val imageUrl: String?
        get() = if (!TextUtils.isEmpty(url)) {
            url
        } else {
            if (TextUtils.isEmpty(localPath)) "" else localPath
        }

}

/*
 * Mutable progress holder for a message being sent, with two integer counters, a copy method and
 * value equality over both counters.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
class IMSendInfo {
    var mediaLocalProcess = 0
    var mediaUploadProgress = 0
    /**
     * Returns a separate instance with the same counters, so later changes to one copy leave the
     * other unchanged.
     */
    fun clone(): IMSendInfo {
        val info = IMSendInfo()
        info.mediaLocalProcess = mediaLocalProcess
        info.mediaUploadProgress = mediaUploadProgress
        return info
    }

    companion object {
        const val TYPE_STATE_CHANGE = 1
        const val TYPE_UPLOAD_PROGRESS = 2
        const val TYPE_UPDATE_ALL = 3

        // 送达，回执，已读的标签
        const val TYPE_LABEL_CHANGE = 4
    }

    /**
     * Equal only when the other object has exactly the same runtime class and both counters match;
     * hashCode uses the same two fields.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as IMSendInfo
        if (mediaLocalProcess != that.mediaLocalProcess) return false
        return mediaUploadProgress == that.mediaUploadProgress
    }

    override fun hashCode(): Int {
        var result = mediaLocalProcess
        result = 31 * result + mediaUploadProgress
        return result
    }
}

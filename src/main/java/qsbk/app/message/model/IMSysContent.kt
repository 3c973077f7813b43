/*
 * Holds a system-info message body: text, optional buttons, and integer flags that decide whether
 * the message creates a session and raises the unread count. Equality and hashing use only content
 * and the buttons array, compared element by element. Two bodies that differ only in their flags
 * or localType are therefore equal.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class IMSysContent(
    @SerializedName(value = "content") var content: String?,
    @SerializedName(value = "buttons") var buttons: Array<IMSysButton>?,
    /**
     * 1: 创建会话
     */
    @SerializedName(value = "is_create_session") var isCreateSession: Int?,
    /**
     * 1: 增加未读数
     */
    @SerializedName(value = "is_incr_unread") var isIncrUnread: Int?,
    @SerializedName(value = "local_type") var localType: Int?
) : IMData(IMConstants.TYPE_SYSTEM_INFO) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as IMSysContent
        if (content != other.content) return false
        if (buttons != null) {
            if (other.buttons == null) return false
            if (!buttons.contentEquals(other.buttons)) return false
        } else if (other.buttons != null) return false
        return true
    }

    override fun hashCode(): Int {
        var result = content?.hashCode() ?: 0
        result = 31 * result + (buttons?.contentHashCode() ?: 0)
        return result
    }

    fun needAddUnreadNum(): Boolean = isIncrUnread == 1

    fun needCreateSession(): Boolean = isCreateSession == 1

    /**
     * True only when both flags are exactly 1; a null or any other value counts as false.
     */
    fun needCreateSessionAndUnread() = needCreateSession() && needAddUnreadNum()
}

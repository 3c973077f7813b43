/*
 * Batch of offline messages taken from the "messages" key, which may be null, plus the
 * is_last_offline flag. It is tagged TYPE_LIST.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
open class IMOfflineMessages(
    @SerializedName("is_last_offline")
    var isLastOffline: Boolean,
    @SerializedName("messages")
    var messageList: List<IMBaseMessage>?
) : IMData(IMConstants.TYPE_LIST)

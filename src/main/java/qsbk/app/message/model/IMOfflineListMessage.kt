/*
 * TYPE_LIST message envelope whose "data" key holds one batch of offline messages.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class IMOfflineListMessage(
    @SerializedName("data")
    val messagesData: IMOfflineMessages
) : IMTypeMessage(IMConstants.TYPE_LIST)

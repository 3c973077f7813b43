/*
 * Chat message for state updates that never raises the unread count.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
class IMUpdateStateMessage : IMChatMessage() {
    override fun needIncreaseUnreadNum(): Boolean {
        return false
    }
}

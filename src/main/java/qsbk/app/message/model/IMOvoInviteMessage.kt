/*
 * Chat message subclass for OVO invites; it returns true from canBeDisplayWell.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
class IMOvoInviteMessage : IMChatMessage() {
    override fun canBeDisplayWell(): Boolean {
        return true
    }
}

/*
 * Chat message subclass for OVO payloads; it returns true from canBeDisplayWell.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
class IMOvoMessage : IMChatMessage() {
    override fun canBeDisplayWell(): Boolean {
        return true
    }
}

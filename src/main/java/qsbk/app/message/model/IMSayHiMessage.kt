/*
 * Chat message subclass for say-hi payloads; it returns true from canBeDisplayWell.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
class IMSayHiMessage : IMChatMessage() {
    override fun canBeDisplayWell(): Boolean {
        return true
    }
}

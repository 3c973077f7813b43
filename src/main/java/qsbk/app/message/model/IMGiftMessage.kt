/*
 * Chat message subclass whose canBeDisplayWell always returns true.
 */
package qsbk.app.message.model

import androidx.annotation.Keep

@Keep
class IMGiftMessage : IMChatMessage() {

    override fun canBeDisplayWell(): Boolean {
        return true
    }
}

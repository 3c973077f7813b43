/*
 * Pairs a contact row with its latest message, which Room loads by matching the message's
 * client_id to the contact's last_local_id. Equality and hashing use only the contact, so a
 * message change never makes two conversations differ.
 */
package qsbk.app.message.model

import androidx.room.Embedded
import androidx.room.Relation

/**
 * 会话信息
 */
class ContactConversation(
    @Embedded
    var contact: IMContact,
    @Relation(
        parentColumn = "last_local_id",
        entityColumn = "client_id",
    ) var message: IMChatMessage?
) {
    fun getTimeStamp(): Long {
        // A conversation with no message reports time 0.
        return message?.timeMs ?: 0
    }

    fun copy(other: ContactConversation) {
        contact.copyMessageInfo(other.contact)
        message = other.message
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactConversation) return false

        return contact == other.contact
    }

    override fun hashCode(): Int {
        return contact.hashCode()
    }
}

/*
 * Room entity for one conversation row, keyed by contact id, that holds the latest message's time
 * and local id plus per-session flags and sort weight. It is built from a chat message or a bare
 * id. Later it is refreshed through the update and copy methods, and it is parcelled field by
 * field in an order that writeToParcel and the Parcel constructor share. Equality and hashing use
 * only the contact id.
 */
package qsbk.app.message.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "contact")
class IMContact(
        @PrimaryKey
        @ColumnInfo(name = "contact_id") var contactId: String,
        @ColumnInfo(name = "ts") var timeMs: Long,
        @ColumnInfo(name = "last_local_id") var lastMessageLocalId: String,
        @ColumnInfo(name = "session_type") var sessionType: String,
        @ColumnInfo(name = "is_show_send") var isShowSend: Boolean? = true,
        @ColumnInfo(name = "sort_weight") var sortWeight: Int? = 0,
        @ColumnInfo(name = "is_show_user_page") var isShowUserPage: Boolean? = true

) : Parcelable {

    /**
     * Takes the row key from message.toContactId(myUserId) and the message's time and local id;
     * the three session fields keep their defaults of true, 0 and true.
     */
    constructor(myUserId: String, message: IMChatMessage) : this(
            message.toContactId(myUserId),
            message.timeMs,
            message.localId,
            message.sessionType)

    /**
     * Uses the argument as the contact id, with time 0, an empty last message id and session type
     * "single".
     */
    constructor(myUserId: String) : this(myUserId, 0, "", "single")

    /**
     * Reads fields in the same order writeToParcel writes them; a null string becomes "", and
     * readValue lets a null session field come back as null.
     */
    constructor(`in`: Parcel) : this(
            `in`.readString() ?: "",
            `in`.readLong(),
            `in`.readString() ?: "",
            `in`.readString() ?: "",
            `in`.readValue(Boolean::class.java.classLoader) as? Boolean,
            `in`.readValue(Int::class.java.classLoader) as? Int,
            `in`.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must keep the same field order as the Parcel constructor, since a change on one side alone
     * misreads every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contactId)
        dest.writeLong(timeMs)
        dest.writeString(lastMessageLocalId)
        dest.writeString(sessionType)
        dest.writeValue(isShowSend)
        dest.writeValue(sortWeight)
        dest.writeValue(isShowUserPage)
    }

    /**
     * Compares only contactId, so contacts with different times or flags are equal; hashCode
     * follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IMContact) {
            return false
        }
        return contactId == other.contactId
    }

    override fun hashCode(): Int {
        return contactId.hashCode()
    }

    override fun toString(): String {
        return contactId
    }

    /**
     * Copies only the time and last message id; a null contact leaves this one unchanged.
     */
    fun copyMessageInfo(contact: IMContact?) {
        if (contact != null) {
            timeMs = contact.timeMs
            this.lastMessageLocalId = contact.lastMessageLocalId
        }
    }

    fun updateMessageInfo(message: IMChatMessage) {
        timeMs = message.timeMs
        lastMessageLocalId = message.localId
    }

    /**
     * Overwrites all three session fields from the bean at once; a null bean changes nothing.
     */
    fun updateSessionInfo(bean: UserSessionBean?) {
        if (bean != null) {
            this.sortWeight = bean.sort_weight
            this.isShowSend = bean.is_show_send
            this.isShowUserPage = bean.is_show_user_page
        }
    }

    /**
     * True only when all three session fields are null; a single set field, even sortWeight 0,
     * makes it false.
     */
    fun lackSessionInfo(): Boolean {
        return sortWeight == null && isShowSend == null && isShowUserPage == null
    }

    /**
     * Android's Parcelable machinery looks up the CREATOR name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<IMContact> {
        override fun createFromParcel(`in`: Parcel): IMContact {
            return IMContact(`in`)
        }

        override fun newArray(size: Int): Array<IMContact?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Room access to the contact table: writes upsert an IMContact, the read loads every row as a
 * ContactConversation, and the delete removes one contact by id.
 */
package qsbk.app.message.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import qsbk.app.message.model.ContactConversation
import qsbk.app.message.model.IMContact

@Dao
interface ContactDao {

    /**
     * 增加会话
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateContactInfo(contactInfo: IMContact): Long

    /**
     * 增加会话
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateContactInfoSync(contactInfo: IMContact): Long

    /**
     * 获取所有会话
     */
    @Transaction
    @Query("SELECT * FROM contact")
    suspend fun getAllContactInfo(): List<ContactConversation>

    /**
     * 删除会话
     */
    @Query("DELETE FROM contact WHERE contact_id = :contactId")
    fun deleteContact(contactId: String)

}

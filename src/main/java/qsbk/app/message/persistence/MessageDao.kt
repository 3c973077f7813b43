/*
 * Room queries on the message table: inserts that replace by primary key, lookups by client_id,
 * paging by ts within a contact, unread counts, bulk state changes and deletes. States are passed
 * as Int defaults, with unread 3, read 4, sending 1 and failed 5, and type 103 for block messages.
 * Suspend methods run off the caller's thread, while the Sync variants block.
 * getSessionMessagesBeforeTarget takes messages strictly older than the target's ts, so ones
 * sharing its ts are skipped, and an unknown clientId gives an empty list because ts < NULL never
 * matches.
 */
package qsbk.app.message.persistence

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import qsbk.app.message.model.IMChatMessage

@Dao
public abstract interface MessageDao {

    /**
     * 插入一条消息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatMessage(message: IMChatMessage) : Long
    /**
     * 插入一条消息
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertChatMessageSync(message: IMChatMessage) : Long

    /**
     * 根据聊天id查询一条消息
     */
    @Query("SELECT * FROM message WHERE client_id = :clientId")
    suspend fun getOneMsg(clientId: String): IMChatMessage?

    /**
     * 根据聊天id查询一条消息
     */
    @Query("SELECT * FROM message WHERE client_id = :clientId")
    fun getOneMsgSync(clientId: String): IMChatMessage?

    /**
     * 查询会话中目标消息之前的消息
     */
    @Query("SELECT * FROM message WHERE contact_id = :contactId AND ts < (SELECT ts FROM message WHERE client_id = :clientId) ORDER BY ts DESC LIMIT :count")
    fun getSessionMessagesBeforeTarget(
        contactId: String,
        clientId: String,
        count: Int
    ): List<IMChatMessage>


    /**
     * Returns the newest count messages, newest first, so time-ordered display needs the list
     * reversed; a negative count means no limit in SQLite.
     */
    @Query("SELECT * FROM message WHERE contact_id = :contactId ORDER BY ts DESC LIMIT :count ")
    suspend fun getSessionLastMessage(contactId: String, count: Int): List<IMChatMessage>


    /**
     * COUNT() with no argument counts all matching rows in SQLite; the default counts state 3
     * across every contact.
     */
    @Query("SELECT COUNT() FROM message WHERE state = :unreadState")
    suspend fun getAllUnreadNum(unreadState: Int = 3): Int


    /**
     * Same count limited to one contact; both filtered columns are indexed.
     */
    @Query("SELECT COUNT() FROM message WHERE state = :unreadState AND contact_id = :contactId")
    suspend fun getUnreadNum(contactId: String, unreadState: Int = 3): Int


    /**
     * Moves every unread row to read in one statement, regardless of contact.
     */
    @Query("UPDATE message SET state = :readState WHERE state = :unreadState")
    suspend fun marAllMessageRead(
        readState: Int = 4,
        unreadState: Int = 3
    )

    /**
     * Only this contact's rows still in unreadState change; rows in other states, such as sending,
     * stay as they are.
     */
    @Query("UPDATE message SET state = :readState WHERE contact_id = :contactId AND state = :unreadState")
    suspend fun markSessionRead(
        contactId: String,
        readState: Int = 4,
        unreadState: Int = 3
    )

    /**
     * Every row still sending (1) becomes failed (5), whatever its contact.
     */
    @Query("UPDATE message SET state = :failState WHERE state = :sendingState")
    suspend fun markSendingMsgFail(
        failState: Int = 5,
        sendingState: Int = 1
    )

    /**
     * Despite its name, this deletes the contact's rows of blockMessageType rather than updating
     * them.
     */
    @Query("DELETE FROM message WHERE type = :blockMessageType AND contact_id = :contactId")
    suspend fun markSessionUnblock(
        contactId: String,
        blockMessageType: Int = 103
    )

    /**
     * An unknown clientId deletes nothing and raises no error.
     */
    @Query("DELETE FROM message WHERE client_id = :clientId")
    suspend fun deleteMsg(clientId: String)

    /**
     * Blocking call; Room rejects it on the main thread except with the in-memory debug database.
     */
    @Query("DELETE FROM message WHERE contact_id = :contactId")
    fun deleteAllContactMessage(contactId: String)

    /**
     * Blocking twin of deleteMsg with the same query.
     */
    @Query("DELETE FROM message WHERE client_id = :clientId")
    fun deleteMsgSync(clientId:String)

}

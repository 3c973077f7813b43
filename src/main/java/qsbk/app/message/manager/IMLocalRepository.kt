package qsbk.app.message.manager

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.model.ContactConversation
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMContact
import qsbk.app.message.model.IMSyncData
import qsbk.app.message.persistence.ContactDao
import qsbk.app.message.persistence.IMDatabase
import qsbk.app.message.persistence.MessageDao
import qsbk.app.message.persistence.SyncDao
import qsbk.app.message.persistence.UserDao

class IMLocalRepository constructor(val userId: String, private val dataBase: IMDatabase) {

    companion object {
        const val TAG = "IMLocalRepository"
        const val DEFAULT_PAGE_COUNT = 20

        @Volatile
        private var instance: IMLocalRepository? = null

        fun getRepo(context: Context, userId: String): IMLocalRepository {
            return instance ?: synchronized(this) {
                instance ?: IMLocalRepository(userId, IMDatabase.getDatabase(context, userId)).also { instance = it }
            }
        }
    }

    private var isClosed = false

    fun close() {
        // Set before closing so every DAO getter returns null from now on, and callers get null, 0
        // or -1 instead of touching a closed database.
        isClosed = true
        dataBase.close()
        // The next getRepo call builds a new repository and opens the database again.
        instance = null
    }

    fun getDataBase(): IMDatabase? {
        if (isClosed) {
            return null
        }
        return dataBase
    }

    fun getContactDao(): ContactDao? {
        if (isClosed) {
            return null
        }
        return dataBase.contactDao()
    }

    fun getUserDao(): UserDao? {
        if (isClosed) {
            return null
        }
        return dataBase.userDao()
    }

    fun getMessageDao(): MessageDao? {
        if (isClosed) {
            return null
        }
        return dataBase.messageDao()
    }


    fun getSyncDao(): SyncDao? {
        if (isClosed) {
            return null
        }
        return dataBase.syncDao()
    }

    suspend fun getMessage(msgId: String): IMChatMessage? {
        return getMessageDao()?.getOneMsg(msgId)
    }

    fun getMessageSync(clientId: String): IMChatMessage? {
        return getMessageDao()?.getOneMsgSync(clientId)
    }

    fun insertMessageSync(chatMessage: IMChatMessage): Long {
        // -1 signals a closed repository, not a failed insert reported by the DAO.
        return getMessageDao()?.insertChatMessageSync(chatMessage) ?: -1
    }

    @WorkerThread
    fun updateMessageAndContact(contact: IMContact, message: IMChatMessage): Long {
        var result: Long = -1
        dataBase.runInTransaction {
            result = insertMessageSync(message)
            // The returned value is the contact update's result. The insert's row id is
            // overwritten, and -1 means the repository was closed.
            result = getContactDao()?.updateContactInfoSync(contact) ?: -1
        }
        return result
    }


    fun updateSyncData(sync: IMSyncData) {
        getSyncDao()?.updateSyncDataSync(sync)
    }

    suspend fun deleteMessage(msgId: String) {
        getMessageDao()?.deleteMsg(msgId)
    }


    suspend fun deleteAllMessage(contactId: String) {
        withContext(Dispatchers.IO) {
            // The transaction is skipped while the database is not open. Inside it, getMessageDao
            // still returns null once close() has run, so the delete becomes a no-op.
            if (dataBase.isOpen) {
                dataBase.runInTransaction {
                    getMessageDao()?.deleteAllContactMessage(contactId)
                }
            }
        }
    }

    fun deleteMessageSync(clientId: String) {
        getMessageDao()?.deleteMsgSync(clientId)
    }

    suspend fun markAllRead() {
        getMessageDao()?.marAllMessageRead()
    }

    suspend fun markSendingMsgFail() {
        getMessageDao()?.markSendingMsgFail()
    }

    suspend fun getAllUnreadNum(): Int {
        // 0 is also returned when the repository is closed, so it cannot be told apart from no
        // unread messages.
        return getMessageDao()?.getAllUnreadNum() ?: 0
    }

    suspend fun getAllContactInfo(): List<ContactConversation>? {
        return try {
            getContactDao()?.getAllContactInfo()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other failure, including errors, is logged and reported as null, the same as a
            // closed repository. Cancellation is rethrown above.
            Log.e(TAG, "get all contact info error", e)
            null
        }
    }

    fun getAllSyncType(): List<IMSyncData>? {
        return try {
            getSyncDao()?.getSyncDataSync()
        } catch (e: Exception) {
            Log.e(TAG, "get sync data error", e)
            return null
        }
    }

    suspend fun getSessionUnReadNum(contactId: String): Int {
        return getMessageDao()?.getUnreadNum(contactId) ?: 0
    }

    suspend fun markSessionUnblock(contactId: String) {
        getMessageDao()?.markSessionUnblock(contactId)
    }

    suspend fun markSessionRead(contactId: String) {
        getMessageDao()?.markSessionRead(contactId)
    }

    suspend fun deleteConversation(contactId: String) {
        withContext(Dispatchers.IO) {
            if (dataBase.isOpen) {
                dataBase.runInTransaction {
                    getContactDao()?.deleteContact(contactId)
                }
            }
        }
    }


    suspend fun getLastMessages(contactId: String): List<IMChatMessage>? {
        RemixLogger.v(TAG, "get session first data set $contactId")
        return getMessagesBeforeId(contactId, null)
    }

    // Without a beforeId the newest page of the session is loaded.
    @JvmOverloads
    suspend fun getMessagesBeforeId(
        contactId: String,
        beforeId: String?,
        pageCount: Int = DEFAULT_PAGE_COUNT
    ): List<IMChatMessage>? {
        val messageDao = getMessageDao() ?: return null
        // An empty beforeId is treated like null and loads the newest page.
        return if (!beforeId.isNullOrEmpty()) {
            messageDao.getSessionMessagesBeforeTarget(contactId, beforeId, pageCount)
        } else {
            messageDao.getSessionLastMessage(contactId, pageCount)
        }
    }

}

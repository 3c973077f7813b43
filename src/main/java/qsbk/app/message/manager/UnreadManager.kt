package qsbk.app.message.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap
import qsbk.app.message.model.ContactConversation
import qsbk.app.message.model.IMChatMessage

/**
 * Unread counts of the signed-in user, per conversation and in total, and the newest unread
 * message of each conversation. The counts are read from the database, so a message received
 * twice is counted once.
 */
object UnreadManager {

    private val sessionUnread = ConcurrentHashMap<String, Int>()

    private val unreadNum = MutableLiveData(0)

    /**
     * contactId to its newest unread message, newest conversation first.
     */
    private val lastMessages = LinkedHashMap<String, IMChatMessage>()

    private val unreadLastMessageListData = MutableLiveData<List<IMChatMessage>>(emptyList())

    fun getUnreadNumData(): LiveData<Int> = unreadNum

    fun getUnreadLastMessageListData(): LiveData<List<IMChatMessage>> = unreadLastMessageListData

    /**
     * The newest unread message, null when all are read.
     */
    fun lastMessage(): IMChatMessage? {
        synchronized(lastMessages) {
            return lastMessages.values.firstOrNull()
        }
    }

    fun getSessionUnreadNum(contactId: String): Int = sessionUnread[contactId] ?: 0

    internal suspend fun init(conversations: List<ContactConversation>) {
        val repo = IMManager.getInstance().localRepo ?: return
        sessionUnread.clear()
        conversations.forEach {
            val count = repo.getSessionUnReadNum(it.contact.contactId)
            if (count > 0) {
                sessionUnread[it.contact.contactId] = count
            }
        }
        synchronized(lastMessages) {
            lastMessages.clear()
            conversations.filter { it.message?.state == IMChatMessage.STATE_UNREAD }
                .sortedByDescending { it.getTimeStamp() }
                .forEach { lastMessages[it.contact.contactId] = it.message!! }
        }
        postTotal(repo.getAllUnreadNum())
        postLastMessages()
    }

    /**
     * A stored message arrived unread: its conversation's count is read again.
     */
    internal suspend fun onUnreadMessage(message: IMChatMessage) {
        val repo = IMManager.getInstance().localRepo ?: return
        sessionUnread[message.contactId] = repo.getSessionUnReadNum(message.contactId)
        synchronized(lastMessages) {
            lastMessages.remove(message.contactId)
            val rest = LinkedHashMap(lastMessages)
            lastMessages.clear()
            lastMessages[message.contactId] = message
            lastMessages.putAll(rest)
        }
        postTotal(repo.getAllUnreadNum())
        postLastMessages()
    }

    suspend fun markSessionRead(contactId: String) {
        IMManager.getInstance().localRepo?.markSessionRead(contactId)
        markReadInMemory(contactId)
        sessionUnread.remove(contactId)
        synchronized(lastMessages) {
            lastMessages.remove(contactId)
        }
        postTotal(IMManager.getInstance().localRepo?.getAllUnreadNum() ?: 0)
        postLastMessages()
    }

    suspend fun markAllRead() {
        IMManager.getInstance().localRepo?.markAllRead()
        sessionUnread.keys.forEach { markReadInMemory(it) }
        sessionUnread.clear()
        synchronized(lastMessages) {
            lastMessages.clear()
        }
        postTotal(0)
        postLastMessages()
    }

    /**
     * Messages held by an open session are read too, so storing them again keeps them read.
     */
    private fun markReadInMemory(contactId: String) {
        val session = IMManager.getInstance().sessionCache[contactId] ?: return
        synchronized(session) {
            session.messages.forEach {
                if (it.state == IMChatMessage.STATE_UNREAD) {
                    it.state = IMChatMessage.STATE_READ
                }
            }
        }
    }

    fun clear() {
        sessionUnread.clear()
        synchronized(lastMessages) {
            lastMessages.clear()
        }
        postTotal(0)
        postLastMessages()
    }

    private fun postTotal(total: Int) {
        unreadNum.postValue(total)
    }

    private fun postLastMessages() {
        synchronized(lastMessages) {
            unreadLastMessageListData.postValue(ArrayList(lastMessages.values))
        }
    }
}

package qsbk.app.message.manager

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.IMErrorReporter
import qsbk.app.message.IMMessageListener
import qsbk.app.message.IMProcessor
import qsbk.app.message.IMPublishProcessor
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.connect.ImAuth
import qsbk.app.message.connect.ImConnectionManager
import qsbk.app.message.connect.ImHostFetcher
import qsbk.app.message.connect.UserFetcher
import qsbk.app.message.converter.MessageConverter
import qsbk.app.message.debug.AdbBroadcastRegistrar
import qsbk.app.message.exception.IMPublishUnknownError
import qsbk.app.message.model.ContactConversation
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMContact
import qsbk.app.message.model.IMLocalOptionMessage
import qsbk.app.message.model.IMSyncData
import qsbk.app.message.model.IMUpdateStateData
import qsbk.app.message.model.IMUpdateStateMessage
import qsbk.app.message.model.IMUser
import qsbk.app.message.model.SessionData
import qsbk.app.message.model.UserSessionBean
import qsbk.app.message.publish.PublishProcessorChain
import qsbk.app.message.receive.OfflineBatchReceiveProcessor
import qsbk.app.message.receive.ReceiveController
import qsbk.app.message.receive.SingleMessageReceiveProcessor
import qsbk.app.message.receive.SyncMessageReceiveProcessor
import qsbk.app.message.sender.MessageSender

/**
 * The chat engine. init signs the user in (own database file, MQTT connection, receive and publish
 * processors); received messages go through the receive controller, sent ones through the publish
 * chain; conversations, sessions and unread counts are kept in memory and in live data for the
 * screens, and stored in the user's database.
 */
class IMManager private constructor() : IMMessageListener, MessageSender {

    companion object {
        const val TAG = "IMManager"

        private val INSTANCE: IMManager by lazy { IMManager() }

        @JvmStatic
        fun getInstance(): IMManager = INSTANCE

        val instance: IMManager
            @JvmName("instance") get() = INSTANCE
    }

    @Volatile
    private var mImUserId: String? = null

    /**
     * The signed-in IM user, null while signed out.
     */
    val imUserId: String?
        @JvmName("imUserId") get() = mImUserId

    fun getImUserId(): String? = mImUserId

    @Volatile
    internal var mIMHostFetcher: ImHostFetcher? = null

    val imHostFetcher: ImHostFetcher?
        get() = mIMHostFetcher

    fun getIMHostFetcher(): ImHostFetcher? = mIMHostFetcher

    fun setIMHostFetcher(fetcher: ImHostFetcher): IMManager {
        mIMHostFetcher = fetcher
        return this
    }

    @Volatile
    private var mIMUserInfoFetcher: UserFetcher? = null

    val imUserInfoFetcher: UserFetcher?
        get() = mIMUserInfoFetcher

    fun getIMUserInfoFetcher(): UserFetcher? = mIMUserInfoFetcher

    fun setIMUserInfoFetcher(fetcher: UserFetcher): IMManager {
        mIMUserInfoFetcher = fetcher
        return this
    }

    /**
     * Converts messages to and from JSON; IMLoginHelper sets one that knows every message type.
     */
    @Volatile
    var gson: Gson = Gson()
        private set

    fun setMessageGson(gson: Gson): IMManager {
        this.gson = gson
        return this
    }

    /**
     * Converter of the connection; null means the Gson one.
     */
    internal var mConverter: MessageConverter<IMBaseMessage>? = null

    @Volatile
    var localRepo: IMLocalRepository? = null
        private set

    /**
     * Lives from init to reset; jobs of the signed-in user run in it.
     */
    @Volatile
    var coroutine: CoroutineScope? = null
        private set

    /**
     * Connection state of IMConnection: 1 fetching node, 2 connecting, 4 connected, 5 failed,
     * 7 disconnected.
     */
    val connectState = MutableLiveData(7)

    /**
     * Stored seq-id cursors of the signed-in user.
     */
    val syncData: List<IMSyncData>?
        get() = localRepo?.getAllSyncType()

    private val contactData = MutableLiveData<List<ContactConversation>>()

    /**
     * Conversation list: pinned (sort weight) first, then the latest message first.
     */
    val allContactData: LiveData<List<ContactConversation>>
        get() = contactData

    val imUnreadNum: LiveData<Int>
        get() = UnreadManager.getUnreadNumData()

    internal val contactMap = ConcurrentHashMap<String, ContactConversation>()

    internal val sessionCache = ConcurrentHashMap<String, SessionData>()

    private val sessionLiveData = ConcurrentHashMap<String, MutableLiveData<SessionData>>()

    internal val receiveController = ReceiveController(this)

    internal val publishProcessors = TreeSet<IMPublishProcessor>()

    fun init(context: Context, auth: ImAuth) {
        if (!auth.isIMAuthValid()) {
            RemixLogger.e(TAG, "init with invalid auth of user ${auth.imUserId()}")
            return
        }
        closeSession()
        if (adbRegistrar == null) {
            adbRegistrar = AdbBroadcastRegistrar(context.applicationContext).also { it.register() }
        }
        mImUserId = auth.imUserId()
        localRepo = IMLocalRepository.getRepo(context, auth.imUserId())
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        coroutine = scope
        scope.launch {
            initJob(auth)
            // Chats opened before the sign-in finished load their messages now.
            sessionLiveData.keys.forEach { loadSession(it) }
        }
    }

    /**
     * Signs the IM user out: connection, database, memory and every processor go.
     */
    fun reset() {
        closeSession()
        mImUserId = null
        receiveController.reset()
        synchronized(publishProcessors) {
            publishProcessors.clear()
        }
    }

    private fun closeSession() {
        coroutine?.cancel()
        coroutine = null
        ImConnectionManager.getInstance().close()
        connectState.postValue(7)
        // The processors of the previous session are bound to its user.
        builtInProcessors.forEach {
            receiveController.removeReceiveProcessor(it)
            it.close()
        }
        builtInProcessors.clear()
        localRepo?.close()
        localRepo = null
        contactMap.clear()
        sessionCache.clear()
        contactData.postValue(emptyList())
        UnreadManager.clear()
    }

    private val builtInProcessors = ArrayList<IMReceiveProcessor>()

    /**
     * Lets adb inject messages in dev mode, for the whole process.
     */
    private var adbRegistrar: AdbBroadcastRegistrar? = null

    fun addReceiveProcessor(processor: IMReceiveProcessor) {
        if (processor is SingleMessageReceiveProcessor || processor === OfflineBatchReceiveProcessor
            || processor is ReadReceiptReceiveProcessor || processor is SyncMessageReceiveProcessor
        ) {
            builtInProcessors.add(processor)
        }
        receiveController.addReceiveProcessor(processor)
    }

    fun removeReceiveProcessor(processor: IMReceiveProcessor) {
        receiveController.removeReceiveProcessor(processor)
    }

    fun addPublishProcessor(processor: IMPublishProcessor) {
        synchronized(publishProcessors) {
            publishProcessors.add(processor)
        }
    }

    fun hasPublishProcessors(): Boolean {
        synchronized(publishProcessors) {
            return publishProcessors.isNotEmpty()
        }
    }

    // ─── receiving ───

    override fun onMessageGet(message: IMBaseMessage) {
        receiveController.onNewMessage(message)
    }

    override fun onConnectStateChange(state: Int) {
        connectState.postValue(state)
    }

    // ─── sending ───

    /**
     * Sends the message through the publish chain on a worker thread. False when no user is
     * signed in.
     */
    override fun sendMessage(message: IMBaseMessage): Boolean {
        val scope = coroutine ?: return false
        scope.launch(Dispatchers.IO) {
            try {
                publish(message)
            } catch (e: Throwable) {
                IMErrorReporter.onError(IMPublishUnknownError(e))
            }
        }
        return true
    }

    @WorkerThread
    fun publish(message: IMBaseMessage): IMBaseMessage {
        val processors = synchronized(publishProcessors) { TreeSet(publishProcessors) }
        return PublishProcessorChain(message, processors, 0).proceed(this, message)
    }

    /**
     * Loads the page of stored messages older than messageId into the session of sessionId.
     */
    override fun loadMessage(sessionId: String?, messageId: String) {
        val contactId = sessionId ?: return
        val session = sessionCache[contactId] ?: return
        coroutine?.launch(Dispatchers.IO) {
            val messages = localRepo?.getMessagesBeforeId(contactId, messageId) ?: emptyList()
            synchronized(session) {
                session.addMessagesToEnd(messages.filter { !session.messages.contains(it) })
                session.dataState = if (messages.size < IMLocalRepository.DEFAULT_PAGE_COUNT) {
                    SessionData.STATE_COMPLETE
                } else {
                    SessionData.STATE_IDLE
                }
            }
            sessionLiveData[contactId]?.postValue(session)
        }
    }

    /**
     * Stores a message made on this device without sending it (the user card of a chat).
     */
    fun insertLocalChatMessage(message: IMChatMessage) {
        coroutine?.launch(Dispatchers.IO) {
            localRepo?.insertMessageSync(message)
            updateMsgInMemory(message)
        }
    }

    // ─── sessions ───

    fun getSessionDataLiveData(contactId: String): LiveData<SessionData> {
        val liveData = sessionLiveData.getOrPut(contactId) { MutableLiveData() }
        val session = sessionCache[contactId]
        if (session == null) {
            loadSession(contactId)
        } else {
            liveData.postValue(session)
        }
        return liveData
    }

    private fun loadSession(contactId: String) {
        val scope = coroutine ?: return
        val session = SessionData(contactId, ArrayList(), SessionData.STATE_LOADING, null)
        sessionCache[contactId] = session
        scope.launch(Dispatchers.IO) {
            val messages = lastMessagesLoader(contactId) ?: emptyList()
            synchronized(session) {
                session.addMessagesToEnd(messages.filter { !session.messages.contains(it) })
                session.dataState = if (messages.size < IMLocalRepository.DEFAULT_PAGE_COUNT) {
                    SessionData.STATE_COMPLETE
                } else {
                    SessionData.STATE_IDLE
                }
            }
            sessionLiveData[contactId]?.postValue(session)
        }
    }

    internal fun updateSessionLiveData(contactId: String? = null) {
        sessionCache.forEach { (id, session) ->
            if (contactId == null || contactId == id) {
                sessionLiveData[id]?.postValue(session)
            }
        }
    }

    /**
     * Puts the message into its open session (adds, replaces or, when deleted, removes it).
     */
    internal fun updateMsgInMemory(item: IMChatMessage) {
        val session = sessionCache[item.contactId]
        if (session != null) {
            synchronized(session) {
                // A message changed in place is the same to the list's diff (it holds the very
                // object): without a diff the whole list is shown anew.
                if (!session.newMessageUpdate(item)) {
                    session.cleanCallback()
                }
            }
            sessionLiveData[item.contactId]?.postValue(session)
        }
        val conversation = contactMap[item.contactId]
        if (item.isDelete() && conversation != null && conversation.message == item) {
            conversation.message = session?.messages?.firstOrNull { it.isUpdateContactLastMsg() }
            refreshContactData()
        }
    }

    private fun findMessage(clientId: String): IMChatMessage? {
        sessionCache.values.forEach { session ->
            synchronized(session) {
                session.messages.firstOrNull { it.localId == clientId }?.let { return it }
            }
        }
        return localRepo?.getMessageSync(clientId)
    }

    // ─── conversations ───

    internal suspend fun initContactData() {
        val conversations = contactInfoLoader() ?: return
        contactMap.clear()
        val unknownUsers = ArrayList<String>()
        conversations.forEach {
            val contactId = it.contact.contactId
            contactMap[contactId] = it
            if (!IMUserCache.contains(contactId)) {
                unknownUsers.add(contactId)
            }
        }
        refreshContactData()
        UnreadManager.init(conversations)
        if (unknownUsers.isNotEmpty()) {
            mIMUserInfoFetcher?.fetchList(unknownUsers)
        }
    }

    internal fun refreshContactData() {
        val list = contactMap.values.sortedWith(
            compareByDescending<ContactConversation> { it.contact.sortWeight ?: 0 }
                .thenByDescending { it.getTimeStamp() }
        )
        contactData.postValue(list)
    }

    fun getContact(contactId: String): IMContact? {
        return contactMap[contactId]?.contact
    }

    fun saveContactAndUser(contactId: String, sessionBean: UserSessionBean, user: IMUser) {
        val conversation = contactMap[contactId]
        conversation?.contact?.updateSessionInfo(sessionBean)
        coroutine?.launch(Dispatchers.IO) {
            localRepo?.getUserDao()?.insertUser(user)
            conversation?.let { localRepo?.getContactDao()?.updateContactInfo(it.contact) }
        }
        if (conversation != null) {
            refreshContactData()
        }
    }

    /**
     * Stores a sent or received chat message, moves its conversation up and updates its open
     * session.
     */
    @WorkerThread
    fun onChatMessageUpdateInBackground(message: IMChatMessage) {
        val myId = mImUserId ?: return
        if (message.contactId.isEmpty()) {
            message.setMyId(myId)
        }
        val contactId = message.contactId
        if (contactId.isEmpty()) {
            RemixLogger.w(TAG, "message $message belongs to no contact of $myId")
            return
        }
        val repo = localRepo
        var conversation = contactMap[contactId]
        if (conversation == null && !message.needCreateSession()) {
            repo?.insertMessageSync(message)
        } else {
            val isNew = conversation == null
            if (conversation == null) {
                val contact = IMContact(myId, message)
                contact.sortWeight = if (mIMHostFetcher?.customers()?.contains(contactId) == true) 1 else 0
                conversation = ContactConversation(contact, null)
            }
            if (message.isUpdateContactLastMsg()
                && (conversation.message == null || conversation.message == message || message.timeMs >= conversation.getTimeStamp())
            ) {
                conversation.contact.updateMessageInfo(message)
                conversation.message = message
            }
            repo?.updateMessageAndContact(conversation.contact, message)
            contactMap[contactId] = conversation
            refreshContactData()
            if (isNew && !IMUserCache.contains(contactId)) {
                mIMUserInfoFetcher?.fetch(contactId)
            }
        }
        updateMsgInMemory(message)
    }

    /**
     * The server refused the message clientId: it is marked failed with the server's reason.
     */
    @JvmOverloads
    fun markOneMsgFail(
        clientId: String,
        message: IMLocalOptionMessage,
        callback: ((IMChatMessage, String?) -> Unit)? = null
    ) {
        val chatMessage = findMessage(clientId) ?: return
        val reason = message.clientIdContainer?.reason
        chatMessage.errorMsg = reason
        chatMessage.state = IMChatMessage.STATE_ERROR
        onChatMessageUpdateInBackground(chatMessage)
        callback?.invoke(chatMessage, reason)
    }

    /**
     * Applies the labels and status the server reports for sent messages (delivered, read).
     */
    fun markOneMsgUpdate(data: IMUpdateStateData) {
        data.msgList?.forEach { item ->
            val chatMessage = findMessage(item.clientId) ?: return@forEach
            chatMessage.data?.let {
                it.label = item.label
                it.status = item.status
            }
            chatMessage.notifyUpdateLabelUI()
            onChatMessageUpdateInBackground(chatMessage)
        }
    }

    fun updateSyncData(data: IMSyncData) {
        localRepo?.updateSyncData(data)
    }

    internal suspend fun markSendingToFail() {
        localRepo?.markSendingMsgFail()
    }

    // ─── unread and deletion, for the screens ───

    fun getSessionUnreadNum(contactId: String): Int {
        return UnreadManager.getSessionUnreadNum(contactId)
    }

    fun markSessionRead(contactId: String) {
        if (UnreadManager.getSessionUnreadNum(contactId) <= 0) {
            return
        }
        coroutine?.launch {
            UnreadManager.markSessionRead(contactId)
        }
    }

    fun markAllIMRead() {
        coroutine?.launch {
            UnreadManager.markAllRead()
        }
    }

    fun deleteConversation(contactId: String) {
        coroutine?.launch {
            deleteConversationJob(contactId)
        }
    }

    fun deleteAllMessage(contactId: String) {
        coroutine?.launch {
            deleteAllMessageJob(contactId)
        }
    }

    fun deleteMessage(message: IMChatMessage) {
        coroutine?.launch {
            deleteMessageJob(message)
        }
    }

    /**
     * Keeps the unread counts in step with the read state of received messages: one that arrives
     * unread raises its conversation's count, one read on arrival (its chat is open) leaves it.
     */
    inner class ReadReceiptReceiveProcessor : IMReceiveProcessor {
        override fun priority(): Int = IMProcessor.RECEIVE_PRIORITY_BUILD_IN + 5

        override fun intercept(message: IMBaseMessage): Boolean {
            return message is IMChatMessage && message !is IMUpdateStateMessage
        }

        override fun processMessage(manager: IMManager, message: IMBaseMessage): IMBaseMessage? {
            val chatMessage = message as? IMChatMessage ?: return message
            if (chatMessage.needIncreaseUnreadNum() && chatMessage.contactId.isNotEmpty()
                && contactMap.containsKey(chatMessage.contactId)
            ) {
                runBlocking {
                    UnreadManager.onUnreadMessage(chatMessage)
                }
            }
            return message
        }

        override fun close() {
        }
    }
}

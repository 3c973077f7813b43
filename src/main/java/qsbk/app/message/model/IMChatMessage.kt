/*
 * Models one chat message both as a Room row in the "message" table and as a Gson payload, plus
 * UI-only state that is neither stored nor sent. The constructors derive contactId from the sender
 * and receiver relative to the current user, so a message is filed under the other party's
 * conversation whichever side sent it. Changes to state, media progress or copied content are
 * posted through a LiveDataWrapper as an Int level, which observers use to decide how much of the
 * message view to redraw. Equality and hashing rest only on localId, so two instances with the
 * same client id count as one message.
 */
package qsbk.app.message.model

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import qsbk.app.message.model.livedata.LiveDataWrapper
import qsbk.app.message.manager.IMManager
import qsbk.app.message.time.EncryptUtils
import qsbk.app.message.time.ServerClock
import qsbk.app.message.timer.exclusion.GsonExclude
import java.util.Locale

/**
 *  本地的消息模型类,也是数据库的model类
 **/
@Keep
@Entity(
    tableName = "message",
    indices = [Index(value = ["contact_id", "ts"]), Index(value = ["state"])]
)
open class IMChatMessage : IMBaseMessage {
    /**
     * 消息的本地id
     */
    @SerializedName("client_id")
    @ColumnInfo(name = "client_id")
    @PrimaryKey
    var localId = ""

    /**
     * 消息数据类型
     */
    @SerializedName("type")
    @ColumnInfo(name = "type")
    override var type: Int = 0


    /**
     * 消息发起人,可能是我,也可能是别人
     */
    @SerializedName("fid")
    @ColumnInfo(name = "fid")
    var fromId = ""

    /**
     * 消息接受人,可能是我,也可能是别人
     */
    @SerializedName("tid")
    @ColumnInfo(name = "tid")
    var toId = ""

    /**
     * 消息的会话类型
     */
    @SerializedName("session_type")
    @ColumnInfo(name = "session_type")
    var sessionType = ""

    /**
     * 消息发出的时间戳
     */
    @SerializedName("ts")
    @ColumnInfo(name = "ts")
    var timeMs: Long = 0L

    /**
     * 是否是新消息
     */
    @SerializedName("is_new")
    @GsonExclude
    @ColumnInfo(name = "is_new")
    var isNew: Boolean? = false

    /**
     * 消息存储的会话id
     */
    @GsonExclude
    @ColumnInfo(name = "contact_id")
    var contactId = ""

    /**
     * 数据内容
     */
    @SerializedName("data")
    @ColumnInfo(name = "data", typeAffinity = ColumnInfo.TEXT)
    var data: IMData? = null

    /**
     * 消息的发送状态
     */
    var state = STATE_UNKNOWN
        set(value) {
            // Every assignment posts a state-change level to observers, even one that keeps the
            // same value.
            field = value
            postValue(IMSendInfo.TYPE_STATE_CHANGE)
        }

    /**
     * 消息的发送进度
     */
    @GsonExclude
    @Ignore
    var sendInfo: IMSendInfo = IMSendInfo()

    /**
     * 是否忽略该消息
     */
    @SerializedName("ignore")
    @Ignore
    var ignoreFlag: Boolean? = true

    /**
     * 刷新该条消息view的级别
     */
    @GsonExclude
    @Ignore
    @Transient
    var notifyLevel = IMSendInfo.TYPE_STATE_CHANGE

    /**
     * 消息的离线标志
     */
    @GsonExclude
    @Ignore
    var offlineFlag: IMResultState = IMResultState.Default

    /**
     * 消息的未读标志
     */
    @GsonExclude
    @Ignore
    var unreadFlag: UiState = UiState.Default

    /**
     * 会话id
     */
    @SerializedName("session_id")
    @Ignore
    var sessionId: String? = null

    /**
     * 消息是否处理完成
     */
    @GsonExclude
    @ColumnInfo(name = "consume", defaultValue = "0")
    var consume = 0

    @Ignore
    var errorMsg: String? = null

    /**
     * Builds an empty-type message with blank ids, stamped with the corrected server time. With
     * myId, fid and tid all blank, toContactId matches toId first and returns fromId, which is
     * also blank.
     */
    constructor() : this(
        IMConstants.TYPE_EMPTY,
        "",
        "",
        "",
        "",
        "",
        ServerClock.getInstance().correctTime()
    )


    constructor(
        type: Int,
        myId: String,
        localId: String,
        fid: String,
        tid: String,
        sessionType: String,
        timeMs: Long,
    ) : super(type) {
        this.localId = localId
        this.type = type
        this.fromId = fid
        this.toId = tid
        this.sessionType = sessionType
        this.timeMs = timeMs
        // contactId is the other party. With myId "a", fid "a" and tid "b" it becomes "b"; with
        // tid "a" it becomes fid; if myId matches neither id it is blank.
        this.contactId = toContactId(myId, tid, fid)
    }

    /**
     * localId stays blank here. Because localId is the primary key and the only basis of equals,
     * messages built this way compare equal until it is set.
     */
    constructor(
        type: Int,
        myId: String,
        fid: String,
        tid: String,
        sessionType: String,
        timeMs: Long,
    ) : this(type, myId, "", fid, tid, sessionType, timeMs)

    fun isFromMe(myUserId: String): Boolean {
        return fromId == myUserId
    }

    fun isFromMe(): Boolean {
        // Falls back to a blank id when the IM user id is null, so the result is then true only if
        // fromId is also blank.
        return isFromMe(IMManager.getInstance().getImUserId() ?: "")
    }

    fun isToMe(myUserId: String): Boolean {
        return toId == myUserId
    }

    fun isMine(myUserId: String): Boolean {
        return isToMe(myUserId) || isFromMe(myUserId)
    }


    /**
     * 根据我的id刷新当前消息的会话id
     */
    fun setMyId(userId: String) {
        // Recomputes contactId from the stored toId and fromId. A userId matching neither of them
        // yields a blank contactId.
        contactId = toContactId(userId)
    }

    /**
     * Takes state, data, sequence numbers and time from another message, but keeps this instance's
     * localId and observers. Assigning state already posts a state-change level, and the last line
     * posts the other message's notifyLevel, so observers get two updates.
     */
    fun copy(other: IMChatMessage) {
        this.state = other.state
        this.data = other.data
        this.preSeq = other.preSeq
        this.thisSeq = other.thisSeq
        this.timeMs = other.timeMs
        postValue(other.notifyLevel)
    }

    fun toContactId(myUserId: String): String {
        return toContactId(myUserId, toId, fromId)
    }

    /** 是否能够安全展示,白名单模式,如果是新增的内部消息则自动视为不能展示 */
    open fun canBeDisplayWell(): Boolean {
        return IMConstants.displayWell(this)
    }

    /** 是否能够安全删除,白名单模式,如果是新增的内部消息则自动视为不能删除 */
    fun canDelete(): Boolean {
        return IMConstants.canDelete(this)
    }

    /** 更新媒体文件的本地处理进度或上传进度 */
    fun updateMediaProgress(
        localProgress: Int = -1,
        uploadProgress: Int = -1,
    ) {
        // A non-positive argument, including the default -1 and also 0, leaves that progress
        // unchanged. An upload-progress level is posted either way.
        if (localProgress > 0) {
            sendInfo.mediaLocalProcess = localProgress
        }
        if (uploadProgress > 0) {
            sendInfo.mediaUploadProgress = uploadProgress
        }
        postValue(IMSendInfo.TYPE_UPLOAD_PROGRESS)
    }

    /**
     * 用于ui判断所依赖业务
     */
    val isSending: Boolean
        get() = Companion.isSending(state)

    fun isDelete(): Boolean {
        return state == STATE_DELETE
    }

    /**
     * STATE_UNKNOWN counts as failure too, so a message whose state was never set reads as failed.
     */
    val isSendMgsFail: Boolean
        get() = Companion.isSendMsgFail(state)

    fun justIgnore(): Boolean {
        return ignoreFlag == true
    }

    /** 通知刷新全部的内容 */
    fun notifyUpdateAllUI() {
        // Only records the level and posts nothing. In this file the level is read only by copy,
        // which posts it from the source message.
        notifyLevel = IMSendInfo.TYPE_UPDATE_ALL
    }

    /** 只刷新文字内容 */
    fun notifyUpdateLabelUI() {
        notifyLevel = IMSendInfo.TYPE_LABEL_CHANGE
    }

    fun markAsDelete() {
        state = STATE_DELETE
    }

    open fun needIncreaseUnreadNum(): Boolean {
        // Only unread messages count. Update-state messages never count. System-info messages
        // defer to their IMSysContent when data is one, and count when data is null or of another
        // kind.
        if (state == STATE_UNREAD) {
            if (this is IMUpdateStateMessage) {
                return false
            }
            if (type == IMConstants.TYPE_SYSTEM_INFO) {
                val data = data ?: return true
                if (data is IMSysContent) {
                    return data.needAddUnreadNum()
                }
            }
            return true
        }
        return false
    }

    /***
     * 是否需要更新会话的最后一条消息
     * @return boolean
     */
    fun isUpdateContactLastMsg(): Boolean {
        // A system accost text sent by me, and any system-info message, leave the conversation's
        // last message unchanged.
        val isSysAccost = data is IMText && (data as IMText).isSystemAccost && isFromMe()
        val isUserCard = type == IMConstants.TYPE_SYSTEM_INFO
        return !isSysAccost && !isUserCard
    }

    fun needCreateSession(): Boolean {
        // System-info content can veto creating a session, and a system accost sent by me never
        // creates one; everything else does.
        if (type == IMConstants.TYPE_SYSTEM_INFO && data is IMSysContent && !(data as IMSysContent).needCreateSession()) {
            return false
        }
        return !(data is IMText && (data as IMText).isSystemAccost && isFromMe())
    }

    open fun postValue(level: Int) {
        liveDataWrapper.postValue(level)
    }

    @Transient
    private val liveDataWrapper = LiveDataWrapper<Int>()

    open fun getLiveData(): LiveData<Int> {
        return liveDataWrapper.getLiveData()
    }

    open fun observe(owner: LifecycleOwner, observer: Observer<Int>) {
        liveDataWrapper.observe(owner, observer)
    }

    open fun removeObserver(observer: Observer<Int>) {
        liveDataWrapper.removeObserver(observer)
    }

    open fun observeForever(observer: Observer<Int>) {
        liveDataWrapper.observeForever(observer)
    }

    /**
     * Compares only localId, so the same message with a different state or data is still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other !is IMChatMessage) false else localId == other.localId
    }

    override fun hashCode(): Int {
        return localId.hashCode()
    }

    override fun toString(): String {
        return "$localId:$type"
    }

    companion object {
        /**
         * The state values are stored in the state column, and isSending and isSendMsgFail below
         * test against them.
         */
        const val STATE_UNKNOWN = 0
        const val STATE_SENDING = 1
        const val STATE_SENT = 2
        const val STATE_UNREAD = 3
        const val STATE_READ = 4
        const val STATE_ERROR = 5
        const val STATE_DELETE = 6

        /**
         * The parts are joined with no separator before hashing, so ("ab","c") and ("a","bc") give
         * the same id. Lowercasing with Locale.ENGLISH keeps the hex digest independent of the
         * device locale.
         */
        fun getLocalId(vararg args: String): String {
            val s = StringBuilder()
            for (part in args) {
                s.append(part)
            }
            return EncryptUtils.encryptMD5ToString(s.toString()).lowercase(Locale.ENGLISH)
        }

        @JvmStatic
        fun newTextMessage(
            myId: String,
            fromId: String,
            toId: String,
            sessionType: String,
            text: IMText,
        ): IMChatMessage {
            return IMMessageFactory.newTextMessage(myId, fromId, toId, sessionType, text)
        }

        @JvmStatic
        fun newUserCardMessage(
            myId: String,
            toId: String,
            sessionType: String,
        ): IMChatMessage {
            return IMMessageFactory.newUserCardMessage(myId, toId, sessionType)
        }

        /**
         * The default timeMs is evaluated at each call, so each image gets the corrected server
         * time of its creation.
         */
        @JvmStatic
        fun newImageMessage(
            myId: String,
            toId: String,
            sessionType: String,
            image: IMImage,
            timeMs: Long = ServerClock.getInstance().correctTime(),
        ): IMChatMessage {
            return IMMessageFactory.newImageMessage(
                myId, toId, sessionType, image, timeMs
            )
        }

        @JvmStatic
        fun newMessage(
            type: Int,
            myId: String,
            fromId: String,
            toId: String,
            sessionType: String,
        ): IMChatMessage {
            return IMMessageFactory.newMessage(type, myId, fromId, toId, sessionType)
        }

        fun toContactId(
            myUserId: String,
            toId: String,
            fromId: String,
        ): String {
            // toId is checked first, so for a message from me to myself the result is fromId,
            // which is my own id.
            return if (myUserId == toId) {
                fromId
            } else if (myUserId == fromId) {
                toId
            } else {
                ""
            }
        }

        fun isSendMsgFail(state: Int): Boolean {
            return state == STATE_ERROR || state == STATE_UNKNOWN
        }

        fun isSending(state: Int): Boolean {
            return state == STATE_SENDING
        }
    }
}

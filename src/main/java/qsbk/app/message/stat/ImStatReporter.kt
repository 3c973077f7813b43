/*
 * Builds chat analytics events and passes each one to StatLogger.onEvent as a map of field names
 * to values. Public methods take a chat message or UI values and first drop cases that should not
 * be reported, such as null inputs, incoming or outgoing messages on the wrong path, system
 * accosts and ovo messages. Private helpers then turn data types, metrics and roles into label
 * strings. Contact names are read from IMUserCache when the event is built. Gift sends go to
 * LiveStat instead of StatLogger.
 */
package qsbk.app.message.stat

import qsbk.app.core.model.User
import app.core.stat.StatLogger
import qsbk.app.live.stat.LiveStat
import qsbk.app.live.stat.OvoStats
import qsbk.app.message.IMBizConstants
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMData
import qsbk.app.message.model.IMGiftDetail
import qsbk.app.message.model.IMImage
import qsbk.app.message.model.IMMetrics
import qsbk.app.message.model.IMOvoMessage
import qsbk.app.message.model.IMRole
import qsbk.app.message.model.IMSayHiData
import qsbk.app.message.model.IMText
import qsbk.app.message.model.IMVoice

object ImStatReporter {
    private const val TAG = "ImStat"

    /**
     * Does nothing when metrics is null; relationship may still be stored as null when the
     * relation string is not recognised.
     */
    private fun addMetrics(map: HashMap<String, Any?>, metrics: IMMetrics?) {
        metrics?.let {
            map["relationship"] = getRelationship(metrics.relation)
            map["chat_type"] = getChatType(metrics.chatType)
            map["chat_role"] = getChatRole(metrics.role)
        }
    }

    private fun getChatRole(role: IMRole?): String {
        // A null role or a null fidAnchor counts as 0, which gives the ordinary-user label.
        return if ((role?.fidAnchor ?: 0) > 0) "主播" else "普通用户"
    }

    /**
     * A null chatType, 1, or any value other than 2, 3 or 4 falls through to the manual-send
     * label.
     */
    private fun getChatType(chatType: Int?): String {
        //chat_type 1.正常发送2.系统自动3.主播点击4.视频结束自动发送
        return when (chatType) {
            2 -> "系统自动搭讪"
            3 -> "主播搭讪"
            4 -> "视频挂断自动搭讪"
            else -> "手动发送"
        }
    }

    private fun getContentType(data: IMData?): String {
        // Null data and every IMData type not listed here, including IMText and IMSayHiData, get
        // the text label.
        return when (data) {
            is IMImage -> "图片"
            is IMVoice -> "语音"
            is IMGiftDetail -> "礼物"
            else -> //其他情况默认当做文本
                "文本"
        }
    }

    /**
     * Uses sessionId when present. Otherwise it orders the two ids so both directions give one
     * key: the shorter id goes first, and string order breaks ties of equal length. For example,
     * from "205" to "31" gives "31_205", and from "31" to "205" also gives "31_205".
     */
    private fun getConversionId(message: IMChatMessage): String {
        return message.sessionId ?: if (message.fromId.length > message.toId.length
            || (message.fromId.length == message.toId.length && message.fromId > message.toId)
        ) {
            "${message.toId}_${message.fromId}"
        } else {
            "${message.fromId}_${message.toId}"
        }
    }

    /**
     * Reads tidAnchor rather than fidAnchor; the receive event uses this one.
     */
    private fun getOtherChatRole(role: IMRole?) = if ((role?.tidAnchor ?: 0) > 0) "主播" else "普通用户"

    /**
     * friend and acquaintance share one label; null or unknown relations give null.
     */
    private fun getRelationship(relation: String?): String? {
        return when (relation) {
            "friend", "acquaintance" -> "熟人"
            "blacked" -> "黑名单"
            "fan" -> "被关注"
            "stranger" -> "陌生人"
            else -> null
        }
    }

    private fun statGiftSend(message: IMChatMessage) {
        val user = User()
        // toLong throws NumberFormatException if contactId is not numeric.
        user.originId = message.contactId.toLong()
        user.name = IMUserCache.getUserName(message.contactId)
        LiveStat.statGiftSend("私聊", 0L, user, 0L, null)
    }

    /**
     * mobile_chat_button_click
     * @params
     * .chat_entrance: 入口位置
     * .other_id:     对方id
     */
    fun statChatBtnClick(otherId: String?, chatEntrance: String?) {
        // Either argument being null suppresses the event.
        if (otherId == null || chatEntrance == null) return
        StatLogger.onEvent("mobile_chat_button_click",
            hashMapOf<String, Any?>().apply {
                this["chat_entrance"] = chatEntrance
                this["other_id"] = otherId
                this["other_name"] = IMUserCache.getUserName(otherId)
            })
    }

    fun statChatReceiveSuccess(message: IMChatMessage) {
        // Only incoming messages are reported.
        if (message.isFromMe()) {
            return
        }
        val data = message.data
        // Metrics come only from text, image and say-hi data. Otherwise the role falls back to
        // ordinary user and the cost type is looked up with -1.
        val metrics = when (data) {
            is IMText -> data.metrics
            is IMImage -> data.metrics
            is IMSayHiData -> data.metrics
            else -> null
        }
        StatLogger.onEvent("mobile_chat_receive_success",
            HashMap<String, Any?>().apply {
                // Decided by the message type, not by the data class.
                this["chat_mode"] = if (message.type == IMBizConstants.TYPE_SAY_HI) "搭讪" else "手动发言"
                this["other_id"] = message.contactId
                this["other_name"] = IMUserCache.getUserName(message.contactId)
                this["chat_role"] = getOtherChatRole(metrics?.role)
                this["cost_type"] = OvoStats.getCostTypeName(metrics?.costType ?: -1)
                if (data is IMSayHiData) {
                    this["copy_id"] = data.text
                    // An empty string is used when the say-hi has no gift data.
                    this["gift_id"] = data.giftData?.giftId ?: ""
                }
            })
    }

    fun statChatRemind(buttonName: String, dontRemindAgain: Boolean = false) {
        StatLogger.onEvent("mobile_chat_remind_click",
            HashMap<String, Any?>().apply {
                this["button_type"] = buttonName + (if (dontRemindAgain) "（不再提醒）" else "")
            })
    }

    fun statChatSend(message: IMChatMessage, failReason: String? = null) {
        val data = message.data
        // This check runs before the IMOvoMessage check, so gift data in any message goes here.
        // Failed gifts are not reported at all, and no hand_click event is sent for gifts.
        if (data is IMGiftDetail) {//礼物点埋在 live
            if (message.state != IMChatMessage.STATE_ERROR) {
                statGiftSend(message)
            }
            return
        }

        if (message is IMOvoMessage) {
            return
        }

        val metrics: IMMetrics? = when (data) {
            is IMText -> data.metrics
            is IMImage -> data.metrics
            else -> null
        }
        val accost = when (data) {
            is IMText -> data.isSystemAccost
            is IMImage -> data.isSystemAccost
            else -> false
        }

        // Skips incoming messages and system accosts.
        if (!message.isFromMe() || accost) {//只对手动消息上报
            return
        }

        // Reports only a sent message that has metrics, or any failed message. For example, a sent
        // text without metrics logs nothing, while a failed voice message logs is_ok "no" with the
        // ordinary-user role. Other states log nothing.
        if ((metrics != null || message.state == IMChatMessage.STATE_ERROR) && (message.state == IMChatMessage.STATE_ERROR || message.state == IMChatMessage.STATE_SENT)) {
            StatLogger.onEvent("mobile_chat_hand_click",
                HashMap<String, Any?>().apply {
                    this["conversation_id"] = getConversionId(message)
                    this["other_id"] = message.contactId
                    this["other_name"] = IMUserCache.getUserName(message.contactId)
                    this["message_id"] = message.localId
                    this["content_type"] = getContentType(data)
                    this["chat_role"] = getChatRole(metrics?.role)
                    this["cost_type"] = OvoStats.getCostTypeName(metrics?.costType ?: -1)
                    this["is_ok"] = if (message.state == IMChatMessage.STATE_SENT) "yes" else "no"
                    //fail_reason
                    this["fail_reason"] = failReason
                })
        }
    }

    //进入im页面
    fun stateImPageVisit(chatEntrance: String?) {
        // Null or empty entrance means no event.
        if (chatEntrance.isNullOrEmpty()) return
        StatLogger.onEvent("mobile_chat_page_visit",
            HashMap<String, Any?>().apply {
                this["chat_entrance"] = chatEntrance
            })
    }

    //im 对话切换页面小版
    fun statIMSwitcherCardVisit() {
        StatLogger.onEvent("mobile_chat_broadcast_expose")
    }

    fun statVideoInviteExpose(contactId: String, videoPrice: Int) {
        StatLogger.onEvent("mobile_video_invite_expose",
            HashMap<String, Any?>().apply {
                this["anchor_id"] = contactId
                this["anchor_name"] = IMUserCache.getUserName(contactId)
                this["video_price"] = videoPrice
            })
    }

}

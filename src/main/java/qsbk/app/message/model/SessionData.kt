/*
 * Keeps one contact's messages newest first and records, after each change, a diff callback
 * between the list before and after it. Every mutation goes through modifyAndUpdateCallback, which
 * snapshots the list, applies the change and calls updateCallback. That step first lets
 * modifyBeforeUpdate put a reply-reward tips message at the head for anchors, then builds the
 * diff. Consumers read callback and reset it with cleanCallback.
 */
package qsbk.app.message.model

import android.util.Log
import qsbk.app.live.ui.ovo.OvoHelper
import qsbk.app.message.IMBizConstants
import qsbk.app.message.manager.IMManager
import qsbk.app.message.time.ServerClock

/**
 * 会话消息列表维护
 */
class SessionData(val contactId: String, val messages: ArrayList<IMChatMessage>, var dataState: Int = STATE_IDLE,
                  var callback: MessageDiffUtilCallback?, var lastUpdateTime: Long = System.currentTimeMillis()) {

    /**
     * Values for dataState; nothing in this class reads or changes dataState itself.
     */
    companion object {
        /**
         * 加载中
         */
        const val STATE_LOADING = 0

        /**
         * 加载结束
         */
        const val STATE_COMPLETE = 1

        /**
         * 空闲
         */
        const val STATE_IDLE = 2
    }


    private fun addMessage(message: IMChatMessage) {
        modifyAndUpdateCallback {
            messages.add(message)
            // Sorts by timeMs descending, so the newest message sits at index 0, e.g. times 5, 9,
            // 7 become 9, 7, 5; equal times keep their insertion order.
            messages.sortWith { message1, message2 ->
                if (message1.timeMs > message2.timeMs) {
                    -1
                } else if (message1.timeMs == message2.timeMs) {
                    0
                } else {
                    1
                }
            }
        }
    }


    private fun modifyAndUpdateCallback(action: () -> Unit) {
        // The copy is taken before the action so the diff has the old contents; passing messages
        // itself would make both sides the same list.
        val oldLst = java.util.ArrayList<IMChatMessage>().apply {
            addAll(messages)
        }
        action()
        updateCallback(oldLst)
    }

    /**
     * 只会针对第一条消息进行操作
     * 主播收到对方的消息且仍在过期时间内时，
     * 会查找下本地有没有tips消息，如果有，直接将那个message从message列表里抽取出来，插入到第一条消息
     * 如果没有，新建一条tips消息，插入到第一条
     */
    private fun modifyBeforeUpdate() {
        if (messages.size <= 0) {
            return
        }
        val firstMessage = messages[0]
        val imHostFetcher = IMManager.getInstance().imHostFetcher ?: return
        val chatConfig = imHostFetcher.chatConfig() ?: return
        // 拿到user id
        val myId = IMManager.getInstance().imUserId ?: return
        // The tips step needs all of these: the user is an anchor, the newest message came from
        // the other side, its status is 0 (a missing status counts as 0), and it has a label or is
        // a say-hi.
        if (!OvoHelper.isAnchor()) {
            return
        }
        if (firstMessage.isFromMe(myId)) {
            return
        }
        // 状态不为0时不处理
        val errorCode = firstMessage.data?.status ?: 0
        if (errorCode != 0) {
            return
        }
        if (firstMessage.data?.label != null || firstMessage.type == IMBizConstants.TYPE_SAY_HI) {
            // 时间超时
            if (ServerClock.getInstance().correctTime() - firstMessage.timeMs >= chatConfig.expire_seconds * 1000L) {
                return
            }
            var sysTipsMessage: IMChatMessage? = null
            // Removes every existing tips message and keeps the last one found for reuse, so at
            // most one remains. Its time becomes one ms after the newest message, so it still
            // leads in descending order.
            val iterator = messages.iterator()
            while (iterator.hasNext()) {
                val m = iterator.next()
                if (m.type == IMConstants.TYPE_REPLY_REWARD_TIPS) {
                    m.timeMs = firstMessage.timeMs + 1L
                    iterator.remove()
                    sysTipsMessage = m
                }
            }
            if (sysTipsMessage == null) {
                sysTipsMessage = IMChatMessage.newMessage(IMConstants.TYPE_REPLY_REWARD_TIPS, myId, myId, firstMessage.contactId, firstMessage.sessionType).apply {
                    timeMs = firstMessage.timeMs + 1L
                    data = IMSysContent(chatConfig.tips, null, 0, 0, 1)
                }
                messages.add(0, sysTipsMessage)
            } else {
                messages.add(0, sysTipsMessage)
            }
        }
    }

    private fun removeMessage(message: IMChatMessage) {
        modifyAndUpdateCallback {
            messages.remove(message)
        }
    }

    private fun updateCallback(list: List<IMChatMessage>) {
        // Runs after the change and before the diff, so the tips placement is part of the new side
        // the callback sees.
        modifyBeforeUpdate()
        // lastUpdateTime is reset on every call, skipped ones included, and starts at construction
        // time; changes under 50 ms apart leave callback null. Otherwise the callback gets the
        // live list, not a copy.
        if (System.currentTimeMillis() - lastUpdateTime < 50) {
            Log.d("SessionData", "update session message too soon")
            callback = null
        } else {
            callback = MessageDiffUtilCallback(list, this.messages)
        }
        lastUpdateTime = System.currentTimeMillis()
    }

    /**
     * 本地批量合并消息，追加到列表末尾
     */
    fun addMessagesToEnd(newMessages: Collection<IMChatMessage>) {
        modifyAndUpdateCallback {
            messages.addAll(newMessages)
        }
    }

    /**
     * 清除已经处理过的回调
     */
    fun cleanCallback() {
        callback = null
    }

    /**
     * Returns true when the message was added or removed. Returns false when a contained message
     * was copied into the entries with the same localId.
     */
    fun newMessageUpdate(message: IMChatMessage): Boolean {
        var updated = true
        if (messages.contains(message)) {
            if (message.isDelete()) {
                removeMessage(message)
            } else {
                //消息已经存在了message列表，更新一下自己
                for (m in messages) {
                    if (m.localId == message.localId) {
                        m.copy(message)
                    }
                }
                updated = false
            }
        } else {
            addMessage(message)
        }
        return updated
    }

    fun removeBlockMessage() {
        removeTypeMessage(103)
    }

    fun removeTypeMessage(type: Int) {
        modifyAndUpdateCallback {
            val iterator = messages.iterator()
            while (iterator.hasNext()) {
                val m = iterator.next()
                if (m.type == type) {
                    iterator.remove()
                }
            }
        }
    }

    fun clear() {

    }
}

package qsbk.app.message.manager

// ──────────────────────────────────────────────────────
// DeleteAllMessageJob
// ──────────────────────────────────────────────────────

/**
 * 删除某个对话的全部消息。
 *
 * 执行流程：
 * 1. 清除未读数 + 将内存中的会话置为无消息态
 * 2. 更新联系人列表
 * 3. 清空内存中的消息列表
 * 4. 删除本地DB中的消息记录
 *
 * @param contactId 会话ID
 */
internal suspend fun IMManager.deleteAllMessageJob(contactId: String) {
    // 清除未读数和内存会话状态
    UnreadManager.markSessionRead(contactId)
    // The contact entry stays in the map and only its message is cleared, so the conversation
    // remains listed with no message.
    contactMap[contactId]?.apply {
        // 清除会话消息
        message = null
    }
    // 更新会话列表
    refreshContactData()
    // 清除当前内存中的消息列表
    sessionCache[contactId]?.messages?.clear()
    // Memory is cleared and observers notified before the DB delete, so the UI updates even when
    // localRepo is null.
    updateSessionLiveData()
    // 删除本地DB中的消息
    localRepo?.deleteAllMessage(contactId)
}

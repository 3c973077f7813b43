package qsbk.app.message.manager

// ──────────────────────────────────────────────────────
// DeleteConversationJob
// ──────────────────────────────────────────────────────

/**
 * 删除整个会话。
 *
 * 执行流程：
 * 1. 清除未读数
 * 2. 从联系人Map中移除该会话
 * 3. 更新联系人列表
 * 4. 删除本地DB中的会话
 *
 * @param contactId 会话ID
 */
internal suspend fun IMManager.deleteConversationJob(contactId: String) {
    // 清除未读数
    UnreadManager.markSessionRead(contactId)
    // 移除本地Map中的会话信息
    contactMap.remove(contactId)
    // 更新会话列表
    refreshContactData()
    // 删除本地DB中的会话
    localRepo?.deleteConversation(contactId)
}

/*
 * Removes one message. The item is flagged as deleted and written into memory first, so in-memory
 * state changes before the database row is removed on the IO dispatcher.
 */
package qsbk.app.message.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import qsbk.app.message.model.IMChatMessage

// ──────────────────────────────────────────────────────
// DeleteMessageJob
// ──────────────────────────────────────────────────────

/**
 * 删除单条消息。
 *
 * 执行流程：
 * 1. 标记消息为删除状态
 * 2. 更新内存中的消息
 * 3. 在IO线程删除本地DB中的消息记录
 *
 * @param item 要删除的消息
 */
internal suspend fun IMManager.deleteMessageJob(item: IMChatMessage) {
    // 标记消息为已删除状态
    item.markAsDelete()
    // 更新内存中的消息
    updateMsgInMemory(item)
    // IO线程执行删除操作
    withContext(Dispatchers.IO) {
        // The row is matched by localId. If localRepo is null, only the in-memory deletion flag
        // changes.
        localRepo?.deleteMessage(item.localId)
    }
}

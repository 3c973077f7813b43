/*
 * Reads the stored conversation list straight from the local repository, without going through
 * contactMap.
 */
package qsbk.app.message.manager

import qsbk.app.message.model.ContactConversation

// ──────────────────────────────────────────────────────
// ContactInfoLoader
// ──────────────────────────────────────────────────────

/**
 * 加载本地DB中所有会话信息。
 *
 * @return 所有会话信息列表，如果 localRepo 为空则返回null
 */
internal suspend fun IMManager.contactInfoLoader(): List<ContactConversation>? {
    // No dispatcher switch is made here, so the query runs in the caller's coroutine context.
    return localRepo?.getAllContactInfo()
}

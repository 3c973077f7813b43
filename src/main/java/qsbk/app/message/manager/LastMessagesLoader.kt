package qsbk.app.message.manager

import qsbk.app.message.model.IMChatMessage

// ──────────────────────────────────────────────────────
// LastMessagesLoader
// ──────────────────────────────────────────────────────

/**
 * 加载本地DB中某个会话的最近消息。
 *
 * @param contactId 会话ID
 * @return 最近消息列表，如果 localRepo 为空则返回null
 */
internal suspend fun IMManager.lastMessagesLoader(contactId: String): List<IMChatMessage>? {
    // A null result means localRepo is missing, so callers should not read null as a session
    // without messages.
    return localRepo?.getLastMessages(contactId)
}

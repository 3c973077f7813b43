/*
 * Pairs a chat expiry duration in seconds with tip text.
 */
package qsbk.app.message.manager

data class ChatConfig(val expire_seconds: Long, val tips: String)

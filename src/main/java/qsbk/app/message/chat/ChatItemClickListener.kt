/*
 * Chat item callbacks: one resends by list position, one opens an image message.
 */
package qsbk.app.message.chat

import qsbk.app.message.model.IMChatMessage

interface ChatItemClickListener {
    fun onReSendClick(position: Int): Boolean
    fun onImageClick(message: IMChatMessage)
}

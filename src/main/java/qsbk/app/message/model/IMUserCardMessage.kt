package qsbk.app.message.model

import androidx.annotation.Keep

/**
 * Local message of type -1024 that shows the contact's card at the top of a chat.
 */
@Keep
class IMUserCardMessage : IMChatMessage()

package qsbk.app.message.widget

import android.text.Editable
import qsbk.app.core.utils.SimpleTextWatcher

/**
 * Watches the chat input field; each edit runs onChanged (the input view shows or hides 发送).
 */
class ChatInputTextWatcher(private val onChanged: () -> Unit) : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        onChanged()
    }
}

package qsbk.app.message.widget

import android.text.Editable
import qsbk.app.core.utils.SimpleTextWatcher

/**
 * Watches the chat input field; afterTextChanged is empty, so edits cause no side effect.
 */
class ChatInputTextWatcher : SimpleTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
    }
}

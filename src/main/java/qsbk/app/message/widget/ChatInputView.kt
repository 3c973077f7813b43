/*
 * Wraps the chat text field and its send button. Each edit shows the send button only when there
 * is text. The button, or the keyboard's send action, passes the trimmed text to
 * onBottomViewClickListener and clears the field. A tap on the field asks that listener to raise
 * the keyboard. ChatBottomView supplies the listener and reads editText to insert emoji.
 */
package qsbk.app.message.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.R
import qsbk.app.message.databinding.ChatBottomInputViewLayoutBinding
import qsbk.app.message.time.MainThreadRunner

class ChatInputView : FrameLayout {

    companion object {
        const val MAX_LINE = 15
        const val MAX_NUMBER = 1000
    }

    var onBottomViewClickListener: ChatBottomView.OnBottomViewClickListener? = null
    private val binding: ChatBottomInputViewLayoutBinding


    private fun clearEditFocus() {
        binding.bottomOriginEditId.clearFocus()
    }

    private fun requestEditFocus() {
        binding.bottomOriginEditId.requestFocus()
    }

    /**
     * Logs whichever view currently holds focus in the activity's content tree; the context must
     * be an Activity.
     */
    fun curFocus() = RemixLogger.w("curFocus: " + (context as Activity).findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.findFocus()?.toString())

    val editText get() = binding.bottomOriginEditId

    /**
     * Clears focus and hides the send button whatever the text is.
     */
    fun showOriginInput() {
        clearEditFocus()
        binding.bottomInputSend.visibility = View.GONE
        val strInfo = if (TextUtils.isEmpty(binding.bottomOriginEditId.text.toString())) {
            binding.bottomOriginEditId.hint.toString()
        } else ""
    }

    fun showRealInput() {
        requestEditFocus()
        // Also requests focus on every call. Whitespace-only text still shows the button, but a
        // click on it sends nothing.
        binding.bottomInputSend.visibility = if (binding.bottomOriginEditId.text.toString().isNotEmpty()) View.VISIBLE else View.GONE
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.chat_bottom_input_view_layout, this)
        binding = ChatBottomInputViewLayoutBinding.bind(this)

        binding.bottomInputSend.setOnClickListener {
            val s = binding.bottomOriginEditId.text.toString()
            // Text such as "   " trims to empty, so nothing is sent and the field keeps its
            // content.
            if (s.trim().isEmpty()) {
                return@setOnClickListener
            }
            // Sends the trimmed text, so " hi " goes out as "hi".
            onBottomViewClickListener?.onSendClick(binding.bottomOriginEditId.text.toString().trim())
            binding.bottomOriginEditId.setText("")
            // Posted to the main thread so focus returns after the text is cleared.
            MainThreadRunner.runInMain { binding.bottomOriginEditId.requestFocus() }
        }

        // The listener raises the keyboard, then focus is requested on the main thread.
        binding.bottomOriginEditId.setOnClickListener {
            onBottomViewClickListener?.onInputClick()
            MainThreadRunner.runInMain {
                binding.bottomOriginEditId.requestFocus()
            }
        }

        // Every edit reruns showRealInput, so the button tracks the text and the field keeps
        // focus.
        binding.bottomOriginEditId.addTextChangedListener(ChatInputTextWatcher { showRealInput() })

        binding.bottomOriginEditId.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // The keyboard's send key takes the same path as tapping the button.
                EditorInfo.IME_ACTION_SEND -> { // 发送
                    binding.bottomInputSend.performClick()
                    true
                }
                else -> {
                    // An Enter key-down is only logged. Returning false lets the EditText handle
                    // it as usual, inserting a newline.
                    if (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {// 换行手动监听
                        val lines: List<String> = (v as EditText).text.toString().split("\n")
                        RemixLogger.w("mutilline_softInput:   " + lines.size + "  " + v.lineCount)
                        false
                    } else false
                }
            }
        }
    }

}

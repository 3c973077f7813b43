/*
 * Send-state indicator that inflates its own layout and shows a loading view, a failure view or
 * neither. Taps on the failure view go to onReSendClickListener.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import qsbk.app.message.R
import qsbk.app.message.databinding.MessageStatesLayoutBinding

class MessageStatesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This is read at click time, so it can be set after construction; while it is null, taps on
     * the failure view do nothing.
     */
    var onReSendClickListener: View.OnClickListener? = null

    init {
        // This must come before the binding property, because initializers run in declaration
        // order and bind needs the inflated children.
        LayoutInflater.from(context).inflate(R.layout.message_states_layout, this)
    }

    private val binding: MessageStatesLayoutBinding = MessageStatesLayoutBinding.bind(this)

    init {
        binding.chatContentSendFail.setOnClickListener {
            onReSendClickListener?.onClick(it)
        }
    }

    fun hideAll() {
        binding.chatContentSendFail.visibility = GONE
        binding.loadingView.visibility = GONE
    }

    fun showFail() {
        hideAll()
        binding.chatContentSendFail.visibility = VISIBLE
    }

    fun showLoading() {
        hideAll()
        binding.loadingView.visibility = VISIBLE
    }
}

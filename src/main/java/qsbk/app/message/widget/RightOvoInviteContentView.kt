/*
 * Right-side invite content that supplies only its layout and text view, so the title, button and
 * price getters keep the base class's null defaults.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import qsbk.app.message.R

class RightOvoInviteContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : OvoInviteContentView(context, attrs, defStyleAttr) {

    override fun getContentLayoutId() = R.layout.layout_chat_ovo_invite_content_right

    override fun getOvoInviteTextView() = findViewById<AppCompatTextView>(R.id.chat_ovo_invite_text_right)!!
}

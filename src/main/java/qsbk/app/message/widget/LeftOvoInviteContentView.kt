/*
 * Left-side invite content: it supplies the layout that the base class inflates while it is being
 * constructed, and it finds the text, title, price and button views by their left-suffixed ids.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import qsbk.app.message.R

class LeftOvoInviteContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : OvoInviteContentView(context, attrs, defStyleAttr) {

    override fun getContentLayoutId() = R.layout.layout_chat_ovo_invite_content_left

    /**
     * This is non-null asserted because the base class requires a text view, so a layout without
     * this id throws here.
     */
    override fun getOvoInviteTextView() = findViewById<AppCompatTextView>(R.id.chat_ovo_invite_text_left)!!

    override fun getOvoInviteTitleView() = findViewById<AppCompatTextView>(R.id.chat_ovo_invite_title_left)

    override fun getOvoInvitePriceView() = findViewById<AppCompatTextView>(R.id.chat_ovo_invite_price_left)

    override fun getOvoInviteBtnView() = findViewById<AppCompatTextView>(R.id.chat_ovo_invite_left)
}

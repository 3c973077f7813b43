/*
 * Base for invite message content: it inflates the subclass's layout into itself during
 * construction. Only the text view is required, and the title, button and price views default to
 * null.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView

abstract class OvoInviteContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // This runs before subclass initializers, so getContentLayoutId must not depend on
        // subclass fields.
        inflate()
    }

    @LayoutRes
    abstract fun getContentLayoutId(): Int

    private fun inflate() {
        LayoutInflater.from(context).inflate(getContentLayoutId(), this)
    }

    open fun getOvoInviteTitleView(): AppCompatTextView? = null

    abstract fun getOvoInviteTextView(): AppCompatTextView

    open fun getOvoInviteBtnView(): AppCompatTextView? = null

    open fun getOvoInvitePriceView(): AppCompatTextView? = null
}

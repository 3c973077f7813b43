/*
 * The left-side gift bubble supplies the layout for the base class to inflate and maps the
 * abstract views onto its generated binding.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.message.R
import qsbk.app.message.databinding.LayoutChatGiftContentLeftBinding

class LeftGiftContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GiftContentView(context, attrs, defStyleAttr){

    override val contentLayoutId: Int
        get() = R.layout.layout_chat_gift_content_left

    /**
     * bind finds the child views because the base init has already inflated the layout into this
     * view before this initializer runs.
     */
    private val binding = LayoutChatGiftContentLeftBinding.bind(this)

    override val giftImageView: SimpleDraweeView
        get() = binding.giftImage

    override val giftOriginView: AppCompatTextView
        get() = binding.giftOrigin

    override val giftNameView: AppCompatTextView
        get() = binding.giftName
}

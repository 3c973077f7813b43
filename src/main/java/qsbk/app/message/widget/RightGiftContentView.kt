/*
 * Right-side gift content that binds to the right gift layout and exposes its image, name and
 * origin views through view binding.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.message.R
import qsbk.app.message.databinding.LayoutChatGiftContentRightBinding

class RightGiftContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GiftContentView(context, attrs, defStyleAttr) {

    /**
     * bind(this) needs the layout already inflated into this view when this initializer runs, and
     * it throws if a bound child is missing.
     */
    private val binding: LayoutChatGiftContentRightBinding = LayoutChatGiftContentRightBinding.bind(this)

    override val contentLayoutId get() = R.layout.layout_chat_gift_content_right

    override val giftImageView: SimpleDraweeView get() = binding.giftImage

    override val giftNameView: AppCompatTextView get() = binding.giftName

    override val giftOriginView: AppCompatTextView get() = binding.giftOrigin
}

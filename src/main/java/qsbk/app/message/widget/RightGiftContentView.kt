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
     * bind(this) requires layout_chat_gift_content_right to be inflated into this view before this
     * initializer runs, after the superclass constructor.
     */
    private val binding: LayoutChatGiftContentRightBinding = LayoutChatGiftContentRightBinding.bind(this)

    override fun getContentLayoutId() = R.layout.layout_chat_gift_content_right

    override fun getGiftImageView(): SimpleDraweeView = binding.giftImage

    override fun getGiftNameView(): AppCompatTextView = binding.giftName

    override fun getGiftOriginView(): AppCompatTextView = binding.giftOrigin
}

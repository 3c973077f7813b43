package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.message.R
import qsbk.app.message.databinding.ChatUserLeftLayoutBinding

class LeftUserChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : UserChatView(context, attrs, defStyleAttr) {

    /**
     * bind(this) needs the chat_user_left_layout children already attached when this initializer
     * runs, after the superclass constructor. A missing id makes binding throw.
     */
    private val binding: ChatUserLeftLayoutBinding = ChatUserLeftLayoutBinding.bind(this)

    override fun getAvatarView(): SimpleDraweeView = binding.chatAvatarLeft

    override fun getContentImageView(): SimpleDraweeView = binding.chatContentImgLeft

    override fun getContentLayoutId() = R.layout.chat_user_left_layout

    override fun getContentTextView(): AppCompatTextView = binding.chatTextLeft

    override fun getMsgLabelView(): TextView = binding.chatLabelLeft

    override fun getMsgSendStatesView(): MessageStatesView = binding.contentSendStatesLeft

    override fun getOvoInviteContentView(): OvoInviteContentView = binding.chatContentOvoInviteLeft

    override fun getSayHiContentView(): SayHiContentView = binding.chatContentSayHiLeft

    /**
     * The return type is narrowed to LeftGiftContentView, so callers holding this class get the
     * left type without a cast.
     */
    override fun getGiftContentView(): LeftGiftContentView = binding.chatContentGiftLeft
}

package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.message.R
import qsbk.app.message.databinding.ChatUserRightLayoutBinding

class RightUserChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : UserChatView(context, attrs, defStyleAttr) {

    /**
     * bind(this) needs the chat_user_right_layout children already attached when this initializer
     * runs, after the superclass constructor. A missing id makes binding throw.
     */
    private val binding: ChatUserRightLayoutBinding = ChatUserRightLayoutBinding.bind(this)

    override fun getAvatarView(): SimpleDraweeView = binding.chatAvatarRight

    override fun getContentImageView(): SimpleDraweeView = binding.chatContentImgRight

    override fun getContentLayoutId() = R.layout.chat_user_right_layout

    override fun getContentTextView(): AppCompatTextView = binding.chatTextRight

    override fun getMsgLabelView(): TextView = binding.chatLabelRight

    override fun getMsgSendStatesView(): MessageStatesView = binding.contentSendStatesRight

    override fun getOvoInviteContentView(): OvoInviteContentView = binding.chatContentOvoInviteRight

    override fun getSayHiContentView(): SayHiContentView = binding.chatContentSayHiRight

    /**
     * Unlike the left view, this returns the base GiftContentView type, so callers need a cast to
     * reach RightGiftContentView members.
     */
    override fun getGiftContentView(): GiftContentView = binding.chatContentGiftRight
}

/*
 * Left-aligned chat row that binds itself to the left chat layout through view binding. It hands
 * the base class the avatar, image, text, label, send-state, invite, say-hi and gift views from
 * that layout, and each getter reads them from the same binding.
 */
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
     * bind(this) searches this view's children, so the layout must already be inflated into it
     * when this initializer runs; a missing bound child makes bind throw.
     */
    private val binding: ChatUserLeftLayoutBinding = ChatUserLeftLayoutBinding.bind(this)

    override val avatarView: SimpleDraweeView get() = binding.chatAvatarLeft

    override val contentImageView: SimpleDraweeView get() = binding.chatContentImgLeft

    override val contentLayoutId get() = R.layout.chat_user_left_layout

    override val contentTextView: AppCompatTextView get() = binding.chatTextLeft

    override val msgLabelView: TextView get() = binding.chatLabelLeft

    override val msgSendStatesView: MessageStatesView get() = binding.contentSendStatesLeft

    override val ovoInviteContentView: OvoInviteContentView get() = binding.chatContentOvoInviteLeft

    override val sayHiContentView: SayHiContentView get() = binding.chatContentSayHiLeft

    /**
     * This narrows the type to LeftGiftContentView, while the right-side row exposes the general
     * GiftContentView.
     */
    override val giftContentView: LeftGiftContentView get() = binding.chatContentGiftLeft
}

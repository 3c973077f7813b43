/*
 * Right-aligned chat row that binds itself to the right chat layout through view binding. It hands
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
import qsbk.app.message.databinding.ChatUserRightLayoutBinding

class RightUserChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : UserChatView(context, attrs, defStyleAttr) {

    /**
     * bind(this) searches this view's children, so the layout must already be inflated into it
     * when this initializer runs; a missing bound child makes bind throw.
     */
    private val binding: ChatUserRightLayoutBinding = ChatUserRightLayoutBinding.bind(this)

    override val avatarView: SimpleDraweeView get() = binding.chatAvatarRight

    override val contentImageView: SimpleDraweeView get() = binding.chatContentImgRight

    override val contentLayoutId get() = R.layout.chat_user_right_layout

    override val contentTextView: AppCompatTextView get() = binding.chatTextRight

    override val msgLabelView: TextView get() = binding.chatLabelRight

    override val msgSendStatesView: MessageStatesView get() = binding.contentSendStatesRight

    override val ovoInviteContentView: OvoInviteContentView get() = binding.chatContentOvoInviteRight

    override val sayHiContentView: SayHiContentView get() = binding.chatContentSayHiRight

    /**
     * Declared as the general GiftContentView, unlike the left row's LeftGiftContentView, so
     * callers see only the base type.
     */
    override val giftContentView: GiftContentView get() = binding.chatContentGiftRight
}

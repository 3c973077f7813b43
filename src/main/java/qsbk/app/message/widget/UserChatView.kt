/*
 * Abstract base for one chat message row: each subclass supplies a layout id and the avatar,
 * content, label and send-status views inside it, and this class fills those views from an
 * IMChatMessage. update() is the entry point. It calls reset, then updateSendInfo, wires the
 * avatar click and finally calls updateContent, which dispatches on the message type to one
 * private binder and then sets the label. Each binder makes its own view visible and fills it from
 * the matching IMData subtype. MAX_WIDTH and MAX_SIZE are shared caps for bubble width and image
 * size.
 */
package qsbk.app.message.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.ext.extGone
import qsbk.app.core.model.User
import qsbk.app.core.utils.DisplayUtils
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.IMBizConstants
import qsbk.app.message.R
import qsbk.app.message.chat.ChatItemClickListener
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMConstants
import qsbk.app.message.model.IMData
import qsbk.app.message.model.IMGiftDetail
import qsbk.app.message.model.IMImage
import qsbk.app.message.model.IMOvo
import qsbk.app.message.model.IMOvoInvite
import qsbk.app.message.model.IMSayHiData
import qsbk.app.message.model.IMText
import qsbk.app.message.model.IMUser
import qsbk.app.message.stat.ImStatReporter
import qsbk.app.message.util.getTextWithDeepLink

abstract class UserChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read in this class's init block, before subclass property initializers run, so overrides
     * must not depend on subclass fields.
     */
    @get:LayoutRes
    abstract val contentLayoutId: Int

    /**
     * 头像
     */
    abstract val avatarView: SimpleDraweeView

    /**
     * 消息体：图片
     */
    abstract val contentImageView: SimpleDraweeView

    /**
     * 消息体：文案
     */
    abstract val contentTextView: AppCompatTextView

    /**
     * 消息体：礼物
     */
    abstract val giftContentView: GiftContentView

    /**
     * 消息体：邀请
     */
    abstract val ovoInviteContentView: OvoInviteContentView

    /**
     * 打招呼
     */
    abstract val sayHiContentView: SayHiContentView

    /**
     * 标签信息view
     */
    abstract val msgLabelView: TextView

    /**
     * 消息发送状态view
     */
    abstract val msgSendStatesView: MessageStatesView

    /**
     * 消息点击回调
     */
    var onMessageClickListener: ChatItemClickListener? = null

    companion object {

        /**
         * Screen width minus 120dp, computed once on first use; for example, a 1080px screen at
         * density 3 gives 1080 - 360 = 720.
         */
        val MAX_WIDTH by lazy { DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(120) }

        /**
         * Longest allowed image side, 180dp; at density 3 that is 540px.
         */
        val MAX_SIZE by lazy { DisplayUtils.dp2Px(180) }
    }

    init {
        // attachToRoot true makes the subclass layout's views direct children of this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(contentLayoutId, this, true)
    }

    private fun updateGiftContent(item: IMChatMessage) {
        // Gift bubbles always take the full MAX_WIDTH.
        giftContentView.layoutParams.width = MAX_WIDTH
        giftContentView.isVisible = true
        (item.data as? IMGiftDetail)?.let { data ->
            val gift = data.gift
            // When the detail carries no gift object, the view is bound from giftId alone.
            if (gift == null) {
                giftContentView.bindGiftById(data.giftId)
            } else {
                giftContentView.bindGift(gift)
            }
        }
    }

    private fun updateImageContent(item: IMChatMessage) {
        contentImageView.isVisible = true

        (item.data as? IMImage)?.let { data ->
            var w = if (data.width > 0) data.width else MAX_SIZE shr 1
            var h = if (data.height > 0) data.height else MAX_SIZE shr 1
            // Shrinks the longer side to MAX_SIZE and keeps the aspect ratio with integer
            // division; for example, with MAX_SIZE 540, a 1080x720 image gives h = 540*720/1080 =
            // 360 and w = 540. Square images fall to the else branch and become 540x540. Images
            // within the limit keep their own size and are not enlarged.
            if (w > MAX_SIZE || h > MAX_SIZE) {
                if (w > h) {
                    h = MAX_SIZE * h / w
                    w = MAX_SIZE
                } else {
                    w = MAX_SIZE * w / h
                    h = MAX_SIZE
                }
            }
            contentImageView.layoutParams.width = w
            contentImageView.layoutParams.height = h
            RemixLogger.w("im updateImageContent: ${data.width}/${data.height} -> $w/$h")
            contentImageView.setImageURI(data.imageUrl)
            contentImageView.setOnClickListener {
                onMessageClickListener?.onImageClick(item)
            }
        }
    }

    private fun updateOvoContent(item: IMChatMessage) {
        contentTextView.isVisible = true
        (item.data as? IMOvo)?.let {
            // The icon is mirrored depending on whether the current user sent the message.
            val iconId =
                if (item.isFromMe()) R.drawable.chat_ovo_right else R.drawable.chat_ovo_left

            contentTextView.text = it.content
            contentTextView.compoundDrawablePadding = DisplayUtils.dp2Px(10)
            contentTextView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateOvoInviteContent(item: IMChatMessage) {
        ovoInviteContentView.isVisible = true
        (item.data as? IMOvoInvite)?.let {
            // Received invites get a widened bubble plus title, description and button text from
            // the host's invite config, and each field is replaced only when non-null. Own invites
            // only get their content text, and only when it is non-empty.
            if (!item.isFromMe()) {
                ovoInviteContentView.layoutParams.width = MAX_WIDTH
                IMManager.instance.imHostFetcher?.anchorInviteConfig()?.let { config ->
                    val title = config.title
                    if (title != null) {
                        ovoInviteContentView.getOvoInviteTitleView()?.text = title
                    }
                }

                IMManager.instance.imHostFetcher?.anchorInviteConfig()?.let { config ->
                    val desc = config.desc
                    if (desc != null) {
                        ovoInviteContentView.getOvoInviteTextView()?.text = desc
                    }
                }

                IMManager.instance.imHostFetcher?.anchorInviteConfig()?.let { config ->
                    val btnDesc = config.buttonDesc
                    if (btnDesc != null) {
                        ovoInviteContentView.getOvoInviteBtnView()?.text = btnDesc
                    }
                }
                ovoInviteContentView.getOvoInvitePriceView()?.text = it.priceDesc

                // An exposure stat is reported every time a received invite is bound.
                ImStatReporter.statVideoInviteExpose(item.contactId, it.price)
            } else {
                if (!it.content.isNullOrEmpty()) {
                    ovoInviteContentView.getOvoInviteTextView()?.text = it.content
                }
            }
        }
    }

    private fun updateSayHiContent(item: IMChatMessage) {
        contentTextView.isVisible = true
        // The say-hi view is shown even when giftData is null; its gift parts are filled only when
        // a gift is present.
        sayHiContentView.isVisible = true
        (item.data as? IMSayHiData)?.let {
            contentTextView.text = it.text

            it.giftData?.let { gift ->
                sayHiContentView.getGiftImageView().setImageURI(gift.pic)
                // Timed-out gifts get a half-white overlay; others get a transparent one, so a
                // reused view clears any earlier dimming.
                sayHiContentView.getGiftImageView().hierarchy?.setOverlayImage(
                    ColorDrawable(
                        resources.getColor(
                            if (it.isTimeout) {
                                R.color.transparent_50_percent_white
                            } else {
                                R.color.transparent
                            }
                        )
                    )
                )

                sayHiContentView.getGiftStatusView().visibility = if (it.isAccept) VISIBLE else GONE

                // The sender sees fromTitle and the receiver sees toTitle; the selected state of
                // the title and description follows isTimeout.
                sayHiContentView.getGiftTitleView().text =
                    if (item.isFromMe()) gift.fromTitle else gift.toTitle
                sayHiContentView.getGiftTitleView().isSelected = it.isTimeout

                sayHiContentView.getGiftDescView().text = gift.desc
                sayHiContentView.getGiftDescView().isSelected = it.isTimeout
            }
        }
    }

    private fun updateTextContent(item: IMChatMessage) {
        // Caps the bubble width so long text wraps before MAX_WIDTH.
        contentTextView.maxWidth = MAX_WIDTH
        contentTextView.isVisible = true
        (item.data as? IMText)?.let {
            contentTextView.text = it.getTextWithDeepLink()
            // Without LinkMovementMethod, the clickable spans from getTextWithDeepLink would not
            // respond to taps.
            contentTextView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    open fun reset() {
        // Only these four views are hidden here; the type binders below turn on the view they
        // need.
        avatarView.isVisible = false
        msgSendStatesView.isVisible = false
        contentImageView.isVisible = false
        contentTextView.isVisible = false
    }

    @CallSuper
    open fun update(message: IMChatMessage, user: IMUser?) {
        // Runs first so that state from a previous message is cleared when the row is reused.
        reset()
        updateSendInfo(message.state)

        avatarView.setOnClickListener {
            user?.let {
                // The current user's own avatar always opens the detail page. Another user's
                // avatar opens it only when their contact record has isShowUserPage true. With no
                // contact record, or a null user, the tap does nothing.
                val canJump = if (TextUtils.equals(IMManager.instance.imUserId, it.id)) {
                    true
                } else {
                    val contact = IMManager.instance.getContact(it.id)
                    contact?.isShowUserPage ?: false
                }

                if (canJump) {
                    ARouter.getInstance().build("/user/detail").withSerializable("user", User().apply {
                        name = it.name
                        originId = it.id.toLong()
                        origin = 2
                        intro = it.intro
                        headUrl = it.icon
                        isFollow = it.follow == true
                    }).navigation(context)
                }
            }
        }

        avatarView.isVisible = true
        avatarView.setImageURI(user?.icon)

        updateContent(message)
    }

    open fun updateContent(message: IMChatMessage) {

        // 按消息类型更新消息体：1 文本、2 图片、6 礼物、8 ovo、9 ovo 邀请、10 打招呼
        when (message.type) {
            IMConstants.TYPE_TEXT -> updateTextContent(message)
            IMConstants.TYPE_IMAGE -> updateImageContent(message)
            IMBizConstants.TYPE_GIFT -> updateGiftContent(message)
            IMBizConstants.TYPE_OVO -> updateOvoContent(message)
            IMBizConstants.TYPE_OVO_INVITE -> updateOvoInviteContent(message)
            IMBizConstants.TYPE_SAY_HI -> updateSayHiContent(message)
            else -> Unit
        }

        updateLabelContent(message.data)
    }

    fun updateLabelContent(data: IMData?) {
        // Null data hides the label and leaves its text and selection as they were.
        if (data == null) {
            msgLabelView.extGone()
            return
        }

        msgLabelView.extGone(!data.label.isNullOrBlank())
        msgLabelView.text = data.label

        // The label is selected only on the left side, for data that is neither say-hi nor timed
        // out; the right side is always unselected.
        if (this is LeftUserChatView) {
            msgLabelView.isSelected = data !is IMSayHiData && !data.isTimeout
        } else {
            msgLabelView.isSelected = false
        }
    }

    fun updateSendInfo(sendState: Int) {
        // Only RightUserChatView shows send state: loading while sending, a fail mark after a
        // failure, and hideAll otherwise. On the left, the status view stays hidden from reset().
        if (this is RightUserChatView) {
            when {
                IMChatMessage.isSending(sendState) -> {
                    msgSendStatesView.isVisible = true
                    msgSendStatesView.showLoading()
                }
                IMChatMessage.isSendMsgFail(sendState) -> {
                    msgSendStatesView.isVisible = true
                    msgSendStatesView.showFail()
                }
                else -> {
                    msgSendStatesView.hideAll()
                }
            }
        }
    }
}

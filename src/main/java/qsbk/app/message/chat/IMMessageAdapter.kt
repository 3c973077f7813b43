/*
 * Binds a list of IMChatMessage items to chat bubble, system notice, user card and fallback
 * layouts. A MultiTypeDelegate turns each message's type code into a view type, and convert
 * dispatches on that view type. Each binder except the unknown one calls showTime, which compares
 * the message with the next item to decide whether to print a timestamp. Outgoing messages are
 * recognised by matching the sender id against the IM manager's current user and drawn on the
 * right with the locally built mMe profile. Incoming ones are drawn on the left with the contact
 * from IMUserCache, and click and long-click targets are registered on the holder for the host
 * list.
 */
package qsbk.app.message.chat

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.core.user.UserInfoHelper
import qsbk.app.core.adapter.base.BaseViewHolder
import qsbk.app.core.adapter.base.multi.delegate.MultiTypeDelegate
import qsbk.app.message.IMBizConstants
import qsbk.app.message.R
import qsbk.app.message.cache.IMUserCache
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMConstants
import qsbk.app.message.model.IMSysContent
import qsbk.app.message.model.IMUser
import qsbk.app.message.util.extTimeFormatInMilliSeconds
import qsbk.app.message.util.getTextWithDeepLink
import qsbk.app.message.widget.BaseIMAdapter
import qsbk.app.message.widget.LeftUserChatView
import qsbk.app.message.widget.UserCardView
import qsbk.app.message.widget.UserChatView
import qsbk.app.message.widget.recyclerview.IMViewHolder

/**
 * reSendClickListener receives both message taps and resend taps. It is a mutable property, so the
 * host can replace it after construction.
 */
class IMMessageAdapter(data: List<IMChatMessage>, reSendClickListener: ChatItemClickListener) : BaseIMAdapter(data) {

    companion object {
        const val ADAPTER_TYPE_UNKNOWN = -1
        const val ADAPTER_TYPE_TEXT = 1
        const val ADAPTER_TYPE_IMAGE = 2
        const val ADAPTER_TYPE_SYSTEM_INFO = 3
        const val ADAPTER_TYPE_GIFT = 4
        const val ADAPTER_TYPE_OVO = 5
        const val ADAPTER_TYPE_OVO_INVITE = 9

        const val MAX_TIME_BTW_MESSAGE = 5 * 60 * 1000  // 如果两条消息时间戳相差于该值，认为消息存在时间间隔

        const val ADAPTER_TYPE_SAY_HI = 10
        /**
         * 卡片
         */
        const val ADAPTER_TYPE_USER_CARD = -2
    }

    /**
     * Built once when the adapter is created, so later changes to the logged-in user's avatar or
     * name only appear in a new adapter.
     */
    private val mMe: IMUser = IMUser(UserInfoHelper.getUserIdStr(), UserInfoHelper.getUserAvatar(), UserInfoHelper.getUserName())
    var reSendClickListener: ChatItemClickListener = reSendClickListener

    init {
        // Six message types share chat_user_layout: text, image, gift, OVO, OVO invite and say-hi.
        // Reply-reward tips and system info both use the system layout, and any unlisted code
        // falls to the unknown layout.
        multiTypeDelegate = object : MultiTypeDelegate<IMChatMessage>() {
            override fun getItemType(entity: IMChatMessage): Int {
                val type = entity.type

                // maps the message type code to the adapter view type
                return when (type) {
                    IMConstants.TYPE_TEXT -> ADAPTER_TYPE_TEXT
                    IMConstants.TYPE_IMAGE -> ADAPTER_TYPE_IMAGE
                    IMConstants.TYPE_REPLY_REWARD_TIPS -> ADAPTER_TYPE_SYSTEM_INFO
                    IMBizConstants.TYPE_GIFT -> ADAPTER_TYPE_GIFT
                    IMConstants.TYPE_SYSTEM_INFO -> ADAPTER_TYPE_SYSTEM_INFO
                    IMBizConstants.TYPE_OVO -> ADAPTER_TYPE_OVO
                    IMBizConstants.TYPE_OVO_INVITE -> ADAPTER_TYPE_OVO_INVITE
                    IMBizConstants.TYPE_SAY_HI -> ADAPTER_TYPE_SAY_HI
                    IMBizConstants.TYPE_USER_CARD -> ADAPTER_TYPE_USER_CARD
                    else -> ADAPTER_TYPE_UNKNOWN
                }
            }

        }
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_TEXT, R.layout.chat_user_layout)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_IMAGE, R.layout.chat_user_layout)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_GIFT, R.layout.chat_user_layout)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_SYSTEM_INFO, R.layout.chat_system)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_UNKNOWN, R.layout.chat_unknow_layout)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_OVO, R.layout.chat_user_layout)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_OVO_INVITE, R.layout.chat_user_layout)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_SAY_HI, R.layout.chat_user_layout)
        multiTypeDelegate.registerItemType(ADAPTER_TYPE_USER_CARD, R.layout.chat_user_card_layout)
    }

    private fun showTime(helper: BaseViewHolder, item: IMBaseMessage) {
        val message = item as IMChatMessage
        val display = timeNeedShow(helper, item)

        val tv_chat_time = helper.getView<TextView>(R.id.chat_time_id)
        // Hidden first because holders are recycled; otherwise a timestamp from a previously bound
        // row could remain. A timeMs of 0 or less never shows a time.
        tv_chat_time.visibility = View.GONE
        if (message.timeMs > 0 && display) {
            val date = extTimeFormatInMilliSeconds(message.timeMs)
            tv_chat_time.visibility = View.VISIBLE
            tv_chat_time.text = date
        }
    }

    //用于服务端端定义消息类型，用户端不能识别显示的消息
    private fun showUnknownLayout(helper: IMViewHolder, item: IMChatMessage) {
        // The null check covers a layout without this container, in which case nothing is written.
        val left_chat_container = helper.getView<LeftUserChatView>(R.id.left_chat_container)
        if (left_chat_container == null) {
            return
        }
        left_chat_container.contentTextView.text = "不支持的消息类型，请升级到最新版本"

    }

    /**
     * Shows a time when this message is more than MAX_TIME_BTW_MESSAGE ahead of the item at the
     * next position. For example, 1,000,000 ms against a next item at 600,000 ms gives 400,000 >
     * 300,000, so the time shows, while a gap of exactly 300,000 does not. A holder not yet laid
     * out (layoutPosition -1) shows nothing unless it is the last item.
     */
    private fun timeNeedShow(holder: BaseViewHolder, data: IMBaseMessage): Boolean {
        val position = holder.adapterPosition
        val count = itemCount
        return if (position == count - 1) {    // 最后一条无条件展示时间
            true
        } else if (holder.layoutPosition == -1) false else {
            val nextPosition = holder.layoutPosition + 1
            if (nextPosition < 0 || nextPosition >= itemCount) {
                false
            } else {
                val nextMessage: IMChatMessage? = getData()[nextPosition]
                if (data is IMChatMessage && nextMessage != null) {
                    data.timeMs - nextMessage.timeMs > MAX_TIME_BTW_MESSAGE
                } else {
                    false
                }
            }
        }
    }


    private fun updateNormalChat(helper: IMViewHolder, item: IMBaseMessage) {
        val msg = item as IMChatMessage
        val left_chat_root = helper.getView<UserChatView>(R.id.left_chat_container)
        val right_chat_root = helper.getView<UserChatView>(R.id.right_chat_container)
        showTime(helper, item)

        // Both sides are hidden before one is shown, since a recycled holder may have displayed a
        // message from the other direction.
        left_chat_root.visibility = View.GONE
        right_chat_root.visibility = View.GONE

        left_chat_root.onMessageClickListener = reSendClickListener
        right_chat_root.onMessageClickListener = reSendClickListener

        helper.addOnLongClickListener(R.id.chat_text_right)
        helper.addOnLongClickListener(R.id.chat_content_img_right)

        helper.addOnLongClickListener(R.id.chat_text_left)
        helper.addOnLongClickListener(R.id.chat_content_img_left)

        if (IMManager.getInstance().imUserId == msg.fromId) {
            right_chat_root.visibility = View.VISIBLE
            right_chat_root.update(msg, mMe)
            // The listener reads adapterPosition at click time, so the reported position stays
            // correct after items are inserted or removed above it.
            right_chat_root.msgSendStatesView.onReSendClickListener = View.OnClickListener { reSendClickListener.onReSendClick(helper.adapterPosition) }
        } else {
            left_chat_root.visibility = View.VISIBLE
            // If the contact is not cached, the left container is made visible but update is not
            // called, so it keeps whatever it last showed.
            val user = IMUserCache.get(msg.contactId)
            if(user != null) {
                left_chat_root.update(msg, user)
            }
        }

        helper.addOnClickListener(R.id.chat_text_left)
        helper.addOnClickListener(R.id.chat_text_right)
        helper.addOnClickListener(R.id.chat_content_gift_left)
        helper.addOnClickListener(R.id.chat_content_gift_right)
        helper.addOnClickListener(R.id.chat_ovo_invite_left)
    }

    private fun updateSysInfo(helper: BaseViewHolder, message: IMChatMessage) {
        showTime(helper, message)
        val data = message.data
        // Only system payloads with non-null content are rendered; otherwise the content view
        // keeps its previous text. LinkMovementMethod makes the deep-link spans tappable.
        if (data is IMSysContent && data.content != null) {
            val content = helper.getView<TextView>(R.id.content)
            if (content != null) {
                content.text = getTextWithDeepLink(data)
                content.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    private fun statIMPushClick(getuiPushPayload: String) {
    }

    private fun updateUserCard(helper: BaseViewHolder, message: IMChatMessage) {
        showTime(helper, message)
        val userOverview = helper.getView<UserCardView>(R.id.user_card_container)
        if (userOverview != null) {
            userOverview.update(message)
        }
    }

    override fun convert(helper: IMViewHolder, item: IMChatMessage?) {
        if (item == null) {
            return
        }
        // An exception while binding one item is printed and swallowed so the list keeps drawing.
        // In that case subscribe is not reached for that item.
        try {
            when (helper.getItemViewType()) {
                ADAPTER_TYPE_TEXT, ADAPTER_TYPE_IMAGE, ADAPTER_TYPE_GIFT, ADAPTER_TYPE_OVO, ADAPTER_TYPE_OVO_INVITE, ADAPTER_TYPE_SAY_HI -> updateNormalChat(helper, item)
                ADAPTER_TYPE_SYSTEM_INFO -> updateSysInfo(helper, item)
                ADAPTER_TYPE_UNKNOWN -> showUnknownLayout(helper, item)
                ADAPTER_TYPE_USER_CARD -> updateUserCard(helper, item)
                else -> showUnknownLayout(helper, item)
            }
            helper.subscribe(item)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

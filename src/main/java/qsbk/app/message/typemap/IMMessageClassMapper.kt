package qsbk.app.message.typemap

import qsbk.app.message.converter.IMBaseMessageAdapter
import qsbk.app.message.model.IMBalanceUpdateMessage
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMDiamondLimitMessage
import qsbk.app.message.model.IMGiftMessage
import qsbk.app.message.model.IMOvoInviteMessage
import qsbk.app.message.model.IMOvoMessage
import qsbk.app.message.model.IMRouteNavigationMessage
import qsbk.app.message.model.IMSayHiMessage
import qsbk.app.message.model.IMUpdateStateMessage
import qsbk.app.message.model.IMUserUpgradeMessage

class IMMessageClassMapper : IMBaseMessageAdapter() {

    /**
     * Picks the IMBaseMessage subclass for a message type code. Any code not listed falls back to
     * the base adapter's mapping.
     */
    override fun getTypeFromDataType(type: Int): Class<out IMBaseMessage>? = when (type) {
        // Codes 6, 8, 9, 10 and 204 share their numbers with IMDataClassMapper, which picks the
        // data class for the same code.
        6 -> IMGiftMessage::class.java
        8 -> IMOvoMessage::class.java
        204 -> IMUpdateStateMessage::class.java
        9 -> IMOvoInviteMessage::class.java
        10 -> IMSayHiMessage::class.java
        -8 -> IMDiamondLimitMessage::class.java
        1013 -> IMBalanceUpdateMessage::class.java//余额变化
        1100 -> IMRouteNavigationMessage::class.java
        1101 -> IMUserUpgradeMessage::class.java // 用户升级消息
        else -> super.getTypeFromDataType(type)
    }
}

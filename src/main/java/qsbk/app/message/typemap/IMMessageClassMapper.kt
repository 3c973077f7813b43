/*
 * Maps business type codes to the IMBaseMessage subclass representing a whole message, and hands
 * unlisted codes to IMBaseMessageAdapter. It covers the same five codes as IMDataClassMapper, with
 * matching model classes, plus four message-only types that have no payload class in that mapper.
 */
package qsbk.app.message.typemap

import qsbk.app.message.IMBizConstants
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
     * Returns a Class, not an instance, so the caller builds the object. Branches are checked top
     * to bottom, so if two constants shared one value the earlier branch would win.
     */
    override fun getTypeFromDataType(type: Int): Class<out IMBaseMessage>? = when (type) {
        IMBizConstants.TYPE_GIFT -> IMGiftMessage::class.java
        IMBizConstants.TYPE_OVO -> IMOvoMessage::class.java
        IMBizConstants.TYPE_UPDATE_STATE -> IMUpdateStateMessage::class.java
        IMBizConstants.TYPE_OVO_INVITE -> IMOvoInviteMessage::class.java
        IMBizConstants.TYPE_SAY_HI -> IMSayHiMessage::class.java
        IMBizConstants.TYPE_DIAMOND_LIMIT -> IMDiamondLimitMessage::class.java
        IMBizConstants.TYPE_BALANCE_UPDATE -> IMBalanceUpdateMessage::class.java//余额变化
        IMBizConstants.TYPE_ROUTE_NAVIGATION -> IMRouteNavigationMessage::class.java
        IMBizConstants.TYPE_USER_UPGRADE -> IMUserUpgradeMessage::class.java // 用户升级消息
        else -> super.getTypeFromDataType(type)
    }
}

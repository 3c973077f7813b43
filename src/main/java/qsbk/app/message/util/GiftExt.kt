package qsbk.app.message.util

import qsbk.app.core.model.GiftData
import qsbk.app.message.model.SimpleGiftInfo

/**
 * The part of a gift a chat message shows: id, name and picture.
 */
fun GiftData.extConvertToSimpleGiftInfo(): SimpleGiftInfo {
    return SimpleGiftInfo(id, giftName ?: "", imageUrl ?: "")
}

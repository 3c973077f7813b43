/*
 * Links the gift picker back to one wish slot. On confirm, it puts the chosen gift and diamond
 * value into the given WishGiftView, then has WishDialog recount the total cost.
 */
package qsbk.app.live.ui.wish

import qsbk.app.core.model.GiftData
import qsbk.app.live.ui.wish.model.WishGiftItem
import qsbk.app.live.ui.wish.widget.WishGiftView

class GiftSelectListener(private val wishGiftView: WishGiftView, private val wishDialog: WishDialog) :
    WishGiftSelectDialog.OnWishGiftSelectListener {
    override fun onGiftSelectedConfirmClick(diamond: Long, giftData: GiftData) {
        wishGiftView.makeWishMode(giftData, WishGiftItem.fake(giftData.id, diamond))
        wishDialog.onWishGiftItemUpdateDiamond(diamond)
    }

}

package qsbk.app.live.ui.wish.repository

import qsbk.app.live.ui.wish.model.WishGiftItem

/**
 * 提交许愿单结果
 */
data class MakeWishResult(val code: Int, val item: WishGiftItem? = null)

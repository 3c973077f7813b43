/*
 * Builds the rows of a user profile info list: two fixed gift-count rows first, then one row per
 * entry of each non-null category-1 extra group, with the type field telling them apart (1
 * received, 2 sent, 3 extra).
 */
package qsbk.app.remix.ui.user.widget

import qsbk.app.core.model.UserExtra
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.NumberFormatUtils
import qsbk.app.remix.R

data class UserPageUserInfoItem(val type:Int, val label: String, val content: String?) {
    companion object {

        /**
         * A null or empty extra list yields just the two gift rows; null groups, other categories
         * and groups with null items are skipped.
         */
        @JvmStatic
        fun build(totalGiftRecv: Long, totalGiftSend: Long, extra: List<UserExtra?>? = null): List<UserPageUserInfoItem> {
            val dataList: MutableList<UserPageUserInfoItem> = mutableListOf()
            dataList.add(
                    UserPageUserInfoItem(
                            1,
                            AppHelper.getString(R.string.user_info_gift_rcv),
                            NumberFormatUtils.formatNum(totalGiftRecv)
                    )
            )
            dataList.add(
                    UserPageUserInfoItem(
                            2,
                            AppHelper.getString(R.string.user_info_gift_send),
                            NumberFormatUtils.formatNum(totalGiftSend)
                    )
            )
            if (extra.isNullOrEmpty().not()) {
                for (item in extra!!) {
                    val items = item?.items
                    if (item != null && item.category == 1 && items != null) {
                        for (e in items) {
                            // An entry with null or empty values shows "-"; otherwise only its
                            // first value is used and any further values are dropped.
                            val value = e.values
                            dataList.add(
                                    UserPageUserInfoItem(
                                            3,
                                            e.name,
                                            if (value?.isNotEmpty() == true) value[0].value else "-"
                                    )
                            )
                        }
                    }
                }
            }
            // Returns a read-only copy rather than the mutable list it built.
            return dataList.toList()
        }
    }
}

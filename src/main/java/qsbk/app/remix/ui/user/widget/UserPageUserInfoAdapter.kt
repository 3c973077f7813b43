/*
 * Binds each UserPageUserInfoItem to the user_page_user_info_item layout by writing the item's
 * label and content into two text views.
 */
package qsbk.app.remix.ui.user.widget

import qsbk.app.core.adapter.base.BaseQuickAdapter
import qsbk.app.core.adapter.base.BaseViewHolder
import qsbk.app.remix.R

class UserPageUserInfoAdapter(data: List<UserPageUserInfoItem>) : BaseQuickAdapter<UserPageUserInfoItem, BaseViewHolder>(
    R.layout.user_page_user_info_item, data
) {

    override fun convert(holder: BaseViewHolder, item: UserPageUserInfoItem?) {
        // A null item returns early without touching the holder, so a reused row keeps the text it
        // last showed.
        if (null == item) return

        holder.setText(R.id.tv_user_info_label, item.label)
        holder.setText(R.id.tv_user_info_content, item.content)

    }

}

/*
 * Binds a list of ContactConversation items into a recycler list. Every row uses the same
 * container layout and a single view type, and each item is handed to the IMContactItemView inside
 * its row.
 */
package qsbk.app.message

import androidx.fragment.app.FragmentActivity
import qsbk.app.core.adapter.BaseRecyclerViewAdapter
import qsbk.app.message.model.ContactConversation
import qsbk.app.message.widget.IMContactItemView

class IMContactChatAdapter(val activity: FragmentActivity, list: List<ContactConversation>) :
    BaseRecyclerViewAdapter<ContactConversation>(activity, list) {

    companion object {
        val CONTACT_TYPE = R.layout.latest_chat_item
    }

    override fun getLayoutId(position: Int): Int {
        return R.layout.latest_chat_item_container
    }

    override fun getViewType(position: Int): Int {
        return CONTACT_TYPE
    }

    override fun updateData(
        position: Int,
        helper: ViewHolder,
        index: Int,
        obj: ContactConversation
    ) {
        // The nullable cast lets a missing item view through as null, so binding is skipped; a
        // view of another type would throw instead.
        val contactView = helper.getView(R.id.item) as IMContactItemView?
        contactView?.bind(obj)
    }

}

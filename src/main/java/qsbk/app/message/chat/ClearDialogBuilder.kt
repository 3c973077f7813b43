/*
 * Builds the confirm dialog for clearing a chat. On confirm it runs the base handling, then asks
 * IMManager to delete all messages for the activity's current contact, and it does nothing if the
 * contact or its id is null.
 */
package qsbk.app.message.chat

import qsbk.app.core.widget.dialog.DialogFragment
import qsbk.app.core.widget.dialog.DialogBuilder
import qsbk.app.message.manager.IMManager

class ClearDialogBuilder(private val activity: ChatDetailActivity, style: Int) : DialogBuilder.ActionDialogBuilder(style) {

    override fun onPositiveActionClicked(fragment: DialogFragment) {
        super.onPositiveActionClicked(fragment)
        activity.contact?.apply {
            contactId?.apply {
                IMManager.getInstance().deleteAllMessage(this)
            }
        }
    }
}

/*
 * Reacts to an IMUserUpgradeMessage that has data. On the UI thread, when a FragmentActivity is
 * attached, it refreshes resources, via checkGiftResUpdate when that activity is a
 * LiveBaseActivity and via TemplateUtils.updateConfigInfo otherwise, and then shows
 * UserUpgradeDialog. Without such an activity it only logs a warning. The message is returned
 * unchanged in every path.
 */
package qsbk.app.message.processor

import androidx.fragment.app.FragmentActivity
import qsbk.app.core.ext.runOnUiThread
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.utils.TemplateUtils
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMUserUpgradeMessage

class UserUpgradeProcessor : IMReceiveProcessor {
    companion object {
        const val RECEIVE_PRIORITY_UPDATE_BALANCE = 41
    }

    override fun priority(): Int {
        return RECEIVE_PRIORITY_UPDATE_BALANCE
    }

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMUserUpgradeMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage {
        if (message !is IMUserUpgradeMessage) return message
        // Messages without data return here, with no refresh and no dialog.
        val data = message.data ?: return message

        runOnUiThread {
            // The activity is looked up when the block runs on the UI thread, not when the message
            // arrives.
            val ctx = AppHelper.getInstance().attachedActivity
            if (ctx is FragmentActivity) {
                // anchorUser is non-null only inside a LiveBaseActivity, so in the else branch it
                // is always null when passed to updateConfigInfo.
                val anchorUser = (ctx as? LiveBaseActivity)?.anchor
                if (ctx is LiveBaseActivity) {
                    RemixLogger.d(
                        "message",
                        "processMessage IMUserUpgradeMessage(${message.type}) ," +
                            " $data. anchorUser=${anchorUser?.originId}(${anchorUser?.origin})." +
                            " checkGiftResUpdate()."
                    )
                    ctx.checkGiftResUpdate()
                } else {
                    RemixLogger.d(
                        "message",
                        "processMessage IMUserUpgradeMessage(${message.type}) ," +
                            " $data. anchorUser=${anchorUser?.originId}(${anchorUser?.origin})." +
                            " ConfigInfoUtil.instance().updateConfigInfo()."
                    )
                    TemplateUtils.instance().updateConfigInfo(true, anchorUser)
                }
                // The dialog is shown after the refresh call in both branches.
                UserUpgradeDialog.of(data).show(ctx)
            } else {
                RemixLogger.w(
                    "message",
                    "processMessage(${message.type}) IMUserUpgradeMessage, $data. " +
                        "show UserUpgradeDialog failed(attachedActivity=null)."
                )
            }
        }
        return message
    }

    override fun close() {}
}

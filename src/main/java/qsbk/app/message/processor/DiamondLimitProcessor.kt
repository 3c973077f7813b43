/*
 * Handles IMDiamondLimitMessage by marking the outgoing chat message named by its client id as
 * failed and passing the failure to the send statistic. Then, on the UI thread, it opens a pay
 * dialog over the attached FragmentActivity or, when there is none, toasts the reason carried in
 * the message. The same message object is returned unchanged.
 */
package qsbk.app.message.processor

import androidx.fragment.app.FragmentActivity
import qsbk.app.core.ext.runOnUiThread
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.presenter.PayPresenter
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMDiamondLimitMessage
import qsbk.app.message.stat.ImStatReporter

class DiamondLimitProcessor : IMReceiveProcessor {
    companion object {
        const val RECEIVE_PRIORITY_COIN_LIMIT = 100
    }

    override fun priority(): Int {
        return RECEIVE_PRIORITY_COIN_LIMIT
    }

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMDiamondLimitMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage {
        if (message is IMDiamondLimitMessage) {
            // The sent message is rejected: mark it failed and report the send result
            message.clientIdContainer?.clientId?.let {
                // The callback receives the failed chat message and an error source, and both are
                // passed straight to the send statistic; with no client id this step is skipped.
                imManager.markOneMsgFail(
                    it,
                    message
                ) { imChatMsg: IMChatMessage, errFrom: String? ->
                    ImStatReporter.statChatSend(imChatMsg, errFrom)
                }
            }

            // Processors run on the receive thread; the dialog or toast is shown on the UI thread
            runOnUiThread {
                // The activity is read when the block runs on the UI thread, not when the message
                // arrives, so it is whichever activity is attached at that moment.
                if (AppHelper.getInstance().attachedActivity is FragmentActivity) {
                    val attachedActivity = AppHelper.getInstance().attachedActivity as FragmentActivity
                    PayPresenter(attachedActivity).showToPayDialog("私聊")
                } else {
                    // With no FragmentActivity and no reason, nothing is shown.
                    message.clientIdContainer?.reason?.let { ToastUtils.Short(it) }
                }
            }
        }
        return message
    }

    override fun close() {}
}

package qsbk.app.message.receive

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qsbk.app.message.IMProcessor
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMAuthFailMessage
import qsbk.app.message.model.IMBaseMessage

/**
 * Handles only IMAuthFailMessage.
 */
class IMOtherMessageProcessor : IMReceiveProcessor{
    override fun priority(): Int =  IMProcessor.RECEIVE_PRIORITY_OTHER

    private fun gotoLoginPage(imManager: IMManager,message: IMAuthFailMessage) {
        // reset runs on the main dispatcher. If imManager.coroutine is null, nothing runs.
        imManager.coroutine?.launch(Dispatchers.Main){
            imManager.reset()
            message.desc?.reason
        }
    }

    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMAuthFailMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage? {
        Log.d("IMReceiveProcessor","IMOtherMessageProcessor processMessage")
        if (message is IMAuthFailMessage) {
            gotoLoginPage(imManager, message)
            // Auth failures return null. Any other message is returned unchanged.
            return null
        }
        return message
    }

    override fun close() {

    }
}

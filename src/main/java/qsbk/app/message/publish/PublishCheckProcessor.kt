/*
 * Gates sending a chat message behind a server check: intercept blocks the publishing thread on
 * checkValid, which wraps the asynchronous HTTP post in a suspendable coroutine that
 * CheckMsgCallback resumes. On success the chain continues with the same message. On failure the
 * callback shows the server message as a toast and resumes with an IMPublishException, which
 * intercept turns into an error state, a stat report and an early return. Messages that are not
 * IMChatMessage pass through unchecked.
 */
package qsbk.app.message.publish

import android.util.Log
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import qsbk.app.core.net.HttpClient
import qsbk.app.core.net.RequestCallback
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.ui.ovo.FreeCardCache
import qsbk.app.message.IMProcessor
import qsbk.app.message.IMPublishProcessor
import qsbk.app.message.IMPublishProcessor.PublishChain
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMText
import qsbk.app.message.stat.ImStatReporter

/**
 *  checks if we can send chat message
 */
class PublishCheckProcessor : IMPublishProcessor {
    companion object {
        const val TAG = "CheckProceed"
    }

    /**
     * Suspends until CheckMsgCallback resumes cont, returning the server's consume value or
     * throwing its IMPublishException; the third post argument joins "check_msg" with localId, so
     * each message gets its own key.
     */
    private suspend fun checkValid(message: IMChatMessage): Int {
        return suspendCancellableCoroutine { cont ->
            HttpClient.getInstance().post(
                "https://live.app.example/im/checkmsg",
                CheckMsgCallback(message, cont),
                "check_msg" + message.localId,
                true
            )
        }
    }

    override fun priority() = IMProcessor.PUBLISH_PRIORITY_CHECK_PROCESS

    override fun intercept(imManager: IMManager, chain: PublishChain): IMBaseMessage {
        Log.d("im_publish_processor", "PublishCheckProcessor processMessage")
        val message = chain.pre()
        if (message is IMChatMessage) {
            try {
                // runBlocking keeps intercept synchronous, so the chain waits for the server reply
                // before going on.
                runBlocking {
                    checkValid(message)
                }
            } catch (e: Exception) {
                message.state = IMChatMessage.STATE_ERROR
                message.errorMsg = e.message
                ImStatReporter.statChatSend(message, message.errorMsg)
                // Returning here stops the chain, so later processors never see this message.
                return message
            }
        }
        return chain.proceed(imManager, message)
    }

    class CheckMsgCallback(
        private val message: IMChatMessage,
        private val cont: CancellableContinuation<Int>
    ) : RequestCallback() {
        override fun getParams(): MutableMap<String, String> {
            val map = HashMap<String, String>()
            map["type"] = message.type.toString()
            map["session_type"] = message.sessionType
            map["fid"] = message.fromId
            map["tid"] = message.toId
            map["client_id"] = message.localId
            val data = message.data
            // Only text payloads send their text as data; other types send just the message
            // metadata.
            if (data is IMText) {
                map["data"] = data.text
            }
            map["ts"] = message.timeMs.toString()
            return map
        }

        override fun onFailed(code: Int, msg: String) {
            AppHelper.getInstance().runOnUiThread {
                ToastUtils.Short(msg)
            }
            val e = IMPublishException(code, msg)
            cont.resumeWithException(e)
        }

        override fun onSuccess(data: JSONObject) {
            val consume = data.optInt("consume")
            cont.resume(consume)
            // card_total is cached after the continuation resumes; optInt gives 0 when the field
            // is missing.
            FreeCardCache.cache("free_card_message", data.optInt("card_total"))
        }
    }
}

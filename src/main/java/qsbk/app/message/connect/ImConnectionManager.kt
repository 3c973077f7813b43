/*
 * Keeps a single process-wide holder of at most one active connection and routes connect,
 * reconnect, close and send calls to it. Connecting a new connection first force-disconnects the
 * previous one. Sending comes in two forms: a callback version and a suspend version that wraps
 * it. When the connection is down, a send fails at once with code -1 and triggers a reconnect
 * instead of queueing the message.
 */
package qsbk.app.message.connect

import kotlinx.coroutines.suspendCancellableCoroutine
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.publish.IMPublishException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ImConnectionManager {
    private var currentConnection: ImConnection<IMBaseMessage>? = null

    companion object {
        @Volatile
        private var instance: ImConnectionManager? = null

        fun getInstance(): ImConnectionManager {
            return instance ?: synchronized(this) {
                instance ?: ImConnectionManager().also { instance = it }
            }
        }
    }


    /**
     * Leaves currentConnection set, so isConnect keeps asking the closed connection.
     */
    fun close() {
        currentConnection?.disconnect(true)
    }

    fun connect(imConnection: ImConnection<IMBaseMessage>) {
        // Forces the old connection down before replacing it, so two connections are never left
        // running at once.
        close()
        this.currentConnection = imConnection
        currentConnection?.connect()
    }

    fun isConnect(): Boolean = currentConnection?.isConnected() ?: false

    fun reconnect() {
        currentConnection?.reconnect()
    }

    /**
     * The message is not retained; after a -1 error the caller must resend once a reconnect
     * succeeds.
     */
    fun sendMessage(message: IMBaseMessage, callback: SendCallback?) {
        if (isConnect()) {
            currentConnection?.sendMessage(message, callback)
        } else {
            callback?.onError(-1, "service not connect")
            currentConnection?.reconnect()
        }
    }

    interface SendCallback {
        fun onSuccess()
        fun onError(errorCode: Int, errMsg: String)
    }

    /**
     * Suspends until the callback fires. On success it resolves with the same message object, and
     * on error it throws IMPublishException carrying the code and text. The isActive checks keep a
     * late callback from resuming a cancelled or already-resumed continuation.
     */
    suspend fun <T : IMBaseMessage> sendMessage(message: T): T = suspendCancellableCoroutine { cont ->
        sendMessage(message, object : SendCallback {
            override fun onSuccess() {
                // Chat messages are marked sent before the caller resumes, so the returned object
                // already shows the new state.
                if (message is IMChatMessage) {
                    message.state = IMChatMessage.STATE_SENT
                }
                if (cont.isActive) {
                    cont.resume(message)
                }
            }

            override fun onError(errorCode: Int, errMsg: String) {
                if (cont.isActive) {
                    cont.resumeWithException(IMPublishException(errorCode, errMsg))
                }
            }
        })
    }
}

/*
 * Keeps an IM connection alive over an MQTT client and reports its state and incoming messages to
 * an IMMessageListener. connect() looks up a host on a single-thread executor, then
 * connectInternal() creates the client and starts an asynchronous connect whose result comes back
 * through listener. Failed connects, lost connections and sends made while offline all schedule
 * reconnect() on the main-looper handler, with a delay that grows between tries. Incoming payloads
 * are parsed on the same executor and passed to the listener. disconnect(true) marks the instance
 * as closed and shuts the executor down, so later reconnects do nothing until disconnect(false) is
 * called.
 */
package qsbk.app.message.connect

import android.annotation.SuppressLint
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import qsbk.app.core.utils.RemixLogger
import qsbk.app.message.IMMessageListener
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.publish.IMPublishException

class IMConnection(params: ImClientConfig<IMBaseMessage>, callback:IMMessageListener) : ImConnection<IMBaseMessage>(), MqttCallback {
    /**
     * Mqtt的原始使用方法，这里封装了一下
     */

    private var params: ImClientConfig<IMBaseMessage> = params
    /**
     * Receives every dispatched message and every state change that differs from the previous one.
     */
    private val callback: IMMessageListener = callback

    /**
     * Stays null until connectInternal() creates it, and disconnect() sets it back to null, so the
     * next connect builds a fresh client for the current validHost.
     */
    private var mqttClient: MqttAsyncClient? = null
    /**
     * Rebuilt from params on each connectInternal(); reconnect() reuses it without rebuilding.
     */
    private var mqttOptions: MqttConnectOptions? = null

    private var disconnected = false //true表达客户端主动断开，或异常断开等主动的断开行为
    private var isForceClose = false //true表示是当前ImConnection实例无效了

    private var validHost:String? = null //表示当前连接的地址

    //连接状态：1 获取节点，2 连接中，4 已连接，5 连接失败，7 断开
    private var internalState: Int = 7
    private var reconnectDelay:Long = DEFAULT_RECONNECT_DELAY
    /**
     * A single thread runs host lookups and message parsing one at a time, in the order they were
     * submitted.
     */
    private var executor:ExecutorService = Executors.newSingleThreadExecutor()

    companion object {
        const val TAG = "IMConnection"

        // Delayed reconnects and the delayed client close run on the main thread.
        val handler = Handler(Looper.getMainLooper())

        private const val QOS = 1

        private const val DEFAULT_RECONNECT_DELAY = 1000L
    }

    /**
     * A forced disconnect: after this, reconnect() returns at once.
     */
    fun close() {
        disconnect(true)
    }

    /**
     * Chat messages from anyone other than the current IM user are marked unread; messages whose
     * fromId matches the user keep their state.
     */
    override fun onMessageDispatch(message: IMBaseMessage) {
        if (message is IMChatMessage) {
            if (IMManager.getInstance().imUserId != message.fromId) {
                message.state = IMChatMessage.STATE_UNREAD
            }
        }
        callback.onMessageGet(message)
    }

    /**
     * Called from the main thread and from MQTT client callbacks. Repeats are dropped, so a stream
     * of arriving messages that each report 4 notifies the callback only once.
     */
    @Synchronized
    override fun onConnectStateChange(state: Int) {
        if (this.internalState != state) {
            this.internalState = state
            callback.onConnectStateChange(state)
        }
    }

    @SuppressLint("StaticFieldLeak")
    override fun connect() {
        RemixLogger.d(TAG, "call connect!")
        // A forced disconnect shuts the executor down, and a shut-down executor rejects new tasks,
        // so a new one is made here.
        if (executor.isShutdown) {
            executor = Executors.newSingleThreadExecutor()
        }
        object: AsyncTask<Void, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                RemixLogger.d(TAG, "request im node!")
                onConnectStateChange(1)
            }

            override fun doInBackground(vararg params: Void?): String? {
                var tryTimes = 0
                while (tryTimes < 3) {
                    tryTimes++
                    try {
                        val ip = this@IMConnection.params.imHostFetcher.host()
                        if (ip == null || TextUtils.isEmpty(ip)) {
                            continue
                        }
                        return "tcp://${ip}"
                    } catch (e: Exception) {
                        RemixLogger.e(TAG, "fetch host error", e)
                    }
                }
                return ""
            }

            /**
             * Runs on the main thread. On an empty result validHost keeps its previous value, so
             * reconnect() later either reuses the old host or starts a new lookup.
             */
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                RemixLogger.d(TAG, "get im node ${result}!")
                if (!TextUtils.isEmpty(result)) {
                    validHost = result
                    connectInternal()
                } else {
                    reconnectLater()
                }
            }
        }.executeOnExecutor(executor)
    }

    /**
     * Each call posts its own delayed retry; the delay applies to the retry being scheduled now.
     */
    private fun reconnectLater() {
        handler.postDelayed({
            //这里同样只能重连
            reconnect()
            // The delay doubles only after a scheduled retry runs and resets on a successful
            // connect, e.g. 1000, 2000, 4000 ms, up to the MQTT options' maxReconnectDelay (the cap
            // of the client's own automatic reconnect, 128000 ms by default).
            reconnectDelay = minOf(reconnectDelay * 2, (mqttOptions ?: MqttConnectOptions()).maxReconnectDelay.toLong()) //每次重连后延迟翻倍
        }, reconnectDelay)
    }

    /**
     * Reached through listener.onFailure; reports state 5 before scheduling a retry.
     */
    private fun doAfterConnectFail() {
        //不论连接失败还是连接断开，都是连接断开，表现是：客户端的状态都是断开的
        disconnected = true
        onConnectStateChange(5)
        reconnectLater()
    }

    /**
     * Resetting the delay means the next run of failures starts again at 1000 ms.
     */
    private fun doAfterConnectSuccess() {
        reconnectDelay = DEFAULT_RECONNECT_DELAY
        onConnectStateChange(4)
        disconnected = false
    }

    /**
     * Needs validHost to be set. The connect is asynchronous: state 2 is reported once the request
     * is issued, and listener reports the outcome later.
     */
    fun connectInternal() {
        try {
            Uri.parse(validHost)
        } catch (e: Exception) {
            RemixLogger.e(TAG, "invalid im node! ${validHost}", e)
            validHost = null
            reconnectLater()
            return
        }
        try {
            if (mqttClient == null) {
                // MemoryPersistence keeps in-flight QoS 1 state only in process memory.
                mqttClient = MqttAsyncClient(validHost, params.clientId(), org.eclipse.paho.client.mqttv3.persist.MemoryPersistence())
            }
            // Routes messageArrived, connectionLost and deliveryComplete to this instance.
            mqttClient?.setCallback(this)

            // register to IM server
            mqttOptions = params.createMqttOptions()
            mqttClient?.connect(mqttOptions, params.userId(), listener)
            onConnectStateChange(2)
            RemixLogger.d(TAG, "start connect!")
        } catch (e: MqttException) {
            disconnected = true
            onConnectStateChange(7)
            RemixLogger.e(TAG, "connect fail, call connect to reconnect", e)
            reconnectLater()
        } catch (e: IllegalArgumentException) {
            // Clearing the host makes the scheduled retry fetch a new one instead of reusing this
            // address.
            RemixLogger.e(TAG, "invalid im node! ${validHost}", e)
            validHost = null
            reconnectLater()
        }
    }

    /**
     * Runs on the MQTT client's thread. A message arriving means the link is up, so state 4 is
     * reported. Parsing happens on the executor; parse errors are logged and the message is
     * dropped, and a null conversion result is ignored.
     */
    override fun messageArrived(topic: String, mqttMessage: MqttMessage?) {
        RemixLogger.d(TAG, "messageArrived mqttMessage \n ${mqttMessage} \n")
        onConnectStateChange(4)
        executor.execute {
            try {
                if (mqttMessage != null) {
                    val parser = params.convertor()
                    val payload = mqttMessage.payload
                    (parser.convertToMessage(payload))?.let {
                        onMessageDispatch(it)
                    }
                }
            } catch (e: java.lang.Exception) {
                RemixLogger.e(TAG, "messageArrived parse error", e)
            }
        }
    }

    /**
     * Turns a loss of network into the connectionLost path (state 7 and a retry), but only while
     * the connection isn't already marked disconnected.
     */
    override fun offline() {
        if (!disconnected) {
            connectionLost(java.lang.Exception("Android offline"))
        }
    }

    override fun deliveryComplete(iMqttDeliveryToken: IMqttDeliveryToken) {
        RemixLogger.d(TAG, "message deliver ${iMqttDeliveryToken.messageId}")
    }

    /**
     * Also reached from offline(); reports state 7 and schedules a retry.
     */
    override fun connectionLost(why: Throwable) {
        RemixLogger.e(TAG, "connectionLost", why)
        disconnected = true
        onConnectStateChange(7)
        reconnectLater()
    }

    override fun disconnect(isForceClose: Boolean) {
        this.isForceClose = isForceClose
        disconnected = true
        try {
            // Allows the client up to 100 ms to quiesce before disconnecting.
            mqttClient?.disconnect(100)
            RemixLogger.i(TAG, "client disconnect")
        } catch (e: Exception) {
            RemixLogger.e(TAG, "client disconnect error", e)
        }
        // Captured because mqttClient is set to null below, before the delayed close runs.
        val client = mqttClient
        handler.postDelayed({
            try {
                client?.close()
                RemixLogger.i(TAG, "client close")
            } catch (e: Exception) {
                RemixLogger.e(TAG, "client close error", e)
            }
        }, 150) //延迟异步关闭客户端
        // Only a forced close detaches the callback; isForceClose stays true,
        // so reconnect() returns at once until disconnect(false) is called.
        if (this.isForceClose) {
            try {
                mqttClient?.setCallback(null)
            } catch (e: Exception) {
                RemixLogger.e(TAG, "client setCallback error", e)
            }
            executor.shutdown()
        }
        mqttClient = null
    }

    /**
     * Steps are checked in order: closed instance, missing host (new lookup), connect already in
     * progress (state 2), missing client (build one), automatic reconnect off (ask the client to
     * reconnect), and otherwise a fresh connect with the stored options if the connection is
     * marked disconnected.
     */
    override fun reconnect() {
        if (isForceClose) {
            return
        }
        //ip为空的话只能重新连接
        if (TextUtils.isEmpty(validHost)) {
            connect()
            return
        }
        if (internalState == 2) {
            RemixLogger.d(TAG, "The client is connecting. Reconnect return directly.")
            return
        }
        if (mqttClient == null) {
            RemixLogger.e(TAG, "Reconnect myClient = null. Create a new client")
            connectInternal()
            return
        }
        if (mqttOptions?.isAutomaticReconnect == false) {
            // Automatic reconnect is not active therefore a manual reconnect attempt should be made
            RemixLogger.i(TAG, "Requesting Automatic reconnect using New Java AC")
            try {
                if (mqttClient?.isConnected == false) {
                    mqttClient?.reconnect()
                }
            } catch (ex: MqttException) {
                RemixLogger.e(TAG, "Exception occurred attempting to reconnect", ex)
                // A connect that is already in progress counts as connecting (2); any other reason
                // counts as disconnected (7).
                if (ex.reasonCode == MqttException.REASON_CODE_CONNECT_IN_PROGRESS.toInt()) {
                    onConnectStateChange(2)
                } else {
                    onConnectStateChange(7)
                }
            }
        } else if (disconnected) {
            if (isForceClose) {
                RemixLogger.w(TAG, "force disconnect")
                return
            }
            RemixLogger.d(TAG, "Do Real Reconnect!")
            try {
                mqttClient?.connect(mqttOptions!!, null, listener)
                onConnectStateChange(2)
            } catch (e: MqttException) {
                // An "already connected" error leaves the state as it was.
                if (e.reasonCode != MqttException.REASON_CODE_CLIENT_CONNECTED.toInt()) {
                    RemixLogger.e(TAG, "Cannot reconnect to remote server", e)
                    onConnectStateChange(7)
                }
            } catch (e: Exception) {
                onConnectStateChange(7)
                RemixLogger.e(TAG, "Cannot reconnect to remote server", e)
                onConnectStateChange(7)
            }
        }
    }

    /**
     * False while no client exists, for example right after disconnect().
     */
    override fun isConnected(): Boolean {
        return mqttClient?.isConnected ?: false
    }

    override fun sendMessage(message: IMBaseMessage, callback: ImConnectionManager.SendCallback?) {
        // Publishes to the topic string "useless" exactly as written.
        publish("useless", message, callback)
    }

    /**
     * Publishes without a caller callback; failures are only logged by PublishLogCallback. While
     * disconnected the content is dropped rather than queued, and a reconnect is scheduled.
     */
    fun publish(key:String, content:ByteArray) {
        if (isConnected()) {
            RemixLogger.d(TAG, "message publishing ${String(content)}")
            // This connection's hash code is passed as the publish's user context.
            mqttClient?.publish(key, content, QOS, false, this.hashCode(), PublishLogCallback())
        } else {
            reconnectLater()
        }
    }

    /**
     * If conversion returns null, nothing is sent and the callback is never called. While
     * disconnected the message is dropped and the callback isn't called either. Any exception
     * reports onError with code 0; a redundant-publish error also drops the client and schedules a
     * reconnect.
     */
    fun publish(key:String, message: IMBaseMessage, callback: ImConnectionManager.SendCallback?) {
        val parser = params.convertor()
        val requestBytes = parser.convertToByteArray(message)
        if (requestBytes != null) {
            try {
                if (isConnected()) {
                    RemixLogger.d(TAG, "message publishing ${String(requestBytes)}")
                    mqttClient?.publish(key, requestBytes, QOS, false, this.hashCode(), PublishCallback(callback))
                } else {
                    reconnectLater()
                }
            } catch (e: Exception) {
                RemixLogger.e(TAG, "publish error", e)
                if (e is IMPublishException && e.error == IMPublishException.REDUNDANT_PUBLISH_ERROR) {
                    disconnect(false)
                    reconnectLater()
                }
                callback?.let {
                    callback.onError(0, e.message ?: "unknow error")
                }
            }
        }
    }

    /**
     * Shared by the first connect in connectInternal() and the fresh connect in reconnect(), so
     * both end in doAfterConnectSuccess or doAfterConnectFail.
     */
    private var listener = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken) {
            doAfterConnectSuccess()
            RemixLogger.d(TAG, "connect success!")
        }

        override fun onFailure(asyncActionToken: IMqttToken, exception: Throwable) {
            RemixLogger.e(TAG, "connect fail, call connect to reconnect", exception)
            doAfterConnectFail()
        }
    }
}

/*
 * Describes the lifecycle that one IM transport must implement: connect, reconnect, disconnect,
 * going offline, a connected check, sending with a callback, dispatching incoming messages, and
 * loss or state-change notifications.
 */
package qsbk.app.message.connect

abstract class ImConnection<T> {
    /**
     * 连接上线
     */
    abstract fun connect()

    /**
     * 重连
     */
    abstract fun reconnect()

    /**
     * 断开channel
     */
    abstract fun disconnect(force: Boolean)

    /**
     * 掉线
     */
    abstract fun offline()

    /**
     * 连接是否有效
     */
    abstract fun isConnected(): Boolean

    /**
     * 分发消息
     */
    abstract fun onMessageDispatch(message: T)

    /**
     * 发送消息
     */
    abstract fun sendMessage(message: T, callback: ImConnectionManager.SendCallback?)


    abstract fun connectionLost(cause: Throwable)

    abstract fun onConnectStateChange(state: Int)
}

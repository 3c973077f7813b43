/*
 * Turns the result of an MQTT publish into calls on a SendCallback: success calls onSuccess, and
 * failure is logged with its message id and then passed to onError with code 0. When the callback
 * is null, only the logging happens.
 */
package qsbk.app.message.connect

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import qsbk.app.core.utils.RemixLogger

class PublishCallback(private val callback: ImConnectionManager.SendCallback?) : IMqttActionListener {

    override fun onSuccess(asyncActionToken: IMqttToken?) {
        if (callback != null) {
            callback.onSuccess()
        }
    }

    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        RemixLogger.e("IMConnection", "message send error ${asyncActionToken?.messageId}", exception)
        if (callback != null) {
            // Falls back to a fixed text when the exception or its message is null.
            callback.onError(0, exception?.message ?: "unknow error")
        }
    }
}

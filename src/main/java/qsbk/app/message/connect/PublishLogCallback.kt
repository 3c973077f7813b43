/*
 * Publish listener for sends made without a caller callback: success is ignored, and failure is
 * logged as a warning with the message id and reason.
 */
package qsbk.app.message.connect

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import qsbk.app.core.utils.RemixLogger

class PublishLogCallback: IMqttActionListener {
    override fun onSuccess(asyncActionToken: IMqttToken?) {}

    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        RemixLogger.w("IMConnection", "message send error ${asyncActionToken?.messageId} ${exception?.message}")
    }
}

/*
 * Holds MQTT connection settings as four mutable Ints, assembled through a chainable Builder whose
 * defaults cover any setting left unset. Nothing validates the values, and build copies the
 * Builder's current fields into a new instance, so later Builder changes leave an already built
 * ConnectOptions as it was.
 */
package qsbk.app.message.mqtt

import org.eclipse.paho.client.mqttv3.MqttConnectOptions

class ConnectOptions(
    var qos: Int,
    var version: Int,
    var keepAliveInterval: Int,
    var connectTimeout: Int
) : ConnectConfig {

    class Builder {
        var qos: Int = 1
        var version: Int = MqttConnectOptions.MQTT_VERSION_3_1
        /**
         * 20 * 1000 is 20000 and 30 * 1000 below is 30000; the Builder's connectionTimeOut becomes
         * the connectTimeout property.
         */
        var keepAliveInterval: Int = 20 * 1000
        var connectionTimeOut: Int = 30 * 1000


        fun build(): ConnectOptions {
            return ConnectOptions(qos, version, keepAliveInterval, connectionTimeOut)
        }

        fun connectionTimeOut(connectionTimeOut: Int): Builder {
            this.connectionTimeOut = connectionTimeOut
            return this
        }


        fun keepAliveInterval(keepAliveInterval: Int): Builder {
            this.keepAliveInterval = keepAliveInterval
            return this
        }


        fun qos(qos: Int): Builder {
            this.qos = qos
            return this
        }


        fun version(version: Int): Builder {
            this.version = version
            return this
        }
    }
}

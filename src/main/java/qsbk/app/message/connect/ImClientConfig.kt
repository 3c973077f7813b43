/*
 * Holds the host source, credentials, connection parameters and message converter that define one
 * IM client, and turns them into Paho MQTT connect options. A config is built through
 * ImClientConfigBuilder, which requires all four parts. Equality and hashing use only the user id
 * and the host id. Two configs that differ only in token, client id, protocol parameters or
 * converter therefore count as the same client. Because imHostFetcher is a mutable var and
 * hashCode reads it, replacing it while the config sits in a hash-based collection leaves the
 * entry under its old hash.
 */
package qsbk.app.message.connect

import android.text.TextUtils
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import qsbk.app.message.mqtt.ConnectConfig
import qsbk.app.message.mqtt.ConnectOptions
import qsbk.app.message.converter.MessageConverter

class ImClientConfig<T> constructor(internal var imHostFetcher: ImHostFetcher, private val imauth: ImAuth, private val protocolParams: ConnectConfig, private val convert: MessageConverter<T>) {

    fun userId(): String = imauth.imUserId()

    fun hostId(): String = imHostFetcher.id()

    fun clientId(): String = imauth.imClientId()

    fun convertor(): MessageConverter<T> = convert

    /**
     * Compares only the user id and the host fetcher's id. Any other type falls back to identity
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ImClientConfig<*>) {
            TextUtils.equals(userId(), other.userId()) && TextUtils.equals(hostId(), other.hostId())
        } else {
            super.equals(other)
        }
    }

    /**
     * Matches equals by hashing the same two ids. For example, host hash h and user hash u give
     * 31*h + u.
     */
    override fun hashCode(): Int {
        return 31 * imHostFetcher.id().hashCode() + imauth.imUserId().hashCode()
    }

    /**
     * Returns null unless the parameters are ConnectOptions, so callers must handle that case.
     * Clean session is false, so the broker keeps the session across reconnects. The user id is
     * sent as the username and the token as the password.
     */
    fun createMqttOptions(): MqttConnectOptions? {
        return if (protocolParams is ConnectOptions) {
            MqttConnectOptions().also {
                it.isCleanSession = false
                it.userName = imauth.imUserId()
                it.password = imauth.imToken().toCharArray()
                it.mqttVersion = protocolParams.version
                it.keepAliveInterval = protocolParams.keepAliveInterval
                it.connectionTimeout = protocolParams.connectTimeout
                it.isAutomaticReconnect = true
            }
        } else {
            null
        }
    }


    class ImClientConfigBuilder<T> {
        private var hostFetcher: ImHostFetcher? = null
        private var auth: ImAuth? = null
        private var protocolParams: ConnectConfig? = null
        private var messageConvert: MessageConverter<T>? = null

        fun hostFetcher(fetcherIM: ImHostFetcher): ImClientConfigBuilder<T> {
            this.hostFetcher = fetcherIM
            return this
        }

        fun auth(imAuth: ImAuth): ImClientConfigBuilder<T> {
            this.auth = imAuth
            return this
        }

        fun protocolParams(protocolParams: ConnectConfig): ImClientConfigBuilder<T> {
            this.protocolParams = protocolParams
            return this
        }

        fun messageConvertor(messageConvert: MessageConverter<T>): ImClientConfigBuilder<T> {
            this.messageConvert = messageConvert
            return this
        }

        /**
         * Throws IllegalArgumentException if any of the four parts was never set.
         */
        fun build(): ImClientConfig<T> {
            return ImClientConfig(requireNotNull(hostFetcher), requireNotNull(auth), requireNotNull(protocolParams), requireNotNull(messageConvert))
        }
    }
}

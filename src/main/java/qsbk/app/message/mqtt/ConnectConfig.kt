/*
 * Sealed marker type for connection settings, implemented by ConnectOptions.
 */
package qsbk.app.message.mqtt

sealed interface ConnectConfig

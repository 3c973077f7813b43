/*
 * Callback contract for incoming IM messages and integer connection-state changes.
 */
package qsbk.app.message

import qsbk.app.message.model.IMBaseMessage

interface IMMessageListener {

    fun onMessageGet(message: IMBaseMessage)

    fun onConnectStateChange(state: Int)

}

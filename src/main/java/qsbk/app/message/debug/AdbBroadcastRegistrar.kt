/*
 * Registers an AdbImReceiver on the given context for its adb action and removes it again, but
 * only in dev mode. register must run before unregister, which hands the stored receiver back and
 * clears it.
 */
package qsbk.app.message.debug

import android.content.Context
import android.content.IntentFilter
import qsbk.app.core.ext.isDevMode

/**
 * adb广播注册器
 */
class AdbBroadcastRegistrar(val context: Context) {

    /**
     * Set by register and cleared by unregister, so between the two calls it holds the receiver
     * the context knows.
     */
    private var mImAdbBroadcastReceiver: AdbImReceiver? = null

    fun register() {
        if (!isDevMode()) return
        val filter = IntentFilter()
        mImAdbBroadcastReceiver = AdbImReceiver()
        filter.addAction(AdbImReceiver.ADB_ACTION)
        context.registerReceiver(mImAdbBroadcastReceiver, filter)
    }

    fun unregister() {
        if (!isDevMode()) return
        context.unregisterReceiver(mImAdbBroadcastReceiver)
        mImAdbBroadcastReceiver = null
    }

}

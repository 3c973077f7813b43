/*
 * Lets an adb broadcast inject an IM message in dev mode. The JSON string in the msg extra is
 * parsed with the IM manager's Gson into an IMBaseMessage. It is then handed to onMessageGet, the
 * same entry point that received messages use. A blank extra, a parse error or an exception during
 * handling is logged and shown as a long toast instead.
 */
package qsbk.app.message.debug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import qsbk.app.core.ext.isDevMode
import qsbk.app.core.utils.RemixLogger
import qsbk.app.core.utils.ToastUtils
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage

/**
 * adb广播模拟发送im消息
 *
 * 使用命令
 *
 * adb shell am broadcast -a android.intent.action.adb_im --es msg "<IMBaseMessage JSON>"
 */
internal class AdbImReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "adb"

        /**
         * This must match the -a value in the adb command, since the registrar's IntentFilter uses
         * this constant.
         */
        const val ADB_ACTION = "android.intent.action.adb_im"
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        if (!isDevMode()) return

        val msg = intent.getStringExtra("msg")
        if (msg.isNullOrBlank()) {
            RemixLogger.w(TAG, "模拟发送IM消息失败，未找到msg")
            ToastUtils.Long("模拟发送IM消息失败，未找到msg")
            return
        }
        // Any Exception thrown while parsing or inside onMessageGet lands in the same catch, so a
        // malformed payload only produces a warning and a toast.
        try {

            IMManager.getInstance().let { manager ->
                val imBaseMessage = manager.gson.fromJson(msg, IMBaseMessage::class.java)
                RemixLogger.d(TAG, "模拟发送IM消息: $imBaseMessage")
                manager.onMessageGet(imBaseMessage)
            }

        } catch (e: Exception) {
            RemixLogger.w(TAG, "模拟发送IM消息失败 ${e.message}")
            ToastUtils.Long("模拟发送IM消息失败 ${e.message}")
            e.printStackTrace()
        }
    }
}

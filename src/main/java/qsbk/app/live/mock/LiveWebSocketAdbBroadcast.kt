/*
 * Receives a debug broadcast carrying a raw message string and replays it in the live room as if
 * it came from the web socket. onReceive finds the foreground LiveBaseActivity through
 * ActivityReflector and reads its presenter by reflection. It builds a message with
 * LiveMessageMocker from the presenter's image templates and passes it to the handler's non-public
 * refresh method. Any missing piece ends the call, and a toast appears only in dev mode.
 */
package qsbk.app.live.mock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import qsbk.app.core.ext.isDevMode
import qsbk.app.core.utils.ToastUtils
import qsbk.app.live.oneonone.LiveWebSocketHandler
import qsbk.app.live.presenter.websocket.LiveWebSocketPresenter
import qsbk.app.live.ui.LiveBaseActivity

/**
 * ## 根据发送消息的action，通过反射执行该消息的解析
 * ### 解析结果进行UI刷新
 */
class LiveWebSocketAdbBroadcast : BroadcastReceiver() {

    companion object {
        /**
         * The helper registers for this exact action, so a test broadcast must use the same
         * string.
         */
        const val ADB_ACTION = "android.intent.action.adb_room_websocket"
        const val TAG = "adb"
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    private fun getLiveWebSocketPresenter(): LiveWebSocketPresenter? {
        val liveBaseActivity = ActivityReflector.getActivityReflect() as? LiveBaseActivity?: return null
        // The field is looked up on the direct superclass of the runtime class. It is found only
        // when that superclass declares mWebSocketPresenter.
        val liveBaseActivityEraser = liveBaseActivity.javaClass.superclass!!
        val mWebSocketPresenter = liveBaseActivityEraser.getDeclaredField("mWebSocketPresenter")
        mWebSocketPresenter.isAccessible = true
        return mWebSocketPresenter.get(liveBaseActivity) as? LiveWebSocketPresenter
    }

    /**
     * ## 根据发送消息的action，通过反射执行该消息的解析
     * ### 解析结果进行UI刷新
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        // The message text comes from the "msg" extra, and a null or blank value stops here.
        val msg = intent.getStringExtra("msg")
        if (msg.isNullOrBlank()) {
            if (isDevMode()) ToastUtils.Long("未找到msg")
            return
        }
        try {
            val liveWebSocketPresenter = getLiveWebSocketPresenter()
            if (null == liveWebSocketPresenter) {
                if (isDevMode()) ToastUtils.Long("liveWebSocketPresenter未找到")
                return
            }

            val liveMessage = LiveMessageMocker.mock(msg, liveWebSocketPresenter.imageTemplateMap)

            if (null == liveMessage) {
                if (isDevMode()) ToastUtils.Long("liveMessage为null")
                return
            }

            // With no attached handler a new one is created. The method is looked up on the
            // handler's superclass, invoked with the mocked message, and then made inaccessible
            // again.
            val handler = liveWebSocketPresenter.attachedWebSocketHandler ?: LiveWebSocketHandler.create()
            handler::class.java.superclass!!.getDeclaredMethod("receiveMessageAndNotifyRefreshUI", Any::class.java)
                    .apply {
                        isAccessible = true
                        invoke(handler, liveMessage)
                        isAccessible = false
                    }
        } catch (e: Exception) {
            // Reflection errors, and errors thrown by the invoked method, are only printed, and
            // the broadcast is then dropped.
            e.printStackTrace()
        }
    }
}

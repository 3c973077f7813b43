/*
 * Handles incoming private chat messages. intercept claims only IMChatMessage, and processMessage
 * switches to the UI thread to act on it. A message shows an overlay window when the shared notify
 * flag is on and the message displays well, has state 3 and is addressed to the current IM user.
 * Unless the top activity is a live stream or feed video screen, it then plays a sound and/or
 * vibrates. That sound and vibration are throttled by a timestamp shared in the companion object
 * and gated by ringer mode and user settings.
 */
package qsbk.app.remix.receiver

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.VibrateUtils
import qsbk.app.core.utils.AppHelper
import qsbk.app.core.utils.AppSettings
import qsbk.app.core.utils.RemixLogger
import qsbk.app.feed.ui.FeedVideoPlayActivity
import qsbk.app.live.ui.StreamMediaActivity
import qsbk.app.message.IMReceiveProcessor
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.remix.ui.widget.overlay.IMMessageOverlayWindowManager
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager

/**
 * 普通私聊处理
 */
class IMNotificationProcessor : IMReceiveProcessor {

    companion object {
        const val TAG = "IMNotificationProcessor"
        /**
         * Shared by all instances and only written from notifyBySystemSettings, which runs on the
         * UI thread.
         */
        var mLastNotifyTime: Long = 0
        const val NOTIFY_INTERVAL: Long = 2000
        /**
         * Volatile so a change made by disableNotify or enableNotify on any thread is seen by the
         * check inside the UI-thread block of processMessage.
         */
        @Volatile
        var notify = true

        fun disableNotify() {
            notify = false
        }

        fun enableNotify() {
            notify = true
        }
    }

    private fun notifyBySystemSettings() {
        // insure not so frequently
        if (System.currentTimeMillis() - mLastNotifyTime <= NOTIFY_INTERVAL) {
            return
        }

        // No sound or vibration while a live overlay is showing.
        if (LiveOverlayWindowManager.getInstance().hasLive()) {
            return
        }

        var audioEnable = true
        var vibrateEnable = true

        // If the audio service cannot be obtained, both sound and vibration stay enabled and only
        // the user settings decide.
        val manager = AppHelper.getInstance().appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (manager != null) {
            val ringerMode = manager.ringerMode
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                audioEnable = false
                vibrateEnable = false
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                audioEnable = false
            }
        }

        // Stamped before the settings checks, so the 2-second window restarts even when both sound
        // and vibration end up off.
        mLastNotifyTime = System.currentTimeMillis()

        if (AppSettings.imNotifyAudio && audioEnable) {
            playSounds(AppHelper.getInstance().appContext)
        }

        if (AppSettings.imNotifyVibrate && vibrateEnable) {
            VibrateUtils.vibrate(200)
        }
    }

    private fun playSounds(context: Context) {
        try {
            // A failure to get or play the notification ringtone is printed and swallowed rather
            // than breaking message processing.
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val ringtone = RingtoneManager.getRingtone(context, uri)
            ringtone.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun intercept(message: IMBaseMessage): Boolean {
        return message is IMChatMessage
    }

    override fun processMessage(imManager: IMManager, message: IMBaseMessage): IMBaseMessage {
        RemixLogger.d(TAG, "IMNotificationProcessor process message $message, state ${(message as? IMChatMessage)?.state}, notify $notify")
        // The message is returned at once; the overlay and alerts run later on the UI thread.
        ThreadUtils.runOnUiThread {
            if (notify && message is IMChatMessage) {
                if (message.canBeDisplayWell() && (message as? IMChatMessage)?.state == 3 && message.isToMe(IMManager.getInstance().imUserId ?: "")) {
                    IMMessageOverlayWindowManager.getInstance().showIMMessageWindow(AppHelper.getInstance().appContext, message)
                    val act = ActivityUtils.getTopActivity()
                    // A null top activity also suppresses sound and vibration, though the overlay
                    // window has already been shown.
                    if (act != null && act !is StreamMediaActivity && act !is FeedVideoPlayActivity) {
                        notifyBySystemSettings()
                    }
                }
            }
        }
        return message
    }

    override fun priority(): Int {
        return 90
    }

    override fun close() {}
}

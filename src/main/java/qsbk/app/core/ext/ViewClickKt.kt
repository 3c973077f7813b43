/*
 * Installs click listeners on views that report each click to Tracker before running the handler.
 * An optional pressed-alpha effect comes from ClickUtils. The throttled variants keep their
 * interval and the last accepted click time as view tags, so the throttle state lives on each view
 * and survives new listeners.
 */
package qsbk.app.core.ext

import android.os.SystemClock
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.bytedance.applog.tracker.Tracker

/**
 * Tag keys for the per-view throttle interval and last accepted click time.
 */
private const val TRIGGER_DELAY_TAG = -1000
private const val TRIGGER_LAST_TIME_TAG = -1001

/**
 * 视图点击
 */
inline fun <T : View> T?.click(pressedAlpha: Float = -1f, crossinline block: T.() -> Unit) {
    // A pressedAlpha of -1 means no pressed-alpha effect; otherwise the effect is applied when the
    // click is handled.
    this?.setOnClickListener(object : View.OnClickListener {
        @Suppress("UNCHECKED_CAST")
        override fun onClick(v: View?) {
            Tracker.onClick(v)
            if (pressedAlpha != -1f) {
                ClickUtils.applyPressedViewAlpha(this@click, pressedAlpha)
            }
            block(v as T)
        }
    })

}


//上次点击时间
fun <T : View> T.getTriggerLastTime(): Long = (getTag(TRIGGER_LAST_TIME_TAG) as? Long) ?: 0L
// 点击间隔（毫秒）
fun <T : View> T.getTriggerDelay(): Long = (getTag(TRIGGER_DELAY_TAG) as? Long) ?: 0L

// 点击间隔（毫秒）
fun <T : View> T.setTriggerDelay(delay: Long) = setTag(TRIGGER_DELAY_TAG, delay)
// 上次点击时间
fun <T : View> T.setTriggerLastTime(time: Long) = setTag(TRIGGER_LAST_TIME_TAG, time)

/**
 * Calling this again on the same view replaces the interval but keeps the stored last click time.
 */
inline fun <T : View> T.clickThrottle(delay: Long = 1000, pressedAlpha: Float = -1f, crossinline block: (T) -> Unit) {
    if (pressedAlpha != -1f) {
        ClickUtils.applyPressedViewAlpha(this, pressedAlpha)
    }
    setTriggerDelay(delay)
    setOnClickListener(object : View.OnClickListener {
        @Suppress("UNCHECKED_CAST")
        override fun onClick(v: View?) {
            Tracker.onClick(v)
            val lastClickTime = SystemClock.elapsedRealtime()
            // With delay 1000, a click at 5000 ms runs and is stored; one at 5600 is dropped
            // without updating the time; one at 6000 runs.
            if (lastClickTime - getTriggerLastTime() >= getTriggerDelay()) {
                setTriggerLastTime(lastClickTime)
                block(v as T)
            }
        }

    })
}

/**
 * Same throttle for a nullable view: a null receiver does nothing, and there is no pressed-alpha
 * option.
 */
inline fun <T : View> T?.clickThrottle(delay: Long = 1000, crossinline block: (T) -> Unit) {
    this?.setTriggerDelay(delay)
    this?.setOnClickListener(object : View.OnClickListener {
        @Suppress("UNCHECKED_CAST")
        override fun onClick(v: View?) {
            Tracker.onClick(v)
            val lastClickTime = SystemClock.elapsedRealtime()
            if (lastClickTime - this@clickThrottle.getTriggerLastTime() >= this@clickThrottle.getTriggerDelay()) {
                this@clickThrottle.setTriggerLastTime(lastClickTime)
                block(v as T)
            }
        }

    })
}

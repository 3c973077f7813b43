/*
 * Limits how often a click lambda runs. Every click is still reported to the tracker. The lambda
 * runs only when enough time has passed since the last accepted click, timed per view.
 */
package qsbk.app.core.widget.viewhelper

import android.os.SystemClock
import android.view.View
import com.bytedance.applog.tracker.Tracker
import qsbk.app.core.ext.triggerDelay
import qsbk.app.core.ext.triggerLastTime

class ClickThrottleBlockListener(private val clickThrottle: View, private val block: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.onClick(v)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The last trigger time is only updated on an accepted click, so blocked clicks don't
        // extend the window. With a delay of 1000 and a last time of 4000, a click at 4500 is
        // dropped and a click at 5000 runs.
        if (elapsedRealtime - clickThrottle.triggerLastTime >= clickThrottle.triggerDelay) {
            clickThrottle.triggerLastTime = elapsedRealtime
            block(v)
        }
    }
}

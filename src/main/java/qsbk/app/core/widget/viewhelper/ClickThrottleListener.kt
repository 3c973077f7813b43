/*
 * Wraps a View.OnClickListener so it fires at most once per trigger delay. It reads and writes the
 * timing state on the clickThrottle view, not on the clicked view.
 */
package qsbk.app.core.widget.viewhelper

import android.os.SystemClock
import android.view.View
import com.bytedance.applog.tracker.Tracker
import qsbk.app.core.ext.triggerDelay
import qsbk.app.core.ext.triggerLastTime

class ClickThrottleListener(private val clickThrottle: View, private val listener: View.OnClickListener?) : View.OnClickListener {

    override fun onClick(v: View) {
        // Tracking happens before the throttle check, so even dropped clicks are reported.
        Tracker.onClick(v)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        if (elapsedRealtime - clickThrottle.triggerLastTime >= clickThrottle.triggerDelay) {
            clickThrottle.triggerLastTime = elapsedRealtime
            // A null listener still consumes the throttle window, but nothing runs.
            listener?.onClick(v)
        }
    }
}

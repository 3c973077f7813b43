package qsbk.app.core.ext

import android.view.View

/**
 * Call and property forms of the dp conversions and the click-throttle tags, for callers that
 * write getDp(6f), 7f.dp or view.triggerDelay = 1000L.
 */
fun getDp(value: Float): Float = value.getDp()

fun getDp(value: Int): Int = value.getDp()

val Float.dp: Float
    @JvmName("floatDp") get() = this.getDp()

val Int.dp: Int
    @JvmName("intDp") get() = this.getDp()

/** Minimum interval in milliseconds between two accepted clicks (see clickThrottle). */
var <T : View> T.triggerDelay: Long
    get() = getTriggerDelay()
    set(value) {
        setTriggerDelay(value)
    }

/** elapsedRealtime of the last accepted click (see clickThrottle). */
var <T : View> T.triggerLastTime: Long
    get() = getTriggerLastTime()
    set(value) {
        setTriggerLastTime(value)
    }

/** Call form of String.uri(): Uri.EMPTY for a string that does not parse. */
fun uri(s: String): android.net.Uri = s.uri()

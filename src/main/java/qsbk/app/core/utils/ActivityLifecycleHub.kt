/*
 * Adds a lifecycle observer, directly when already on the main thread and otherwise by posting to
 * the UI thread. Before adding on the posted path, it skips Activities that are finishing or
 * destroyed and Fragments that are detached, logging a warning. The owner may have ended by the
 * time the post runs.
 */
package qsbk.app.core.utils

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 给Lifecycle增加一层Wrapper，防止在子线程执行，产生Crash
 */
object ActivityLifecycleHub {
    private val TAG = "LifecycleWrapper"
    fun addObserver(lifecycleOwner: LifecycleOwner, observer: LifecycleObserver) {
        // On the main thread the observer is added at once, with no state check.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            lifecycleOwner.lifecycle.addObserver(observer)
        } else {
            AppHelper.getInstance().runOnUiThread {
                val shouldObserve = if (lifecycleOwner is Activity) {
                    if (lifecycleOwner.isFinishing || lifecycleOwner.isDestroyed) {
                        RemixLogger.w(
                            TAG,
                            "addObserver: lifecycleOwner is Activity, and finishing or destroyed, ignore observe"
                        )
                        false
                    } else true
                } else if (lifecycleOwner is Fragment) {
                    if (lifecycleOwner.isDetached) {
                        RemixLogger.w(
                            TAG,
                            "addObserver: lifecycleOwner is Fragment, and detached, ignore observe"
                        )
                        false
                    } else true
                } else true

                if (shouldObserve) {
                    // Owners that are neither Activity nor Fragment are always observed.
                    lifecycleOwner.lifecycle.addObserver(observer);
                }
            }
        }
    }
}

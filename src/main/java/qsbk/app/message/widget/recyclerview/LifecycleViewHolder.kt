/*
 * Makes each view holder a lifecycle owner whose state follows the adapter callbacks. onDataBound
 * lifts it to CREATED if it is below that, attach moves it to STARTED and detach moves it back to
 * CREATED. Recycling or the list's own detach moves it to DESTROYED. Observers registered against
 * the holder therefore see it started only while its view is on screen and see DESTROYED when it
 * is recycled. When DEBUG is set, each step is logged, and so is each observer added to or removed
 * from the registry.
 */
package qsbk.app.message.widget.recyclerview

import android.util.Log
import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import qsbk.app.core.adapter.base.BaseViewHolder

open class LifecycleViewHolder(view: View) :
    BaseViewHolder(view), LifecycleOwner {
    private val mLifecycleRegistry: LifecycleRegistry


    override val lifecycle: Lifecycle
        get() = mLifecycleRegistry

    @CallSuper
    open fun onDataBound() {
        if (DEBUG)
            Log.i(TAG, "hash = " + this.hashCode() + "  bindData " + mLifecycleRegistry.currentState)
        // The guard keeps a rebind of a holder that is already CREATED or STARTED from sending
        // ON_CREATE again, which would pull a started holder back down to CREATED.
        if (!mLifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED))
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    @CallSuper
    open fun onRecyclerViewDetach() {
        if (DEBUG)
            Log.i(TAG, "hash = " + this.hashCode() + "  onRecyclerViewDetach ")
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    @CallSuper
    open fun onViewAttachedToWindow() {
        if (DEBUG)
            Log.i(TAG, "hash = " + this.hashCode() + "  onViewAttachedToWindow")
        // From INITIALIZED the registry passes through CREATED on its way to STARTED, so a holder
        // attached without a prior bind still delivers ON_CREATE before ON_START.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    @CallSuper
    open fun onViewDetachedFromWindow() {
        if (DEBUG)
            Log.i(TAG, "hash = " + this.hashCode() + "  onViewDetachedFromWindow")
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @CallSuper
    open fun onViewRecycled() {
        if (DEBUG)
            Log.i(TAG, "hash = " + this.hashCode() + "  onViewRecycled ")
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    companion object {
        private const val TAG = "LifecycleViewHolder"
        private var DEBUG = false
    }

    init {
        mLifecycleRegistry = object : LifecycleRegistry(this@LifecycleViewHolder) {
            override fun addObserver(observer: LifecycleObserver) {
                super.addObserver(observer)
                if (DEBUG)
                    Log.i(
                        TAG, "observer " + this@LifecycleViewHolder.hashCode() + " "
                                + observerCount + " addObserver "
                                + observer.hashCode()
                    )
            }

            override fun removeObserver(observer: LifecycleObserver) {
                super.removeObserver(observer)
                if (DEBUG)
                    Log.i(
                        TAG, "observer " + this@LifecycleViewHolder.hashCode() + " "
                                + observerCount + " removeObserver "
                                + observer.hashCode()
                    )
            }
        }
    }
}

/*
 * Drives a LifecycleRegistry from a View's attach, detach and visibility callbacks, so the View
 * can serve as a lifecycle owner for observers. Construction moves it to CREATED and registers for
 * attach events. Visibility changes move it between STARTED and stopped, and detaching destroys it
 * and unregisters the listener.
 */
package qsbk.app.core.ui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

/**
 * 将监听View的生命周期，作为View所属Activity、Fragment的生命周期代理
 * @param view 【代理】View
 */
class ViewLifecycleOwnerDelegate(val view: View) : ViewLifecycleOwner,
    View.OnAttachStateChangeListener {

    private val mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    init {
        view.addOnAttachStateChangeListener(this)
        // Dispatched in init, so observers added right after construction already see CREATED.
        handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    private fun handleLifecycleEvent(event: Lifecycle.Event) {
        mLifecycleRegistry.handleLifecycleEvent(event)
    }

    override val lifecycle: Lifecycle
        get() = mLifecycleRegistry

    override fun onViewAttachedToWindow(v: View) {
        // Sets the target state to CREATED again on each attach.
        handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Sends ON_DESTROY only from a live state, skipping INITIALIZED and an already DESTROYED
        // registry.
        if (mLifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)
            && mLifecycleRegistry.currentState != Lifecycle.State.DESTROYED
        ) {
            //更新lifecycle，让Observer释放
            handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
        //移除回调
        view.removeOnAttachStateChangeListener(this)
    }

    /**
     * Not wired up by this class; the hosting View has to forward its visibility changes here.
     */
    fun onVisibilityChanged(visibility: Int) {
        //仅在【Created以上】的状态下接收生命周期事件
        if (mLifecycleRegistry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            when (visibility) {
                View.VISIBLE -> handleLifecycleEvent(Lifecycle.Event.ON_START)
                View.INVISIBLE -> handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                // GONE is treated the same as INVISIBLE: both stop the lifecycle.
                View.GONE -> handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
        }
    }
}

/*
 * Adapter base that gives each view holder a lifecycle driven by RecyclerView callbacks: bind
 * creates it, attach starts it, detach stops it and recycle destroys it. Holders are kept in a
 * weak set, so when the owning list leaves the window every tracked holder can be destroyed at
 * once. Holders that the garbage collector has reclaimed simply drop out of the set.
 */
package qsbk.app.message.widget.recyclerview

import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import java.util.Collections
import java.util.WeakHashMap
import qsbk.app.core.adapter.base.BaseQuickAdapter

abstract class LifeCycleAdapter<T, K : LifecycleViewHolder>(@LayoutRes layoutResId: Int, data: List<T>?) :
    BaseQuickAdapter<T, K>(layoutResId, data), LifecycleRecyclerView.ILifeCycleAdapter {
    private val weakHashSet: MutableSet<LifecycleViewHolder> = Collections.newSetFromMap(
        WeakHashMap<LifecycleViewHolder, Boolean>()
    )

    constructor(@LayoutRes layoutResId: Int) : this(layoutResId, null)
    constructor(data: List<T>?) : this(0, data)

    @CallSuper
    override fun onRecyclerViewDetach() {
        // Destroys every tracked holder and empties the set; later binds add holders back.
        weakHashSet.forEach {
            it.onRecyclerViewDetach()
        }
        weakHashSet.clear()
    }

    override fun createBaseViewHolder(view: View): K {
        return createLifecycleViewHolder(view).apply {
            weakHashSet.add(this)
        }
    }

    abstract fun createLifecycleViewHolder(view: View): K

    @CallSuper
    override fun onViewDetachedFromWindow(holder: K) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetachedFromWindow()
    }

    @CallSuper
    override fun onViewRecycled(holder: K) {
        super.onViewRecycled(holder)
        holder.onViewRecycled()
    }

    @CallSuper
    override fun onBindViewHolder(holder: K, position: Int) {
        // Runs before the base bind so the holder is at least CREATED by the time the item's
        // content is bound.
        holder.onDataBound()
        weakHashSet.add(holder) // a holder bound again after a detach pass is tracked again
        super.onBindViewHolder(holder, position)
    }

    @CallSuper
    override fun onViewAttachedToWindow(holder: K) {
        super.onViewAttachedToWindow(holder)
        holder.onViewAttachedToWindow()
    }
}

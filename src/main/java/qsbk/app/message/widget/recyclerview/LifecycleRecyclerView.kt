/*
 * A RecyclerView that, when it leaves the window, tells an adapter implementing ILifeCycleAdapter
 * to end its holders' lifecycles, and rebinds every item when it returns.
 */
package qsbk.app.message.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class LifecycleRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {


    override fun onDetachedFromWindow() {
        // Holders are destroyed before the base class detaches its children.
        if (adapter is ILifeCycleAdapter)
            (adapter as ILifeCycleAdapter).onRecyclerViewDetach()
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Holders that stayed in place through a detach were destroyed, so they are bound afresh.
        if (adapter is ILifeCycleAdapter)
            adapter?.notifyDataSetChanged()
    }

    interface ILifeCycleAdapter {
        fun onRecyclerViewDetach()
    }

}

/*
 * A LifecycleRecyclerView with item animations turned off.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import qsbk.app.message.widget.recyclerview.LifecycleRecyclerView

class IMRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LifecycleRecyclerView(context, attrs, defStyleAttr) {

    init {
        // With no item animator, adapter updates apply without the default add, remove or change
        // animations.
        itemAnimator = null
    }
}

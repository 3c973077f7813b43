/*
 * Inflates a page layout into this frame and keeps references to its swipe-refresh container and
 * list for callers to configure.
 */
package qsbk.app.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import qsbk.app.message.R

class IMRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr){

    var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    var mRecyclerView: RecyclerView? = null

    init {

        val inflate = View.inflate(context, R.layout.message_layout_page,this)


        // Each lookup returns null if the inflated layout lacks that id, which the nullable fields
        // allow.
        mRecyclerView = inflate.findViewById(R.id.recycler_view)

        mSwipeRefreshLayout = inflate.findViewById(R.id.swipe_refresh_layout)
    }

}

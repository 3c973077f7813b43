/*
 * A titled panel that lists PushBottomAction items in a four-column grid, each drawn by an
 * ActionItemView. The adapter is built over dataList itself, so bind replaces the list's contents
 * in place and then refreshes the RecyclerView. Both bind and title return the view, so calls can
 * be chained.
 */
package qsbk.app.live.ui.bottomaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import qsbk.app.core.adapter.BaseRecyclerViewAdapter
import qsbk.app.core.ext.extNotify
import qsbk.app.live.R
import qsbk.app.live.model.PushBottomAction

class BottomActionsView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet) {

    var titleView: TextView? = null
    var recyclerView: RecyclerView? = null
    /**
     * Has to be declared before currentAdapter, which captures this same list instance when it is
     * constructed.
     */
    var dataList = ArrayList<PushBottomAction>()
    private val currentAdapter =
            object : BaseRecyclerViewAdapter<PushBottomAction>(context, dataList) {
                override fun getLayoutId(viewType: Int): Int {
                    return R.layout.item_bottom_actions
                }

                override fun updateData(viewType: Int, holder: ViewHolder?, position: Int, data: PushBottomAction?) {
                    // Each recycled ActionItemView rebinds, which moves its LiveData observer to
                    // the new item.
                    val itemView = holder?.getView<ActionItemView>(R.id.item)
                    itemView?.bind(data)
                }
            }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_push_decorate, this, true)
        titleView = findViewById(R.id.title)
        recyclerView = findViewById<RecyclerView>(R.id.rv_content)?.apply {
            layoutManager = GridLayoutManager(context, 4)
        }
        recyclerView?.adapter = currentAdapter
        // Default title until title() is called.
        titleView?.text = "装饰美化"
        // consume clicks on the panel itself
        setOnClickListener {
        }
    }

    fun bind(data: List<PushBottomAction>): BottomActionsView {
        // Clearing and refilling keeps the list instance the adapter holds; assigning a new list
        // to dataList would leave the adapter showing the old one.
        dataList.clear()
        dataList.addAll(data)
        recyclerView?.extNotify()
        return this
    }

    fun title(text: CharSequence?): BottomActionsView {
        // A null title hides the title view; any non-null text, even an empty one, shows it.
        if (null == text) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.visibility = View.VISIBLE
            titleView?.text = text
        }
        return this
    }
}

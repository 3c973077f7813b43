/*
 * Refreshes a RecyclerView's adapter without touching it while layout is being computed. The
 * RecyclerView overloads go through extRunAfterLayoutCompute, which reposts itself until layout
 * finishes and the view is attached. It then calls either the adapter-level extNotify, a DiffUtil
 * pass over two lists, or notifyDataSetChanged.
 */
package qsbk.app.core.ext

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

fun <T> RecyclerView.Adapter<*>.extNotify(
    oldList: List<T>,
    newList: List<T>,
    compare: (T, T) -> Boolean
) {
    val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        // compare decides identity, such as the same id. Contents then use equals, so an item with
        // the same id but changed fields is dispatched as a change, not a move.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return compare(oldList[oldItemPosition], newList[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    })
    result.dispatchUpdatesTo(this)
}

fun RecyclerView.extRunAfterLayoutCompute(task: (RecyclerView) -> Unit) {
    try {
        if (isComputingLayout.not()) {
            if (isAttachedToWindow) {
                task(this)
            }
        } else {
            // Retried on a later message pass and dropped once the adapter is gone or the view is
            // detached.
            post {
                if (null != adapter && isAttachedToWindow) {
                    extRunAfterLayoutCompute(task)
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

inline fun <T> RecyclerView.extNotify(
    oldList: List<T>,
    newList: List<T>,
    noinline compare: (T, T) -> Boolean
) {
    extRunAfterLayoutCompute {
        adapter?.extNotify(oldList, newList, compare)
    }
}

fun RecyclerView.extNotify() {
    extRunAfterLayoutCompute {
        adapter?.notifyDataSetChanged()
    }
}

package qsbk.app.live.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 修复 RecyclerView 的 scrollToPostion 方法，让它平滑滚动到指定的位置<br/>
 *
 * 原理：
 *
 * 调用 recyclerView.[scrollToPosition]()/recyclerview.[smoothScrollToPosition]() 并不是线性滚动到指定的 position 在最顶端，
 *
 * 实际上它做的是，如果指定的 position 不在当前展示的范围内(可见范围之前或可见范围之后)则先将其滚动到可见范围，然后在接下来的绘制过程中进行“顺滑动”，
 * 如果原本就是可见的，则不会有任何动作。
 */
class RecyclerViewScrollHelper(val rv: RecyclerView) {
    /**
     * Only read when isScrolling is true, so it holds the target of the last call that scrolled
     * past the bottom of the page.
     */
    private var targetPosition: Int = 0
    private var isScrolling: Boolean = false

    init {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isScrolling) {
                    // 防止再次回调. Kept while the smooth scroll still runs, as its first frames
                    // come before the target is laid out.
                    isScrolling = recyclerView.layoutManager?.isSmoothScrolling == true
                    // Turns the adapter position into an index among the attached children. For
                    // example, target 15 with first visible 12 gives child 2. If the target is not
                    // laid out yet, the range check skips the correction until a later frame.
                    val childIndex = targetPosition - findFirstVisibleItemPosition()
                    if (childIndex >= 0 && childIndex < recyclerView.childCount) {
                        val childTop = recyclerView.getChildAt(childIndex).top
                        // Scrolling by the child's top puts the target at the top edge. A negative
                        // top scrolls back up.
                        recyclerView.smoothScrollBy(0, childTop)
                    }
                }
            }
        })
    }

    /**
     * Any other layout manager yields 0, so offsets are then counted from child 0.
     */
    private fun findFirstVisibleItemPosition(): Int {
        val lm = rv.layoutManager
        return when (lm) {
            is LinearLayoutManager -> {
                lm.findFirstVisibleItemPosition()
            }
            is GridLayoutManager -> {
                lm.findFirstVisibleItemPosition()
            }
            else -> 0
        }
    }

    private fun findLastVisibleItemPosition(): Int {
        val lm = rv.layoutManager
        return when (lm) {
            is LinearLayoutManager -> {
                lm.findLastVisibleItemPosition()
            }
            is GridLayoutManager -> {
                lm.findLastVisibleItemPosition()
            }
            else -> 0
        }
    }

    fun scrollToPosition(targetPosition: Int) {
        this.targetPosition = targetPosition
        val firstVisibleItemPosition: Int = findFirstVisibleItemPosition()
        val lastVisibleItemPosition: Int = findLastVisibleItemPosition()
        // 如果将要滚动到的位置在前一页显示不下，也就是在当前显示的第一个项目之上 (注意等于的情况)
        if (targetPosition <= firstVisibleItemPosition) {
            // 先让它滚到这个位置
            rv.smoothScrollToPosition(targetPosition)
        } else if (targetPosition <= lastVisibleItemPosition) {
            // Same mapping from position to child index as in onScrolled. For example, target 7
            // with first visible 5 reads child 2.
            val top = rv.getChildAt(targetPosition - firstVisibleItemPosition).top
            // targetPosition 在当前页，直接选择滚动
            rv.smoothScrollBy(0, top)
        } else {
            // targetPosition 在下一页，先让它滚到这个位置，在 addOnScrollListener 中再接着滚动
            rv.smoothScrollToPosition(targetPosition)
            // Only set for this branch, because smoothScrollToPosition just brings the target into
            // view rather than to the top. The listener finishes the scroll.
            isScrolling = true
        }
    }
}

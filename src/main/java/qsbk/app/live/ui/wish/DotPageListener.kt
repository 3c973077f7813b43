/*
 * Mirrors grid pager page changes onto a DotView, posting each dot-count or selected-dot update to
 * run later on the view's message queue.
 */
package qsbk.app.live.ui.wish

import qsbk.app.core.widget.DotView
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager

class DotPageListener(private val dotView: DotView) : GridPagerLayoutManager.OnPageChangeListener {

    override fun onPageSelect(pageIndex: Int) {
        dotView.post {
            dotView.setSelectedDot(pageIndex) //选中的dot
        }
    }

    override fun onPageSizeChanged(pageSize: Int) {
        dotView.post {
            dotView.setDotCount(pageSize)
        }
    }
}

/*
 * Loads list pages by server-supplied cursors. Each request callback is wrapped in a
 * PageRequestListener, which copies next_order, next_page, next_offset and next_count from every
 * successful response into this view. It sends them back as params on later loads. The has_more
 * flag from the same response turns load-more off when it is false.
 */
package qsbk.app.core.widget

import android.content.Context
import android.util.AttributeSet

import qsbk.app.core.net.response.BaseResponse
import qsbk.app.core.utils.RemixLogger

/**
 * 基于页码的数据刷新。
 */
class PageRefreshRecyclerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : RefreshRecyclerView<T>(context, attrs) {

    internal var nextCount = 0
    internal var nextPage = 0
    internal var nextOrder = ""
    internal var nextOffset: String = ""

    private var _hasMore: Boolean = true
    val hasMore: Boolean
        get() = _hasMore

    init {
        mPageKey = "_page"
        // Pull-down refresh is disabled from construction.
        setPullDownToRefresh(false)
    }

    override fun buildRefreshLogic(resultList: List<T>?, listener: RefreshRecyclerView.RequestCallback<T>) {
        super.buildRefreshLogic(resultList, PageRequestListener<T>(listener, this))
    }

    internal fun obtainPageParams(response: BaseResponse) {
        nextOrder = response.getSimpleDataStr("next_order")
        nextPage = response.getSimpleDataInt("next_page")
        nextOffset = response.getSimpleDataStr("next_offset")
        nextCount = response.getSimpleDataInt("next_count")
        _hasMore = response.getSimpleDataBoolean("has_more")
        // Load-more is forbidden exactly when the last response reported no more data.
        setForbiddenLoadMore(!_hasMore)
        RemixLogger.d(TAG, "obtainPageParams: hasMore = %b", _hasMore)
    }

    companion object {
        private const val TAG = "PageRefreshRecyclerView"
    }
}

/*
 * Wraps a RequestCallback and passes its URL and adapter through unchanged, while adding paging
 * params and recording paging state from each response.
 */
package qsbk.app.core.widget

import androidx.recyclerview.widget.RecyclerView

import qsbk.app.core.net.response.BaseResponse

class PageRequestListener<T>(
    private val listener: RefreshRecyclerView.RequestCallback<T>,
    private val recyclerView: PageRefreshRecyclerView<T>
) : RefreshRecyclerView.RequestCallback<T>() {

    override fun getRequestParams(): MutableMap<String, String>? {
        val params = listener.requestParams
                     ?: HashMap()
        // The first page uses only the wrapped listener's params. Later pages write the four
        // cursor values into that same map, or into a new one if the listener returned null.
        if (recyclerView.isFirstPage) {
            return params
        }
        params["order"] = recyclerView.nextOrder
        params["page"] = "" + recyclerView.nextPage
        params["offset"] = recyclerView.nextOffset
        params["count"] = recyclerView.nextCount.toString() + ""
        return params
    }

    override fun onSuccess(data: BaseResponse?): List<T> {
        // A null response leaves the paging state as it was, but it is still handed to the wrapped
        // listener.
        if (data != null) {
            recyclerView.obtainPageParams(data)
        }
        return listener.onSuccess(data)
    }

    override fun getRequestUrl(): String {
        return listener.requestUrl
    }

    override fun getAdapter(data: List<T>?): RecyclerView.Adapter<*> {
        return listener.getAdapter(data)
    }
}

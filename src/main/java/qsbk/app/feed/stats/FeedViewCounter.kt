/*
 * Reports one view of a feed item by posting its id and article source as a silent, tagged
 * request, optionally bound to a lifecycle owner.
 */
package qsbk.app.feed.stats

import androidx.lifecycle.LifecycleOwner
import com.android.volley.Request
import qsbk.app.core.model.FeedItem
import qsbk.app.core.net.RequestBuilder

object FeedViewCounter {

    @JvmStatic
    @JvmOverloads
    fun count(feed: FeedItem, owner: LifecycleOwner? = null) {
        RequestBuilder.url("https://api.feedservice.example/v1/community/views")
                .method(Request.Method.POST)
                .tag("feed_views")
                .lifecycle(owner)
                .isSilent(true)
                .params("target_id", feed.idStr)
                .params("article_source", "${feed.articleSource}")
                .request()
    }
}

/*
 * Bundles a user with a preloaded list of their feed items; both may be null.
 */
package qsbk.app.remix.ui.user.feed_video

import qsbk.app.core.model.FeedItem
import qsbk.app.core.model.User

data class UserPageFeedVideoItem(
    val feedItems: List<FeedItem>? = null,
    val user: User? = null
) {
    companion object {

        /**
         * Static factory for Java callers, with the same defaults as the constructor.
         */
        @JvmStatic
        fun of(
            feedItems: List<FeedItem>? = null,
            user: User? = null
        ): UserPageFeedVideoItem {
            return UserPageFeedVideoItem(
                feedItems = feedItems,
                user = user
            )
        }
    }
}

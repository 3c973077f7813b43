/*
 * Holds the cover image string shown for one video cell on a user page.
 */
package qsbk.app.remix.ui.adapter.userpage

data class FeedVideoItem(val cover: String) {
}

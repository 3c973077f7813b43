/*
 * Binds FeedVideoItem entries to user_feed_video_item cells, loading each cover string into the
 * cell's SimpleDraweeView.
 */
package qsbk.app.remix.ui.adapter.userpage

import com.facebook.drawee.view.SimpleDraweeView
import qsbk.app.core.adapter.base.BaseQuickAdapter
import qsbk.app.core.adapter.base.BaseViewHolder
import qsbk.app.core.model.FeedItem
import qsbk.app.remix.R

class UserPageFeedVideosCoverAdapter(data: MutableList<FeedVideoItem>?)
    : BaseQuickAdapter<FeedVideoItem, BaseViewHolder>(R.layout.user_feed_video_item, data) {

    /**
     * For a video returns the first video thumbnail, otherwise the first picture URL; either way
     * falls back to an empty string when the list is null or empty.
     */
    private fun getCoverUrl(item: FeedItem): String {
        if (item.isVideo) {
            val videoUrls = item.videoUrls
            if (!videoUrls.isNullOrEmpty()) {
                return videoUrls[0].thumbnail
            }
        } else {
            val picUrls = item.picUrls
            if (!picUrls.isNullOrEmpty()) {
                return picUrls[0]
            }
        }
        return ""
    }

    override fun convert(holder: BaseViewHolder, item: FeedVideoItem?) {
        // Null items leave the cell's previous image untouched.
        if (item == null) return
        holder.getView<SimpleDraweeView>(R.id.iv_image).setImageURI(item.cover)
    }
}

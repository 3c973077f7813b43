/*
 * Binds view type 8 rows that show an ovo entry with a title, a subtitle and two cover images
 * cycled by an OvoAdapter.OvoCoverCarousel. The carousel is an attach-state listener on the top
 * cover, so it follows that view's attach and detach. A reference to it is kept in a tag on the
 * top cover so that a later bind of the same view can stop and remove it.
 */
package qsbk.app.remix.ui.adapter.provider;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.utils.LiveUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class OvoEntryProvider extends NewestBaseProvider {

    /**
     * Holds the most recently created carousel. The carousel for a given view is found through
     * that view's tag, not through this field.
     */
    private OvoAdapter.OvoCoverCarousel mOvoEntryAttachListener;

    @Override
    public int viewType() {
        return 8;
    }

    @Override
    public int layout() {
        return R.layout.item_ovo_entry;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        // Corners are rounded before the null check, so even rows with no entry get the 8 dp
        // corners.
        LiveUtils.setCornerAfterLollipop(helper.itemView, DisplayUtils.dp2Px(8));
        OvoEntry ovoEntry = data.getOvoEntry();
        if (ovoEntry == null) {
            return;
        }
        helper.setText(R.id.live_video_item_ovo_tv_title, ovoEntry.title)
                .setText(R.id.live_video_item_ovo_tv_sub_title, ovoEntry.subTitle);

        List<String> covers = ovoEntry.covers;
        // A null or empty covers list leaves any carousel already bound to these views in place.
        if (covers != null && !covers.isEmpty()) {
            SimpleDraweeView topCover = helper.getView(R.id.live_video_item_ovo_sdv_top);
            SimpleDraweeView bottomCover = helper.getView(R.id.live_video_item_ovo_sdv_bottom);
            // drop the carousel bound for a previous item before binding a new one
            Object previous = topCover.getTag(R.id.live_video_item_ovo_sdv_top);
            if (previous instanceof OvoAdapter.OvoCoverCarousel) {
                // Without this removal, a recycled row would keep its old listener alongside the
                // new one, and both carousels would react to attach events.
                topCover.removeOnAttachStateChangeListener((OvoAdapter.OvoCoverCarousel) previous);
                ((OvoAdapter.OvoCoverCarousel) previous).onViewDetachedFromWindow(topCover);
            }
            mOvoEntryAttachListener = new OvoAdapter.OvoCoverCarousel(topCover, bottomCover, covers);
            topCover.setTag(R.id.live_video_item_ovo_sdv_top, mOvoEntryAttachListener);
            topCover.addOnAttachStateChangeListener(mOvoEntryAttachListener);
            // An already attached view gets no new attach event, so the carousel is started by
            // hand here. Otherwise it starts when the view next attaches.
            if (ViewCompat.isAttachedToWindow(topCover)) {
                mOvoEntryAttachListener.onViewAttachedToWindow(topCover);
            }
        }
    }
}

/*
 * Item delegate that binds one CommonVideo into the live grid card for view type TYPE_LIVE. It
 * fixes each card's height from the screen width and fills either an autoplay video view or a
 * plain image view, whichever the layout holds. It also fills the text fields and up to two
 * decoration images, and shows an anchor-level badge only for non-audio streams.
 */
package qsbk.app.live.ui.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;

public class NewestLiveProvider extends BaseLiveProvider<CommonVideo> {
    /**
     * Computed once per provider from the screen width, not per item.
     */
    private final int mLiveItemHeight;

    public NewestLiveProvider() {
        // Half the width left after a 32dp margin, scaled by 196/172. Integer math truncates at
        // each step: with width 1080 and 96px for 32dp, (1080-96)/2=492, and 492*196/172=560.
        mLiveItemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(32)) / 2 * 196 / 172;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_live;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, CommonVideo video, int position) {
        // like width=172, height=196
        holder.itemView.getLayoutParams().height = mLiveItemHeight;

        View videoView = holder.getView(R.id.live_list_item_auto_player_video);
        // The layout's view at this id may be an autoplay player or a plain drawee; each kind is
        // filled in its own way.
        if (videoView instanceof AutoPlayVideoView) {
            AutoPlayVideoView autoPlayVideoView = (AutoPlayVideoView) videoView;
            autoPlayVideoView.setAspectRatio(1.0f);
            autoPlayVideoView.setHidePlayIcon(true);
            // The author name is stored as the view's tag.
            autoPlayVideoView.setTag(video.getAuthorName());
            autoPlayVideoView.loadCover(video.getThumbUrl());
            // Audio rooms get a null path, so only the cover is shown and no stream is set.
            autoPlayVideoView.setVideoPath(video.isAudioRoom() ? null : video.getLiveUrl());
        } else if (videoView instanceof SimpleDraweeView) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) videoView;
            simpleDraweeView.setImageURI(video.getThumbUrl());
        }

        String dec1Url = null;
        String dec2Url = null;
        boolean showDec1 = false;
        boolean showDec2 = false;
        // Only the first two entries of listDecUrlArr are used, and each show flag is true only
        // when its URL exists.
        if (video.listDecUrlArr != null && video.listDecUrlArr.length > 0) {
            dec1Url = video.listDecUrlArr[0];
            showDec1 = true;
            if (video.listDecUrlArr.length > 1) {
                dec2Url = video.listDecUrlArr[1];
                showDec2 = true;
            }
        }
        User author = video.author;
        holder.setText(R.id.newest_live_item_tv_location, video.location)
                .setText(R.id.newest_live_item_tv_num, video.getVisitorsCountStr())
                .setText(R.id.newest_live_item_tv_content, video.getContent())
                .setText(R.id.newest_live_item_tv_username, author != null ? author.name : "")
                .setImageURI(R.id.newest_live_item_sdv_dec1, dec1Url)
                .setGone(R.id.newest_live_item_sdv_dec1, showDec1)
                .setImageURI(R.id.newest_live_item_sdv_dec2, dec2Url)
                .setGone(R.id.newest_live_item_sdv_dec2, showDec2);

        TextView levelTv = holder.getView(R.id.newest_live_item_tv_level);
        // A level badge needs an author, a positive anchor level and a non-audio room; in every
        // other case the badge is hidden with false.
        if (video.author != null && video.author.levelAnchor > 0 && !video.isAudioRoom()) {
            LevelTextHelper.setAnchorLevelText(levelTv, video.author.levelAnchor, true);
            holder.setGone(R.id.newest_live_item_tv_level, true);
        } else {
            holder.setGone(R.id.newest_live_item_tv_level, false);
        }
    }

    @Override
    public int viewType() {
        // Must equal the value LiveListAdapter.getViewType returns, or items would find no
        // matching provider.
        return LiveListAdapter.TYPE_LIVE;
    }
}

/*
 * Binds view type 2 rows that show a video thumbnail, a title and an optional recommend label. An
 * icon and a number line show the visitor count for live videos, the vote count for other
 * non-recommended videos, and the location for recommended videos. This provider extends
 * BaseLiveProvider directly instead of NewestBaseProvider.
 */
package qsbk.app.remix.ui.adapter.provider;

import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.utils.TypefaceCache;
import qsbk.app.live.ui.list.BaseLiveProvider;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class VideoProvider extends BaseLiveProvider<NewestAdapter.AdapterItem> {

    /**
     * Stores the flag in the inherited mHideRecommendIcon. When it is true, the recommend label is
     * never shown.
     */
    public VideoProvider(boolean hideRecommendIcon) {
        mHideRecommendIcon = hideRecommendIcon;
    }

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_video;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        Video video = data.getVideo();
        if (video == null) {
            return;
        }

        // The author name stands in as the title when the content is null or empty.
        String title = TextUtils.isEmpty(video.getContent()) ? video.getAuthorName() : video.getContent();
        helper.setImageURI(R.id.live_list_item_auto_player_video, video.getThumbUrl())
                .setText(R.id.newest_video_item_tv_title, title)
                .setGone(R.id.newest_video_item_iv_label, !mHideRecommendIcon && video.recommendFlag != 0);
        // Every branch sets the icon, text, typeface and size together, so a recycled row never
        // keeps styling from the previous video.
        if (video.isLiveVideo()) {
            helper.setVisible(R.id.newest_video_item_iv_num, true)
                    .setImageResource(R.id.newest_video_item_iv_num, R.drawable.found_visitor_num_ic)
                    .setVisible(R.id.newest_video_item_tv_num, true)
                    .setText(R.id.newest_video_item_tv_num, video.getVisitorsCountStr())
                    .setTypeface(R.id.newest_video_item_tv_num, Typeface.DEFAULT)
                    .setTextSize(R.id.newest_video_item_tv_num, 14);
        } else if (!video.isRecommendVideo()) {
            helper.setVisible(R.id.newest_video_item_iv_num, true)
                    .setImageResource(R.id.newest_video_item_iv_num, R.drawable.found_like_num_ic)
                    .setVisible(R.id.newest_video_item_tv_num, true)
                    .setText(R.id.newest_video_item_tv_num, video.getVoteCount())
                    .setTypeface(R.id.newest_video_item_tv_num, Typeface.DEFAULT)
                    .setTextSize(R.id.newest_video_item_tv_num, 14);
        } else {
            if (!TextUtils.isEmpty(video.loc)) {
                Typeface fontFamily;
                float textSize;
                // distances get the larger styled font, other locations the default one
                if (video.loc.endsWith("km")) {
                    fontFamily = TypefaceCache.getBloggerSansFontBoldItalic();
                    textSize = 18;
                } else {
                    fontFamily = Typeface.DEFAULT;
                    textSize = 14;
                }
                helper.setVisible(R.id.newest_video_item_iv_num, true)
                        .setImageResource(R.id.newest_video_item_iv_num, R.drawable.found_location_ic)
                        .setVisible(R.id.newest_video_item_tv_num, true)
                        .setText(R.id.newest_video_item_tv_num, video.loc)
                        .setTypeface(R.id.newest_video_item_tv_num, fontFamily)
                        .setTextSize(R.id.newest_video_item_tv_num, textSize);
            } else {
                // A recommended video with no location hides both the icon and the number.
                helper.setGone(R.id.newest_video_item_iv_num, false)
                        .setGone(R.id.newest_video_item_tv_num, false);
            }
        }
    }

}

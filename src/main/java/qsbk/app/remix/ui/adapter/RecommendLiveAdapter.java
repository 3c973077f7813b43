/*
 * Shows recommended live rooms as cards, binding each Video to the item_recommend_live layout
 * through BaseQuickAdapter. The constructor sets one click listener that opens the room, records a
 * click statistic and hands the list to LiveHelper. convert fills in the cover, text, viewer
 * count, author and anchor level, and sets margins from the card's place in the list.
 */
package qsbk.app.remix.ui.adapter;

import android.app.Activity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;

public class RecommendLiveAdapter extends BaseQuickAdapter<Video, BaseViewHolder> {
    private static final String TAG = "RecommendLiveAdapter";

    public RecommendLiveAdapter(List<Video> data) {
        super(R.layout.item_recommend_live, data);

        setOnItemClickListener((adapter, view, position) -> {

            Video video = getItem(position);
            if (video == null) {
                RemixLogger.d(TAG, "OnItemClickListener: video is null, return");
                return;
            }
            // The rank used in the statistics starts at 1, so the card at position 0 reports
            // number 1.
            int number = position + 1;
            UserInfoHelper.toLive((Activity)mContext, video, "recommendlist", position,
                                  1009, 
                                  LiveStat.generateLiveClickExtraJson("直播最新推荐", number));
            
            LiveStat.statLiveClick("直播最新推荐", video, false, number);
            // Copies the list passed to the constructor at click time, so the helper gets a
            // snapshot together with the clicked video rather than the list itself.
            LiveHelper.cacheLoadSwitchLives(new ArrayList<>(data), video, "");
        });
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Video item) {
        if (item == null) {
            RemixLogger.d(TAG, "convert: video is null, return");
            return;
        }

        RecyclerView.LayoutParams layoutParams =
                (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        // Counts only data items, with header views taken off, so the first card is 0 even when
        // headers exist.
        final int position = helper.getAdapterPosition() - getHeaderLayoutCount();
        // Every branch sets both margins because recycled views keep old values. The first card
        // gets 12dp left and 0 right, the last gets 10dp left and 12dp right, and the rest get
        // 10dp left. A lone card takes the first branch.
        if (position == 0) {
            layoutParams.leftMargin = DisplayUtils.dp2Px(12);
            layoutParams.rightMargin = DisplayUtils.dp2Px(0);
        } else if (position == getItemCount() - 1) {
            layoutParams.leftMargin = DisplayUtils.dp2Px(10);
            layoutParams.rightMargin = DisplayUtils.dp2Px(12);
        } else {
            layoutParams.leftMargin = DisplayUtils.dp2Px(10);
            layoutParams.rightMargin = DisplayUtils.dp2Px(0);
        }

        helper.setImageURI(R.id.rcmd_live_item_sdv_cover, item.getThumbUrl())
                .setText(R.id.rcmd_live_item_tv_content, item.getContent())
                .setText(R.id.rcmd_live_item_tv_num, item.getVisitorsCountStr())
                .setText(R.id.rcmd_live_item_tv_username, item.getAuthorName());
        TextView tvLevelLabel = helper.getView(R.id.rcmd_live_item_tv_level);
        // The label is shown only for non-audio rooms whose author has an anchor level above zero.
        // Otherwise it is hidden, so a recycled card shows no stale level.
        if (item.author != null && item.author.levelAnchor > 0 && !item.isAudioRoom()) {
            LevelTextHelper.setAnchorLevelText(tvLevelLabel, item.author.levelAnchor, true);
            helper.setGone(R.id.rcmd_live_item_tv_level, true);
        } else {
            helper.setGone(R.id.rcmd_live_item_tv_level, false);
        }
    }

}

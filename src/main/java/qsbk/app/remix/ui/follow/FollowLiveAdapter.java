/*
 * Binds followed users' live rooms and videos in two layouts: ITEM_LIVE, a compact avatar and
 * name, and ITEM_LIVE_DIV_OVO, a card with a title, location, level and action button. Callers
 * turn Video lists into LiveItems with wrapLive, and convert picks a binder by item type. Both
 * layouts open the room through UserInfoHelper.toLive with request code 1009, which
 * FollowFragment.onActivityResult matches to remove ended streams from its live row.
 */
package qsbk.app.remix.ui.follow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter;
import qsbk.app.core.adapter.base.multi.MultiItemType;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;

public class FollowLiveAdapter extends BaseMultiItemQuickAdapter<FollowLiveAdapter.LiveItem, BaseViewHolder> {

    /**
     * Pairs a layout type with its video. The constructor is private, so items are made only
     * through wrapLive.
     */
    public static class LiveItem implements MultiItemType {
        public static final int ITEM_LIVE = 1;
        public static final int ITEM_LIVE_DIV_OVO = 2;
        private final int mItemType;
        private final Video mLive;

        private LiveItem(int itemType, Video live) {
            mItemType = itemType;
            mLive = live;
        }

        @Override
        public int getItemType() {
            return mItemType;
        }

        public Video getLive() {
            return mLive;
        }
    }

    public FollowLiveAdapter(List<LiveItem> data) {
        super(data);
        // Each item type is tied to its own layout here; convert ignores any other type.
        addItemType(LiveItem.ITEM_LIVE, R.layout.item_follow_live);
        addItemType(LiveItem.ITEM_LIVE_DIV_OVO, R.layout.item_follow_live_div_ovo);
    }

    private void openLive(BaseViewHolder holder, Video video, View v) {
        // Reports the click to the app's click tracker before navigating.
        com.bytedance.applog.tracker.Tracker.onClick(v);

        // Converts the holder position to a data position by removing header rows. For example,
        // adapter position 3 with 1 header gives 2.
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        UserInfoHelper.toLive((Activity) mContext, video, "followlist", position, 1009);
    }

    private void openOvoLive(BaseViewHolder holder, Video video, View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);

        // Opens the room the same way openLive does, with the same source tag and request code.
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        UserInfoHelper.toLive((Activity) mContext, video, "followlist", position, 1009);
    }

    private void convertLive(@NonNull BaseViewHolder holder, LiveItem liveItem) {

        Video live = liveItem.getLive();
        if (live == null) {
            return;
        }

        // Audio rooms show the room thumbnail and text with the audio-living icon, while live
        // videos show the author with the living icon. Each case uses its own 2dp border colour.
        if (live.isAudioRoom()) {
            SimpleDraweeView iv = holder.getView(R.id.sd_avatar);
            iv.setImageURI(live.getThumbUrl());
            RoundingParams roundingParams = iv.getHierarchy().getRoundingParams();
            // The border and circle are applied only when the avatar already has rounding
            // parameters.
            if (roundingParams != null) {
                roundingParams.setBorder(-4179713, DisplayUtils.dp2Px(2));
                roundingParams.setRoundAsCircle(true);
                iv.getHierarchy().setRoundingParams(roundingParams);
            }
            holder.setText(R.id.tv_username, live.getContent())
                    .setVisible(R.id.iv_living, true)
                    .setImageResource(R.id.iv_living, R.drawable.user_audio_living);

        } else if (live.isLiveVideo()) {
            SimpleDraweeView iv = holder.getView(R.id.sd_avatar);
            iv.setImageURI(live.getAuthorAvatar());
            RoundingParams roundingParams = iv.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorder(-55921, DisplayUtils.dp2Px(2));
                roundingParams.setRoundAsCircle(true);
                iv.getHierarchy().setRoundingParams(roundingParams);
            }
            holder.setText(R.id.tv_username, live.getAuthorName())
                    .setVisible(R.id.iv_living, true)
                    .setImageResource(R.id.iv_living, R.drawable.user_living);
        } else {
            // Other videos show the author avatar and name, with the living icon hidden.
            holder.setImageURI(R.id.sd_avatar, live.getAuthorAvatar())
                    .setText(R.id.tv_username, live.getAuthorName())
                    .setVisible(R.id.iv_living, false);
        }
        holder.itemView.setOnClickListener(v -> openLive(holder, live, v));
    }

    private void convertLiveDivOvo(@NonNull BaseViewHolder holder, LiveItem liveItem) {
        Video live = liveItem.getLive();
        if (live == null) {
            return;
        }

        String title = live.getContent();
        boolean isTitleValid = !TextUtils.isEmpty(title);
        boolean isOvo = live.isOvoVideo();
        // Ovo videos get one button text and background, and all other lives get the other.
        String btnTxt = isOvo ? "开始约会" : "观看直播";
        int btnBg = isOvo ? R.drawable.live_ovo_new_btn_bg : R.drawable.live_follow_btn_bg;

        holder.setImageURI(R.id.follow_live_div_ovo_item_sdv_avatar, live.getThumbUrl())
                .setText(R.id.follow_live_div_ovo_item_tv_username, live.getAuthorName())
                .setText(R.id.follow_live_div_ovo_item_tv_live_title, title)
                .setGone(R.id.follow_live_div_ovo_item_tv_live_title, isTitleValid)
                .setText(R.id.follow_live_div_ovo_item_tv_location, live.location)
                .setText(R.id.follow_live_div_ovo_item_tv_action, btnTxt)
                .setBackgroundResource(R.id.follow_live_div_ovo_item_tv_action, btnBg);

        TextView tvLevel = holder.getView(R.id.follow_live_div_ovo_item_tv_level);
        // The anchor level is shown only when there is an author with a positive level and the
        // room is not an audio room.
        if (live.author != null && live.author.levelAnchor > 0 && !live.isAudioRoom()) {
            LevelTextHelper.setAnchorLevelText(tvLevel, live.author.levelAnchor, true);
            holder.setVisible(R.id.follow_live_div_ovo_item_tv_level, true);
        } else {
            holder.setVisible(R.id.follow_live_div_ovo_item_tv_level, false);
        }
        holder.itemView.setOnClickListener(v -> openOvoLive(holder, live, v));
    }

    public static List<LiveItem> wrapLive(List<Video> list) {
        // Uses the compact ITEM_LIVE layout.
        return wrapLive(LiveItem.ITEM_LIVE, list);
    }

    public static List<LiveItem> wrapLive(int type, List<Video> list) {
        // A null or empty input returns null rather than an empty list, so callers must check for
        // it. Three videos give three items, all of the same type.
        if (list != null && !list.isEmpty()) {
            ArrayList<LiveItem> res = new ArrayList<>();
            for (Video live : list) {
                res.add(wrapLive(type, live));
            }
            return res;
        }
        return null;
    }

    private static LiveItem wrapLive(int type, Video live) {
        return new LiveItem(type, live);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, LiveItem item) {
        // Items of an unknown type bind nothing.
        switch (item.getItemType()) {
            case LiveItem.ITEM_LIVE:
                convertLive(holder, item);
                break;
            case LiveItem.ITEM_LIVE_DIV_OVO:
                convertLiveDivOvo(holder, item);
                break;
            default:
                break;
        }
    }

}

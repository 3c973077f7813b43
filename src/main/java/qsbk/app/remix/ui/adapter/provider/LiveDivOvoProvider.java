/*
 * Binds view type 9 rows that show one CommonVideo with its avatar, author name, title, location
 * and an action button. The button's label and background depend on whether the video is an ovo
 * video. The level badge is shown only for a non-audio room whose author has a positive anchor
 * level.
 */
package qsbk.app.remix.ui.adapter.provider;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class LiveDivOvoProvider extends NewestBaseProvider {
    @Override
    public int viewType() {
        return 9;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_live_div_ovo;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        CommonVideo liveDivOvo = data.getLiveDivOvo();
        if (liveDivOvo == null) {
            // Without an entry the row keeps the values it was last bound with.
            return;
        }

        String content = liveDivOvo.getContent();
        // The flag passed to setGone for the title is true only when there is text, so it controls
        // the title view by whether content exists.
        boolean hasContent = !TextUtils.isEmpty(content);

        boolean isOvoVideo = liveDivOvo.isOvoVideo();
        // Ovo videos get the first label and the ovo button background, and every other video gets
        // the second label with the follow button background.
        String actionText = isOvoVideo ? "开始约会" : "观看直播";
        int actionBtnBg = isOvoVideo ? R.drawable.live_ovo_new_btn_bg : R.drawable.live_follow_btn_bg;
        helper.setImageURI(R.id.live_video_div_ovo_item_sdv_avatar, liveDivOvo.getThumbUrl())
                .setText(R.id.live_video_div_ovo_item_tv_username, liveDivOvo.getAuthorName())
                .setText(R.id.live_video_div_ovo_item_tv_live_title, content)
                .setGone(R.id.live_video_div_ovo_item_tv_live_title, hasContent)
                .setText(R.id.live_video_div_ovo_item_tv_location, liveDivOvo.location)
                .setText(R.id.live_video_div_ovo_item_tv_action, actionText)
                .setBackgroundResource(R.id.live_video_div_ovo_item_tv_action,actionBtnBg);

        TextView levelText = helper.getView(R.id.live_video_div_ovo_item_tv_level);

        User author = liveDivOvo.author;
        // With a null author, an anchor level of 0 or below, or an audio room, the badge is
        // hidden. For example, levelAnchor 5 in a non-audio room sets the level text and shows the
        // badge.
        if (author != null && author.levelAnchor > 0 && !liveDivOvo.isAudioRoom()) {
            LevelTextHelper.setAnchorLevelText(levelText, liveDivOvo.author.levelAnchor, true);
            helper.setVisible(R.id.live_video_div_ovo_item_tv_level, true);
        } else {
            helper.setVisible(R.id.live_video_div_ovo_item_tv_level, false);
        }
    }
}

/*
 * Shows the result of a mining draw in a bottom-anchored dialog with a half-strength dim. The
 * constructor stores the winning user and item. initView wires the close button and finds the
 * views, and initData then fills them, so it needs initView to have run first. The header image
 * differs when the winner is the logged-in user, and the tip sentence names the winner and the
 * prize, each shown in yellow.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRoomUser;

public class MiningDrawResultDialog extends BaseDialog {
    private LiveRoomUser mUser;
    private MiningInfo.MiningItem mItem;
    private ImageView ivWho;
    private SimpleDraweeView ivImage;
    private TextView tvTips;

    public MiningDrawResultDialog(Context context, LiveRoomUser user, MiningInfo.MiningItem item) {
        super(context);

        mUser = user;
        mItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_result_dialog;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                dismiss();
            }
        });

        ivWho = findViewById(R.id.iv_who);
        ivImage = findViewById(R.id.image);
        tvTips = findViewById(R.id.tv_tips);
    }

    @Override
    protected void initData() {
        // The draw counts as the viewer's own only when both the origin id and the origin match
        // the current user; a null user counts as someone else's.
        boolean isMine = mUser != null && mUser.getOriginId() == UserInfoHelper.getUserId()
                && mUser.getOrigin() == UserInfoHelper.getUserOrigin();
        // The header is set before the null check below, so it still shows when the item or user
        // is missing; the prize image and tip text then keep their layout defaults.
        ivWho.setImageResource(isMine ? R.drawable.live_game_mining_draw_my_result : R.drawable.live_game_mining_draw_other_result);

        if (mItem == null || mUser == null) {
            return;
        }

        ivImage.setImageURI(mItem.gi);

        StringBuilder tips = new StringBuilder();
        tips.append(AppHelper.getString(R.string.live_game_mining_congratulation))
                .append(" ")
                .append(mUser.getName())
                .append(" ")
                .append(AppHelper.getString(R.string.live_game_mining_dig_out))
                .append(" ")
                .append(mItem.n);
        SpannableString span = new SpannableString(tips.toString());
        // The spans are placed by the lengths of the parts appended above. For "Congrats Bob dug
        // Ring", the first span is " Bob" (first to second space) and the second is " Ring" (third
        // space to the end).
        int begin = AppHelper.getString(R.string.live_game_mining_congratulation).length();
        // String.valueOf gives the same text that append wrote, so a null name becomes "null" in
        // both places and the span offsets stay aligned.
        int end = begin + 1 + String.valueOf(mUser.getName()).length();
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's start falls outside it and
        // text inserted at its end falls inside it.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        begin = end + 1 + AppHelper.getString(R.string.live_game_mining_dig_out).length();
        end = tips.length();
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTips.setText(span);
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

}

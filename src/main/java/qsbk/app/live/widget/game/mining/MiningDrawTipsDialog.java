/*
 * Warns in a bottom-anchored dialog that the user lacks a silver or gold shovel, with the image,
 * title and tip chosen by mine type. Cancel only closes the dialog. Confirm closes it and then
 * forwards the click to the listener set through setOnConfirmBtnClickListener. An ignore toggle is
 * read on every dismiss, and when it is on, the matching silver or gold tips flag in AppSettings
 * is turned off.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class MiningDrawTipsDialog extends BaseDialog {
    private boolean mGoldMine;
    private String mTips;
    private int mPrice;

    private View.OnClickListener mListener;

    public MiningDrawTipsDialog(Context context, boolean isGoldMine, String tips, int price) {
        super(context);
        mGoldMine = isGoldMine;
        mTips = tips;
        mPrice = price;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_tips_dialog;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                // The button's selected state is the only record of the "don't show again" choice;
                // dismiss reads it back.
                v.setSelected(!v.isSelected());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                // Dismissing first writes the ignore choice to AppSettings before the confirm
                // action runs.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void initData() {
        ImageView ivImage = findViewById(R.id.iv_image);
        ivImage.setImageResource(mGoldMine ? R.drawable.live_game_mining_shovel_gold_big : R.drawable.live_game_mining_shovel_silver_big);

        String shovel = AppHelper.getString(mGoldMine ? R.string.live_game_mining_gold_shovel : R.string.live_game_mining_silver_shovel);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(AppHelper.getString(R.string.live_game_mining_shovel_not_enough, shovel));

        TextView tvTips = findViewById(R.id.tv_tips);
        // Tips text passed to the constructor takes precedence; when it is null or empty, a
        // sentence is built from the mine name and the shovel name.
        if (!TextUtils.isEmpty(mTips)) {
            tvTips.setText(mTips);
        } else {
            String mine = AppHelper.getString(mGoldMine ? R.string.live_game_mining_gold_mine : R.string.live_game_mining_silver_mine);
            tvTips.setText(AppHelper.getString(R.string.live_game_mining_get_shovel_tips, mine, shovel));
        }
    }

    @Override
    public void dismiss() {
        View btnIgnore = findViewById(R.id.btn_ignore);
        boolean selected = btnIgnore.isSelected();
        // An unselected toggle leaves the setting as it was; this dialog never turns the tips back
        // on.
        if (selected) {
            if (mGoldMine) {
                AppSettings.INSTANCE.setMiningGoldTips(false);
            } else {
                AppSettings.INSTANCE.setMiningSilverTips(false);
            }
        }
        super.dismiss();
    }

    public void setOnConfirmBtnClickListener(View.OnClickListener listener) {
        mListener = listener;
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

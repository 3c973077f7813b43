package qsbk.app.live.widget.game.crystal;

import android.content.Context;
import android.view.View;

import qsbk.app.live.R;

/**
 * Asks the anchor to confirm a crystal game setting before it is sent (e.g. announcing the round
 * results in the room); the confirm button's listener sends it.
 */
public class CrystalConfirmDialog extends CrystalBaseDialog {

    private View.OnClickListener mOnConfirmClickListener;

    public CrystalConfirmDialog(Context context) {
        super(context);
    }

    public CrystalConfirmDialog setOnConfirmBtnClickListener(View.OnClickListener listener) {
        mOnConfirmClickListener = listener;
        return this;
    }

    @Override
    protected int getTitleResId() {
        return R.drawable.live_game_crystal_confirm_title;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_game_crystal_confirm_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        showCloseBtn();
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick(v);
            }
            dismiss();
        });
    }
}

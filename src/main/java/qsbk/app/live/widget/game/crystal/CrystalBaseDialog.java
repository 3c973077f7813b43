/*
 * Template for the crystal game's dialogs. It shows a centered dialog with a half-dimmed
 * background, using a shared layout that holds a title image, a content container and a hidden
 * close button. Subclasses supply the title drawable and the layout that goes inside the
 * container. They call showCloseBtn to reveal the close button, which dismisses the dialog.
 */
package qsbk.app.live.widget.game.crystal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public abstract class CrystalBaseDialog extends BaseDialog {

    public CrystalBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_crystal_base_dialog;
    }

    @Override
    protected void initData() {
        ImageView ivTitle = findViewById(R.id.iv_title);
        ivTitle.setImageResource(getTitleResId());
    }

    @Override
    protected void initView() {
        ViewGroup containerContent = findViewById(R.id.container_content);
        // attachToRoot is true, so the child views join container_content directly and subclasses
        // can find them with findViewById afterwards.
        getLayoutInflater().inflate(getChildLayoutId(), containerContent, true);
    }

    protected void showCloseBtn() {
        View ivClose = findViewById(R.id.iv_close);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> onCloseClick(v));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    protected abstract int getTitleResId();

    protected abstract int getChildLayoutId();
}

/*
 * Centered dialog that dims the screen to 0.4 and does not close on an outside tap. It plays a
 * looping frame animation loaded from a path on the SD card. Tapping the animation calls the
 * caller's listener, and dismiss releases the animation.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class NewerSpecialGiftDialog extends BaseDialog {

    private FrameAnimationView animationView;
    private String mImageResourcePath;
    private View.OnClickListener mListener;

    public NewerSpecialGiftDialog(Context context, String imageResourcePath, View.OnClickListener listener) {
        super(context);
        mImageResourcePath = imageResourcePath;
        mListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers a dismiss that happens before initView has found the view.
        if (animationView != null) {
            animationView.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_newer_special_gift;
    }

    @Override
    protected void initData() {
        // Frames are read from the path given to the constructor, and the animation loops until
        // the dialog is dismissed.
        animationView.setFramesInSdCard(mImageResourcePath);
        animationView.loop(true);
        animationView.play();

    }

    @Override
    protected void initView() {
        setUp();
        animationView = findViewById(R.id.animation_view);
        animationView.setOnClickListener(mListener);
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.4F;
    }

}

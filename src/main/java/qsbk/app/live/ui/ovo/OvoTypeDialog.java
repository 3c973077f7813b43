/*
 * Bottom dialog offering a video call option, with a price label and an optional free-call line
 * taken from the Ovo. The click listener is single-use: onVideoClick fires it and then clears it.
 * After dismissal, hasVideoClickListener therefore tells the owner whether video was picked.
 * update() reuses the same instance with a new Ovo and listener. Any dismissal also finishes the
 * attached activity if it is an OvoUserPermissionDialog.
 */
package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.model.Ovo;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.StringFormatUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class OvoTypeDialog extends BaseDialog {

    private Ovo mOvo;
    private View.OnClickListener mVideoClickListener;

    private LinearLayout mVideoLl;
    private TextView mVideoTv;
    private TextView mVideoDescTv;

    public OvoTypeDialog(Context context, Ovo ovo, View.OnClickListener listener) {
        super(context);
        mOvo = ovo;
        mVideoClickListener = listener;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onVideoClick(View v) {
        if (mVideoClickListener != null) {
            mVideoClickListener.onClick(v);
            // Clearing the listener before dismiss means the owner's dismiss listener sees it
            // already used and does not interrupt the route.
            mVideoClickListener = null;
        }
        dismiss();
    }

    private void updateView() {
        if (mOvo != null) {
            int price = mOvo.price;
            // For example, price 30 shows the label with 30 filled in; a price of 0 or below shows
            // the plain label.
            if (price > 0) {
                mVideoTv.setText(StringFormatUtils.format("视频通话（%s钻石/分钟）", price));
            } else {
                mVideoTv.setText("视频通话");
            }

            mVideoDescTv.setText(mOvo.freeDesc);
            // The free line appears only when canFree is true and freeDesc is non-empty.
            mVideoDescTv.setVisibility(mOvo.canFree && !TextUtils.isEmpty(mOvo.freeDesc) ? View.VISIBLE : View.GONE);
        } else {
            mVideoDescTv.setVisibility(View.GONE);
        }
        mVideoLl.setOnClickListener(this::onVideoClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This checks the app's current attached activity, not the dialog's own context.
        Activity activity = AppHelper.getInstance().getAttachedActivity();
        if (activity instanceof OvoUserPermissionDialog) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ovo_type;
    }

    public boolean hasVideoClickListener() {
        return mVideoClickListener != null;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ovo_type_dialog_tv_cancel).setOnClickListener(this::onCancelClick);

        mVideoLl = findViewById(R.id.ovo_type_dialog_ll_video);
        mVideoTv = findViewById(R.id.ovo_type_dialog_tv_video);
        mVideoDescTv = findViewById(R.id.ovo_type_dialog_tv_video_desc);

        updateView();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * updateView writes to views bound in initView, so this assumes those views already exist. The
     * manager only calls it on a dialog it has already shown.
     */
    public void update(Ovo ovo, View.OnClickListener listener) {
        mOvo = ovo;
        mVideoClickListener = listener;

        updateView();
    }
}

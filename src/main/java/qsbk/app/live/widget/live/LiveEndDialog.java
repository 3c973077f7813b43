/*
 * Full-screen dialog base that shows a user's avatar and name with a confirm button; closing the
 * dialog by any path also runs the confirm action. The listener passed to the constructor is
 * attached to the button in initView.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public abstract class LiveEndDialog extends BaseDialog {
    protected TextView tvTitle;
    protected SimpleDraweeView ivAvatar;
    protected TextView tvName;
    protected Button btnConfirm;
    protected User mUser;
    protected View.OnClickListener mOnConfirmClickListener;
    protected long mRoomId;

    public LiveEndDialog(Context context, User user, View.OnClickListener confirmClickListener, long roomId) {
        super(context, R.style.SimpleDialog_Fullscreen);
        mUser = user;
        mOnConfirmClickListener = confirmClickListener;
        mRoomId = roomId;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss, so the confirm listener fires on every dismissal, not only on
        // a tap.
        btnConfirm.performClick();
        mOnConfirmClickListener = null;
    }

    @Override
    protected boolean cancelOutside() {
        // Touches outside the dialog do not close it.
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initData() {
        // With no user, the avatar and name views keep their layout state.
        if (mUser != null) {
            showInfo(mUser.getAvatar(), mUser.getName());
        }
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.name);
        btnConfirm = findViewById(R.id.btn_confirm);
        // Captures the listener stored at construction; later changes to the field do not reach
        // the button.
        btnConfirm.setOnClickListener(mOnConfirmClickListener);
    }

    public void showInfo(String avatar, String name) {
        ivAvatar.setVisibility(View.VISIBLE);
        ivAvatar.setImageURI(avatar);
        tvName.setVisibility(View.VISIBLE);
        tvName.setText(name);
    }
}

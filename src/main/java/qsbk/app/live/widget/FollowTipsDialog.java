/*
 * A dialog that shows the anchor's avatar and name with a follow button. initView finds the views,
 * and initData, which needs those views, fills them from the User given to the constructor and
 * wires their clicks. Follow asks the hosting LiveBaseActivity to follow the anchor and then
 * closes the dialog. Tapping the avatar opens the anchor's user page and leaves the dialog open.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LiveBaseActivity;

public class FollowTipsDialog extends BaseDialog {

    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private View btnFollow;

    private User mAnchor;

    public FollowTipsDialog(Context context, User anchor) {
        super(context);
        mAnchor = anchor;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_follow_tips_view;
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        if (window != null) {
            // The roll-up window animation is applied only when a window exists.
            window.setWindowAnimations(R.style.SimpleDialog_RollUp);
        }

        // Uses the views found in initView and the anchor from the constructor, so both must be
        // set before this runs.
        ivAvatar.setImageURI(mAnchor.headUrl);
        tvName.setText(mAnchor.name);

        btnFollow.setOnClickListener(v -> onFollowClicked(v));
        ivAvatar.setOnClickListener(v -> onAvatarClicked(v));
    }

    private void onFollowClicked(View v) {
        // The follow call happens only when the base context is a LiveBaseActivity, but the dialog
        // closes in every case.
        if (getBaseContext() instanceof LiveBaseActivity) {
            ((LiveBaseActivity) getBaseContext()).doFollowAnchor();
        }
        dismiss();
    }

    private void onAvatarClicked(View v) {
        if (getBaseContext() instanceof LiveBaseActivity) {
            AppHelper.getInstance().getUserInfoProvider().toUserPage((LiveBaseActivity) getBaseContext(), mAnchor);
        }
    }

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.avatar);
        tvName = findViewById(R.id.tv_name);
        btnFollow = findViewById(R.id.btn_follow);
    }


}

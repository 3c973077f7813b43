/*
 * Shows a centered dialog, dimmed at half strength, that offers to follow the anchor before the
 * viewer leaves a pulled live room. The avatar opens the anchor's page, the positive button
 * follows the anchor and then closes the live, and the negative button just closes it. Every
 * handler dismisses the dialog first, so the dialog never outlives the action it starts.
 */
package qsbk.app.live.ui.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class LiveFollowDialog extends BaseDialog {
    private User mAnchor;

    public LiveFollowDialog(Context context, User anchor) {
        super(context);
        mAnchor = anchor;
    }

    private void openAnchorPage(LivePullActivity context, View view) {
        dismiss();
        AppHelper.getInstance().getUserInfoProvider().toUserPage(context, mAnchor);
    }

    private void onFollowClick(LivePullActivity context, View view) {
        dismiss();
        context.doFollowAnchor();
        // Marks the anchor as followed on the local object right after the follow call, so code
        // reading isFollow afterwards sees true.
        context.getAnchor().isFollow = true;
        context.toCloseLive();
    }

    private void onCloseClick(LivePullActivity context, View view) {
        dismiss();
        context.toCloseLive();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_follow_dialog;
    }

    @Override
    protected void initData() {
        // The cast assumes the dialog was built on a LivePullActivity context; any other context
        // throws ClassCastException here, before any view is bound.
        final LivePullActivity context = (LivePullActivity) getBaseContext();

        final SimpleDraweeView avatar = findViewById(R.id.avatar);
        avatar.setImageURI(mAnchor.getAvatar());
        avatar.setOnClickListener(view -> openAnchorPage(context, view));
        String title = TemplateUtils.instance().getExitLiveRoomText();
        // An empty template text leaves the layout's default title in place.
        if (!TextUtils.isEmpty(title)) {
            TextView tv = findViewById(R.id.title);
            tv.setText(title);
        }
        findViewById(R.id.positive).setOnClickListener(view -> onFollowClick(context, view));
        findViewById(R.id.negative).setOnClickListener(view -> onCloseClick(context, view));
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}

/*
 * Bottom-anchored, half-dimmed dialog whose rows depend on OvoHelper.isOnlineAnchor(). When that
 * returns true, the invite and settings rows show; otherwise only the open-and-invite row shows.
 * Both invite rows run the same ClickCallback and then close the dialog, while settings opens the
 * "/ovo/new" route. update swaps the callback and re-evaluates which rows show.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class OvoInviteDialog extends BaseDialog {
    private TextView mInviteTv;
    private TextView mSettingTv;
    private TextView mOpenAndInviteTv;
    /**
     * May be null, in which case both invite handlers only dismiss the dialog.
     */
    private ClickCallback mInviteClickListener;

    public OvoInviteDialog(Context context, ClickCallback listener) {
        super(context);
        mInviteClickListener = listener;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onInviteClick(View v) {
        if (mInviteClickListener != null) {
            mInviteClickListener.click();
        }
        dismiss();
    }

    /**
     * Opens the route with next=true, type=1 and a "from" label, using the roll-up transition, and
     * then closes the dialog.
     */
    private void onSettingClick(View v) {
        ARouter.getInstance().build("/ovo/new")
                .withBoolean("next", true)
                .withInt("type", 1)
                .withString("from", "私聊")
                .withTransition(R.anim.roll_up, R.anim.still_when_down)
                .navigation(getBaseContext());

        dismiss();
    }

    private void onOpenAndInviteClick(View v) {
        if (mInviteClickListener != null) {
            mInviteClickListener.click();
        }
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ovo_invite;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ovo_invite_dialog_tv_cancel)
                .setOnClickListener(this::onCancelClick);

        mInviteTv = findViewById(R.id.ovo_invite_dialog_tv_invite);
        mInviteTv.setOnClickListener(this::onInviteClick);

        mSettingTv = findViewById(R.id.ovo_invite_dialog_tv_setting);
        mSettingTv.setOnClickListener(this::onSettingClick);

        mOpenAndInviteTv = findViewById(R.id.ovo_invite_dialog_tv_open_and_invite);
        mOpenAndInviteTv.setOnClickListener(this::onOpenAndInviteClick);
        updateView();
    }

    /**
     * Each row and its divider share one condition, so the online rows and the offline row never
     * show together.
     */
    private void updateView() {
        boolean isOnline = OvoHelper.isOnlineAnchor();
        mInviteTv.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        findViewById(R.id.ovo_invite_dialog_v_divider_invite).setVisibility(isOnline ? View.VISIBLE : View.GONE);
        mSettingTv.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        findViewById(R.id.ovo_invite_dialog_v_divider_setting).setVisibility(isOnline ? View.VISIBLE : View.GONE);
        mOpenAndInviteTv.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        findViewById(R.id.ovo_invite_dialog_v_divider_open_and_inviter).setVisibility(isOnline ? View.GONE : View.VISIBLE);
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
     * Calls updateView, so it needs the views found in initView.
     */
    public void update(ClickCallback callback) {
        mInviteClickListener = callback;
        updateView();
    }
}

/*
 * Hosts the leave-message dialog over a transparent window. initData reads an Ovo from the "data"
 * extra, shows the dialog for it, and finishes this activity when that dialog is dismissed. If
 * there is no Ovo, or no dialog comes back (display returns null when there is no current user),
 * it shows a short toast, logs, and finishes at once.
 */
package qsbk.app.live.ui.ovo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.model.Ovo;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

@Route(path = "/ovo/leavemsg")
public class OvoLeaveMsgActivity extends BaseActivity {
    private static final String TAG = "OvoLeaveMsgActivity";

    /**
     * Back presses are swallowed, so the activity closes only when the dialog is dismissed or on
     * the failure path in initData.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent background leaves only the dialog visible over the previous screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition must run right after finish so it replaces the default exit animation.
        overridePendingTransition(R.anim.still_when_down, R.anim.anim_scale_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_empty_activity;
    }

    @Override
    protected void initData() {
        Ovo ovo = null;
        Intent intent = getIntent();
        if (intent != null) {
            ovo = (Ovo) intent.getSerializableExtra("data");
        }
        Dialog dialog = ovo == null ? null : OvoLeaveMsgDialog.display(this, ovo);
        if (dialog != null) {
            dialog.setOnDismissListener(dialogInterface -> onDialogDismiss(dialogInterface));
        } else {
            ToastUtils.Short("主播不在线");
            RemixLogger.e(TAG, "initData: ovo or dialog is null!!!");
            finish();
        }
    }

    /**
     * This is the dialog's dismiss listener; it finishes the host so no empty screen is left
     * behind.
     */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        finish();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }
}

/*
 * A one-time reminder with two choices: go to the teen-mode page, or just acknowledge it. Both
 * buttons dismiss the dialog. The dismiss listener set in initData then records in AppSettings
 * that the reminder was seen, so every way of closing counts.
 */
package qsbk.app.remix.ui.adolescent;

import android.app.Activity;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.remix.R;

/**
 * Tells about teen mode once: after it has been closed either way it is not shown again.
 */
public class AdolescentModeRemindDialog extends BaseDialog {
    /**
     * Kept so the teen-mode page can still be started from the activity after the dialog is gone.
     */
    private final Activity mActivity;

    public AdolescentModeRemindDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_adolescent_mode_remind;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_adolescent_enter).setOnClickListener(this::onEnterClick);
        findViewById(R.id.tv_adolescent_known).setOnClickListener(this::onKnownClick);
    }

    @Override
    protected void initData() {
        // Set on dismiss rather than in the click handlers, so the flag is stored however the
        // dialog closes.
        setOnDismissListener(dialog -> AppSettings.INSTANCE.setAdolescentModeRemind(true));
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    private void onEnterClick(View v) {
        Tracker.onClick(v);
        dismiss();
        AdolescentModeActivity.launch(mActivity);
    }

    private void onKnownClick(View v) {
        Tracker.onClick(v);
        dismiss();
    }
}

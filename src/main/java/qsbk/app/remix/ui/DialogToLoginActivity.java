/*
 * Shows a single-button, non-cancelable prompt that sends the user to login, hosted in an activity
 * with an otherwise empty layout. Callers use the static launch methods, which refuse to start
 * while a login screen or this prompt is already in front, or on a rapid repeat call. The
 * "message" extra becomes the dialog title on first start (initData) and on redelivery
 * (onNewIntent), with a string resource as the fallback. Tapping the button routes to login and
 * closes the activity, and onResume closes it once the account reports a login.
 */
package qsbk.app.remix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public class DialogToLoginActivity extends BaseActivity {

    private static final String TAG = "DialogToLoginActivity";

    /**
     * Built lazily on first show and reused, so a redelivered intent only retitles the existing
     * builder.
     */
    private DialogBuilder.ActionDialogBuilder dialog;

    private String mMessage;

    private String getMessage() {
        // An empty or null extra falls back to the default hint text.
        return TextUtils.isEmpty(mMessage) ? getString(R.string.dialog_to_login_hint) : mMessage;
    }

    public static void launch(Context context, String message) {
        // A requestCode of -1 means startActivityForResult delivers no result, so this behaves
        // like a plain start.
        launch(context, message, -1);
    }

    private void showToLoginDialog() {
        RemixLogger.debug(TAG, "showToLoginDialog " + mMessage);
        if (dialog == null) {
            dialog = new DialogBuilder.ActionDialogBuilder(this, R.style.SimpleDialog_Fullscreen) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    AppRouter.toLogin(DialogToLoginActivity.this);
                    DialogToLoginActivity.this.finish();
                }
            }.positiveAction(getString(R.string.dialog_to_login_go))
                    .title(getMessage())
                    .setCancelable(false);
        } else {
            dialog.title(getMessage());
        }
        // Runs after both the first-build and the retitle branches, so every call shows the dialog
        // under the same tag.
        AppHelper.showDialogFragment(this, dialog, "login_dialog");
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra yields null when the extra is absent, and getMessage then supplies
            // the default.
            mMessage = intent.getStringExtra("message");
        }
        showToLoginDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mMessage = intent.getStringExtra("message");
        }
        // Re-showing is needed because the activity may still be alive with the previous message.
        showToLoginDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the prompt once a login exists, for example when coming back to this screen from
        // elsewhere.
        if (AccountManager.getInstance().isLogin()) {
            finish();
        }
    }

    public static void launch(Context context, String message, int requestCode) {
        Activity activity = AppHelper.getInstance().getAttachedActivity();
        // The activity currently attached to AppHelper is checked, not the caller's context, so
        // prompts are not stacked over login or over each other.
        if ((activity instanceof LoginActivity) || activity instanceof DialogToLoginActivity) {
            RemixLogger.debug(TAG, "launch canceled by " + activity.getClass().getSimpleName());
            return;
        }
        if (AppHelper.isFastDoubleClick()) {
            RemixLogger.debug(TAG, "launch canceled by fast double click");
            return;
        }
        Intent intent = new Intent(context, DialogToLoginActivity.class);
        intent.putExtra("message", message);
        // NEW_TASK is required for the plain startActivity branch, where the context may not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Prefers the caller's activity, then the attached activity, and only then a context-based
        // start without result delivery.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_empty_activity;
    }
}

/*
 * Shows and hides KProgressHUD spinner dialogs. The show overloads all lead to one builder with a
 * fixed style, and hide accepts null or a dismissal that fails.
 */
package qsbk.app.core.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

import qsbk.app.core.R;

/**
 * Description：hud toast工具类
 */
public class ProgressHudUtils {

    public static void hide(KProgressHUD dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static KProgressHUD show(final Context context) {
        // Uses the loading string resource as the label and, through the next overload, a dialog
        // the user cannot cancel.
        return show(context, AppHelper.getString(R.string.progress_dialog_loading));
    }

    public static KProgressHUD show(final Context context, final String message) {
        return show(context, message,false);
    }

    public static KProgressHUD show(final Context context, final String message, boolean cancelable) {
        // Spinner at animation speed 2 over a background dimmed by half. show returns the same
        // HUD, so callers can later pass it to hide.
        return KProgressHUD.create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(message)
            .setCancellable(cancelable)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show();
    }

}

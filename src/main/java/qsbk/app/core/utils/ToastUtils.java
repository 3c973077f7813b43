/*
 * Shows toasts through CustomToast with AppHelper's context. The int overloads resolve the string
 * resource and delegate to the String versions. Long and Short differ only in duration. The plain
 * forms pass true for both trailing CustomToast flags, while the centerVertical forms let the
 * caller choose the last one.
 */
package qsbk.app.core.utils;

import android.widget.Toast;

import qsbk.app.core.widget.toast.CustomToast;

/** Toast提示工具类 */
public class ToastUtils {
    public static void Long(String str) {
        CustomToast.show(AppHelper.getInstance().getContext(), str, Toast.LENGTH_LONG, true, true);
    }

    public static void Short(String str) {
        CustomToast.show(AppHelper.getInstance().getContext(), str, Toast.LENGTH_SHORT, true, true);
    }

    public static void Long(int resId) {
        Long(AppHelper.getString(resId));
    }

    public static void Short(int resId) {
        Short(AppHelper.getString(resId));
    }

    public static void Short(String str, boolean centerVertical) {
        CustomToast.show(AppHelper.getInstance().getContext(), str, Toast.LENGTH_SHORT, true, centerVertical);
    }

    public static void Short(int resId, boolean centerVertical) {
        Short(AppHelper.getString(resId), centerVertical);
    }
}

/*
 * Looks up colours, colour state lists and drawables through ContextCompat with AppHelper's
 * application context, so callers need no Context of their own. AppHelper must already hold that
 * context, and an activity's theme attributes are not applied.
 */
package qsbk.app.core.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables of the app's resources, resolved with the app context's theme.
 */
public final class ResourceCompat {
    private ResourceCompat() {
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppHelper.getInstance().getAppContext(), resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(AppHelper.getInstance().getAppContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppHelper.getInstance().getAppContext(), resId);
    }
}

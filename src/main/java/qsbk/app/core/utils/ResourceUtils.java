/*
 * Static accessors for app resources that all use the application context obtained from AppHelper.
 * Color, color-state-list and drawable lookups are delegated to ResourceCompat. parseColor turns a
 * color string into an int and falls back to a caller-supplied default when the string is
 * malformed.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ResourceUtils {

    public static Bitmap getBitmap(@DrawableRes int resource) {
        Context context = AppHelper.getInstance().getAppContext();
        Resources res = context.getResources();
        // decodeResource returns null when the resource cannot be decoded as a bitmap image.
        return BitmapFactory.decodeResource(res, resource);
    }

    public static int getColor(@ColorRes int resId) {
        return ResourceCompat.getColor(resId);
    }

    public static ColorStateList getColorStateList(@ColorRes int resource) {
        return ResourceCompat.getColorStateList(resource);
    }

    public static int getDimen(@DimenRes int resource) {
        Context context = AppHelper.getInstance().getAppContext();
        Resources res = context.getResources();
        // getDimensionPixelSize converts to whole pixels and makes any non-zero size at least 1
        // pixel.
        return res.getDimensionPixelSize(resource);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        // An id of 0 means "no resource", so it returns null instead of looking anything up.
        if (resId == 0) {
            return null;
        }
        return ResourceCompat.getDrawable(resId);
    }

    public static String getStr(@StringRes int resource) {
        Context context = AppHelper.getInstance().getAppContext();
        Resources res = context.getResources();
        // An unknown id makes getString throw Resources.NotFoundException.
        return res.getString(resource);
    }

    public static String[] getStrArray(@ArrayRes int resId) {
        Context context = AppHelper.getInstance().getAppContext();
        Resources res = context.getResources();
        return res.getStringArray(resId);
    }

    public static @ColorInt int parseColor(String colorString, @ColorInt int defaultColor) {
        try {
            // Accepts forms such as "#RRGGBB" and "#AARRGGBB". A malformed value such as "#GG0000"
            // throws IllegalArgumentException, and the method returns defaultColor.
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return defaultColor;
    }

    public static String getStr(@StringRes int resource, Object... formatArgs) {
        Context context = AppHelper.getInstance().getAppContext();
        Resources res = context.getResources();
        // formatArgs fill the resource's format placeholders. For example, "%1$d items" with 3
        // gives "3 items".
        return res.getString(resource, formatArgs);
    }
}

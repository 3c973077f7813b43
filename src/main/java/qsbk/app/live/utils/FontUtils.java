/*
 * Loads the bundled bold font on first use and keeps it behind a SoftReference, so the garbage
 * collector may drop it under memory pressure and the next call loads it again; if loading fails
 * the call returns null, and a later call tries again.
 */
package qsbk.app.live.utils;

import android.graphics.Typeface;

import java.lang.ref.SoftReference;

import qsbk.app.core.utils.AppHelper;

/**
 * Fonts bundled in assets/fonts, loaded once and shared.
 */
public class FontUtils {
    private static SoftReference<Typeface> mBloggerSansBold;

    public static Typeface getBloggerSansFontBold() {
        Typeface typeface = mBloggerSansBold != null ? mBloggerSansBold.get() : null;
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(AppHelper.getInstance().getAppContext().getAssets(), "fonts/BloggerSans-Bold.ttf");
                mBloggerSansBold = new SoftReference<>(typeface);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return typeface;
    }
}

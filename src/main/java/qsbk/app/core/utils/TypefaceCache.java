/*
 * Lazily loads two font assets and caches each Typeface in a static field, so later calls return
 * the same object. fromAsset applies the requested style, and if the asset can't be loaded it
 * returns the system bold typeface in that style instead. The getters are synchronized, so
 * concurrent first calls load only once.
 */
package qsbk.app.core.utils;

import android.graphics.Typeface;

/**
 * The app's bundled display fonts, loaded once from assets/fonts. A font the package lacks falls
 * back to the system's bold typeface.
 */
public final class TypefaceCache {
    private static Typeface sBloggerSansBoldItalic;
    private static Typeface sBebasNeueRegular;

    private TypefaceCache() {
    }

    private static Typeface fromAsset(String path, int style) {
        try {
            Typeface base = Typeface.createFromAsset(AppHelper.getInstance().getAppContext().getAssets(), path);
            return Typeface.create(base, style);
        } catch (RuntimeException e) {
            // The fallback is cached like a real font, so a failed load is not retried.
            return Typeface.create(Typeface.DEFAULT_BOLD, style);
        }
    }

    public static synchronized Typeface getBloggerSansFontBoldItalic() {
        if (sBloggerSansBoldItalic == null) {
            sBloggerSansBoldItalic = fromAsset("fonts/BloggerSans-Bold.ttf", Typeface.BOLD_ITALIC);
        }
        return sBloggerSansBoldItalic;
    }

    public static synchronized Typeface getBebasNeueRegular() {
        if (sBebasNeueRegular == null) {
            sBebasNeueRegular = fromAsset("fonts/BebasNeue-Regular.ttf", Typeface.NORMAL);
        }
        return sBebasNeueRegular;
    }
}

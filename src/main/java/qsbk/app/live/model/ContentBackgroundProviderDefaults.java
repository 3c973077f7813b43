/*
 * Supplies a fallback background resource for any ContentBackgroundProvider.
 */
package qsbk.app.live.model;

import androidx.annotation.DrawableRes;

import qsbk.app.live.R;

public final class ContentBackgroundProviderDefaults {
    @DrawableRes
    public static int defaultGetContentBackgroundResource(ContentBackgroundProvider that) {
        return R.drawable.bg_corner_12dp_black;
    }
}

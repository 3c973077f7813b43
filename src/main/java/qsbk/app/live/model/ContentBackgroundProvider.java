/*
 * Lets a message report which drawable resource should back its content.
 */
package qsbk.app.live.model;

import androidx.annotation.DrawableRes;

public interface ContentBackgroundProvider {
    @DrawableRes
    public int getContentBackgroundResource();
}

/*
 * A NinePatchDrawable that remembers the bitmap it was built from and draws only while that bitmap
 * is present and not recycled. Drawing a recycled bitmap would otherwise fail inside the
 * framework.
 */
package qsbk.app.core.ui.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link NinePatchDrawable} that skips drawing when its bitmap is missing or already recycled.
 */
public class SafeNinePatchDrawable extends NinePatchDrawable {

    /**
     * The bitmap handed to the constructor, kept so draw can check it before each paint; null
     * means nothing is drawn.
     */
    @Nullable
    Bitmap maybeRecycledBitmap;

    private SafeNinePatchDrawable(Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        super(bitmap, chunk, padding, srcName);
        maybeRecycledBitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // The field is read once into a local so that the null check and the recycled check test
        // the same object.
        Bitmap bitmap = maybeRecycledBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            super.draw(canvas);
        }
    }

    public SafeNinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk,
                                 Rect padding, String srcName) {
        super(res, bitmap, chunk, padding, srcName);
        maybeRecycledBitmap = bitmap;
    }

    private SafeNinePatchDrawable(@NonNull NinePatch ninePatch) {
        super(ninePatch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // NinePatch.getBitmap exists only from API 19, so the bitmap is read only on those
            // versions.
            maybeRecycledBitmap = ninePatch.getBitmap();
        }
    }

    private SafeNinePatchDrawable(@Nullable Resources res, @NonNull NinePatch ninePatch) {
        super(res, ninePatch);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            maybeRecycledBitmap = ninePatch.getBitmap();
        }
    }
}

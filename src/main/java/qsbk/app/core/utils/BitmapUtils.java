/*
 * Decodes, downsamples and rotates bitmaps. calculateInSampleSize picks a power-of-two decode
 * factor from a bounds-only decode, and decodeFixedHeightBitmap uses it before scaling to an exact
 * size. getExifOrientation yields the degrees that rotatingImage applies. Screen sizes come from
 * the given context's display metrics.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import android.media.ExifInterface;

import java.io.InputStream;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The largest power of two that keeps the decoded size at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000x3000 image requested at 1000x750 starts from halves 2000x1500. Factors 1
        // and 2 both pass, so it doubles to 4, where 2000/4 = 500 < 1000 stops it; the result is
        // 4, decoding at 1000x750.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes a drawable scaled to the given height, keeping its aspect ratio.
     */
    public static Bitmap decodeFixedHeightBitmap(Resources res, int resId, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        // A failed bounds decode or a non-positive target height falls back to a plain decode at
        // the drawable's own size.
        if (opts.outHeight <= 0 || height <= 0) {
            return BitmapFactory.decodeResource(res, resId);
        }
        // Width keeps the aspect ratio: a 200x100 drawable at height 50 gives 200*50/100 = 100.
        // The floor of 1 keeps createScaledBitmap from getting a zero width.
        int width = Math.max(1, opts.outWidth * height / opts.outHeight);
        opts.inSampleSize = calculateInSampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, opts);
        // The sample size only brings the decode near the target, so this final scale makes it
        // exact.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The rotation in degrees the image's EXIF data asks for.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        // A null stream, an unreadable uri or an EXIF parse error all end as 0 degrees, the null
        // case here and the rest through the catch.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also fall here and report no rotation.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotatingImage(Bitmap bitmap, int degrees) {
        // Null or 0 degrees returns the very same bitmap object; any other angle returns a new
        // bitmap.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * A Fresco scale type that picks its transform from the screen's aspect ratio. Screens taller than
 * 16:9 get a center crop. Other screens scale the image to fit the parent's width and pin it to
 * the bottom edge. The shared INSTANCE holds no state and reads the screen size on each call.
 */
package qsbk.app.core.utils;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public class ImageScaleType extends ScalingUtils.AbstractScaleType {

    public static final ScalingUtils.ScaleType INSTANCE = new ImageScaleType();

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
        int screenWidth = DisplayUtils.getScreenExactWidth();
        int screenHeight = DisplayUtils.getScreenExactHeight();
        // True when height/width is above 16/9. For example, 1080x2340 gives 17280 < 21060, so
        // true, while an exact 1080x1920 gives 17280 < 17280, so false.
        boolean infinityDisplay = 16 * screenWidth < 9 * screenHeight;

        RemixLogger.debug("ScaleTypeUtils",
                "screen width=" + screenWidth + " height=" + screenHeight + ", child width=" + childWidth + " height=" + childHeight
                        + ", infinity display is " + infinityDisplay
                        + ", scale type is " + (infinityDisplay ? "centerCrop" : "fitXBottom"));

        float dx;
        float dy;

        if (infinityDisplay) {
            // When scaleY is the larger scale, using it on both axes fills the height and makes
            // the image overflow the width, so it is centred horizontally.
            if (scaleY > scaleX) {
                // center crop x
                dx = parentRect.left + 0.5f * (parentRect.width() - childWidth * scaleY);
                dy = parentRect.top;
                scaleX = scaleY;
            } else {
                // center crop y
                dx = parentRect.left;
                dy = parentRect.top + 0.5f * (parentRect.height() - childHeight * scaleX);
            }
        } else {
            // fit x scale y left bottom
            dx = parentRect.left;
            // Scales both axes by scaleX, so the width fills. The difference puts the image's
            // bottom on the parent's bottom; a negative dy crops the image's top.
            dy = parentRect.top + (parentRect.height() - childHeight * scaleX);
        }

        // A uniform scale on both axes. In the crop-x branch, scaleX was already set to scaleY.
        outTransform.setScale(scaleX, scaleX);
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
        outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
    }
}

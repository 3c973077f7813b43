/*
 * Fresco image view that zooms and pans itself through the View scale and translation properties.
 * onTouchEvent passes every event to a ScaleGestureDetector for pinches and a GestureDetector for
 * taps, double taps and drags. Pinches and double taps go through setZoom, which clamps the scale
 * to 1..MAX_SCALE and keeps the translation in bounds. mScale is the state that both detectors
 * share. While zoomed, the parent is asked not to intercept touches, so drags pan the image.
 */
package qsbk.app.core.widget.imageviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * A Fresco image that can be zoomed: pinch to scale (1x to 4x), drag to move while zoomed, double
 * tap to toggle 1x/2x. A single tap is a click.
 */
public class FrescoTouchImageView extends SimpleDraweeView {
    /**
     * Upper bound of the zoom; setZoom clamps every requested scale to the range 1 to 4.
     */
    private static final float MAX_SCALE = 4f;

    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public FrescoTouchImageView(Context context) {
        this(context, null);
    }

    public FrescoTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous onScale call, so it multiplies the
                // current zoom; for example, 2 × 1.1 gives 2.2.
                setZoom(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only once no second tap follows, so the first tap of
                // a double tap is not also a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to 1, and 1 goes to 2.
                setZoom(mScale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x the drag is left unhandled, and the translation stays at 0.
                if (mScale <= 1f) {
                    return false;
                }
                // With the default centre pivot, a scaled view overflows by width × (scale − 1) /
                // 2 on each side, and the pan is limited to that; for example, width 1000 at 2x
                // allows ±500.
                float maxX = getWidth() * (mScale - 1) / 2f;
                float maxY = getHeight() * (mScale - 1) / 2f;
                // distanceX is the previous position minus the current one, so it is subtracted to
                // make the image follow the finger.
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - distanceX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - distanceY)));
                return true;
            }
        });
    }

    /** Shows uri, with lowResUri (may be null) while it loads; resets the zoom. */
    public void loadImage(Uri lowResUri, Uri uri) {
        // The zoom is reset before the controller is swapped, so a new image does not open at the
        // old scale and offset; setOldController lets Fresco reuse the existing controller.
        setZoom(1f);
        setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(lowResUri != null ? ImageRequest.fromUri(lowResUri) : null)
                .setImageRequest(ImageRequest.fromUri(uri))
                .setOldController(getController())
                .build());
    }

    public float getZoom() {
        return mScale;
    }

    public void setZoom(float scale) {
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(mScale);
        setScaleY(mScale);
        // At 1x nothing overflows, so any pan is dropped. Otherwise the current pan is clamped
        // again, because zooming out shrinks the allowed range.
        if (mScale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        } else {
            float maxX = getWidth() * (mScale - 1) / 2f;
            float maxY = getHeight() * (mScale - 1) / 2f;
            setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
            setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // The disallow flag is requested on every event until ACTION_UP, which passes false so the
        // parent can intercept the next gesture.
        if (mScale > 1f && getParent() != null) {
            // while zoomed, drags move the image instead of paging
            getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
        }
        // The event is always consumed, so both detectors receive the rest of the gesture,
        // including the moves and the up.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

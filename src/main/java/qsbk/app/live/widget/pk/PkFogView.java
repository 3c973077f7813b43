/*
 * Draws a fog bitmap tiled across the view and scrolled sideways, redrawing itself on a timer
 * while the view is visible. onDraw decodes the bitmap at the view's height and builds a clip path
 * when they are missing. It then draws tiles from a negative offset across the clip width,
 * advances the offset and schedules the next frame. onVisibilityChanged starts and stops that loop
 * through isStarted. releaseResource stops the loop and recycles the bitmap, which onDraw decodes
 * again on its next call.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import qsbk.app.core.utils.BitmapUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;

public class PkFogView extends View {

    private Bitmap mBitmap;
    /**
     * Frame interval in milliseconds, passed to postInvalidateDelayed. setSpeed also uses it to
     * turn a per-second speed into a per-frame step.
     */
    private int mSpeed = 25;
    private Path mPath;
    private Rect clipBounds = new Rect();
    private float mOffset;
    private float mEveryStepMoved;//每个step移动的px值
    /**
     * Gates the redraw loop: onDraw schedules a new frame only while this is true.
     */
    private volatile boolean isStarted = false;

    public PkFogView(Context context) {
        this(context, null);
    }

    public PkFogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A speed of 40 dp per second with the 25 ms frame interval moves the fog 40 * 25 / 1000 =
        // 1 dp per frame.
        setSpeed(40);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            // Decoded on first draw and again after releaseResource recycled it, scaled to the
            // view's current height.
            mBitmap = BitmapUtils.decodeFixedHeightBitmap(getResources(), R.drawable.live_pk_fog, getHeight());
        }

        if (mPath == null) {
            // Built once from the size at the first draw. A later size change does not rebuild it.
            mPath = new Path();
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            mPath.addRect(rectF, Path.Direction.CW);
        }

        if (canvas == null || mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // When stopped, nothing is drawn and no next frame is posted, which ends the loop.
        if (!isStarted) {
            return;
        }

        canvas.getClipBounds(clipBounds);
        canvas.clipPath(mPath);
        //表面移动,超过图片会进行重头画
        while (mOffset >= mBitmap.getWidth()) {
            mOffset -= mBitmap.getWidth();
        }
        //画从偏移(负)到屏幕完全覆盖的位置.
        for (float i = mOffset - mBitmap.getWidth(); i < clipBounds.width(); i += mBitmap.getWidth()) {
            canvas.drawBitmap(mBitmap, i, 0, null);
        }

        if (isStarted) {
            mOffset += mEveryStepMoved;
            postInvalidateDelayed(mSpeed);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            if (!isStarted) {
                isStarted = true;
                // Starts the loop. After this, each onDraw posts the following frame itself.
                postInvalidateDelayed(mSpeed);
            }
        } else {
            if (isStarted) {
                isStarted = false;
                // One more draw while isStarted is false returns early without posting, so the
                // loop stops.
                invalidate();
            }
        }
    }

    public void releaseResource() {
        isStarted = false;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setSpeed(int speed) {
        // Converts dp per second to px per frame: the speed in px times the frame interval in
        // seconds (mSpeed / 1000).
        this.mEveryStepMoved = (float) DisplayUtils.dp2Px(speed) * mSpeed / 1000.0f;
        if (isStarted) {
            invalidate();
        }
    }

}

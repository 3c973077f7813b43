/*
 * Lets the user stamp copies of a chosen gift's image onto the view by touching or dragging,
 * recording each stamp as a GiftDoodlePoint. setGift picks the gift and loads its bitmap
 * asynchronously into a per-id cache. Touch events add points only once that bitmap is present,
 * spaced at least one display size apart and kept inside the view. onDraw redraws every point from
 * the cache by its gift id, each change to the point list is pushed to the registered listener,
 * and detaching recycles all cached bitmaps and drops the points.
 */
package qsbk.app.live.widget.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.DomainConfig;
import app.core.user.ImageLoader;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

/**
 * 礼物涂鸦view
 */
public class GiftDoodleTouchView extends View {
    /**
     * Bitmaps keyed by gift id, filled by the load callback in setGift and read by onDraw.
     */
    private Map<Long, Bitmap> mGiftBitmapCache = new HashMap<>();
    private GiftData mGift;
    /**
     * Bitmap of the current gift; touches add points only while it is non-null and not recycled.
     */
    private Bitmap mGiftBitmap;
    private OnGiftDoodlePointsChangedListener mListener;
    /**
     * Set in onLayout together with the height; together they bound where points may be placed.
     */
    private int mDoodleWidth;
    private int mDoodleHeight;
    /**
     * Side in pixels that each image is scaled to, and also the minimum spacing between points.
     */
    private float mShowSize = DisplayUtils.dp2Px(40);
    private float mHalfShowSize = mShowSize / 2;
    /**
     * Last added point, reset to 0,0 when the finger lifts; with mShowSize 40 a first touch at
     * (25,25) is only about 35 from the origin and is ignored.
     */
    private float mLastX;
    private float mLastY;
    private List<GiftDoodlePoint> mPoints = new ArrayList<>();
    /**
     * Cap on points, replaced from TemplateUtils on each setGift.
     */
    private int mMaxPointSize = 100;
    private Matrix mMatrix = new Matrix();
    /**
     * Time the limit toast was last shown, for a 2000 ms throttle.
     */
    private long mShowToastStarted;

    /**
     * Always empties the points and notifies the listener; with clearGifts it also deselects the
     * gift, recycles its bitmap and every cached bitmap, then empties the cache.
     */
    private void clearCache(boolean clearGifts) {
        if (clearGifts) {
            if (mGift != null) {
                mGift.selected = false;
                mGift = null;
            }
            if (mGiftBitmap != null) {
                if (!mGiftBitmap.isRecycled())
                    mGiftBitmap.recycle();
                mGiftBitmap = null;
            }
            if (!mGiftBitmapCache.isEmpty()) {
                for (Bitmap bitmap : mGiftBitmapCache.values()) {
                    // mGiftBitmap is itself a cache entry, so the isRecycled check keeps it from
                    // being recycled twice.
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
                mGiftBitmapCache.clear();
            }
        }
        mPoints.clear();
        notifyGiftPointsChanged();
    }

    private void notifyGiftPointsChanged() {
        if (mListener != null)
            mListener.onGiftDoodlePointsChanged(mPoints);
    }

    public GiftDoodleTouchView(Context context) {
        super(context);
    }

    public GiftDoodleTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftDoodleTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GiftDoodleTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 涂鸦画板尺寸变化，记录画板宽高
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mDoodleWidth = getWidth();
        mDoodleHeight = getHeight();
    }

    /**
     * 用此画板涂鸦，按礼物尺寸的间距添加礼物点
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Points are only taken on down and move while a gift with a usable bitmap is set.
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
                && mGift != null && mGiftBitmap != null && !mGiftBitmap.isRecycled()) {
            // Below the cap the event is consumed here even when no point is added.
            if (mPoints.size() < mMaxPointSize) {
                float pointX = event.getX();
                float pointY = event.getY();
                // Keeps the whole scaled image inside the view: with mShowSize 40 and a 400 px
                // wide view, x must lie in (20, 380].
                if (pointX > mHalfShowSize && pointX <= mDoodleWidth - mHalfShowSize
                        && pointY > mHalfShowSize && pointY <= mDoodleHeight - mHalfShowSize) {
                    //不要太近，间距至少为一个礼物尺寸
                    double distance = Math.sqrt((pointX - mLastX) * (pointX - mLastX) + (pointY - mLastY) * (pointY - mLastY));
                    // Example: last point (100,100), mShowSize 40; a touch at (130,120) is about
                    // 36 away and dropped, one at (140,100) is exactly 40 away and added.
                    if (distance >= mShowSize) {
                        mPoints.add(new GiftDoodlePoint(mGift.getId(), pointX, pointY));
                        invalidate();
                        notifyGiftPointsChanged();
                        mLastX = pointX;
                        mLastY = pointY;
                    }
                }
                return true;
            }
        }
        //弹出展示，每2s最多弹一次toast
        if (mPoints.size() >= mMaxPointSize && System.currentTimeMillis() - mShowToastStarted > 2000) {
            ToastUtils.Short(getResources().getString(R.string.live_gift_doodle_draw_max, mMaxPointSize));
            mShowToastStarted = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            //重置...
            mLastX = mLastY = 0;
        }
        // Every event is reported handled so the view keeps getting the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints.isEmpty()) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            // Points whose bitmap is missing from the cache or recycled are skipped.
            for (GiftDoodlePoint point : mPoints) {
                if (point == null)
                    continue;
                Bitmap bitmap = mGiftBitmapCache.get(point.giftId);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Scale comes from the width only, so a non-square image keeps its aspect
                    // ratio.
                    float scale = mShowSize / bitmap.getWidth();
                    float pTX = bitmap.getWidth() / 2f;
                    float pTY = bitmap.getHeight() / 2f;
                    mMatrix.reset();
                    // The translate centres the unscaled bitmap on the point, then scaling about
                    // the point keeps it centred: a 120 px wide bitmap with mShowSize 40 gets
                    // scale 1/3 around (x, y).
                    mMatrix.preTranslate(point.x - pTX, point.y - pTY);
                    mMatrix.postScale(scale, scale, point.x, point.y);//x y 为图片中心点
                    canvas.drawBitmap(bitmap, mMatrix, null);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this every image is gone, so setGift must load it again.
        clearCache(true);
    }


    public GiftData getGift() {
        return mGift;
    }

    /**
     * Returns the live list, so later touches and clears change what callers hold.
     */
    public List<GiftDoodlePoint> getGiftDoodlePoints() {
        return mPoints;
    }

    public int getGiftDoodleWidth() {
        return mDoodleWidth;
    }

    public int getGiftDoodleHeight() {
        return mDoodleHeight;
    }

    /**
     * 清空
     *
     * @param clearGifts 是否清空礼物
     */
    public void clear(boolean clearGifts) {
        clearCache(clearGifts);
        invalidate();
    }

    /**
     * 设置要使用的礼物
     *
     * @param gift 要使用的礼物
     */
    public void setGift(final GiftData gift) {
        //设置的不同 则清空...
        final boolean clearGifts = mGift != null && mGift.getId() != gift.getId();
        // gift must be non-null, as its id is read unchecked; switching to another id wipes points
        // and all cached bitmaps, while the same id keeps them.
        if (clearGifts)
            clear(true);
        mGift = gift;
        mGiftBitmap = mGiftBitmapCache.get(gift.getId());
        mMaxPointSize = TemplateUtils.instance().getMaxDoodleGiftCount();
        // Loads only when no usable bitmap is cached; an invalid URL leaves mGiftBitmap null, so
        // touches add nothing.
        if (mGiftBitmap == null || mGiftBitmap.isRecycled()) {
            if (DomainConfig.isValidUrl(gift.imageUrl)) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(gift.imageUrl))
                        .setRequestPriority(Priority.HIGH)
                        .build();
                AppHelper.getInstance().getImageProvider().getCacheBitmap(AppHelper.getInstance().getAppContext(),
                        request, new ImageLoader.BitmapCallback() {
                            @Override
                            public void call(Bitmap bitmap) {
                                // The result may arrive after another gift was picked; it becomes
                                // current only if the id still matches.
                                if (mGift != null && mGift.getId() == gift.getId())
                                    mGiftBitmap = bitmap;
                                // Stored under the id of the gift this request was made for.
                                mGiftBitmapCache.put(gift.getId(), bitmap);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.Short(R.string.get_pic_from_content_fail);
                            }
                        });
            }
        }
    }

    public void setOnGiftDoodlePointsChangedListener(OnGiftDoodlePointsChangedListener listener) {
        mListener = listener;
    }

    /**
     * Receives the live point list after each added point and each clear.
     */
    public interface OnGiftDoodlePointsChangedListener {
        void onGiftDoodlePointsChanged(List<GiftDoodlePoint> pointList);
    }
}

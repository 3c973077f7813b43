/*
 * Replays a doodle made of gift icons. setGiftPoints takes points placed on a canvas of
 * doodleWidth by doodleHeight, requests each gift's image into mGiftBitmapCache, and starts
 * mPointAnimator. On each frame, that animator moves at most one point from mPoints to
 * mDrawingPoints and stamps it with the current time, at a pace of about one point per
 * mPointIntervalTime ms. onDraw scales every drawing point's coordinates by this view's width over
 * the target width and draws its bitmap, falling back to mDefaultBitmap. During each point's first
 * mPointRenderTime ms, onDraw reads a pop-in scale from mScaleAnimator and keeps invalidating
 * until every point has settled.
 */
package qsbk.app.live.widget.doodle;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.user.ImageLoader;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.BitmapUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;

/**
 * 涂鸦礼物点位动画View
 */
public class GiftDoodleAnimationView extends View {

    /**
     * 礼物图片缓存
     */
    private Map<Long, Bitmap> mGiftBitmapCache = new HashMap<>();
    /**
     * 默认空图
     */
    private Bitmap mDefaultBitmap;
    /**
     * 渲染分辨率宽度
     */
    private int mDoodleWidth;
    /**
     * 渲染分辨率高度
     */
    private int mDoodleHeight;
    /**
     * 目标显示分辨率宽度，可以设置小于等于0，即表示以{@link #mDoodleWidth}为准
     */
    private int mTargetWidth;
    /**
     * 目标显示分辨率高度
     */
    private int mTargetHeight;
    /**
     * 点的显示尺寸
     */
    private int mShowSize = DisplayUtils.dp2Px(40);
    /**
     * {@link #mShowSize}的一半
     */
    private float mHalfShowSize = mShowSize / 2;
    /**
     * 待显示点位数据列表
     */
    private List<GiftDoodlePoint> mPoints = new ArrayList<>();
    /**
     * 绘制中的点位数据列表
     */
    private List<GiftDoodlePoint> mDrawingPoints = new ArrayList<>();
    /**
     * 礼物渲染时间，该时间内会放大到最大值，然后缩放回所需大小
     */
    private int mPointRenderTime = 480;
    /**
     * 单独礼物的间隔时间单位
     */
    private int mPointIntervalTime = 80;
    /**
     * The run adding points; a new setGiftPoints cancels it.
     */
    private ValueAnimator mPointAnimator;
    private AnimatorListenerAdapter mListener;
    /**
     * A single matrix reused for every bitmap drawn in onDraw.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * This animator is never started. onDraw seeks it to each point's elapsed time and reads the 0
     * to 1.2 to 1 curve, so one instance serves all points.
     */
    private ValueAnimator mScaleAnimator = ValueAnimator.ofFloat(0.f, 1.2f, 1.f)
            .setDuration(mPointRenderTime);

    public GiftDoodleAnimationView(Context context) {
        super(context);
    }

    public GiftDoodleAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftDoodleAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GiftDoodleAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * int[0, 礼物数量]，表示第几个被添加
     */
    private void onAnimationFrame(ValueAnimator valueAnimator) {
        // A point is added only when the animated index is valid and no more than that many points
        // are already drawing. If value 0 arrives twice, the second frame finds size 1 > 0 and
        // adds nothing.
        int animatedFrame = (int) valueAnimator.getAnimatedValue();
        if (animatedFrame < mPoints.size() && mDrawingPoints.size() <= animatedFrame) {
            GiftDoodlePoint point = mPoints.get(animatedFrame);
            point.playTime = now();
            mDrawingPoints.add(point);
            invalidate();
        } else if (animatedFrame >= mPoints.size()) {
            // The animator reaches pointSize, one past the last index, at its end. Clearing here
            // empties the pending list, while mDrawingPoints keeps the revealed points on screen.
            mPoints.clear();
        }
    }

    /**
     * Bitmaps are recycled only when asked. mPoints is always emptied, which stops further points
     * being revealed, but mDrawingPoints is not touched here.
     */
    private void clearCache(boolean recycle) {
        if (recycle) {
            for (Bitmap bitmap : mGiftBitmapCache.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mGiftBitmapCache.clear();
        }
        mPoints.clear();
    }

    private long now() {
        return SystemClock.uptimeMillis();
    }

    public void clear(boolean recycle) {
        clearCache(recycle);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach, every cached gift bitmap and the default bitmap are recycled; setGiftPoints
        // decodes the default bitmap again when needed.
        clearCache(true);
        if (mDefaultBitmap != null) {
            if (!mDefaultBitmap.isRecycled()) {
                mDefaultBitmap.recycle();
            }
            mDefaultBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pointSize = mDrawingPoints.size();
        if (pointSize == 0) {
            canvas.drawColor(Color.TRANSPARENT);
        } else {
            // Only widths set the scale, and it is applied to both axes. For example, a 1080-wide
            // view with a 540 target gives scale 2, so point (100, 200) draws at (200, 400).
            float showWidth = mTargetWidth > 0 ? mTargetWidth : mDoodleWidth;
            float scale = mDoodleWidth / showWidth;
            boolean needInvalidate = false;
            long now = now();
            for (int i = 0; i < pointSize; i++) {
                GiftDoodlePoint point = mDrawingPoints.get(i);
                long playTime = now - point.playTime;

                Bitmap giftBitmap = mGiftBitmapCache.get(point.giftId);
                if (giftBitmap == null || giftBitmap.isRecycled()) {
                    giftBitmap = mDefaultBitmap;
                }
                // With neither a gift image nor the default bitmap, the point is skipped. Its
                // timing still keeps frames coming, so an image that arrives late can appear
                // during the pop-in.
                if (giftBitmap == null || giftBitmap.isRecycled()) {
                    // 没有可绘制的图片时，仍需在渲染时间内继续刷新
                    if (playTime < mPointRenderTime) {
                        needInvalidate = true;
                    }
                    continue;
                }
                float drawX = point.x * scale;
                float drawY = point.y * scale;

                // Maps the bitmap's width to mShowSize; for example, an 80px-wide bitmap with a
                // 120px show size gives 1.5.
                float bothScale = (float)mShowSize / giftBitmap.getWidth();

                if (playTime < mPointRenderTime) {
                    needInvalidate = true;
                    // Seeking to the point's age multiplies the base scale by the curve: 0 at age
                    // 0, 1.2 at its peak, and 1 at mPointRenderTime. Older points skip this step
                    // and draw at base scale.
                    mScaleAnimator.setCurrentPlayTime(playTime);
                    bothScale *= (float) mScaleAnimator.getAnimatedValue();
                }

                float drawStartX = drawX - mHalfShowSize;
                float drawStartY = drawY - mHalfShowSize;

                // The bitmap's top-left is placed half a show size up and left of the point, and
                // the whole bitmap is then scaled about the point itself.
                mMatrix.reset();
                mMatrix.preTranslate(drawStartX, drawStartY);
                mMatrix.postScale(bothScale, bothScale, drawX, drawY);
                canvas.drawBitmap(giftBitmap, mMatrix, null);

            }
            if (needInvalidate) {
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The laid-out size becomes the render resolution that point coordinates are scaled into.
        mDoodleWidth = getWidth();
        mDoodleHeight = getHeight();
    }

    public void setAnimationListener(AnimatorListenerAdapter listener) {
        mListener = listener;
    }

    /**
     * 设置当前需要播放的涂鸦点
     */
    public void setGiftPoints(List<GiftDoodlePoint> pointList, int doodleWidth, int doodleHeight) {
        // Cancelling the previous run also delivers onAnimationEnd to mListener if it was attached
        // to that run.
        if (mPointAnimator != null) {
            mPointAnimator.cancel();
        }
        mPoints.clear();
        mDrawingPoints.clear();
        // The old cache is only dropped here, not recycled.
        mGiftBitmapCache.clear();
        int pointSize = pointList != null ? pointList.size() : 0;
        if (pointSize > 0) {
            mTargetWidth = doodleWidth;
            mTargetHeight = doodleHeight;
            mPoints.addAll(pointList);
            if (mDefaultBitmap == null || mDefaultBitmap.isRecycled()) {
                // The default bitmap is decoded at mShowSize height and reused across calls until
                // the view is detached.
                mDefaultBitmap = BitmapUtils.decodeFixedHeightBitmap(getResources(), R.drawable.live_gift_default, mShowSize);
            }
            for (GiftDoodlePoint point : pointList) {
                GiftData data = TemplateUtils.instance().getGiftDataById(point.giftId);

                if (data == null) continue;
                // Gifts already in the cache skip the request. The null placeholder put below
                // marks a gift as requested before its bitmap arrives, and gifts without a valid
                // URL are never requested.
                if (mGiftBitmapCache.containsKey(data.getId())) continue;
                if (DomainConfig.isValidUrl(data.imageUrl)) {
                    mGiftBitmapCache.put(point.giftId, null);
                } else {
                    continue;
                }
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.imageUrl))
                        .setRequestPriority(Priority.HIGH)
                        .build();
                AppHelper.getInstance().getImageProvider().getCacheBitmap(AppHelper.getInstance().getAppContext(),
                        imageRequest, new ImageLoader.BitmapCallback() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // The bitmap arrives without an invalidate, so it appears on the next
                        // frame that the point animation or the pop-in already schedules.
                        mGiftBitmapCache.put(point.giftId, bitmap);
                    }

                    @Override
                    public void fail() {

                    }
                });
            }
            // Runs from 0 to pointSize, one past the last index, after an 80ms start delay. For
            // example, 10 points run for 10 x 80 = 800ms.
            ValueAnimator valueAnimator = mPointAnimator = ValueAnimator.ofInt(0, pointSize);
            valueAnimator.addUpdateListener(valueAnimator1 -> onAnimationFrame(valueAnimator1));
            if (mListener != null) {
                valueAnimator.addListener(mListener);
            }
            valueAnimator.setStartDelay(mPointIntervalTime);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(pointSize * mPointIntervalTime);
            valueAnimator.start();
        } else {
            // With no points, the listener hears the end at once, and the redraw shows transparent
            // because mDrawingPoints was just cleared.
            if (mListener != null) {
                // 没有点位时直接通知动画结束
                mListener.onAnimationEnd(null);
            }
            invalidate();
        }
    }
}

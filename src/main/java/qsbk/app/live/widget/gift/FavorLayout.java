/*
 * Animated "like" hearts for the live room. Each `addFavor` call adds a `FrameAnimationView` child
 * that pops in over 200 ms, then flies for `LOVE_ANIM_DURATION` along a random cubic Bézier path
 * from near the bottom to the top edge. On the way it either fades out or, in most cases when a
 * message listener allows it, shrinks and plays an explosion frame sequence. When either ending
 * finishes, `FavorRecycleListener` frees the view and starts the oldest queued heart. At most 100
 * hearts are on screen; further requests wait in `mWaitingLoves`, which holds up to 150 and
 * silently drops the rest.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * 直播间点赞(点爱心)动画View
 */
public class FavorLayout extends RelativeLayout {
    public final static int FAVOR_COUNT = 10;
    /**
     * Length in ms of the Bézier flight only; the 200 ms entrance plays before it.
     */
    public final static int LOVE_ANIM_DURATION = 1800;
    private final static String TAG = "FavorLayout";

    private final static int MAX_SHOWING_FAVOR_COUNT = 100; //最大同屏点赞数(点爱心)
    private final static int MAX_WAITING_FAVOR_COUNT = 150; //最大等待点赞数(点爱心)

    private int dHeight, dWidth;
    private int mWidth, mHeight;
    private Random random = new Random();
    private Drawable[] favor_drawables;
    /**
     * One params instance is shared by every heart. `onMeasure` fills it with the 34 dp size,
     * bottom-right alignment and a 24 dp right margin.
     */
    private LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    /**
     * All four interpolators are `LinearInterpolator`, so the random pick in `getAnimator` always
     * gives linear timing.
     */
    private Interpolator line = new LinearInterpolator();// 线性
    private Interpolator acc = new LinearInterpolator();
    private Interpolator dec = new LinearInterpolator();
    private Interpolator accdec = new LinearInterpolator();
    private Interpolator[] interpolators;

    private ArrayList<Integer> mWaitingLoves = new ArrayList<Integer>(); //等待点赞(点爱心)动画的心颜色列表
    /**
     * Created on the constructing thread's looper. It carries the staggered `addFavor` runnables
     * that `releaseResource` cancels.
     */
    private Handler mHandler;

    private LiveMessageListener mLiveMessageListener;

    public FavorLayout(Context context) {
        this(context, null);
    }

    public FavorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public class BezierEvaluator implements TypeEvaluator<PointF> {
        private PointF pointF1;
        private PointF pointF2;

        public BezierEvaluator(PointF pointF1, PointF pointF2) {
            this.pointF1 = pointF1;
            this.pointF2 = pointF2;
        }

        @Override
        public PointF evaluate(float time, PointF startValue, PointF endValue) {
            // Cubic Bézier, (1-t)³·P0 + 3(1-t)²t·P1 + 3(1-t)t²·P2 + t³·P3. For example, at t = 0.5
            // the weights are 0.125, 0.375, 0.375, 0.125. A new `PointF` is returned on each
            // frame.
            float timeLeft = 1.0f - time;
            PointF point = new PointF();// 结果

            PointF point0 = startValue;// 起点

            PointF point3 = endValue;// 终点

            point.x = timeLeft * timeLeft * timeLeft * (point0.x)
                    + 3 * timeLeft * timeLeft * time * (pointF1.x)
                    + 3 * timeLeft * time * time * (pointF2.x)
                    + time * time * time * (point3.x);

            point.y = timeLeft * timeLeft * timeLeft * (point0.y)
                    + 3 * timeLeft * timeLeft * time * (pointF1.y)
                    + 3 * timeLeft * time * time * (pointF2.y)
                    + time * time * time * (point3.y);

            return point;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cached size feeds `getPointF` and the path end points; before the first measure both
        // are 0.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        layoutParams.width = dWidth;
        layoutParams.height = dHeight;
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.rightMargin = DisplayUtils.dp2Px(24);
    }

    private void init() {
        // `initIfNeed` runs here and again at the top of every `addFavor`; the null check keeps
        // the drawable loading to once.
        mHandler = new Handler();
        initIfNeed();
    }

    private void initIfNeed() {
        if (favor_drawables == null) {
            TypedArray drawables = getResources().obtainTypedArray(R.array.LiveFavors);
            favor_drawables = new Drawable[drawables.length()];
            for (int i = 0; i < drawables.length(); i++) {
                favor_drawables[i] = drawables.getDrawable(i);
            }
            // The drawables are copied out before `recycle()`, which releases the `TypedArray`.
            drawables.recycle();

            dWidth = DisplayUtils.dp2Px(34);
            dHeight = DisplayUtils.dp2Px(34);

            // 初始化插值器
            interpolators = new Interpolator[4];
            interpolators[0] = line;
            interpolators[1] = acc;
            interpolators[2] = dec;
            interpolators[3] = accdec;
        }
    }

    /**
     * Before a measured size larger than the heart, the random bounds fall back to 1. scale 1
     * picks y in the upper half of the travel range; any other value picks y in the third
     * quarter.
     */
    private PointF getPointF(int scale) {
        PointF pointF = new PointF();
        // Example: with `mWidth` 400, `mHeight` 600 and a 100 px heart, x falls in [0, 300). The
        // scale-1 y falls in [0, 250) and any other scale gives y in [250, 375).
        pointF.x = random.nextInt(Math.max(1, mWidth - dWidth));// 不能到达最右边
        if (scale == 1) {
            pointF.y = random.nextInt(Math.max(1, (mHeight - dHeight) / 2));
        } else {
            pointF.y = random.nextInt(Math.max(1, (mHeight - dHeight) / 4)) + (mHeight - dHeight) / 2;// y轴上面的两个点是贝塞尔曲线的上下顶点,
            // f肯定在(mHeight-dHeight)/2的下面,而且不能太下
        }
        return pointF;
    }

    /**
     * 添加爱心动画
     * @param loveColorIndex 指定颜色，若值<=0，则动画随机颜色
     * @param number 指定数量
     * @param cycleTime 播放时长规定
     */
    public void addFavor(final int loveColorIndex, int number, int cycleTime) {
        RemixLogger.d(TAG, "live add love color index " + loveColorIndex + " favor " + number);
        // The first heart starts immediately; only the remaining `number - 1` are scheduled.
        addFavor(loveColorIndex); //指定颜色
        if (number > 1) {
            int gapTime;
            if (cycleTime > 0) {
                // Spreads the hearts over `cycleTime` plus one second. For example, `cycleTime` 2
                // and `number` 10 give 3000 / 10 = 300 ms; `cycleTime` 1 and `number` 500 give 4,
                // which is raised to 10.
                gapTime = (cycleTime + 1) * 1000 / number; //cycleTime + 1s
                if (gapTime <= 10) {
                    //最小间距10毫秒
                    gapTime = 10;
                }
            } else {
                //默认间距200ms
                gapTime = 200;
            }

            for (int k = 1; k < number; ++k) {
                final int interval = k * gapTime;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFavor(loveColorIndex);
                    }
                }, interval + random.nextInt() % gapTime); //间距附加随机延时
            }
        }
    }

    public void addFavor(int favorIndex) {
        addFavor(favorIndex, 0);
    }

    public void addFavor(final int favorIndex, final long delay) {
        initIfNeed();

        synchronized (this) {
            // The check happens before a view is built, so a capped request costs only one list
            // entry, or nothing once the queue holds 150.
            if (getChildCount() >= MAX_SHOWING_FAVOR_COUNT) {
                if (mWaitingLoves.size() < MAX_WAITING_FAVOR_COUNT) {
                    mWaitingLoves.add(favorIndex); //加入等待
                }
                return;
            }
        }

        int drawableIndex;
        if (favorIndex <= 0) {
            // Mapping for, say, 4 drawables: 0 or less picks by current millis mod 4; 1..4 map to
            // 0..3; 6 maps to (6−1) % 4 = 1.
            drawableIndex = (int)(System.currentTimeMillis() % favor_drawables.length);
        } else if (favorIndex <= favor_drawables.length) {
            drawableIndex = favorIndex - 1;
        } else {
            drawableIndex = (favorIndex - 1) % favor_drawables.length;
        }

        final FrameAnimationView imageView = new FrameAnimationView(getContext());
        imageView.disableChangedByWindowFocus();
        imageView.setImageDrawable(favor_drawables[drawableIndex]);
        imageView.setLayoutParams(layoutParams);
        imageView.setFillAfter(true);
        imageView.loop(false);
        imageView.enableCache(true);

        boolean hasExplode = false;
        // `typeCode` is 0, 1 or 2. Values 0 and 1 allow an explosion, and the same digit also
        // selects the frame set.
        long typeCode = System.currentTimeMillis() % 3;
        if (mLiveMessageListener != null) {
            //3选2，且消息不过多、非低端机时才引爆
            hasExplode = !mLiveMessageListener.isMessageOverloadOrLowDevice() && typeCode < 2;
        }

        if (hasExplode) {
            String colorStr;
            if (drawableIndex == 1) {
                colorStr = "yellow_";
            } else if (drawableIndex == 3) {
                colorStr = "blue_";
            } else {
                colorStr = "red_";
            }

            //设置消失动画名字
            imageView.setFramesInAssets("love_disappear_" + colorStr + typeCode);
            imageView.setAnimationListener(new FrameAnimationView.AnimationListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    // Exploding hearts are recycled when the frame sequence ends rather than when
                    // the animator ends. `FavorRecycleListener` ignores its `Animator` argument,
                    // so null is passed.
                    new FavorRecycleListener(imageView).onAnimationEnd(null);
                }
            });
        }
        addView(imageView);

        Animator set = getAnimator(imageView, hasExplode);
        if (!hasExplode) {
            // Fading hearts are recycled when the whole entrance-plus-flight set ends.
            set.addListener(new FavorRecycleListener(imageView));
        }
        if (delay != 0)
            set.setStartDelay(delay);
        set.start();
    }

    public void releaseResource() {
        // Cancels pending staggered hearts, empties the queue and drops every heart view at once.
        mHandler.removeCallbacksAndMessages(null);
        mWaitingLoves.clear();
        removeAllViews();
    }

    private Animator getAnimator(final FrameAnimationView target, boolean hasExplode) {
        // The explosion is scheduled from the end of the 200 ms entrance. At about 1200 ms it
        // waits 1 s, then the heart shrinks to 0.2 over 200 ms, has its image cleared and is
        // scaled to 2.2 for the frame sequence. All of this happens while the Bézier flight keeps
        // moving it.
        AnimatorSet set0 = getEnterAnimator(target);

        set0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hasExplode) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(target, View.SCALE_X, 1, 0.2f);
                                ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1, 0.2f);

                                AnimatorSet set1 = new AnimatorSet();
                                set1.playTogether(scaleX1, scaleY1);
                                set1.setDuration(200);
                                set1.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        target.setImageDrawable(null);
                                        //爱心爆炸播放时，动画悬停1s后恢复以及重播
                                        target.setScaleX(2.2f);
                                        target.setScaleY(2.2f);
                                        target.play();
                                    }
                                });
                                set1.start();
                            }
                        }
                    }, 1000);
                }
            }
        });

        ValueAnimator bezierValueAnimator = getBezierValueAnimator(target, hasExplode);

        AnimatorSet set = new AnimatorSet();
        // The entrance and the flight run back to back, about 2000 ms in total. The interpolator
        // set on the `AnimatorSet` is applied to both child animators.
        set.playSequentially(set0, bezierValueAnimator);
        set.setInterpolator(interpolators[random.nextInt(4)]);
        set.setTarget(target);
        return set;
    }

    private AnimatorSet getEnterAnimator(final View target) {
        // The heart grows from 0.2 to full size while its alpha rises from 0.4 to 1.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.4f, 1f);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);

        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(200);
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }

    private ValueAnimator getBezierValueAnimator(View target, boolean hasExplode) {
        // 初始化一个估值器
        BezierEvaluator evaluator = new BezierEvaluator(getPointF(2), getPointF(1));
        // The start x adds 17 dp, half the 34 dp heart, to the centred x at the bottom. The end
        // point sits at y 0 with x in [0, mWidth − dWidth/2).
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, new PointF((mWidth - dWidth) / 2 + DisplayUtils.dp2Px(17), mHeight - dHeight), new PointF(
                random.nextInt(Math.max(1, mWidth - dWidth / 2)), 0));// 起点在底部，终点在顶部随机位置
        animator.addUpdateListener(new FavorPathUpdater(target, hasExplode));
        animator.setTarget(target);
        animator.setDuration(LOVE_ANIM_DURATION);
        return animator;
    }

    private class FavorPathUpdater implements ValueAnimator.AnimatorUpdateListener {
        private View target;
        private boolean hasExplode;

        public FavorPathUpdater(View target, boolean hasExplode) {
            this.target = target;
            this.hasExplode = hasExplode;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            if (!hasExplode) {
                // Fading hearts reach alpha 0.5 halfway along the path. Exploding hearts keep full
                // alpha so their frames stay visible.
                target.setAlpha(1 - animation.getAnimatedFraction());
            }
        }
    }

    private class FavorRecycleListener extends AnimatorListenerAdapter {
        private FrameAnimationView target;

        public FavorRecycleListener(FrameAnimationView target) {
            this.target = target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hidden at once, but the removal is posted, so the child leaves the layout on a later
            // message rather than inside this end callback.
            target.setVisibility(View.GONE);
            Drawable drawable = target.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            target.setImageDrawable(null);
            target.clearFocus();
            target.release();
            post(new Runnable() {
                @Override
                public void run() {
                    removeView(target);
                }
            });

            if (mWaitingLoves.size() > 0) {
                int favor_color_index;
                synchronized (this) {
                    // The queue is taken oldest first, so waiting hearts keep their request order
                    // and colour.
                    favor_color_index = mWaitingLoves.remove(0);//取出指定颜色
                }
                final int queuedIndex = favor_color_index;
                // Posted after the removal above, so the finished heart is no longer counted.
                post(new Runnable() {
                    @Override
                    public void run() {
                        addFavor(queuedIndex);
                    }
                });
            }
        }
    }

    public void setLiveMessageListener(LiveMessageListener liveMessageListener){
        // This listener decides whether explosions may play; it can be set or replaced at any time
        // and affects hearts added afterwards.
        mLiveMessageListener = liveMessageListener;
    }
}

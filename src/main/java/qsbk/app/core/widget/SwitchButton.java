/*
 * Draws a pill-shaped toggle whose white knob slides between a left (off) and a right (on)
 * position, blending the track colour from the off colour to the on colour as it moves.
 * onSizeChanged supplies the geometry, deriving the corner and knob radius from the height, and
 * drawing reads the knob centre from mCurrentDist. A touch either taps to flip the state or drags
 * the knob and snaps it to the nearer side on release. Both end in switchAnimate, which notifies
 * the ToggleListener only for these touch-started changes, while init and trigger set the state
 * from code.
 */
package qsbk.app.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;

import qsbk.app.core.R;
import qsbk.app.core.utils.DisplayUtils;

public class SwitchButton extends Button {
    private int mOnColor;
    private int mOffColor;
    private int mCurrentColor;

    private int mWidth;
    private int mHeight;

    private int mCorner; // 圆角
    private int mCurrentDist; // 圆钮中心当前坐标,与mDist不同，mDist是圆钮距边缘的固定间距
    /**
     * Gap between knob and track edge; with the height it fixes the knob radius, and the knob
     * centre ranges from mDist + mBtnRadius (off) to mWidth - mDist - mBtnRadius (on).
     */
    private int mDist = DisplayUtils.dp2Px(2);
    private int mBtnRadius; // 圆钮半径
    private int mBtnColor = Color.WHITE;
    private boolean mDownFlag = false;
    private int mTouchX, mTouchY;
    private int mTouchSlop;
    private boolean mMoveFlag = false;

    private ToggleListener mOnTriggerListener;
    private boolean isOn = true;
    /**
     * Set just before a touch-started animation so that its end updates isOn and calls the
     * listener; cleared at the end of every animation.
     */
    private boolean isInnerTrigger;

    private Paint paint = new Paint();
    private RectF mRectF = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyleAttr, 0);
        int defColor = ContextCompat.getColor(context, R.color.color_switch_on);
        mOnColor = typedArray.getColor(R.styleable.SwitchButton_OnColor, defColor);
        mOffColor = typedArray.getColor(R.styleable.SwitchButton_bgOffColor, Color.GRAY);
        typedArray.recycle();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // mBtnRadius is still 0 here, so this only holds a position until onSizeChanged places the
        // knob.
        mCurrentDist = mDist + mBtnRadius;

        // Being clickable makes the default onTouchEvent consume ACTION_DOWN, which the touch
        // method itself does not, so the view still receives the rest of the gesture.
        setClickable(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    private void switchAnimate(int endDist) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mCurrentDist, endDist);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentDist = (int) animation.getAnimatedValue();

                // 过渡颜色
                float alpha = (mCurrentDist - mDist - mBtnRadius) * 1.0f / (mWidth - mDist * 2 - mBtnRadius * 2);
                mCurrentColor = Color.argb(255,
                        (int) (Color.red(mOffColor) + ((float) (Color.red(mOnColor)) - Color.red(mOffColor)) * alpha),
                        (int) (Color.green(mOffColor) + ((float) (Color.green(mOnColor)) - Color.green(mOffColor)) * alpha),
                        (int) (Color.blue(mOffColor) + ((float) (Color.blue(mOnColor)) - Color.blue(mOffColor)) * alpha));
                invalidate();
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The end position decides the new state, so only an animation that lands exactly
                // on one end reports it; programmatic trigger calls leave isInnerTrigger false and
                // reach no listener.
                if (isInnerTrigger) {
                    if (endDist == mDist + mBtnRadius) {
                        isOn = false;
                        if (mOnTriggerListener != null) mOnTriggerListener.off();
                    } else if (endDist == mWidth - mDist - mBtnRadius) {
                        isOn = true;
                        if (mOnTriggerListener != null) mOnTriggerListener.on();
                    }
                }
                isInnerTrigger = false;
            }
        });
        valueAnimator.start();
    }

    // 触摸事件
    private boolean touch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The knob follows the finger, clamped to the travel range, on every event including
        // ACTION_DOWN.
        mCurrentDist = x;
        if (x > mWidth - mDist - mBtnRadius) mCurrentDist = mWidth - mDist - mBtnRadius;
        else if (x < mDist + mBtnRadius) mCurrentDist = mDist + mBtnRadius;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                if (rect.contains(x, y)) {
                    mDownFlag = true;
                    // Stops a scrolling parent from taking the gesture while the user may be
                    // dragging the knob.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mTouchX = x;
                    mTouchY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // ACTION_CANCEL takes the same path as ACTION_UP: a drag snaps to a side, and anything
            // else counts as a tap and flips the state.
            case MotionEvent.ACTION_UP:

                if (mMoveFlag) {
                    int target;
                    // A knob at or left of the middle snaps off; with width 60, a centre of 30
                    // snaps off and 31 snaps on.
                    if (mCurrentDist <= mWidth / 2) {
                        mCurrentColor = mOffColor;
                        target = mDist + mBtnRadius;
                    } else {
                        mCurrentColor = mOnColor;
                        target = mWidth - mDist - mBtnRadius;
                    }

                    isInnerTrigger = true;
                    switchAnimate(target);
                    mMoveFlag = false;
                } else {
                    isOn = !isOn;
                    isInnerTrigger = true;
                    trigger(isOn);
                }

                mDownFlag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 实现滑动过渡
                float alpha = (mCurrentDist - mDist - mBtnRadius) * 1.0f / (mWidth - mDist * 2 - mBtnRadius * 2);
                if (mDownFlag) {
                    // 移动未超过触摸阈值时不处理
                    if (Math.abs(x - mTouchX) > mTouchSlop || Math.abs(y - mTouchY) > mTouchSlop) {
                        mMoveFlag = true;
                        mDownFlag = false;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    } else {
                        return false;
                    }
                } else if (mMoveFlag) {
                    mCurrentColor = Color.argb(255,
                            (int) (Color.red(mOffColor) + ((float) (Color.red(mOnColor)) - Color.red(mOffColor)) * alpha),
                            (int) (Color.green(mOffColor) + ((float) (Color.green(mOnColor)) - Color.green(mOffColor)) * alpha),
                            (int) (Color.blue(mOffColor) + ((float) (Color.blue(mOnColor)) - Color.blue(mOffColor)) * alpha));
                    invalidate();
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
        return false;
    }

    /**
     * Sets the state without animation, redraw or listener call; before layout mWidth is 0, but
     * onSizeChanged recomputes the position from isOn.
     */
    public void init(boolean on) {
        isOn = on;

        if (on) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
            mCurrentColor = mOnColor;
        } else {
            mCurrentDist = mDist + mBtnRadius;
            mCurrentColor = mOffColor;
        }
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(mCurrentColor);
        mRectF.set(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(mRectF, mCorner, mCorner, paint);
        paint.setColor(mBtnColor);
        // The centre y, mDist + mBtnRadius, equals mCorner, the track's half height, so the knob
        // sits vertically centred.
        canvas.drawCircle(mCurrentDist, mDist + mBtnRadius, mBtnRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;

        // Half the height makes the track ends fully round and sizes the knob to fill the track
        // less mDist on each side.
        mCorner = h / 2;
        mBtnRadius = mCorner - mDist;
        if (isOn) {
            mCurrentDist = mWidth - mDist - mBtnRadius;
            mCurrentColor = mOnColor;
        } else {
            mCurrentDist = mDist + mBtnRadius;
            mCurrentColor = mOffColor;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && touch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setTriggerListener(ToggleListener listener) {
        mOnTriggerListener = listener;
    }

    public void trigger(boolean on) {
        isOn = on;
        // Before the first layout there is no geometry, so only isOn is stored and onSizeChanged
        // places the knob later.
        if (mWidth > 0) {
            if (on) {
                // The animator captures the current position first; the direct assignment that
                // follows is overwritten by its frames.
                switchAnimate(mWidth - mDist - mBtnRadius);
                mCurrentDist = mWidth - mDist - mBtnRadius;
            } else {
                switchAnimate(mDist + mBtnRadius);
                mCurrentDist = mDist + mBtnRadius;
            }
        }
        invalidate();
    }

    public interface ToggleListener {

        void on();

        void off();
    }
}

/*
 * Shows a PK prop icon with a seconds countdown and hides itself when the countdown ends or is
 * given no time. It can be linked to another view, passed to setCountDown, whose visibility it
 * drives opposite to its own through the setVisibility override: the linked view is hidden only
 * while this view is visible and the fog flag is off. A second timer, started by
 * setFogDisableTime, clears that flag, and when it ends the next countdown tick makes this view
 * visible again. releaseResource() cancels both timers.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import qsbk.app.live.R;

/**
 * PK特效道具
 */
public class PkPropView extends FrameLayout {
    private ImageView mPropIv;
    private TextView mCountDownTv;

    private CountDownTimer mCountDownTimer;
    private CountDownTimer mFogDisableTimer;

    /**
     * Set when the fog-disable timer ends; each later countdown tick then calls
     * setVisibility(VISIBLE).
     */
    private boolean mFogBecomeAble;//迷雾缚咒失效时间结束后，可以显示 PK效果view，同时显示value view
    private View mViewFogValue;//迷雾缚咒 失效时需要显示其他主播的value view
    /**
     * While true, setVisibility keeps the linked view visible even when this view is shown.
     */
    private boolean mFogDisable;//迷雾缚咒是否失效

    public PkPropView(@NonNull Context context) {
        this(context, null);
    }

    public PkPropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkPropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.pk_prop_view, this);
        mCountDownTv = findViewById(R.id.tv_count_down);
        mPropIv = findViewById(R.id.iv_prop);

        if (attrs != null) {
            // Reads android:src from the XML attributes; 0 is used when the attribute is absent.
            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            mPropIv.setImageResource(resId);
        }
    }

    private void cancelTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void cancelFogDisableTimer() {
        if (mFogDisableTimer != null) {
            mFogDisableTimer.cancel();
            mFogDisableTimer = null;
        }
    }

    private void setFogValueVisibility(int visibility) {
        if (mViewFogValue != null) {
            mViewFogValue.setVisibility(visibility);
        }
    }

    public void releaseResource() {
        cancelTimer();
        cancelFogDisableTimer();
    }

    public void setCountDown(long leftTime) {
        setCountDown(leftTime, null);
    }

    public void setCountDown(long leftTime, View viewFogValue) {
        // The linked view is replaced on every call; the one-argument overload sets it to null.
        mViewFogValue = viewFogValue;
        cancelTimer();
        // A non-positive time hides this view, which through the override shows the linked view.
        if (leftTime <= 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Cleared so a flag left by an earlier fog-disable period does not force this view
            // visible.
            mFogBecomeAble = false;

            // One extra second is added: for leftTime 5 the timer runs 6000 ms, so the first tick
            // shows about "5s" and the last second shows "0s"; ticks come every 500 ms.
            mCountDownTimer = new CountDownTimer((leftTime + 1) * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCountDownTv.setText(String.format(Locale.getDefault(), "%ds", millisUntilFinished / 1000));
                    if (mFogBecomeAble) {
                        setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    setVisibility(GONE);
                }
            };
            mCountDownTimer.start();
        }
    }

    public void setFogDisableTime(long disableTime) {
        // Zero or negative times are ignored and leave the fog state unchanged.
        if (disableTime > 0) {
            mFogDisable = true;
            // The linked view is shown at once, before any timer runs.
            setFogValueVisibility(VISIBLE);
            cancelFogDisableTimer();
            mFogDisableTimer = new CountDownTimer(disableTime * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    mFogDisable = false;
                    mFogBecomeAble = true;
                }
            };
            mFogDisableTimer.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Example: GONE gives the linked view VISIBLE; VISIBLE gives it GONE unless the fog flag
        // is set.
        int fogVisibility = (visibility == VISIBLE && !mFogDisable) ? GONE : VISIBLE;
        setFogValueVisibility(fogVisibility);
    }

}

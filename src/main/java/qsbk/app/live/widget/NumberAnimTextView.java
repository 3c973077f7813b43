/*
 * Counts a TextView from one decimal number to another with a ValueAnimator. The animator runs a
 * fraction from 0 to 1 with a decelerate curve, and each update computes start plus the difference
 * times the fraction in BigDecimal, rounded to the larger scale of the two inputs. Prefix,
 * postfix, delay and duration are read when setNumberString starts a count, so they must be set
 * before it. Starting a new count cancels the one running, and detaching jumps to the end value.
 */
package qsbk.app.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A text that counts from one number to another (e.g. "x3" up to "x6"), after a delay and over a
 * duration, with an optional prefix and postfix.
 */
public class NumberAnimTextView extends AppCompatTextView {

    private String mPrefixString = "";
    private String mPostfixString = "";
    private long mStartDelay;
    private long mDuration = 1000L;
    private ValueAnimator mAnimator;

    public NumberAnimTextView(Context context) {
        this(context, null);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrefixString(String prefixString) {
        mPrefixString = prefixString != null ? prefixString : "";
    }

    public void setPostfixString(String postfixString) {
        mPostfixString = postfixString != null ? postfixString : "";
    }

    public void setStartDelay(long startDelay) {
        mStartDelay = startDelay;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Counts from {@code from} to {@code to}; text that is not a number is shown as it is.
     */
    public void setNumberString(String from, String to) {
        if (mAnimator != null) {
            // Cancels the running count first, so the two animations do not both write the text.
            mAnimator.cancel();
        }
        final BigDecimal start;
        final BigDecimal end;
        try {
            start = new BigDecimal(from);
            end = new BigDecimal(to);
        } catch (Exception e) {
            // When either string does not parse as a number, the target text is shown at once with
            // no animation.
            setText(mPrefixString + to + mPostfixString);
            return;
        }
        // The text keeps as many decimals as the more precise input. Counting from "3" to "6.5"
        // uses one decimal, so halfway 4.75 is shown as 4.8.
        final int scale = Math.max(start.scale(), end.scale());
        // The start value is shown during the start delay, before the first animation frame.
        setText(mPrefixString + start.toPlainString() + mPostfixString);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setStartDelay(mStartDelay);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            BigDecimal value = start.add(end.subtract(start).multiply(BigDecimal.valueOf(fraction)))
                    .setScale(scale, RoundingMode.HALF_UP);
            setText(mPrefixString + value.toPlainString() + mPostfixString);
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // end() rather than cancel(), so the final frame runs and the text stops on the end
            // value instead of midway.
            mAnimator.end();
        }
    }
}

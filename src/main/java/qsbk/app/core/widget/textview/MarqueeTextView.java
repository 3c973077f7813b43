/*
 * Scrolls the text sideways with a linear Scroller installed as the view's scroller, so the scroll
 * position advances as frames are drawn. startScroll begins a round that covers the overflow
 * width. computeScroll, which runs during drawing, notices when the Scroller has finished and
 * posts the next round after a pause; each round starts again from x 0. stopScroll aborts the
 * scroll, removes the pending round and snaps back to the start. The overflow is measured again on
 * every round, so changes to the text or size apply from the next round.
 */
package qsbk.app.core.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that, once started, scrolls from its start to its end and again until stopped.
 * marqueeAble tells whether the text is wider than the room it has.
 */
public class MarqueeTextView extends AppCompatTextView {

    private static final int PIXELS_PER_SECOND = 60;
    private static final int PAUSE_BETWEEN_ROUNDS_MS = 1000;

    private Scroller mScroller;
    /**
     * Starts true so the first startScroll runs. It also keeps posted rounds from restarting after
     * stopScroll.
     */
    private boolean mPaused = true;

    private final Runnable mNextRound = this::scrollFromStart;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        // With no ellipsis the full text is drawn and can be scrolled into view.
        setEllipsize(null);
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean marqueeAble() {
        return overflow() > 0;
    }

    public void startScroll() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(mScroller);
        scrollFromStart();
    }

    public void stopScroll() {
        mPaused = true;
        removeCallbacks(mNextRound);
        if (mScroller != null) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    private int overflow() {
        CharSequence text = getText();
        int textWidth = text == null ? 0 : (int) Math.ceil(getPaint().measureText(text.toString()));
        // Text width minus the room between the compound paddings; for example, 300 px of text in
        // 200 px of room gives 100.
        return textWidth - (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

    private void scrollFromStart() {
        if (mPaused || mScroller == null) {
            return;
        }
        int distance = overflow();
        if (distance <= 0) {
            return;
        }
        // The duration follows a fixed speed: 100 px at 60 px per second gives 1666 ms.
        mScroller.startScroll(0, 0, distance, 0, distance * 1000 / PIXELS_PER_SECOND);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!mPaused && mScroller != null && mScroller.isFinished()) {
            // Removing first keeps only one round pending, even though computeScroll runs on every
            // draw after the scroll ends.
            removeCallbacks(mNextRound);
            postDelayed(mNextRound, PAUSE_BETWEEN_ROUNDS_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending round so it does not run after the view leaves the window.
        removeCallbacks(mNextRound);
        super.onDetachedFromWindow();
    }
}

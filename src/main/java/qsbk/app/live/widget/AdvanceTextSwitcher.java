package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.List;

/**
 * A one-line ticker: shows its texts one after another, each sliding up into place every few
 * seconds. Subclasses with their own items override {@link #getTextsSize()} and
 * {@link #textDisp()}; a tap tells the callback which item was shown.
 */
public class AdvanceTextSwitcher extends TextSwitcher {

    public interface Callback {
        void onItemClick(int position);
    }

    private static final long INTERVAL = 3000L;

    protected List<?> mTexts;
    protected int currentPos;
    private Callback mCallback;

    private final Runnable mNextRunnable = new Runnable() {
        @Override
        public void run() {
            next();
        }
    };

    public AdvanceTextSwitcher(Context context) {
        this(context, null);
    }

    public AdvanceTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(() -> {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            return textView;
        });
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(300);
        setInAnimation(in);
        setOutAnimation(out);
        setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onItemClick(currentPos);
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Shows the texts from the first one; null keeps the texts shown now.
     */
    public void setTexts(List<?> texts) {
        if (texts != null) {
            mTexts = texts;
            currentPos = 0;
        }
        updateDisp();
    }

    /**
     * Shows a single text in place of the items until the next items come.
     */
    public void overrideText(String text) {
        removeCallbacks(mNextRunnable);
        setText(text);
    }

    protected int getTextsSize() {
        return mTexts != null ? mTexts.size() : 0;
    }

    /**
     * Shows the item at {@link #currentPos}.
     */
    protected void textDisp() {
        if (mTexts != null && currentPos < mTexts.size()) {
            Object item = mTexts.get(currentPos);
            setText(item != null ? item.toString() : "");
        }
    }

    /**
     * Shows the current item and, with more than one, goes on to the next after a while.
     */
    protected void updateDisp() {
        removeCallbacks(mNextRunnable);
        if (getTextsSize() <= 0) {
            return;
        }
        if (currentPos >= getTextsSize()) {
            currentPos = 0;
        }
        textDisp();
        if (getTextsSize() > 1) {
            postDelayed(mNextRunnable, INTERVAL);
        }
    }

    private void next() {
        int size = getTextsSize();
        if (size <= 0) {
            return;
        }
        currentPos = (currentPos + 1) % size;
        updateDisp();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mNextRunnable);
    }
}

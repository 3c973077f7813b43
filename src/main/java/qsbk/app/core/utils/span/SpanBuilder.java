package qsbk.app.core.utils.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text: pushSpan starts a span at the current end, popSpan closes the latest one
 * over the text appended since.
 */
public class SpanBuilder {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private final Deque<Object[]> mOpen = new ArrayDeque<>();

    public SpanBuilder append(CharSequence text) {
        if (text != null) {
            mBuilder.append(text);
        }
        return this;
    }

    public SpanBuilder pushSpan(Object span) {
        mOpen.push(new Object[]{span, mBuilder.length()});
        return this;
    }

    public SpanBuilder popSpan() {
        Object[] open = mOpen.poll();
        if (open != null) {
            mBuilder.setSpan(open[0], (Integer) open[1], mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * The text, with spans still open closed at its end.
     */
    public CharSequence build() {
        while (!mOpen.isEmpty()) {
            popSpan();
        }
        return mBuilder;
    }
}

/*
 * A text span that applies one fixed typeface to both drawing and measuring, so wrapped text is
 * sized with the same font it is drawn in. Both callbacks call a shared helper that sets the
 * typeface and fakes on the paint any bold or italic that the paint's previous typeface had but
 * the new one lacks.
 */
package qsbk.app.live.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        if (tf != null) {
            // These are the style bits the old typeface had that tf does not provide. For example,
            // old BOLD_ITALIC (3) and tf NORMAL (0) give 3, so both the fake bold and the skew are
            // applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }
        }

        // A null tf is still set on the paint, with no style faking.
        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyCustomTypeFace(tp, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, typeface);
    }
}

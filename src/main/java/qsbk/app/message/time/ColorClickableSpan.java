/*
 * A clickable text span that draws its text in one fixed color with no underline, while subclasses
 * supply the click behavior. The color comes from an ARGB int, a color resource looked up through
 * Resources, or an int read from a Parcel.
 */
package qsbk.app.message.time;

import android.content.res.Resources;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

public abstract class ColorClickableSpan extends ClickableSpan {
    private final int mColor;

    public ColorClickableSpan(@ColorInt int color) {
        mColor = color;
    }

    @ColorInt
    public int getForegroundColor() {
        return mColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        // Turns off the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
    }

    public ColorClickableSpan(@ColorRes int color, Resources res) {
        this(res.getColor(color));
    }

    public ColorClickableSpan(@NonNull Parcel p) {
        // Reads a single int, so the parcel must be positioned at the color value.
        this(p.readInt());
    }
}

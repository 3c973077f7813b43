/*
 * Text view that always uses the Bebas Neue Regular typeface from TypefaceCache. Every constructor
 * chains to the three-argument one, which sets the typeface after the superclass applies XML
 * attributes, so it replaces any typeface given there.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.utils.TypefaceCache;

public class BebasNeueRegularTextView extends AppCompatTextView {
    public BebasNeueRegularTextView(Context context) {
        this(context, null);
    }

    public BebasNeueRegularTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BebasNeueRegularTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(TypefaceCache.getBebasNeueRegular());
    }
}

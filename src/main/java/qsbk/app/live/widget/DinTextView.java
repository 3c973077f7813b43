/*
 * A TextView that applies a bold font loaded from the app's assets. The Typeface is shared through
 * a static SoftReference, so every instance reuses one Typeface until memory pressure clears it,
 * after which the next call loads it again.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;

import qsbk.app.core.utils.AppHelper;

public class DinTextView extends TextView {
    private static SoftReference<Typeface> mDinBoldFont;

    public DinTextView(Context context) {
        this(context,null);
    }

    public DinTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DinTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(getDinBoldFont());
    }

    public static Typeface getDinBoldFont(){
        // The reference may be unset or cleared by the garbage collector; in either case font is
        // null and the asset is loaded again.
        Typeface font = mDinBoldFont == null ? null : mDinBoldFont.get();
        if (font == null) {
            try {
                font = Typeface.createFromAsset(AppHelper.getInstance().getAppContext().getAssets(), "fonts/DIN Alternate Bold.ttf");
                mDinBoldFont = new SoftReference<>(font);
            }catch (Exception e){
                // On failure the method returns null and leaves the reference unchanged, so the
                // next call tries again; the constructor then passes null to setTypeface.
                e.printStackTrace();
                return  null;
            }
        }
        return font;
    }
}

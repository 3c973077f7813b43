/*
 * Text view drawn in the Blogger Sans bold italic typeface from TypefaceCache. Each constructor
 * chains to the three-argument one, which sets the typeface. Measurement adds width in one case so
 * the slanted glyphs have room.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.TypefaceCache;

public class BloggerSansBoldItalicTextView extends AppCompatTextView {
    public BloggerSansBoldItalicTextView(Context context) {
        this(context, null);
    }

    public BloggerSansBoldItalicTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BloggerSansBoldItalicTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(TypefaceCache.getBloggerSansFontBoldItalic());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // Extra room so the italic glyphs are not clipped
        if (mode == MeasureSpec.AT_MOST) {
            w += DisplayUtils.dp2Px(4);
        }
        setMeasuredDimension(w, h);
    }
}

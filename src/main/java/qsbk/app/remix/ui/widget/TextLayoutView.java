/*
 * Draws centered, possibly multi-line text through a StaticLayout and sizes the view to that text.
 * onMeasure subtracts the padding from the offered width, then takes the layout for that text and
 * width from a 200-entry LruCache shared by all instances, building and storing a new one on a
 * miss. The text size is static too, so changing it on one view affects every view and empties the
 * cache. onDraw paints the current layout inside the top-left padding, in the color that was set
 * last.
 */
package qsbk.app.remix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.LruCache;

public class TextLayoutView extends View {

    private StaticLayout mLayout;
    private int mLayoutWidthSize;
    private int mColor = 0;
    private CharSequence text;
    /**
     * This size is in dp; getStaticLayout multiplies it by the screen density.
     */
    private static float textSize = 18;
    /**
     * Each key is the text followed by the available width as one string, so the same text at the
     * same width reuses a single layout across views.
     */
    private static LruCache<CharSequence, StaticLayout> QIUSHI_LAYOUT_CACHE = new LruCache<CharSequence, StaticLayout>(200);

    public TextLayoutView(Context context) {
        super(context);
    }

    public TextLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private StaticLayout getStaticLayout(CharSequence text, int width) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize * getResources().getDisplayMetrics().density);
        paint.setAntiAlias(true);
        float textWidth = (float) Math.ceil(Layout.getDesiredWidth(text, paint));

        // The layout is only as wide as the text needs, capped at the available width. Example: a
        // desired width of 120.3 px rounds up to 121, so with 300 px available the layout is 121
        // px wide, and with 80 px available it wraps at 80.
        int layoutWidth = Math.min((int) textWidth, width);

        // Line spacing uses a multiplier of 1 plus 1.5 dp of extra space, converted to pixels.
        StaticLayout layout = new StaticLayout(text, paint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1, (int) (1.5d * getResources().getDisplayMetrics().density), false);
        // cached under the available width, which is the key onMeasure looks up
        QIUSHI_LAYOUT_CACHE.put(text + String.valueOf(width), layout);
        return layout;
    }

    private static void invalidateLayoutCache() {
        QIUSHI_LAYOUT_CACHE.evictAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (mLayout != null) {
            int vPadding = getPaddingTop();
            int hPadding = getPaddingLeft();
            canvas.translate(hPadding, vPadding);

            // A cached layout and its paint may be shared with other views, so the color is set
            // again before every draw.
            mLayout.getPaint().setColor(mColor);
            mLayout.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        // Built once per text and available width. A later measure at another width builds or
        // looks up a layout for that width.
        if (mLayout == null || mLayoutWidthSize != widthSize) {
            CharSequence nonNullText;
            // Null or empty text becomes an empty string, so both the cache key and the
            // StaticLayout get a non-null value.
            if (TextUtils.isEmpty(text)) {
                nonNullText = "";
            } else {
                nonNullText = text;
            }
            mLayout = QIUSHI_LAYOUT_CACHE.get(nonNullText + String.valueOf(widthSize));
            if (mLayout == null) {
                mLayout = getStaticLayout(nonNullText, widthSize);
            }
            mLayoutWidthSize = widthSize;
        }

        //compute real width
        int width = mLayout.getWidth() + getPaddingLeft() + getPaddingRight();

        //compute real height
        int height = mLayout.getHeight() + getPaddingTop() + getPaddingBottom();

        // resolveSize keeps the text-based size when the spec is UNSPECIFIED, caps it under
        // AT_MOST, and takes the given size under EXACTLY.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setText(CharSequence cs) {
        text = cs;
        // Clearing mLayout makes the next measure look up or build a layout for the new text, even
        // if the width is unchanged.
        mLayout = null;
        requestLayout();
    }

    public void setTextColor(int color) {
        // The color is only stored here and takes effect at the next onDraw.
        mColor = color;
    }

    public void setTextSize(float textSize) {
        // When the size actually changes, every cached layout was built with the old size, so the
        // whole cache is cleared; a current size of 0 skips the clear.
        if (TextLayoutView.textSize != 0 && TextLayoutView.textSize != textSize) {
            TextLayoutView.textSize = textSize;
            invalidateLayoutCache();
        } else {
            TextLayoutView.textSize = textSize;
        }
    }
}

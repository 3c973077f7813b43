/*
 * A TextView that hands a loading placeholder to a LoaderController, built from the loader_view
 * styled attributes when the view is constructed. Drawing and size changes go to the controller,
 * and the loading effect stops once text is set or the view leaves its window; valueSet reports
 * whether any text is present.
 */
package qsbk.app.remix.ui.widget.loader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import qsbk.app.remix.R;

public class LoaderTextView extends TextView implements ILoaderView {
    private LoaderController loaderController;

    public LoaderTextView(Context context) {
        this(context, null);
    }

    public LoaderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Attributes are read by index, with these defaults: both weights 1, animation 2000 ms,
     * transparent background and gray foreground. The array is recycled before the controller's
     * init runs, so every setter has been applied by then.
     */
    private void init(AttributeSet attrs) {
        loaderController = new LoaderController(this);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.loader_view, 0, 0);
        Float weightWidth = array.getFloat(4, 1.f);
        Float weightHeight = array.getFloat(3, 1.f);
        loaderController.setWidthWeight(weightWidth);
        loaderController.setHeightWeight(weightHeight);
        loaderController.setAnimateDuration(array.getInteger(0, 2000));
        loaderController.setBackgroundColor(array.getColor(1, Color.TRANSPARENT));
        loaderController.setForegroundColor(array.getColor(2, Color.GRAY));
        array.recycle();
        loaderController.init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loaderController != null) {
            loaderController.stopLoading();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text is drawn first, so the controller paints on top of it.
        loaderController.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        loaderController.onSizeChanged();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // TextView's own constructor can call setText before init has created the controller,
        // hence the null check.
        if (loaderController != null) {
            loaderController.stopLoading();
        }
    }

    @Override
    public boolean valueSet() {
        return !TextUtils.isEmpty(getText());
    }
}

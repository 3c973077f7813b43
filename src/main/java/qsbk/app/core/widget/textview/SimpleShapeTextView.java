/*
 * Builds the text view's own rounded-rectangle background from XML attributes or setters. init
 * reads the corner radii, the start and end fill colours, a gradient orientation index and the
 * stroke, then calls freshDrawable. freshDrawable reuses or creates a GradientDrawable from those
 * fields and installs it as the background. Each setter updates the fields and calls freshDrawable
 * again, so the background always follows the latest values.
 */
package qsbk.app.core.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.R;

public class SimpleShapeTextView extends AppCompatTextView {
    int radiiTopLeft; //矩圆左顶角弧度

    int radiiTopRight;   //矩圆右顶角弧度

    int radiiBottomRight; //矩圆右底角弧度

    int radiiBottomLeft;    //矩圆左底角弧度

    int solidColor; //背景色

    int toSolidColor;

    private int solidAngle;

    private int strokeColor;    //描边色

    private int strokeWidth;    //描边粗细

    public SimpleShapeTextView(Context context) {
        this(context, null);
    }

    /**
     * Reuses the current background when it is already a GradientDrawable, otherwise makes a new
     * one. setColors then supersedes the single setColor, and equal start and end colours give a
     * flat fill.
     */
    private void freshDrawable() {
        Drawable drawable = getBackground();

        GradientDrawable gradientDrawable;

        if (drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) drawable;
        } else {
            gradientDrawable = new GradientDrawable();
        }
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(solidColor);
        gradientDrawable.setColors(new int[]{solidColor, toSolidColor});
        // solidAngle is an index into the Orientation enum and must be 0 to 7. For example, 0
        // gives TOP_BOTTOM and 6 gives LEFT_RIGHT.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.values()[solidAngle]);

        // With a zero width no stroke is set, so a reused drawable keeps whatever stroke it
        // already had.
        if (strokeWidth > 0) {
            gradientDrawable.setStroke(strokeWidth, strokeColor);
        }

        // setCornerRadii expects eight values, an x and y pair per corner in the order top-left,
        // top-right, bottom-right, bottom-left. Equal pairs give circular corners.
        float[] rdis = new float[]{
                radiiTopLeft, radiiTopLeft,
                radiiTopRight, radiiTopRight,
                radiiBottomRight, radiiBottomRight,
                radiiBottomLeft, radiiBottomLeft,
        };

        gradientDrawable.setCornerRadii(rdis);

        setBackground(gradientDrawable);
    }

    public SimpleShapeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SimpleShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        //load attrs ....
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SimpleShapeTextView, 0, 0);

        try {
            // The shared radius is the fallback for each corner. For example, radii 8px with tl 0
            // leaves only the top-left corner square.
            int radius = a.getDimensionPixelOffset(R.styleable.SimpleShapeTextView_sst_corner_radii, 0);

            radiiBottomLeft = a.getDimensionPixelOffset(R.styleable.SimpleShapeTextView_sst_corner_radi_bl, radius);

            radiiBottomRight = a.getDimensionPixelOffset(R.styleable.SimpleShapeTextView_sst_corner_radi_br, radius);

            radiiTopLeft = a.getDimensionPixelOffset(R.styleable.SimpleShapeTextView_sst_corner_radi_tl, radius);

            radiiTopRight = a.getDimensionPixelOffset(R.styleable.SimpleShapeTextView_sst_corner_radi_tr, radius);

            solidColor = a.getColor(R.styleable.SimpleShapeTextView_sst_solid_color, 0);

            // The end colour falls back to the start colour, so no gradient shows unless it is
            // set.
            toSolidColor = a.getColor(R.styleable.SimpleShapeTextView_sst_solid_to_color, solidColor);

            solidAngle = a.getInt(R.styleable.SimpleShapeTextView_sst_solid_angle, 0);

            strokeColor = a.getColor(R.styleable.SimpleShapeTextView_sst_stroke_color, 0);

            strokeWidth = a.getDimensionPixelOffset(R.styleable.SimpleShapeTextView_sst_stroke_width, 0);

            // Runs inside try so the TypedArray is recycled even if building the drawable throws.
            freshDrawable();
        } finally {
            a.recycle();
        }
    }

    /**
     * Any exception from the superclass draw is printed and dropped instead of propagating.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the start colour as a flat fill, replacing any gradient, and leaves radii and
     * stroke as they are.
     */
    public void reset() {
        Drawable drawable = getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(solidColor);
        }
    }

    /**
     * 设置背景色
     *
     * @param color 背景色
     */
    @Override
    public void setBackgroundColor(int color) {
        // Overridden so a plain colour keeps the rounded shape and stroke, by making both gradient
        // ends the same colour.
        solidColor = color;
        toSolidColor = color;
        freshDrawable();
    }

    public SimpleShapeTextView setColors(int start, int end) {
        solidColor = start;
        toSolidColor = end;
        freshDrawable();
        return this;
    }

    public void setColorsAngle(int angle) {
        solidAngle = angle;
        freshDrawable();
    }

    /**
     * Order is top-left, top-right, bottom-right, bottom-left. A null array or one whose length is
     * not 4 is ignored, and this is returned for chaining either way.
     */
    public SimpleShapeTextView setRadii(int[] rdis) {
        if (rdis != null && rdis.length == 4) {
            this.radiiTopLeft = rdis[0];
            this.radiiTopRight = rdis[1];
            this.radiiBottomRight = rdis[2];
            this.radiiBottomLeft = rdis[3];

            freshDrawable();
        }
        return this;
    }

    public SimpleShapeTextView setRadius(int radius) {
        return setRadii(new int[]{radius, radius, radius, radius,});
    }

    public void setSolidColor(int color) {
        setBackgroundColor(color);
    }


}

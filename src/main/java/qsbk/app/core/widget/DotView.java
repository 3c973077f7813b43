/*
 * Draws a centred horizontal row of plain child Views as dots. setDotCount creates the children,
 * and every setter then calls refresh, which rebuilds each dot's size, left margin and background
 * from the shared fields. The default sizes come from dp, but the setters take raw pixels. refresh
 * only touches children that already exist, so settings made before setDotCount take effect when
 * the dots are created.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import qsbk.app.core.R;

/**
 * A row of page dots, one of them selected. Normal dots are dotHeight square; the selected dot is
 * dotWide wide.
 */
public class DotView extends LinearLayout {

    private int mDotNormal = R.drawable.core_dot_normal;
    private int mDotSelected = R.drawable.core_dot_selected;
    private int mLeftMargin;
    private int mDotHeight;
    private int mDotWide;
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates: at density 1.5 this gives a 6 px gap and 9 px dots, and at density
        // 2.0 an 8 px gap and 12 px dots.
        mLeftMargin = (int) (4 * density);
        mDotHeight = (int) (6 * density);
        // Wide starts equal to height, so the selected dot stays square until setDotWide is
        // called.
        mDotWide = mDotHeight;
    }

    public void setDotNormal(int resId) {
        mDotNormal = resId;
        refresh();
    }

    public void setDotSelected(int resId) {
        mDotSelected = resId;
        refresh();
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
        refresh();
    }

    public void setDotHeight(int dotHeight) {
        mDotHeight = dotHeight;
        refresh();
    }

    public void setDotWide(int dotWide) {
        mDotWide = dotWide;
        refresh();
    }

    public void setDotCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(new View(getContext()));
        }
        // Pulls the selection back into range when the row shrinks: a selected index of 4 with a
        // new count of 3 falls back to 0.
        if (mSelected >= count) {
            mSelected = 0;
        }
        refresh();
    }

    public int getDotCount() {
        return getChildCount();
    }

    public void setSelectedDot(int index) {
        // No bounds check here, so an index outside 0..count-1 leaves refresh matching no dot, and
        // every dot is drawn as normal.
        mSelected = index;
        refresh();
    }

    public int getSelectedDot() {
        return mSelected;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean selected = i == mSelected;
            // Fresh LayoutParams on every refresh replace the previous ones, so a changed height
            // or width reaches every dot.
            LayoutParams lp = new LayoutParams(selected ? mDotWide : mDotHeight, mDotHeight);
            // The first dot gets no left margin, so gaps sit only between dots and the centred row
            // stays balanced.
            lp.leftMargin = i == 0 ? 0 : mLeftMargin;
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(selected ? mDotSelected : mDotNormal);
        }
    }
}

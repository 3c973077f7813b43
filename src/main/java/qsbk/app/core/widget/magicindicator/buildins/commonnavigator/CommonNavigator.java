/*
 * Horizontal LinearLayout that builds one title child for each adapter item and draws the
 * adapter's indicator beneath them. init rebuilds everything from the adapter; it runs on
 * setAdapter, on attach to MagicIndicator and whenever the adapter reports a change. onLayout then
 * records each child's bounds in mPositionDataList and hands them to the indicator. Pager events
 * update the titles and move the indicator; they use the child index as the page position.
 * mCurrentIndex keeps the selection across rebuilds and layouts.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.widget.magicindicator.abs.IPagerNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.model.PositionData;

/**
 * A row of titles from a CommonNavigatorAdapter, the titles being its direct children in page
 * order, with the adapter's indicator drawn over them. In adjust mode the titles share the width
 * by their weights; otherwise each takes its own width.
 */
public class CommonNavigator extends LinearLayout implements IPagerNavigator {

    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private boolean mAdjustMode;
    /**
     * The selected page, reapplied to the titles on every rebuild and to the indicator after every
     * layout.
     */
    private int mCurrentIndex;
    /**
     * Bounds of each child by index, refilled in onLayout. The same list object is passed each
     * time, so an indicator that keeps it sees the refreshed values.
     */
    private final List<PositionData> mPositionDataList = new ArrayList<>();

    /**
     * Any notifyDataSetChanged on the registered adapter rebuilds all titles.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        // The observer moves from the old adapter to the new one, so only the current adapter
        // triggers rebuilds.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // init also runs for a null adapter, which leaves no titles and no indicator.
        init();
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        // Takes effect only at the next init, because layout params are set when the titles are
        // added.
        mAdjustMode = adjustMode;
    }

    public IPagerIndicator getPagerIndicator() {
        return mIndicator;
    }

    /**
     * Returns null for an index past the last child and for a child that is not a title view.
     */
    public IPagerTitleView getPagerTitleView(int index) {
        View child = getChildAt(index);
        return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
    }

    private void init() {
        removeAllViews();
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        // Keeps the selection in range after the count shrinks; for example, index 4 with 3 items
        // becomes 2, and with 0 items it becomes 0.
        if (mCurrentIndex >= count) {
            mCurrentIndex = Math.max(0, count - 1);
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(getContext(), i);
            // A title that is not a View adds no child.
            if (!(title instanceof View)) {
                continue;
            }
            View view = (View) title;
            // The view is detached from any earlier parent first, because addView accepts only a
            // view that has no parent.
            if (view.getParent() instanceof android.view.ViewGroup) {
                // adapters may hand out cached titles
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            LayoutParams lp;
            // With a width of 0 and a weight, the row is split by the weights; for example,
            // weights 1, 1, 2 across 400px give 100, 100 and 200. Otherwise each title is as wide
            // as its content.
            if (mAdjustMode) {
                lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = mAdapter.getTitleWeight(getContext(), i);
            } else {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addView(view, lp);
            // Titles start in the state of the remembered selection, without waiting for a pager
            // event.
            if (i == mCurrentIndex) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        // A new indicator is fetched on each rebuild; it gets title bounds only after the
        // requested layout.
        mIndicator = mAdapter.getIndicator(getContext());
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs after super.onLayout, so every child already has its final position.
        mPositionDataList.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            mPositionDataList.add(data);
        }
        if (mIndicator instanceof View) {
            View indicator = (View) mIndicator;
            // The indicator is not a child, so it is measured and laid out by hand to cover the
            // whole navigator, and its coordinates match the children's.
            indicator.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            indicator.layout(0, 0, r - l, b - t);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
            // The selection is applied again, so the indicator moves onto the new bounds.
            mIndicator.onPageSelected(mCurrentIndex);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // the indicator goes under the titles
        if (mIndicator instanceof View) {
            ((View) mIndicator).draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null) {
            return;
        }
        int count = getChildCount();
        // position is the page on the left of the visible area, and the offset measures how far
        // the next page has come in; for example, position 1 at offset 0.3 tells title 1 it is 30%
        // left and title 2 it is 30% entered. Zero offsets and the last title are skipped.
        if (positionOffset > 0 && position + 1 < count) {
            IPagerTitleView leaving = getPagerTitleView(position);
            IPagerTitleView entering = getPagerTitleView(position + 1);
            if (leaving != null) {
                leaving.onLeave(position, count, positionOffset, true);
            }
            if (entering != null) {
                entering.onEnter(position + 1, count, positionOffset, true);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // Redraws so the indicator, which dispatchDraw paints, shows its new place.
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored first, so a later init or onLayout uses the same selection.
        mCurrentIndex = position;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = getPagerTitleView(i);
            if (title == null) {
                continue;
            }
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        // Rebuilds on attach, so the titles reflect the current adapter and adjust mode.
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // Goes through the adapter, so the registered observer runs init to do the rebuild.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}

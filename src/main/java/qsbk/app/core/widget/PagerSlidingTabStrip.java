/*
 * Shows one TextView tab per ViewPager page in a horizontally scrolling row, and draws the
 * indicator, underline and dividers itself in onDraw. setViewPager must come first. It adds a page
 * listener that stores the scroll position and offset, recentres the row, restyles the selected
 * tab and forwards every event to the delegate listener, and then builds the tabs.
 * notifyDataSetChanged rebuilds the tabs from the adapter's titles. The style setters change the
 * shared fields, then either reapply them to the existing tabs or just redraw.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Text tabs for a ViewPager, taken from its adapter's page titles: the selected tab gets its own
 * text colour and size, a line slides under it, a thin underline runs along the bottom and
 * dividers stand between tabs. Sizes are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegateListener;
    /**
     * mCurrentPosition and mCurrentOffset hold the page and fraction from the last onPageScrolled;
     * onDraw blends the indicator between tabs with them.
     */
    private int mCurrentPosition;
    private float mCurrentOffset;

    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorColor = 0xFF666666;
    private int mUnderlineColor = 0x1A000000;
    private int mDividerColor = 0x1A000000;
    private int mIndicatorHeight;
    private int mIndicatorWidthPadding;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    private int mTextSize;
    private int mSelectedTextSize;
    private int mTextColor = 0xFF666666;
    private int mSelectedTextColor = 0xFF222222;
    private Typeface mTypeface;
    private int mTypefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the full strip;
        // setWillNotDraw(false) is needed because this ViewGroup paints in onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) (1 * density);
        mDividerPadding = (int) (12 * density);
        mTabPadding = (int) (16 * density);
        mTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        mSelectedTextSize = mTextSize;
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setStrokeWidth(density);
    }

    public void setViewPager(ViewPager pager, ViewPager.OnPageChangeListener listener) {
        mPager = pager;
        mDelegateListener = listener;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                // The row recentres on every scroll frame, so the tab under the indicator stays in
                // view while paging.
                scrollToChild(position, positionOffset);
                invalidate();
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selection only restyles the text; the indicator moves through onPageScrolled.
                updateTabStyles(position);
                if (mDelegateListener != null) {
                    mDelegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegateListener != null) {
                    mDelegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Old tabs are cleared first, so with no pager or adapter the strip ends up empty and
        // onDraw draws nothing.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager != null ? mPager.getAdapter() : null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            // Each tab captures its own index; a tap selects that page, and the scroll events that
            // follow move the indicator.
            tab.setOnClickListener(v -> mPager.setCurrentItem(position));
            // Zero width with weight 1 splits the row's width evenly between the tabs.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Reads the pager's current page so the first styling and the indicator match it before
        // any scroll event arrives.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles(mCurrentPosition);
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean isSelected = i == selected;
            // Sizes are applied in pixels, matching the px setters and the scaledDensity-based
            // default.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? mSelectedTextSize : mTextSize);
            tab.setTextColor(isSelected ? mSelectedTextColor : mTextColor);
            tab.setTypeface(mTypeface, mTypefaceStyle);
            // Padding is reapplied here so that setTabPaddingLeftRight reaches tabs that already
            // exist.
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        }
    }

    private void scrollToChild(int position, float offset) {
        View child = mTabsContainer.getChildAt(position);
        if (child != null) {
            // Centres the tab, shifted by the scroll fraction of its width. For example, left 300,
            // width 200, offset 0.5 and a strip 600 wide give 300 + 100 - 200 = 200.
            smoothScrollTo(child.getLeft() + (int) (offset * child.getWidth()) - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        // min keeps a stale position inside the current tab count.
        View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Between pages the indicator edges are blended linearly: a tab at 0..200, the next at
        // 200..400 and offset 0.25 give left 50 and right 250.
        if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
            right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
        }
        mRectPaint.setColor(mIndicatorColor);
        // The indicator is inset by mIndicatorWidthPadding on each side and sits on the bottom
        // edge, over the underline.
        canvas.drawRect(left + mIndicatorWidthPadding, height - mIndicatorHeight, right - mIndicatorWidthPadding, height, mRectPaint);
        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab row, including any part scrolled out of view.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
        mDividerPaint.setColor(mDividerColor);
        // Draws count-1 dividers, one at the right edge of every tab except the last, inset top
        // and bottom by mDividerPadding.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    public void setIndicatorColorResource(int resId) {
        // The colour setters resolve the resource once and only need a redraw, because onDraw
        // reads the fields each time.
        mIndicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        mUnderlineColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        mIndicatorHeight = height;
        invalidate();
    }

    /** Space left free on each side of the indicator under a tab. */
    public void setIndicatorWidthPadding(int padding) {
        mIndicatorWidthPadding = padding;
        invalidate();
    }

    public void setTabPaddingLeftRight(int padding) {
        mTabPadding = padding;
        // The restyle treats mCurrentPosition as the selected tab, so the highlight matches the
        // last scrolled or current page.
        updateTabStyles(mCurrentPosition);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles(mCurrentPosition);
    }

    public void setSelectedTabTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles(mCurrentPosition);
    }

    public void setTextSize(int px) {
        mTextSize = px;
        updateTabStyles(mCurrentPosition);
    }

    public void setSelectedTextSize(int px) {
        mSelectedTextSize = px;
        updateTabStyles(mCurrentPosition);
    }

    public void setTypeface(Typeface typeface, int style) {
        mTypeface = typeface;
        mTypefaceStyle = style;
        updateTabStyles(mCurrentPosition);
    }
}

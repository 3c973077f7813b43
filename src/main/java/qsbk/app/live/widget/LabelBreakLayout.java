/*
 * Lays out labels left to right and wraps them into new rows, like words in a paragraph. setLabels
 * inflates one TextView per string and adds all of them at once. onMeasure measures every child,
 * runs the wrapping to count rows for the height, and stores each row's leftover width in
 * mLineWidths. onLayout runs the same wrapping again and shifts each row by that leftover for
 * right or center gravity, so it depends on the values from the last measure pass. When a listener
 * is set, tapping a label toggles its selected state and records its text in mSelectedLabels.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.R;

/**
 * 标签折行布局,该布局不适合标签item个数过多的情况,因为标签折行布局原理为一次性全部add到布局，然后在layout子部测量具体的位置
 */
public class LabelBreakLayout extends LinearLayout {
    private static final String TAG = "LabelBreakLayout";

    /**
     * Holds the text of each selected label. It is not cleared when the labels are replaced, so
     * setLabels reselects any new label whose text is still in it, and remove drops only the first
     * equal string.
     */
    private final List<String> mSelectedLabels = new ArrayList<>();

    /**
     * Horizontal gap in pixels between labels, also used as the margin before each row's first
     * label; the default is 10 px.
     */
    private final int mLeftRightSpace;
    private final int mRowSpace;
    protected int mLabelLayoutId = R.layout.item_label_break_layout;
    /**
     * null means keep the background from the inflated label layout; setLabels checks against this
     * value.
     */
    private Integer mLabelTextBgColor = null;
    private int mLabelTextColor = 0;

    private LabelClickListener mListener;
    private List<String> mLabels;
    private int mGravity;

    public LabelBreakLayout(Context context) {
        this(context, null);
    }

    public LabelBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelBreakLayout);

        //默认间距为10像素
        mLeftRightSpace = ta.getDimensionPixelSize(R.styleable.LabelBreakLayout_leftAndRightSpace, 10);
        // Vertical gap in pixels between rows; the height sums it once per row plus once more.
        mRowSpace = ta.getDimensionPixelSize(R.styleable.LabelBreakLayout_rowSpace, 10);

        mLabelLayoutId = ta.getResourceId(R.styleable.LabelBreakLayout_layout, mLabelLayoutId);

        ta.recycle();
    }

    /**
     * Flips the view's selected state, adds or removes the text to match, then notifies mListener;
     * it is only reached from click handlers that setLabels installs while a listener exists.
     */
    private void toggleLabel(TextView tv, String text, View v) {
        tv.setSelected(!tv.isSelected());
        if (tv.isSelected()) {
            mSelectedLabels.add(text);
        } else {
            mSelectedLabels.remove(text);
        }
        mListener.onLabelClick(text);
    }

    /**
     * Returns the internal list itself, so the caller sees later toggles and any change the caller
     * makes affects this layout.
     */
    public List<String> getSelectedLabels() {
        return mSelectedLabels;
    }

    /**
     * One leftover width per row, in row order, from the last onMeasure that computed a height.
     * Example with no padding, content width 300, gap 10 and three labels 100 wide: the rows get
     * [70, 180].
     */
    private final List<Integer> mLineWidths = new ArrayList<>();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }

        //获取自身的宽度
        int myWidth = getMeasuredWidth();
        int left = getPaddingLeft();
        int top = getPaddingTop();

        //获取有效的内容的宽度
        int contentWidth = myWidth - getPaddingLeft() - getPaddingRight();
        RemixLogger.v(TAG, "onLayout changed:" + changed + ", childWidth：" + contentWidth);

        // childRight starts one gap in and then gains width + gap per child, and each child's
        // right edge is placed at childRight. The first label therefore starts two gaps in; the
        // left-gravity offset of minus one gap pulls it back.
        int childRight = left + mLeftRightSpace;
        int rows = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            childRight += width + mLeftRightSpace;

            // Uses the same test as onMeasure so the row counts agree. A label wider than the
            // content wraps even when it comes first, which leaves row 0 empty.
            if (childRight > left + contentWidth) {
                //已经超出自身的宽度了,换行,并重新开始布局
                rows++;

                //从最开始重新布局
                childRight = left + mLeftRightSpace + width + mLeftRightSpace;
            }

            // The bottom of row r is top + (r + 1) * (height + mRowSpace), using this child's own
            // height, so rows line up only when all labels are the same height.
            int childBottom = top + height + mRowSpace + rows * (height + mRowSpace);

            int rightOffset = 0;
            // mLineWidths is empty when the height was EXACTLY or was never computed; then the
            // offset stays 0 and no gravity is applied.
            if (rows < mLineWidths.size()) {
                // In the trace above, right gravity shifts row 0 by 70, so the second label's
                // right edge moves from 230 to 300, flush with the content edge; center gravity
                // shifts it by 35.
                if ((mGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    rightOffset = mLineWidths.get(rows);
                } else if ((mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {

                    rightOffset = mLineWidths.get(rows) / 2;
                } else {
                    rightOffset = -mLeftRightSpace;
                }
            }

            child.layout(childRight - width + rightOffset, childBottom - height,
                    childRight + rightOffset, childBottom);

            RemixLogger.d(TAG, "row:" + rows + ", gravity:" + mGravity + ", offset:" + rightOffset +
                    ", layout[" + (childRight - width + rightOffset) + ", " + (childBottom - height) +
                    ", " + (childRight + rightOffset) + ", " + childBottom + "]");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that the wrapping below can read their measured widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        //高度由内容定
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        //由widthSpecSize计算出height是多少

        int totalHeight = heightSpecSize;
        // Row wrapping and mLineWidths are computed only when the height is not fixed; with
        // EXACTLY the spec height is used as it is.
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            int childCount = getChildCount();
            if (childCount <= 0) {
                totalHeight = 0;
            } else {

                mLineWidths.clear();

                int myLeft = getPaddingLeft();
                int myTop = getPaddingTop();

                // The width spec size is used whatever its mode, and it also becomes the measured
                // width below.
                int contentWidth = widthSpecSize - getPaddingLeft() - getPaddingRight();
                int lineWidth = myLeft + contentWidth;
                totalHeight = getPaddingBottom();

                int labelRight = myLeft + mLeftRightSpace;
                int rows = 1;
                int labelHeight = 0;
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);

                    int labelWidth = child.getMeasuredWidth();

                    // Only the first child's height is used for every row.
                    if (labelHeight == 0) {
                        labelHeight = child.getMeasuredHeight();
                    }

                    RemixLogger.v(TAG, "label width:" + labelWidth + " rows：" + rows + ", right：" + labelRight + ", remain width:" + (lineWidth - labelRight));

                    labelRight += labelWidth + mLeftRightSpace;
                    if (labelRight > lineWidth) {
                        //换行
                        rows++;
                        // On wrap, records the finished row's leftover: the right content edge
                        // minus the end of its last label, including the trailing gap. In the
                        // example 300 - 230 = 70.
                        mLineWidths.add(lineWidth - (labelRight - labelWidth - mLeftRightSpace));

                        labelRight = myLeft + mLeftRightSpace + labelWidth + mLeftRightSpace;
                    }
                }

                // Height = padding top + padding bottom + rows * label height + (rows + 1) * row
                // gap.
                totalHeight += myTop + labelHeight * rows + mRowSpace * (rows + 1);

                // The last row's leftover; in the example 300 - 120 = 180.
                mLineWidths.add(lineWidth - labelRight);

                RemixLogger.v(TAG, "total height:" + totalHeight + " columns：" + rows + ", line width：" + lineWidth + " label height：" + labelHeight);
            }
        }

        RemixLogger.v(TAG, "onMeasure total width:" + widthSpecSize + ", height:" + totalHeight);

        setMeasuredDimension(widthSpecSize, totalHeight);
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        // The gravity is kept because onLayout reads mGravity to place rows.
        mGravity = gravity;
    }

    //*************************************API**********************************


    public void setLabelLayoutId(@LayoutRes int mLabelLayoutId) {
        this.mLabelLayoutId = mLabelLayoutId;
    }

    /**
     * Setting a color replaces the inflated background with a filled shape with 12 dp rounded
     * corners; it affects only labels added afterwards.
     */
    public void setLabelTextBgColor(@ColorInt int mLabelTextBgColor) {
        this.mLabelTextBgColor = mLabelTextBgColor;
    }

    /**
     * 0 means keep the layout's text color, so a fully transparent black cannot be applied.
     */
    public void setLabelTextColor(@ColorInt int mLabelTextColor) {
        this.mLabelTextColor = mLabelTextColor;
    }

    public void setLabels(List<String> needSelectedLabels) {
        setLabels(needSelectedLabels, false);
    }

    public void setOnLabelClickListener(LabelClickListener listener) {
        mListener = listener;
    }

    //*************************************API**********************************

    public void setLabels(List<String> additionalLabels, boolean append) {
        if (mLabels == null) {
            mLabels = new ArrayList<>();
        }

        if (!append) {
            removeAllViews();
            mLabels.clear();
        }

        if (CollectionUtils.isNullOrEmpty(additionalLabels)) {
            return;
        }

        mLabels.addAll(additionalLabels);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String text : additionalLabels) {
            // The item layout's root must be a TextView, or the cast throws; it is inflated
            // without attaching so that addView can add it.
            TextView item = (TextView) inflater.inflate(mLabelLayoutId, LabelBreakLayout.this, false);
            item.setText(text);

            if (mLabelTextBgColor != null) {
                GradientDrawable drawable1 = new GradientDrawable();
                drawable1.setColor(mLabelTextBgColor);
                drawable1.setCornerRadius(DisplayUtils.dp2Px(12));
                item.setBackground(drawable1);
            }

            if (mLabelTextColor != 0) {
                item.setTextColor(mLabelTextColor);
            }

            if (mListener != null) {
                // Restores the selection for text that was already selected.
                item.setSelected(mSelectedLabels.contains(text));
                item.setOnClickListener(v -> toggleLabel(item, text, v));
            }
            addView(item);
        }
    }

    public interface LabelClickListener {
        void onLabelClick(String label);
    }
}

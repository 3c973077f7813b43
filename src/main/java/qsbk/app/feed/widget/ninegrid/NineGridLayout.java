/*
 * setImagesData trims the list to MAX_COUNT, picks the column and row counts, rebuilds the
 * children only when the picture count changes, and asks the adapter to fill each cell. onMeasure
 * and onLayout then place square cells in a grid using those counts. Image views are cached by
 * position in mImageViews and reused across rebuilds. Each one gets a click listener at creation
 * that reports its position together with the data current at the time of the tap. An adapter must
 * be set before data is given, or the grid stays hidden.
 */
package qsbk.app.feed.widget.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of a post: up to nine square cells, three to a row, except four pictures,
 * which sit two by two. Picture views are kept and reused between binds.
 */
public class NineGridLayout<T> extends ViewGroup {
    public static final int MAX_COUNT = 9;

    public interface OnItemClickListener<T> {
        void onItemClick(Context context, ImageView imageView, int index, List<T> list);
    }

    /**
     * Only grows, with one view per position ever shown; position i always reuses the same
     * ImageView.
     */
    private final List<ImageView> mImageViews = new ArrayList<>();
    private final int mGap;
    private NineGridAdapter<T> mAdapter;
    private OnItemClickListener<T> mItemClickListener;
    private List<T> mImagesData;
    private int mColumnCount;
    private int mRowCount;
    private int mCellSize;

    public NineGridLayout(Context context) {
        this(context, null);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 4 dp rounded to the nearest pixel: 4 × 2.75 + 0.5 = 11.5, which truncates to 11.
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setAdapter(NineGridAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    /**
     * Shows the first nine of the pictures; null or empty hides the grid.
     */
    public void setImagesData(List<T> list) {
        if (list == null || list.isEmpty() || mAdapter == null) {
            mImagesData = null;
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        List<T> data = list.size() > MAX_COUNT ? list.subList(0, MAX_COUNT) : list;
        int count = data.size();
        // One picture gives one column, two give two, four give a 2×2 grid, and three or five to
        // nine give three. For example, seven pictures give three columns and (7 + 2) / 3 = 3
        // rows.
        mColumnCount = count == 4 ? 2 : Math.min(count, 3);
        mRowCount = (count + mColumnCount - 1) / mColumnCount;

        // With the same count as before, the existing children are kept and only refilled. A
        // different count rebuilds them from the cache in position order.
        if (mImagesData == null || mImagesData.size() != count) {
            removeAllViews();
            for (int i = 0; i < count; i++) {
                ImageView imageView = getImageView(i);
                addView(imageView, generateDefaultLayoutParams());
            }
        }
        mImagesData = data;
        for (int i = 0; i < count; i++) {
            // Children are bound by index, which matches the data positions because they were
            // added in order.
            mAdapter.onDisplayImage(getContext(), (ImageView) getChildAt(i), data.get(i));
        }
        requestLayout();
    }

    private ImageView getImageView(final int position) {
        if (position < mImageViews.size()) {
            return mImageViews.get(position);
        }
        ImageView imageView = mAdapter.generateImageView(getContext());
        imageView.setOnClickListener(v -> {
            // Reads mImagesData at tap time, so a reused view reports the list from the current
            // bind.
            if (mItemClickListener != null && mImagesData != null) {
                mItemClickListener.onItemClick(getContext(), (ImageView) v, position, mImagesData);
            }
        });
        mImageViews.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height stays 0 when there is no data, which alongside GONE means the grid takes no
        // space.
        int height = 0;
        if (mImagesData != null && mColumnCount > 0) {
            int contentWidth = width - getPaddingLeft() - getPaddingRight();
            // Cells are a third of the width whatever the column count, so four pictures keep
            // the size of nine.
            mCellSize = (contentWidth - mGap * 2) / 3;
            // For example, with 330 px of content and an 11 px gap, each cell is (330 − 22) / 3 =
            // 102. Two rows then give 102 × 2 + 11 = 215, plus the vertical padding.
            height = mCellSize * mRowCount + mGap * (mRowCount - 1) + getPaddingTop() + getPaddingBottom();
            int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mImagesData == null || mColumnCount == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = i / mColumnCount;
            int column = i % mColumnCount;
            // Every step to the next column or row adds one cell plus one gap.
            int left = getPaddingLeft() + (mCellSize + mGap) * column;
            int top = getPaddingTop() + (mCellSize + mGap) * row;
            child.layout(left, top, left + mCellSize, top + mCellSize);
        }
    }
}

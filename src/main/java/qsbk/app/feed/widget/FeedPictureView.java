/*
 * RecyclerView grid that lays out a feed item's pictures and opens a full-screen preview when one
 * is tapped. setImageUrls sizes the view itself. A single picture gets a one-column grid sized by
 * calculateSize from the item's width and height. Several pictures get three columns and a height
 * of whole rows. Four pictures get an empty slot inserted so they show as two rows of two, and the
 * adapter hides that slot and maps positions around it.
 */
package qsbk.app.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.core.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.feed.R;

public class FeedPictureView extends RecyclerView {

    private static final String TAG = "FeedPictureView";

    /**
     * Rows needed per picture count, indexed by the count itself, so counts must stay within zero
     * to nine; four maps to two rows because of the inserted blank slot.
     */
    private static final int[] LINE_NUM_ARR = {0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
    private static final int SPAN_COUNT = 3;
    private static final int SPACE = DisplayUtils.dp2Px(5);

    /**
     * Square cell side: screen width minus 20dp of margin and four gaps, split three ways. At
     * density 3 on a 1080px screen this is (1080 - 60 - 4*15) / 3 = 320.
     */
    private static final int ITEM_SIZE = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(20) - SPACE * (SPAN_COUNT + 1)) / SPAN_COUNT;

    private final ArrayList<String> mData = new ArrayList<>();
    private PictureAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;

    private FeedItem mFeedItem;
    private String mFrom;
    private OnClickListener mListener;

    public FeedPictureView(@NonNull Context context) {
        this(context, null);
    }

    public FeedPictureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedPictureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Length of count cells, each followed by a gap; with the numbers above, getSize(2) = 2*320 +
     * 2*15 = 670.
     */
    public static int getSize(int count) {
        return ITEM_SIZE * count + SPACE * count;
    }

    /**
     * Picks a display box for a single picture. Ratios from 0.5 to 2 keep their shape within two
     * cells. Taller pictures are two cells high, with at least a third of that as width. Wider
     * ones are one cell high, capped at three cells wide. With the example sizes, 800x400 gives
     * 670x335, 100x400 gives 223x670, and 1000x200 gives 1005x335.
     */
    public static Pair<Integer, Integer> calculateSize(float width, float height) {
        int tempWidth;
        int tempHeight;
        // Missing or non-positive dimensions fall back to a square, 670x670 with the example
        // sizes.
        if (width <= 0 || height <= 0) {
            width = height = 1f;
        }
        final float ratio = width / height;
        if (ratio >= 0.5f && ratio <= 2f) { //常规比例图片
            if (width > height) {
                tempWidth = getSize(2);
                tempHeight = (int) (tempWidth / ratio);
            } else {
                tempHeight = getSize(SPAN_COUNT - 1);
                tempWidth = (int) (tempHeight * ratio);
            }
        } else if (ratio < 0.5f) { //超长竖图
            tempHeight = getSize(SPAN_COUNT - 1);
            tempWidth = Math.max((int) (tempHeight * ratio), getSize(SPAN_COUNT - 1) / 3);
        } else {
            tempHeight = getSize(1);
            tempWidth = Math.min((int) (tempHeight * ratio), getSize(SPAN_COUNT));
        }
        return new Pair<>(tempWidth, tempHeight);
    }

    private void init() {
        // The span count set here is reset by setImageUrls for each item.
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(mGridLayoutManager);
        addItemDecoration(new SpaceItemDecoration(SPACE));
        mAdapter = new PictureAdapter(getContext(), mData);
        setAdapter(mAdapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        RemixLogger.debug(TAG, "onLayout: changed = %b, l = %d, t = %d, r = %d, b = %d", changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        RemixLogger.debug(TAG, "onMeasure: withSpec = %d, heightSpec = %d", widthSpec, heightSpec);
    }

    /**
     * Writes the layout params directly, so the view must already have them, as when inflated from
     * a layout. A null or empty list clears the grid without changing the size.
     */
    public void setImageUrls(FeedItem feedItem, String from) {
        mFeedItem = feedItem;
        List<String> temp = new ArrayList<>();
        List<String> pictures = feedItem.getPicUrls();
        if (pictures != null && !pictures.isEmpty()) {
            final int size = pictures.size();
            if (size == 1) {
                mGridLayoutManager.setSpanCount(1);
                Pair<Integer, Integer> s = calculateSize(feedItem.width, feedItem.height);
                getLayoutParams().width = s.first;
                getLayoutParams().height = s.second;
            } else {
                mGridLayoutManager.setSpanCount(SPAN_COUNT);
                getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                getLayoutParams().height = getSize(LINE_NUM_ARR[size]);
            }
            temp.addAll(pictures);
            if (size == 4) {
                // The null third slot leaves the first row's last cell empty, giving two rows of
                // two.
                temp.add(2, null);
            }
        }
        mData.clear();
        mData.addAll(temp);
        mAdapter.notifyDataSetChanged();
        mFrom = from;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        mListener = listener;
    }

    private class PictureAdapter extends BaseRecyclerViewAdapter<String> {

        PictureAdapter(Context context, List<String> urls) {
            super(context, urls);
        }

        /**
         * Passes the whole slot list, placeholder included, with the position adjusted by
         * getRealPos. It then forwards the tapped view to the outer click listener.
         */
        private void previewImage(int pos, View itemView) {
            UserImagePreviewActivity.buildParams(mContext)
                    .setFeedItem(mFeedItem)
                    .setGalleriesOfUrl(mData)
                    .setPosition(getRealPos(pos))
                    .setFeedItem(mFeedItem)
                    .launch();
            if(mListener != null) {
                mListener.onClick(itemView);
            }
        }

        /**
         * 当pictureUrlList为4张图片时，处理adapter显示位置为九宫格的5个位置
         */
        private int getRealPos(int pos) {
            // For example, with slots [a, b, null, c, d], positions 3 and 4 become 2 and 3 while 0
            // and 1 are unchanged.
            return mData.size() == 5 && TextUtils.isEmpty(mData.get(2)) && pos > 2 ? --pos : pos;
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.feed_picture_view_item;
        }

        @Override
        protected void updateData(int viewType, ViewHolder holder, int position, String data) {
            final SimpleDraweeView ivPic = holder.getView(R.id.iv_pic);
            ViewGroup.LayoutParams lp = ivPic.getLayoutParams();
            // A lone picture fills the box set by calculateSize without a forced ratio; grid cells
            // are square at ITEM_SIZE.
            if (mData.size() == 1) {
                ivPic.setAspectRatio(0);
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                ivPic.setAspectRatio(1);
                lp.height = ITEM_SIZE;
            }
            if (TextUtils.isEmpty(data)) {
                // Invisible rather than gone, so the blank slot still takes its grid cell.
                holder.itemView.setVisibility(INVISIBLE);
            } else {
                holder.itemView.setVisibility(VISIBLE);
                ivPic.setImageURI(data);
                holder.itemView.setOnClickListener(v -> previewImage(position, v));
            }
        }
    }
}

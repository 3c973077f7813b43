/*
 * Wraps a RecyclerView and an empty/error placeholder inside a two-direction swipe refresh layout,
 * and drives paged GET loading through a RequestCallback given to buildRefreshLogic, which must
 * run before anything loads. Top swipes, forceRefresh and the retry action go back to the first
 * page, while bottom swipes, forward scrolling near the end and short results ask for the next
 * page. Every request goes through load(), which tags it with a sequence number so that only the
 * newest request's callbacks touch the shared list, page counter and loading flag. Results collect
 * in one list that the adapter is built over, and each change is followed by a notify call.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.R;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;

public class RefreshRecyclerView<T> extends SwipeRefreshLayoutBoth {

    private static final String TAG = "RefreshRecyclerView";

    private static final int DEFAULT_COLUMN_NUM = 1;

    private static final int PAGE_FIRST = 1;

    /**
     * After a successful response, a list with fewer items than this asks for another page, so a
     * short first page can still fill the screen.
     */
    private static final int LOAD_MORE_SLOP = 6;

    private static final int DEFAULT_ORIENTATION = RecyclerView.VERTICAL;

    private static final String DEFAULT_PAGE_KEY = "page";

    private int mItemSpace;

    private int mOrientation = DEFAULT_ORIENTATION;

    private int mColumnNum = DEFAULT_COLUMN_NUM;

    private RecyclerView mRecyclerView;

    private GridLayoutManager mGridLayoutManager;

    private EmptyPlaceholderView mEmptyView;

    protected String mPageKey = DEFAULT_PAGE_KEY;

    private boolean mLoading = false;

    /**
     * Incremented by each load; callbacks whose captured value no longer matches this one are
     * dropped.
     */
    private int mRequestSeq;

    /**
     * Cleared by an empty page or by any failure, and set again only by a non-empty page; it gates
     * scroll-driven loading.
     */
    private boolean mHasMore = true;

    /**
     * Owned here and passed to the adapter in buildRefreshLogic, so every change to it must be
     * followed by a notify call on mAdapter.
     */
    private final List<T> mData = new ArrayList<>();

    private RecyclerView.Adapter<?> mAdapter;

    /**
     * Page to request next; after a success it holds the page the response reports, plus one.
     */
    private int mPage = PAGE_FIRST;

    private RequestCallback<T> mListener;

    private String mRefreshTag;

    // 是否禁止自动加载更多，默认false 不禁止
    private boolean mForbiddenLoadMore = false;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mEmptyView = new EmptyPlaceholderView(context);
        addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (attrs != null) {
            // The TypedArray is recycled in finally even if reading fails, and fields not read
            // before the failure keep their defaults.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshRecyclerView);
            try {
                //优先加载布局文件配置
                mColumnNum = typedArray.getInteger(R.styleable.RefreshRecyclerView_columnNum, DEFAULT_COLUMN_NUM);
                // Read as a dp count and converted to pixels only when the item decoration is
                // added.
                mItemSpace = typedArray.getInteger(R.styleable.RefreshRecyclerView_itemSpace, 0);
                mOrientation = typedArray.getInteger(R.styleable.RefreshRecyclerView_orient, DEFAULT_ORIENTATION);
                mPageKey = typedArray.getString(R.styleable.RefreshRecyclerView_pageKey);
                if (TextUtils.isEmpty(mPageKey)) {
                    mPageKey = DEFAULT_PAGE_KEY;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void buildRefreshLogic(RequestCallback<T> listener) {
        buildRefreshLogic(null, listener);
    }

    /**
     * Call once before any load; a second call would add another scroll listener and another item
     * decoration to the same RecyclerView.
     */
    public void buildRefreshLogic(List<T> data, RequestCallback<T> listener) {
        mListener = listener;
        if (data != null && !data.isEmpty()) {
            // Seed items only fill the list; no request is made here, so the caller starts the
            // first load with forceRefresh or a swipe.
            mData.addAll(data);
        }
        mAdapter = listener.getAdapter(mData);

        setOnRefreshListener(direction -> onSwipeDirection(direction));

        mGridLayoutManager = new SafeGridLayoutManager(getContext(), mColumnNum, mOrientation, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        if (mAdapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter) mAdapter).bindToRecyclerView(mRecyclerView);
        } else {
            mRecyclerView.setAdapter(mAdapter);
        }
        if (mItemSpace > 0) {
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2Px(mItemSpace)));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 正在向下滑动　判断是否需要向上加载更多
                if (!mLoading && mHasMore && dy > 0) {
                    // loadMore decides from the visible range whether the end is close, so most
                    // scroll events end without a request.
                    loadMore();
                }
            }
        });
        setOnChildScrollCallback(new ChildScrollCallback() {
            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                // Returning true tells the layout that the child can still scroll that way, which
                // keeps the matching swipe from starting; a disabled flag forces that answer.
                return !mEnablePullDownToRefresh || parent.canScrollVertically(child, 1);
            }

            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return !mEnablePullUpToRefresh||parent.canScrollVertically(child, -1);
            }
        });

        mEmptyView.hide();

    }

    private boolean mEnablePullDownToRefresh = true;
    private boolean mEnablePullUpToRefresh = true;

    @Keep
    public void setPullDownToRefresh(boolean enablePullDownToRefresh) {
        mEnablePullDownToRefresh = enablePullDownToRefresh;
    }

    public boolean isPullUpToRefresh() {
        return mEnablePullUpToRefresh;
    }

    public void setPullUpToRefresh(boolean enablePullUpToRefresh) {
        mEnablePullUpToRefresh = enablePullUpToRefresh;
    }

    /**
     * Runs only for the newest request, so an older overlapping request cannot clear mLoading
     * while a newer one is still running.
     */
    private void finishLoading() {
        setRefreshing(false);
        mLoading = false;
        mListener.onFinished();
    }

    private void onRetryClicked(View v) {
        forceRefresh();
    }

    private void refreshIfIdle() {
        if (!mLoading) {
            setRefreshing(true);
            setRefreshRequestParams();
            load();
        }
    }

    protected void setRefreshRequestParams() {
        mPage = PAGE_FIRST;
    }

    protected void setLoadMoreRequestParams() {
        // mPage already points at the next page after each success, so it is incremented here only
        // while it still holds the first page.
        if (isFirstPage()) {
            mPage++;
        }
    }

    protected void loadMore() {
        if(mForbiddenLoadMore) {
            return;
        }
        int childCount = mGridLayoutManager.getChildCount();
        int itemCount = mGridLayoutManager.getItemCount();
        int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();
        // Example: with 2 columns and 20 items, a first visible position of 12 and 6 laid-out
        // children give 18 >= 18, so the next page is requested.
        if (childCount + firstVisibleItem >= itemCount - mColumnNum) {
            setLoadMoreRequestParams();
            load();
        } else {
            // Not near the end: only the swipe indicator is cleared, which ends a bottom swipe
            // that led to no request.
            setRefreshing(false);
        }
    }

    private Map buildRequestParams() {
        Map params = mListener.getRequestParams();
        if (params == null) {
            params = new HashMap();
        }
        // The page goes out as a string under mPageKey and overwrites any value the callback put
        // under that key.
        params.put(mPageKey, mPage + "");
        return params;
    }

    private void load() {
        if (mListener == null) {
            RemixLogger.e(TAG, "load: " + "mListener is null, return");
            return;
        }
        mLoading = true;
        // Capturing the sequence value lets a top swipe start a new load while one is running; the
        // earlier request's success, failure and finish callbacks are then ignored.
        final int seq = ++mRequestSeq;
        RequestBuilder.url(mListener.getRequestUrl())
                .method(Request.Method.GET)
                .tag(getRequestTag())
                .params(() -> buildRequestParams())
                .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                    if (seq == mRequestSeq) {
                        handleResponse(response);
                    }
                })
                .onFailed((errorCode, errorMessage) -> {
                    if (seq == mRequestSeq) {
                        handleFailure(errorCode, errorMessage);
                    }
                })
                .onFinished(() -> {
                    if (seq == mRequestSeq) {
                        finishLoading();
                    }
                })
                .request();
    }

    private String getRequestTag() {
        // Example: with tag "feed" and mPage 3 the tag is "feed-3"; without a tag, TAG is used
        // instead.
        return (TextUtils.isEmpty(mRefreshTag) ? TAG : mRefreshTag) + "-" + mPage;
    }

    private void handleResponse(BaseResponse response) {
        // The callback sets the placeholder's content before it may be shown below.
        mListener.setEmptyContent(mEmptyView);
        mRecyclerView.setVisibility(View.VISIBLE);
        onRequestSuccess(response);
        //当页面数据太少时继续加载，直到铺满屏幕或数据全部加载完成
        if (mData == null || mData.isEmpty()) {
            mEmptyView.show();
        } else {
            mEmptyView.hide();
            if (mData.size() < LOAD_MORE_SLOP && mHasMore) {
                loadMore();
            }
        }
    }

    private void handleFailure(int errorCode, String msg) {
        // With nothing to show, the list is hidden and the placeholder shows an error with a retry
        // action, which needs an Activity context; otherwise both stay hidden.
        if (mData.isEmpty()) {
            if (getContext() instanceof Activity) {
                mEmptyView.showError((Activity) getContext(), errorCode, msg, v -> onRetryClicked(v));
            } else {
                mEmptyView.hide();
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.hide();
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // Stops scroll-driven paging after a failure until a later non-empty page sets it again.
        mHasMore = false;
        mListener.onFailed(errorCode, msg);
    }

    private void onSwipeDirection(SwipeRefreshLayoutDirection direction) {
        // A top swipe loads even while another request runs, relying on the sequence check to
        // discard the older one.
        if (direction == SwipeRefreshLayoutDirection.TOP) {
            setRefreshRequestParams();
            load();
        } else if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
            if (!mLoading) {
                loadMore();
            }
        }
    }

    protected void onRequestSuccess(BaseResponse response) {
        // Only a first-page response replaces the list; later pages append to it.
        if (isFirstPage()) {
            mData.clear();
        }
        List<T> list = mListener.onSuccess(response);
        mHasMore = list != null && list.size() > 0;
        if (mHasMore) {
            mData.addAll(list);
        } else {
            // The toast shows only when the empty page came from a bottom swipe, not from
            // scrolling or from the short-list top-up.
            if (isRefreshing() && getDirection() == SwipeRefreshLayoutDirection.BOTTOM) {
                ToastUtils.Short(R.string.no_more_content);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Example: a response carrying page 2 under the page key sets mPage to 3; if the key is
        // absent, the current mPage plus one is used.
        mPage = response.parent.optInt(mPageKey, mPage) + 1;
    }

    public void  forceRefresh() {
        mEmptyView.hide();
        setVisibility(VISIBLE);
        setEnabled(true);
        // Posting defers the load to the view's message queue, and refreshIfIdle then skips it if
        // a load is already running.
        post(() -> refreshIfIdle());
    }

    public GridLayoutManager getGridLayoutManager() {
        return mGridLayoutManager;
    }

    public int getColumnNum() {
        return mColumnNum;
    }

    public int getPage() {
        return mPage;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @NonNull
    public List<T> getData() {
        return mData;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }


    public String getRefreshTag() {
        return mRefreshTag;
    }

    public void setRefreshTag(String refreshTag) {
        mRefreshTag = refreshTag;
    }

    public boolean isFirstPage() {
        return mPage == PAGE_FIRST;
    }

    public EmptyPlaceholderView getEmptyView() {
        return mEmptyView;
    }

    public int dataSize() {
        return mData.size();
    }

    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    public void clearData() {
        mData.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void addItem(int position, T t) {
        mData.add(position, t);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int removeItem(T t) {
        if (t != null && !mData.isEmpty()) {
            // indexOf compares with equals, so the first equal item is the one removed.
            int index = mData.indexOf(t);
            if (index != -1) {
                mData.remove(index);
                if (mAdapter != null) {
                    // The returned index is the one passed to notifyItemRemoved; -1 means nothing
                    // matched or there was no adapter to notify.
                    mAdapter.notifyItemRemoved(index);
                    return index;
                }
            }
        }
        return -1;
    }

    public void updateData(List<T> list) {
        mData.clear();
        // list must not be null; its items are copied into the owned list, which keeps its
        // identity for the adapter.
        mData.addAll(list);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void updatePage(int page) {
        // Sets the next page directly; setting it to the first page makes the next response
        // replace the list instead of appending.
        this.mPage =page;
    }

    public void setForbiddenLoadMore(boolean forbiddenLoadMore) {
        this.mForbiddenLoadMore = forbiddenLoadMore;
    }

    /**
     * Supplies the URL, the adapter and the response parsing; the non-abstract methods are
     * optional hooks with default behaviour.
     */
    public static abstract class RequestCallback<T> {

        public String getTag() {
            return null;
        }

        public void setEmptyContent(EmptyPlaceholderView emptyView) {
            emptyView.setTextOnly(R.string.empty);
        }

        public void onFinished() {
        }

        public void onFailed(int errorCode, String msg) {

        }

        public Map<String, String> getRequestParams() {
            return null;
        }

        /**
         * Returns one page of items; null or an empty list marks the end of the data and stops
         * further paging.
         */
        public abstract List<T> onSuccess(BaseResponse response);

        public abstract String getRequestUrl();

        public abstract RecyclerView.Adapter<?> getAdapter(List<T> data);
    }

    /** A request callback that keeps every default of {@link RequestCallback}. */
    public static abstract class DefaultRequestCallback<T> extends RequestCallback<T> {
    }
}

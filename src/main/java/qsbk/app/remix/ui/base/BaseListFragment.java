/*
 * Provides the base for a paged grid list with pull-to-refresh from both ends and scroll-triggered
 * loading, leaving the URL, the params and the parsing to subclasses. initData wires the swipe
 * layout, adapter, grid manager and scroll listener. A top pull or forceRefresh posts refreshData,
 * which sets the refresh params and calls loadData. Bottom pulls and downward scrolls go through
 * loadMore's near-end check before setting the load-more params and calling loadData. loadData
 * checks login and network, then sends a GET whose success lets the subclass fill mData before the
 * list or the empty placeholder is shown; mLoading and mHasMore gate new requests.
 */
package qsbk.app.remix.ui.base;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.SafeGridLayoutManager;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.core.widget.listener.LoadCallback;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.remix.R;

/**
 * 通用列表的业务类。
 * 封装了下拉刷新，自动上滑加载更多，分割线等通用功能。
 * 需要在子类实现不同tab页不同的URL，以及对应的返回数据的解析。
 */
public abstract class BaseListFragment<A extends RecyclerView.Adapter<?>, T> extends BaseFragment
        implements EmptyPlaceholderView.EmptyClickListener, AdapterView.OnItemClickListener
        , LoadCallback, EmptyStateProvider {
    protected final static int DEFAULT_COLUMN_NUM = 2;

    protected SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected GridLayoutManager mLayoutManager;
    protected EmptyPlaceholderView mEmptyPlaceholderView;
    protected TextView mTitleTv;

    protected A mAdapter;
    /**
     * Filled by subclasses in onRequestSuccess; its emptiness decides between the list and the
     * placeholder, and whether errors are shown.
     */
    protected List<T> mData = new ArrayList<>();
    /**
     * True from request dispatch until handleRequestFinished; it blocks refreshData, bottom pulls
     * and scroll loads, but loadMoreDirectly does not check it.
     */
    protected boolean mLoading = false;

    /**
     * Cleared by handleError; only the scroll listener reads it, so a bottom pull can still load
     * after an error.
     */
    protected boolean mHasMore = true;
    protected Handler mHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initView() {
        mTitleTv = findViewById(R.id.tv_title);
        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmptyPlaceholderView = findViewById(R.id.empty);
    }

    @Override
    protected void initData() {
        mTitleTv.setText(getTitle());
        mSwipeRefreshLayout.setOnRefreshListener(direction-> {
            onRefreshDirection(direction);
        });
        buildAdapter();
        setItemDecoration();
        // Built after buildAdapter so the adapter exists when set below; the column count comes
        // from getColumnNum, default 2.
        mLayoutManager = new SafeGridLayoutManager(getActivity(), getColumnNum());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means scrolling down; this fires on every such scroll event, and loadMore
                // then filters by position.
                if (!mLoading && mHasMore && dy > 0) {
                    loadMore();
                }
            }
        });
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
    }

    protected void setItemDecoration() {
        mRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }

    private void refreshData() {
        // A refresh requested while a load is running is dropped, not queued.
        if (!mLoading) {
            mSwipeRefreshLayout.setRefreshing(true);
            setRefreshRequestParams();
            loadData();
        }
    }

    private void onRefreshDirection(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
        if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
            forceRefresh();
        } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            if (!mLoading) {
                loadMore();
            }
        }
    }

    @Override
    public abstract String getTabIndex();

    /**
     * Hides and disables the swipe layout; forceRefresh makes it visible and enabled again.
     */
    public void setContentUnused() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (!isDataEmpty()) {
            mData.clear();
            mAdapter.notifyDataSetChanged();
        }
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    protected void forceRefresh() {
        if (mSwipeRefreshLayout != null && mEmptyPlaceholderView != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
            mEmptyPlaceholderView.hide();

            // Posting runs refreshData later on the main thread, after the visibility and enable
            // changes above are queued.
            mSwipeRefreshLayout.post(() -> refreshData());
        }
    }

    @Override
    public void forceRefreshIfNeed() {
        if (isVisibleToUser() && isDataEmpty()) {
            forceRefresh();
        }
    }


    protected void loadData() {
        // Logged-out users of login-only lists get the list cleared and a login prompt, and no
        // request is sent.
        if (isNeedLogin()) {
            if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                mSwipeRefreshLayout.setRefreshing(false);
                setContentUnused();
                mEmptyPlaceholderView.showIfUserNotLogin(R.string.login_to_see_more, getActivity());
                return;
            } else {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
        }
        // Offline with existing data still sends the request; only an empty list shows the error
        // with a retry.
        if (!NetworkMonitor.getInstance().isNetworkAvailable() && mData.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mEmptyPlaceholderView.showError(getActivity(), 0, this::onRetryClick);
            return;
        }

        // Set before sending so overlapping triggers are ignored until handleRequestFinished
        // clears it.
        mLoading = true;

        RequestBuilder.url(getRequestUrl())
                .method(Request.Method.GET)
                .lifecycle(this)
                .params(this::getRequestParams)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> handleResponse(response))
                .onFailed((errorCode, message) -> handleError(errorCode, message))
                .onFinished(this::handleRequestFinished)
                .request();
    }

    protected boolean isDataEmpty() {
        return mData.isEmpty();
    }

    private void onRetryClick(View v) {
        forceRefresh();
    }

    private void handleResponse(BaseResponse response) {
        onRequestSuccess(response);
        // Checked after onRequestSuccess so the subclass's additions count; onPostRequestSuccess
        // only runs when there is data.
        if (mData == null || mData.isEmpty()) {
            mEmptyPlaceholderView.show();
            setEmptyContent();
        } else {
            mEmptyPlaceholderView.hide();
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            onPostRequestSuccess(response);
        }
    }

    private void handleError(int errorCode, String message) {
        if (mData.isEmpty()) {
            // Passing this makes a click on the placeholder call onEmptyClick, which forces a
            // refresh.
            mEmptyPlaceholderView.showError(getActivity(), errorCode, this);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {// 只在刷新的时候有错误提示，加载更多的时候不显示错误提示
            mEmptyPlaceholderView.hide();
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
        mHasMore = false;
    }

    private void handleRequestFinished() {
        onRequestFinished();
        // Runs whether the request succeeded or failed, stopping the spinner and allowing the next
        // load.
        mSwipeRefreshLayout.setRefreshing(false);
        mLoading = false;
    }

    protected void onRequestFinished() {
        //subclass override
    }

    protected void setEmptyContent() {
        mEmptyPlaceholderView.setTextOnly(R.string.empty);
        mSwipeRefreshLayout.setEnabled(true);
    }

    protected abstract String getRequestUrl();

    protected abstract Map<String, String> getRequestParams();

    protected abstract void onRequestSuccess(BaseResponse response);

    protected void onPostRequestSuccess(BaseResponse response) {
        //subclass override
    }

    protected abstract void buildAdapter();

    protected abstract void setRefreshRequestParams();

    protected abstract void setLoadMoreRequestParams();

    /**
     * 以下为加载更多的实现
     */
    protected int getColumnNum() {
        return DEFAULT_COLUMN_NUM;
    }

    protected void loadMore() {
        int childCount = mLayoutManager.getChildCount();
        int itemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        // 还没有滑到接近底部时不加载更多
        if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition + childCount < itemCount - getColumnNum()) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        loadMoreDirectly();
    }

    /**
     * Skips both the position check and the mLoading check, so callers must avoid overlapping
     * requests themselves.
     */
    protected void loadMoreDirectly() {
        setLoadMoreRequestParams();
        loadData();
    }

    protected abstract String getTitle();

    @Override
    public void onEmptyClick(View v) {
        forceRefresh();
    }

    public boolean isNeedLogin() {
        return false;
    }

    @Override
    public void onTabClick() {
        // Since && binds tighter than ||, this refreshes when the list is at the top or has no
        // data, and otherwise scrolls back up.
        if (mLayoutManager != null && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 || isDataEmpty()) {
            forceRefresh();
        } else {
            if (mRecyclerView != null && mLayoutManager != null) {
                // Jumping to position 12 first keeps the smooth scroll to the top short when the
                // list is far down.
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                    mRecyclerView.scrollToPosition(12);
                }
                mRecyclerView.smoothScrollToPosition(0);
            }
        }
    }
}

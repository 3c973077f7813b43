/*
 * Shows a vertical pager of feed pages over a list of videos, with pull-to-refresh at the top and
 * load-more at the bottom through a two-way swipe layout. Subclasses supply the URL, the
 * parameters and the response handling. Refresh and load-more each set their parameters first and
 * then share one request path, onLoad, which holds mLoading true until the request finishes.
 * mItems is the list handed to the adapter in createAdapter. Each page change updates mPosition,
 * which tells the swipe layout whether the pager can still scroll, and starts load-more near the
 * end.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.VideoPagerAdapter;
import qsbk.app.remix.ui.widget.VerticalViewPager;

public abstract class BaseScrollableVideoFragment extends BaseFragment implements EmptyPlaceholderView.EmptyClickListener, ViewPager.OnPageChangeListener {
    protected SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    protected VerticalViewPager mViewPager;
    protected EmptyPlaceholderView mEmpty;

    protected VideoPagerAdapter mAdapter;
    protected List<Video> mItems = new ArrayList<>();
    /**
     * Index of the last selected page. The swipe layout reads it to decide whether it may start a
     * gesture.
     */
    protected int mPosition;
    protected boolean mLoading = false;
    protected boolean mHasMore = true;
    /**
     * Stays true until the first onPageSelected call.
     */
    private boolean mFirstPageSelected = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_scrollable_video;
    }

    @Override
    protected void initData() {
        mSwipeRefreshLayout.setOnChildScrollCallback(new SwipeRefreshLayoutBoth.ChildScrollCallback() {
            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                // Downward scrolling stays with the pager until the last page. With 5 items and
                // mPosition 4 this is false, so pulling at the end starts load-more.
                return mItems != null && !mItems.isEmpty() && mPosition < mItems.size() - 1;
            }

            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                // Any page except the first takes the upward scroll itself, so pull-to-refresh
                // only starts on page 0.
                return mPosition != 0;
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);
        mViewPager.setOnPageChangeListener(this);
        // The first load runs after the listeners are set.
        loadData();
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mViewPager = findViewById(R.id.pager);
        mEmpty = findViewById(R.id.empty);
        mAdapter = createAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    protected VideoPagerAdapter createAdapter(FragmentManager fragmentManager) {
        return new VideoPagerAdapter(fragmentManager, mItems, getFrom());
    }

    public abstract String getFrom();

    protected Map<String, String> getRequestParams() {
        return null;
    }

    protected abstract String getRequestUrl();

    protected abstract void setLoadMoreRequestParams();

    protected abstract void setRefreshRequestParams();

    protected abstract void onRequestSuccess(BaseResponse response);

    private void onSwipeRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection swipeRefreshLayoutDirection) {
        // TOP means refresh, and any other direction means load-more. Both paths then go through
        // onLoad.
        if (swipeRefreshLayoutDirection == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
            setRefreshRequestParams();
        } else {
            setLoadMoreRequestParams();
        }
        onLoad();
    }

    private void onLoad() {
        mLoading = true;

        // Parameters are given as a method reference instead of a map, and the request is tied to
        // the activity's lifecycle.
        RequestBuilder
                .url(getRequestUrl())
                .lifecycle(requireActivity())
                .params(this::getRequestParams)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onRequestResult(response))
                .onFailed((errorCode, error) -> showLoadError(errorCode, error))
                .onFinished(this::finishLoading)
                .request();
    }

    private void finishLoading() {
        mLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showLoadError(int errorCode, String error) {
        if (mItems.isEmpty()) {
            mEmpty.showError(getActivity(), errorCode, this);
            // With nothing to show, the error view takes over and swiping is turned off, so a
            // retry has to come from onEmptyClick.
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mEmpty.hide();
        }
    }

    private void onRequestResult(BaseResponse response) {
        onRequestSuccess(response);
        // Checked after the subclass has added its results. If the current page is still the last
        // one, for example item 9 of 10, and the spinner is showing, a no-more-content toast
        // appears.
        boolean noMore = mViewPager.getCurrentItem() >= mViewPager.getAdapter().getCount() - 1;
        if (noMore && mSwipeRefreshLayout.isRefreshing()) {
            ToastUtils.Short(R.string.no_more_content);
        }
        if (mItems == null || mItems.isEmpty()) {
            setEmpty();
        } else {
            mEmpty.hide();
        }
    }

    protected void checkLoadMore(int position) {
        // Loads more within the last two pages: with 10 pages, selecting 8 or 9 starts a request
        // unless one is already running.
        boolean hasMore = position >= mAdapter.getCount() - 2;
        if (hasMore && !mLoading) {
            setLoadMoreRequestParams();
            onLoad();
        } else {
            // Otherwise the request is skipped and any spinner is stopped.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onEmptyClick(View view) {
        mEmpty.setVisibility(View.GONE);
        forceRefresh();
    }

    protected void forceRefresh() {
        // Does nothing while a request is running.
        if (!mLoading) {
            setRefreshRequestParams();
            // onLoad sets mLoading before this posted check runs. The spinner therefore appears
            // only if the request has not finished by then.
            mSwipeRefreshLayout.post(this::showRefreshingIfLoading);
            onLoad();
        }
    }

    private void showRefreshingIfLoading() {
        if (mLoading) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }


    protected void loadData() {
        forceRefresh();
    }

    protected boolean isInLifeCircle() {
        // Adapter refreshes happen only while the activity exists and is not finishing.
        return getActivity() != null && !getActivity().isFinishing();
    }

    public void notifyDataSetChanged() {
        if (isInLifeCircle()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void saveListAndPosition() {
        // Stores the list and the current index in the app controller. The host activity calls
        // this on back, before it finishes.
        AppController.getInstance().setTempCachedFeeds(mItems, mViewPager.getCurrentItem());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the visible page.
        FeedFragment feedFragment = getCurrentFeedFragment();
        if (feedFragment != null) {
            feedFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public FeedFragment getCurrentFeedFragment(int position) {
        // Positions outside 0 to count-1, such as -1, return null. A failure while fetching the
        // page, including a page that is not a FeedFragment, is printed and also returns null.
        if (mViewPager != null && mViewPager.getAdapter() != null && position >= 0 && position < mViewPager.getAdapter().getCount()) {
            try {
                return (FeedFragment) mViewPager.getAdapter().instantiateItem(mViewPager, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public FeedFragment getCurrentFeedFragment() {
        return getCurrentFeedFragment(mViewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        checkLoadMore(position);


        boolean showOnThisPage = true;
        // The first selection shows the tip only if it lands on page 0, and every selection after
        // it does.
        if (mFirstPageSelected) {
            showOnThisPage = mPosition == 0;
            mFirstPageSelected = false;
        }

        if (showOnThisPage) {
            // The fragment tag keys a per-feed setting. A true tip flag is cleared here, so it
            // reads false from then on.
            String key = getTag();
            if (!TextUtils.isEmpty(key)) {
                boolean showTip = AppSettings.INSTANCE.getFeedShowUpSlideTips(key);
                if (showTip) {
                    AppSettings.INSTANCE.setFeedShowUpSlideTips(key, false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public int getCurrentItem() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // The keep-screen-on flag is cleared while paused, and any exception, such as one from
            // a missing activity, is swallowed.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }
    }

    public void onNavigationBarChanged() {
        int currentItem = mViewPager.getCurrentItem();
        // 通知当前页及前后相邻页
        for (int i = currentItem - 1; i < currentItem + 2; i++) {
            FeedFragment feedFragment = getCurrentFeedFragment(i);
            if (feedFragment != null) {
                feedFragment.onNavigationBarChanged();
            }
        }
    }

    public void setEmpty() {
        mEmpty.setEmptyContent(false, R.drawable.has_no_follow, getString(R.string.no_data), 0,
                getString(R.string.click_to_refresh), this::onRetryClick);

        // With no videos there is nothing to comment on, so the host's comment bar is hidden as
        // well.
        if (getActivity() instanceof BaseScrollableVideoActivity) {
            ((BaseScrollableVideoActivity) getActivity()).setCommentLayoutVisibility(View.GONE);
        }
    }

    protected void setSwipeRefreshLayoutEnable(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    private void onRetryClick(View view) {
        mEmpty.setVisibility(View.GONE);
        forceRefresh();
    }

}

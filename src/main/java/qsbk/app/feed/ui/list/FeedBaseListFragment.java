/*
 * Base for the feed list tabs: each subclass supplies a category, a tab id and its empty-state
 * content, and the shared code pages the community index endpoint through the RefreshRecyclerView.
 * Each request carries the positions of the last loaded "comm" and "remix" items, plus the parent
 * pager's gender filter when this fragment sits inside FeedGridPagerFragment. Each success first
 * runs the subclass hook and clears the tab's red dot through the callback, then wraps the "data"
 * list. After every load the highest "comm" position is saved. Video auto-play and visit-duration
 * timing follow the tab's visibility.
 */
package qsbk.app.feed.ui.list;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.Topic;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.ElapsedTimer;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.feed.R;
import qsbk.app.feed.stat.FeedStatistics;
import qsbk.app.feed.adapter.FeedListAdapter;
import qsbk.app.feed.adapter.FeedListAdapter.FeedItemWrapper;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.live.widget.player.GridAutoPlayManager;

/**
 * 分享广场，关注，精选，全部列表页基类
 *
 */
public abstract class FeedBaseListFragment extends BaseTabListFragment<FeedItemWrapper> implements EmptyStateProvider {

    /**
     * Passed to FeedListAdapter.wrap both for fetched pages and for items replaced after the
     * detail screen returns, so one list always wraps its items the same way.
     */
    protected boolean mWrapFeedItemSimply = false;

    /**
     * Starts empty; onActivityResult reads it to offset adapter positions, and FeedHotListFragment
     * reads it to choose its empty state.
     */
    protected List<Topic> mTopics =  new ArrayList<>();//话题榜
    /**
     * Created in initData; the visibility and destroy callbacks check it for null because they can
     * run before initData has.
     */
    private GridAutoPlayManager mAutoPlayVideoHelper;

    /**
     * Non-null only between the visible forceRefreshIfNeed that started it and the next
     * statVisitDuration(false) that reports it.
     */
    private ElapsedTimer mTimeDelta;

    /**
     * 通过回调的方式告诉父页面所属的tab被更新数据成功，可以去掉对应的小红点
     */
    public interface TabUpdateCallback {
        void onUpdateDataSuccess(int tabIndex);
    }

    /**
     * Both are set by the pager; mTabIndex is the pager position handed back to the callback, not
     * the string from getTabIndex.
     */
    private TabUpdateCallback mCallback;
    private int mTabIndex;

    /**
     * Cursors sent as comm_position and remix_position; both are reset to 0 for the first page.
     */
    private long mCommPosition = 0;
    private long mRemixPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed_list;
    }

    /**
     * 子类必须提供对应的类型
     *
     * @return 获取请求的类型,取值如下:
     *      newest 全部
     *      jingxuan 精选
     *      follow 关注
     */
    protected abstract String getCategory();

    @Override
    public abstract String getTabIndex();

    protected abstract void setEmptyView(EmptyPlaceholderView emptyContent);

    protected RecyclerView.Adapter<?> getListAdapter(List<FeedItemWrapper> datas, String tag) {
        FeedListAdapter adapter = new FeedListAdapter(datas, tag);
        adapter.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));
        return adapter;
    }

    protected void onHandleExtraData(BaseResponse response) {
        //用于子类扩展其他数据的处理
    }

    /**
     * Position -1 means the item was deleted: the view tag holds its FeedItem, whose row goes.
     */
    private void handleItemClick(AdapterView parent, View view, int position, long id) {
        if (position == -1) {
            //删除
            mRefreshRecyclerView.getData().remove(FeedListAdapter.indexOf(mRefreshRecyclerView.getData(), (FeedItem) view.getTag()));
            // The whole list is refreshed because removing a row shifts every row after it; when
            // the last row goes, the empty placeholder is shown.
            mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
            if (mRefreshRecyclerView.getData().isEmpty()) {
                mRefreshRecyclerView.getEmptyView().show();
            }
        } else {
            //跳转详情
            FeedItem feedItem = FeedListAdapter.getFeedItem(mRefreshRecyclerView.getData(), position);
            FeedDetailActivity.launch(getActivity(), feedItem, 1000, false);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<FeedItemWrapper>() {
            @Override
            public String getRequestUrl() {
                return "https://api.app.example/v1/community/index";
            }

            @Override
            public List<FeedItemWrapper> onSuccess(BaseResponse response) {
                // The subclass hook and the tab callback both run before "data" is parsed, so the
                // red dot clears even when the page holds no items.
                onHandleExtraData(response);

                if (mCallback != null) {
                    mCallback.onUpdateDataSuccess(mTabIndex);
                }

                List<FeedItem> feedItems = BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<FeedItem>>() {});
                return FeedListAdapter.wrap(feedItems, mWrapFeedItemSimply);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyPlaceholderView) {
                FeedBaseListFragment.this.setEmptyView(emptyPlaceholderView);
            }

            @Override
            public Map<String, String> getRequestParams() {
                // Later pages scan the loaded list from its end: with items [comm 50, remix 7,
                // comm 42] the next request sends comm_position=42 and remix_position=7; a type
                // with no loaded item sends 0.
                if (mRefreshRecyclerView.isFirstPage()) {
                    mCommPosition = 0;
                    mRemixPosition = 0;
                } else {
                    mCommPosition = getLastArticlePosition("comm");
                    mRemixPosition = getLastArticlePosition("remix");
                }

                Map<String, String> params = new HashMap<>();
                params.put("comm_position", String.valueOf(mCommPosition));
                params.put("remix_position", String.valueOf(mRemixPosition));
                params.put("cate", getCategory());

                // The pager's gender is read again on each request, so after a filter change this
                // tab uses it on its next load even without forceRefresh.
                if (getParentFragment() instanceof FeedGridPagerFragment) {
                    String gender = ((FeedGridPagerFragment) getParentFragment()).mGender;
                    params.put("gender", gender);
                }

                return params;
            }

            @Override
            public void onFinished() {
                // Saves the highest "comm" position under this list's tag in the feed file, for
                // example "feed_follow", which the red-dot check sends; an empty list saves "0".
                AppSettings.INSTANCE.setValue(getTag(), getMaxArticlePosition("comm"), AppSettings.FEED_FILE_NAME);
            }

            @Override
            public String getTag() {
                return "feed_" + getCategory();
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<FeedItemWrapper> datas) {
                return getListAdapter(datas, getTag());
            }
        });

        // The manager is built with the row video view id and attached once the recycler exists.
        mAutoPlayVideoHelper = new GridAutoPlayManager(R.id.view_video);
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
    }

    /**
     * Returns the position of the item nearest the end whose communityType equals scope, or 0 when
     * there is none; entries for which getFeedItem returns null are skipped.
     */
    private long getLastArticlePosition(String scope) {
        long maxPos = 0;
        final List<FeedItemWrapper> feedItemWrappers = mRefreshRecyclerView.getData();
        if (feedItemWrappers != null) {
            for (int i = feedItemWrappers.size() - 1; i >= 0; i--) {
                final FeedItem currentFeed = FeedListAdapter.getFeedItem(feedItemWrappers, i);
                if(currentFeed != null && scope.equals(currentFeed.communityType)){
                    maxPos = currentFeed.position;
                    break;
                }
            }
        }
        return maxPos;
    }

    /**
     * Unlike getLastArticlePosition, this takes the maximum over the whole list: [comm 42, comm
     * 50] gives "50", and a null or empty list gives "0".
     */
    private String getMaxArticlePosition(String scope) {
        long maxPos = 0;
        final List<FeedItemWrapper> feedItemWrappers = mRefreshRecyclerView.getData();
        if (feedItemWrappers != null) {
            for (int i = 0; i < feedItemWrappers.size(); i++) {
                final FeedItem currentFeed = FeedListAdapter.getFeedItem(feedItemWrappers, i);
                if(currentFeed != null && scope.equals(currentFeed.communityType)){
                    if (maxPos < currentFeed.position) {
                        maxPos = currentFeed.position;
                    }
                }
            }
        }
        return String.valueOf(maxPos);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only pauses here; resuming happens in forceRefreshIfNeed, which does its own visibility
        // check.
        if (!isVisibleToUser && mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onPause();
        }
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();

        if (isVisibleToUser() && mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onResume();
        }

        // When visible this starts a new timer, replacing any running one without reporting it;
        // when not visible it reports and clears the open timer.
        statVisitDuration(isVisibleToUser());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry an intent are handled; the returned item is matched to a row
        // with FeedListAdapter.indexOf and ignored when no row matches.
        if (requestCode == FeedDetailActivity.REQUEST_CODE_FEED && data != null) {
            FeedItem feedItem = (FeedItem) data.getSerializableExtra("data");
            String status = data.getStringExtra("status");
            List<FeedItemWrapper> feeds = mRefreshRecyclerView.getData();
            int idx = FeedListAdapter.indexOf(feeds, feedItem);
            if (idx != -1) {
                if (TextUtils.equals(status, "deleted")) {
                    feeds.remove(idx);
                    mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    feeds.set(idx, FeedListAdapter.wrap(feedItem, mWrapFeedItemSimply));
                    // The adapter position is one past the data index when mTopics has entries,
                    // e.g. data index 3 notifies position 4; with no topics it notifies 3.
                    mRefreshRecyclerView.getAdapter().notifyItemChanged(idx + (mTopics.isEmpty() ? 0 : 1));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onDestroy();
        }
    }

    protected String getPageTitle() {
        return "";
    }

    @Override
    protected int getMaxSmoothScrollPosition() {
        return 4;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing always closes an open visit timer, so each visible stretch is reported once.
        statVisitDuration(false);
    }

    /**
     * A second false call after a report does nothing, because mTimeDelta is already null.
     */
    private void statVisitDuration(boolean resumed) {
        if (resumed) {
            mTimeDelta = new ElapsedTimer();
        } else {
            if (mTimeDelta != null) {
                FeedStatistics.statFeedVisitDuration(getPageTitle(), mTimeDelta.getDeltaSecond());
                mTimeDelta = null;
            }
        }
    }

    public void setCallback(TabUpdateCallback callback) {
        mCallback = callback;
    }

    public void setTabIndex(int tabIndex) {
        mTabIndex = tabIndex;
    }
}

/*
 * Shows the signed-in user's follow feed: an optional row of followed users' live streams, or of
 * recommended users, followed by a bar and the followed users' videos. When the follow feed yields
 * only those top rows, it falls back to a hot feed. loadData checks login and network, fetches
 * recommended users once, then onLoadFollowData requests the follow or hot URL with parameters
 * from getRequestParams. onRequestSuccess rebuilds or extends mData in place, advances the paging
 * cursors and may chain another request. setRefreshRequestParams and setLoadMoreRequestParams
 * reset or advance those same cursors before each load, so type, mIndex, mLast, mScore, dScore and
 * mOrder are state shared by all these steps.
 */
package qsbk.app.remix.ui.follow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.NetworkMonitor;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.IconTextItem;
import qsbk.app.remix.model.VideoList;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.adapter.NewestAdapter.AdapterItem;
import qsbk.app.remix.ui.base.BaseDiscoverFragment;
import qsbk.app.remix.ui.feed.UserVideoActivity;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public class FollowFragment extends BaseDiscoverFragment implements EmptyStateProvider {

    private static final String TAG = "FollowFragment";

    /**
     * Values for type: TYPE_FOLLOW requests the follow feed list, and TYPE_DYNAMIC requests the
     * hot feed from getHotUrl.
     */
    public static int TYPE_FOLLOW = 0;
    public static int TYPE_DYNAMIC = 1;

    public int type = TYPE_FOLLOW;

    /**
     * Sort order sent only in dynamic mode: "inc" after a refresh, "desc" once paging down.
     */
    private String mOrder = "inc";
    /**
     * Follow page number, where 1 means the first page. onRequestSuccess clears mData on page 1
     * and increments this after each follow response.
     */
    private int mIndex = 1;
    /**
     * Follow cursor taken from the response field "last". It is also stored in the app params map
     * under "follow", and setLoadMoreRequestParams reads it back from there.
     */
    private long mLast = 0;
    /**
     * Score of the last scored video in the list, sent as "score" when paging the follow feed.
     */
    private long mScore = 0;
    /**
     * Score cursor for the hot feed, taken from the response or from the first or last scored item
     * in the list.
     */
    private long dScore = 0;

    /**
     * Account user id at the time the list was filled. onResume compares it with the current id
     * and clears the list when the account has changed.
     */
    private long mLastVisibleUserId;

    /**
     * Recommended users fetched before the follow feed. While this list is non-empty, loadData
     * skips the fetch; forceRefresh clears it so it is fetched again.
     */
    protected ArrayList<Video> mRecommendUsers = new ArrayList<>();

    private long getFirstArticleScore() {
        return getArticleScore(0, 1);
    }

    /**
     * Scans backward from the end of the list. On an empty list the start index is -1, the loop
     * never runs, and 0 is returned.
     */
    private long getLastArticleScore() {
        return getArticleScore(mData.size() - 1, -1);
    }

    // 从startIndex开始按direction方向查找第一个score大于0的直播item, 找不到返回0
    private long getArticleScore(int startIndex, int direction) {
        int length = mData.size();
        // Both bounds are checked so the loop works in either direction. For example, with 5
        // items, start 4 and direction -1, it visits 4, 3, 2, 1, 0 and then stops.
        for (int i = startIndex; i < length && i >= 0; i += direction) {
            AdapterItem item = mData.get(i);
            if (item.isLiveTypeUncertainly()) {
                long score = item.getLiveUncertainly().score;
                if (score > 0) {
                    return score;
                }
            }
        }
        return 0;
    }

    /**
     * onFinished runs after success and after failure, so the follow feed is loaded whether or not
     * the recommendation request worked.
     */
    private void loadRecommendUsers() {
        HttpClient.getInstance().get("https://api.app.example/v1/user/follow/recommend", new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<Video> data = BaseResponseExKt.getListResponse(response, "feeds",
                        new TypeToken<List<Video>>() {
                        });
                // An empty or missing result keeps the users cached from an earlier fetch.
                if (data != null && data.size() > 0) {
                    mRecommendUsers.clear();
                    mRecommendUsers.addAll(data);
                }
            }

            @Override
            public void onFinished() {
                onLoadFollowData();
            }

        }, "getRecommendUsers");
    }

    private void onLoadFollowData() {
        // mLoading stays true until onFinished resets it, whatever the outcome.
        mLoading = true;
        String requestUrl = getRequestUrl();
        // In dynamic mode the hot URL replaces the follow URL; the parameters still come from
        // getRequestParams when the request asks for them.
        String url = type == TYPE_DYNAMIC ? getHotUrl() : requestUrl;

        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                onRequestSuccess(response);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // Failures change the UI only in dynamic mode. An empty list shows an error view
                // with the fragment as its provider, a filled list stays visible, and paging
                // stops.
                if (type == TYPE_DYNAMIC) {
                    if (mData.isEmpty()) {
                        mEmptyPlaceholderView.showError(getActivity(), errorCode, FollowFragment.this);
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        mEmptyPlaceholderView.hide();
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    mHasMore = false;
                }
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                mLoading = false;
            }

            @Override
            public Map<String, String> getParams() {
                return getRequestParams();
            }
        });
    }

    protected String getHotUrl() {
        return "https://api.app.example/v1/feed/index_alpha";
    }

    @Override
    protected void buildAdapter() {
        super.buildAdapter();
        mAdapter.bindRefreshView(mSwipeRefreshLayout);
    }

    @Override
    protected void forceRefresh() {
        // Returns to follow mode and drops the cached recommendations, so the next load starts
        // over from the recommendation request.
        type = TYPE_FOLLOW;
        mRecommendUsers.clear();
        super.forceRefresh();
    }

    @Override
    public void forceRefreshIfNeed() {
        // Refreshes only a shown tab whose list is empty, so switching back to a filled tab does
        // not reload it.
        if (isVisibleToUser() && !checkNetworkAndLoginError() && isDataEmpty()) {
            forceRefresh();
        }
    }

    @Override
    protected Map<String, String> getRequestParams() {
        // Follow mode sends last, page and score, while dynamic mode sends score and order. For
        // example, a fresh refresh in follow mode sends last=0, page=1 and score=0.
        Map<String, String> map = new HashMap<String, String>();
        if (type == TYPE_FOLLOW) {
            map.put("last", mLast + "");
            map.put("page", mIndex + "");
            map.put("score", mScore + "");
        } else if (type == TYPE_DYNAMIC) {
            map.put("score", dScore + "");
            map.put("order", mOrder);
        }
        return map;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.app.example/v1/user/follow/feed/list";
    }

    @Override
    protected String getTitle() {
        return AppController.getAppContext().getString(R.string.grid_pager_follow);
    }

    @Override
    protected void initData() {
        mTitleTv.setVisibility(View.VISIBLE);
        findViewById(R.id.container).setBackgroundColor(Color.WHITE);
        super.initData();
        // Records the account that the first load belongs to, for the check in onResume.
        mLastVisibleUserId = AccountManager.getInstance().getUserId();
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void loadData() {
        // Only follow mode checks login and network. Dynamic mode always goes straight to the
        // request.
        if (type == TYPE_FOLLOW) {
            if (isNeedLogin()) {
                if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                    // A logged-out user gets the login placeholder and no request is sent.
                    setContentUnused();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mEmptyPlaceholderView.showIfUserNotLogin(R.string.login_to_see_more, getActivity());
                    return;
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            }

            // When offline with nothing to show, an error view replaces the list, and tapping it
            // force-refreshes. A list that already has items is kept, and the request is still
            // tried.
            if (!NetworkMonitor.getInstance().isNetworkAvailable() && (mData.isEmpty())) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                mEmptyPlaceholderView.showError(getActivity(), 0, new EmptyPlaceholderView.EmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        forceRefresh();
                    }
                });
                return;
            }
        }
        // The first load fetches recommendations and reaches onLoadFollowData from that request's
        // onFinished; later loads skip straight to the feed.
        if (mRecommendUsers.isEmpty()) {
            loadRecommendUsers();
        } else {
            onLoadFollowData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code FollowLiveAdapter uses when it opens a live room. A result with
        // a stream id and live status 0 removes that stream from the live row at index 1.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK && data != null) {
            String deleteStreamId = data.getStringExtra("liveStreamId");
            // A missing extra gives -1, which never matches 0, so nothing is removed.
            long liveStatus = data.getIntExtra("liveStatus", -1);
            // mData.size() > 1 ensures that index 1 exists before it is read.
            if (!TextUtils.isEmpty(deleteStreamId) && liveStatus == 0 && mData.size() > 1) {
                AdapterItem listAdapterItem = mData.get(1);
                if (!listAdapterItem.isFollowLiveType()) {
                    return;
                }
                VideoList listItem = listAdapterItem.getListItem();
                for (int i = 0; i < listItem.list.size(); i++) {
                    Video video = listItem.list.get(i);
                    if (video != null && deleteStreamId.equals(video.streamId)) {
                        // Returning right after the removal stops the loop before the shifted
                        // indexes could be read, and only the first matching stream is removed.
                        listItem.list.remove(i);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming shown again reloads the tab if its list is empty.
        forceRefreshIfNeed();
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    // Shown means not hidden, as the main screen shows and hides its tabs: a tab made as the main
    // screen opens is resumed before its window is attached, which BaseFragment counts as unseen.
    @Override
    public boolean isVisibleToUser() {
        return !isHidden();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores a fast repeated tap and taps on an empty list.
        if (AppRouter.isFastDoubleClick()) {
            return;
        }
        if (mData.isEmpty()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            RemixLogger.w(TAG, "onItemClick: activity is null, return");
            return;
        }
        // Caches the videos so the scrolling screen pages through them; the rows before the videos
        // (bars, live or recommend list) are not cached, so the position is shifted by their count.
        int skipped = AppController.getInstance().setTempCachedFeeds(NewestAdapter.filterVideos(mData));
        Intent intent = new Intent(activity, UserVideoActivity.class);
        intent.putExtra("pos", position - skipped);
        // The author of the tapped row is passed along with the shifted position.
        intent.putExtra("userId", mData.get(position).getLiveUncertainly().author.id);
        // Request code 1004 is what BaseDiscoverFragment.onActivityResult matches.
        AppRouter.startActivityWithScaleUpAnimation(activity, intent, view, 1004);
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // The response carries two lists: "stream" for live rooms, which fills the top row, and
        // "feeds" for videos.
        List<Video> streamList = BaseResponseExKt.getListResponse(response, "stream",
                new TypeToken<List<Video>>() {
                });
        List<Video> feedList = BaseResponseExKt.getListResponse(response, "feeds",
                new TypeToken<List<Video>>() {
                });

        boolean hasLiveStream = false;
        if (streamList != null && streamList.size() > 0) {
            hasLiveStream = true;
        }

        // Only the first follow page replaces the list; later pages and hot-feed pages append to
        // it.
        if (mIndex == 1 && type == TYPE_FOLLOW) {
            mData.clear();
        }

        boolean showAudio = AppSettings.INSTANCE.getLaunchAudioListShowOfBoolean();
        // The list is built as: index 0 is a bar, index 1 is a list row (live type 4 or recommend
        // type 5), then a video bar and the videos. For example, a first page with 3 streams and
        // 10 feeds gives 2 + 1 + 10 = 13 rows.
        if (hasLiveStream) {
            if (mData.isEmpty()) {
                mData.add(NewestAdapter.wrapBarItem(new IconTextItem(R.string.follow_live, R.drawable.user_live_icon)));
                mData.add(NewestAdapter.wrapListItem(new VideoList(4, new ArrayList<>())));
            }

            // On later pages the row at index 1 is reused. Its streams are replaced only when it
            // is the live row, not the recommend row.
            AdapterItem item = mData.get(1);
            if (item.isFollowLiveType()) {
                VideoList listItem = item.getListItem();
                listItem.list.clear();
                // Audio rooms are kept only when the launch setting allows them.
                if (showAudio) {
                    listItem.list.addAll(streamList);
                } else {
                    for (Video m : streamList) {
                        if (!m.isAudioRoom()) {
                            listItem.list.add(m);
                        }
                    }
                }
            }
        } else if (mData.isEmpty() && !mRecommendUsers.isEmpty()) {
            ArrayList<Video> list = new ArrayList<>();
            mData.add(NewestAdapter.wrapBarItem(new IconTextItem(R.string.recommend_to_you, R.drawable.user_recommend_icon)));
            mData.add(NewestAdapter.wrapListItem(new VideoList(5, list)));
            if (showAudio) {
                list.addAll(mRecommendUsers);
            } else {
                for (Video m : mRecommendUsers) {
                    if (!m.isAudioRoom()) {
                        list.add(m);
                    }
                }
            }
        }

        boolean hasMore = false;
        if (feedList != null && feedList.size() > 0) {
            hasMore = true;
        }
        if (hasMore) {
            // Fewer than 3 rows means no video bar has been added yet, because either the top bar
            // and list row or nothing is present. So the bar is added once, before the first
            // videos.
            if (mData.size() < 3) {
                mData.add(NewestAdapter.wrapBarItem(new IconTextItem(R.string.personal_video, R.drawable.user_work_icon)));
            }
            mData.addAll(NewestAdapter.wrapLiveUncertainly(feedList));
            // 记录关注视频中score最大的一条
            if (type == TYPE_FOLLOW) {
                // Despite its name, videoId holds the highest score seen so far, so only a new
                // maximum is stored. For example, with a stored 100 and feed scores 90, 120 and
                // 110, the id and score of the 120 video are saved.
                long videoId = AppSettings.INSTANCE.getFeedFollowVideoNewestScore();
                for (Video m : feedList) {
                    if (m.score > videoId) {
                        AppSettings.INSTANCE.setFeedFollowVideoNewestId(m.id);
                        AppSettings.INSTANCE.setFeedFollowVideoNewestScore(m.score);
                        videoId = m.score;
                    }
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        mHasMore = hasMore;
        // Two rows or fewer in follow mode means no videos were found, so the fragment switches to
        // the hot feed and requests it at once.
        if (mData.size() <= 2 && type == TYPE_FOLLOW) {
            type = TYPE_DYNAMIC;
            mHasMore = true;
            onLoadFollowData();
        }
        // The "no more content" toast appears only at the end of a pull from the bottom.
        if (!mHasMore && mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
            ToastUtils.Short(R.string.no_more_content);
        }
        // A first page clears the unread counts that onTabClick checks.
        if (mIndex == 1) {
            AppSettings.INSTANCE.setFeedFollowVideoUnread(0);
            AppSettings.INSTANCE.setFeedFollowLiveUnread(0);
        }
        // type may have switched at the check above, so a follow response that caused the switch
        // sets dScore here and does not advance mIndex. A positive "score" in the response wins;
        // otherwise the last scored item in the list is used.
        if (type == TYPE_DYNAMIC) {
            long hotScore = response.getSimpleDataLong("score");
            if (hotScore > 0) {
                dScore = hotScore;
            } else {
                dScore = getLastArticleScore();
            }
        } else if (type == TYPE_FOLLOW) {
            mLast = response.getSimpleDataLong("last");
            AppController.getInstance().getParamsMap().put("follow", mLast);
            mIndex++;
        }
        // A short list is topped up right away. For example, 2 top rows, a bar and 3 videos make 6
        // rows, which is fewer than 8, so another page is loaded.
        if (hasMore && mData.size() < 8) {
            loadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After an account switch the previous user's rows are cleared.
        if (mLastVisibleUserId != AccountManager.getInstance().getUserId()) {
            mLastVisibleUserId = AccountManager.getInstance().getUserId();
            mData.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabClick() {
        if (checkNetworkAndLoginError()) {
            return;
        }
        int videoUnread = AppSettings.INSTANCE.getFeedFollowVideoUnread();
        int liveUnread = AppSettings.INSTANCE.getFeedFollowLiveUnread();
        // Tapping the tab forces a reload only when unread follow videos or lives are counted; the
        // base class still handles the tap either way.
        if (videoUnread > 0 || liveUnread > 0) {
            forceRefresh();
        }
        super.onTabClick();
    }

    @Override
    protected void setEmptyContent() {
        // The empty state's action switches MainActivity to its feed tab. It does nothing in any
        // other activity.
        mEmptyPlaceholderView.setEmptyContent(false, R.drawable.has_no_follow, getString(R.string.no_data), 0,
                getString(R.string.click_view_feed),
                new EmptyPlaceholderView.EmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        Activity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            Intent intent = new Intent();
                            intent.putExtra("tab", MainActivity.Tab.FEED.value());
                            ((MainActivity) activity).enterTab(intent);
                        }
                    }
                });
        // Pull-to-refresh stays enabled in the empty state, so the list can still be reloaded.
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // Follow paging starts from page 2 at least, reads the cursor back from the app params
        // map, and sends the score of the last scored item.
        if (type == TYPE_FOLLOW) {
            if (mIndex == 1) {
                mIndex++;
            }
            mLast = AppController.getInstance().getLongValueParam("follow");
            mScore = getLastArticleScore();
        } else if (type == TYPE_DYNAMIC) {
            // Hot-feed paging switches to descending order from the last scored item.
            mOrder = "desc";
            dScore = getLastArticleScore();
        }
    }

    @Override
    protected void setRefreshRequestParams() {
        // A refresh restarts in follow mode on page 1, with the dynamic cursor taken from the
        // first scored item.
        type = TYPE_FOLLOW;
        mIndex = 1;
        mLast = 0;
        mScore = 0;
        mOrder = "inc";
        dScore = getFirstArticleScore();
    }

    @Override
    public String getTabIndex() {
        return "followlist";
    }

    @Override
    protected boolean hideRecommendIcon() {
        return true;
    }

    private boolean checkNetworkAndLoginError() {
        return false;
    }

}

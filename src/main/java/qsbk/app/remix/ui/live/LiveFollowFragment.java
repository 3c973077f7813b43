/*
 * Shows a paged feed of live rooms from followed anchors and, when there are none or no new ones,
 * appends a recommended-anchors section. A refresh resets the paging cursors, and onRequestSuccess
 * rebuilds the list from a header bar plus live items that are not already shown. When a page adds
 * nothing, loadData switches to the recommend request. Paging state is shared through the "last"
 * cursor, kept both here and in the AppController params map, and the score of the last live item.
 * The index fields record where the recommend bar and empty view sit so click statistics can tell
 * followed rows from recommended rows.
 */
package qsbk.app.remix.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.core.user.UserInfoHelper;
import app.core.stat.StatLogger;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppPackageUtil;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import qsbk.app.core.widget.tab.EmptyStateProvider;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.IconTextItem;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.adapter.NewestAdapter.AdapterItem;
import qsbk.app.remix.ui.base.BaseDiscoverFragment;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * 直播关注列表
 */
public class LiveFollowFragment extends BaseDiscoverFragment implements EmptyStateProvider {
    private static final String TAG = "LiveFollowFragment";
    private static final String STAT_ORIGIN_FOLLOW = "我的关注";
    private static final String STAT_ORIGIN_RCMD = "为你推荐";
    /**
     * Static, so the "anchors are live" popup appears at most once per process, across all
     * instances of this fragment.
     */
    private static boolean sFollowLivingPopupShowed = false;

    /**
     * Paging cursor copied from the response's "last" value; 0 marks a first-page request, which
     * onRequestSuccess uses to rebuild the list.
     */
    private long mLast = 0L;//文章分页请求
    /**
     * Score of the last live item with a positive score, sent alongside mLast when paging.
     */
    private long mScore = 0L;//文章分页请求
    /**
     * Account seen last time; onResume compares it to the current user to drop another user's
     * list.
     */
    private long mLastVisibleUserId;//上次可见时的用户

    /**
     * Set to false once a page brings no new followed lives, so later load-more calls fetch
     * recommendations instead of the follow feed.
     */
    private boolean mHasFollowAnchorLive = true;
    /**
     * Position of the recommend bar in mData, or -1 when no bar has been added since the last
     * clear.
     */
    private int mRcmdBarItemIndex = -1;
    /**
     * Position of the "no followed anchors" entry, or -1 when it is absent.
     */
    private int mFollowEmptyViewIndex = -1;

    @Override
    protected void initView() {
        super.initView();
        mTitleTv.setVisibility(View.GONE);
        findViewById(R.id.container).setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initData() {
        super.initData();
        mLastVisibleUserId = AccountManager.getInstance().getUserId();
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected String getTitle() {
        return AppController.getAppContext().getString(R.string.grid_pager_follow);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.live-app.example/v1/user/follow/feed/list";
    }

    @Override
    protected Map<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("last", "" + mLast);
        params.put("score", "" + mScore);
        return params;
    }

    @Override
    protected void setRefreshRequestParams() {
        // A refresh retries the follow feed even if the last load had switched to recommendations.
        mHasFollowAnchorLive = true;
        mLast = 0L;
        mScore = 0L;
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // Reads back the cursor that onRequestSuccess stored under "follow" in the shared params
        // map.
        mLast = AppController.getInstance().getLongValueParam("follow");
        mScore = getLastArticleScore();
    }

    @Override
    protected void loadData() {
        if (mHasFollowAnchorLive) {
            super.loadData();
        } else {
            loadRecommendAnchors();
        }
    }

    @Override
    protected boolean isDataEmpty() {
        return mData.isEmpty();
    }

    @Override
    public String getTabIndex() {
        return "followlist";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            StatLogger.onEvent("mobile_follow_page_visit");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A different account became active while the fragment was away, so the old list is
        // cleared and the adapter notified.
        if (mLastVisibleUserId != AccountManager.getInstance().getUserId()) {
            mLastVisibleUserId = AccountManager.getInstance().getUserId();

            clearData(true);
        }
    }

    @Override
    protected void onRequestSuccess(BaseResponse response) {
        // Turns off visible-live statistics while the list is rebuilt; refreshAfterLoad turns them
        // on again.
        mLiveVisibleStatable = false;
        // mLast still holds the cursor sent with this request, so 0 means a first page and the
        // list is rebuilt with the follow bar at index 0.
        if (mLast == 0L) {
            clearData(false);
            // 我的关注栏
            IconTextItem iconTextItem = new IconTextItem(R.string.user_myfollow, R.drawable.user_live_icon);
            mData.add(NewestAdapter.wrapBarItem(iconTextItem));
        }
        boolean isAudioShow = AppSettings.INSTANCE.getLaunchAudioListShowOfBoolean();
        List<Video> lives = BaseResponseExKt.getListResponse(response, "stream", new TypeToken<List<Video>>() {
        });
        // An empty or missing "stream" list means no followed anchor is live on this page.
        mHasFollowAnchorLive = lives != null && lives.size() > 0;
        if (mHasFollowAnchorLive) {
            int originSize = mData.size();

            int showingCount = 0;
            for (Video live : lives) {
                // Audio rooms are skipped unless the audio list setting is on.
                if (!isAudioShow && live.isAudioRoom()) {
                    continue;
                }
                boolean exists = false;
                // A live counts as a duplicate when an item already in the list has the same
                // author origin id and origin, so overlapping pages never show one anchor twice.
                for (int i = 0; i < mData.size(); i++) {
                    AdapterItem item = mData.get(i);
                    if (item.isLiveTypeUncertainly()
                            && (live.author.getOriginId() == item.getLiveUncertainly().author.getOriginId()
                            && live.author.getOrigin() == item.getLiveUncertainly().author.getOrigin())) {
                        //已在列表中，过滤掉
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    mData.add(NewestAdapter.wrapLiveUncertainly(live, false));
                    showingCount++;
                }
            }
            // Only newly added lives are counted, so duplicates and hidden audio rooms do not
            // inflate the popup number.
            showFollowLivingPopup(showingCount);

            // Nothing new was added, for example every live was a duplicate, so the feed is
            // treated as exhausted and recommendations are loaded.
            if (originSize == mData.size()) {
                mHasFollowAnchorLive = false;

                loadRecommendAnchors();
            } else {
                // With 8 or fewer rows the list may not fill the screen, so the next page is
                // requested at once; the header bar is one of those rows.
                if (mData.size() <= 8) {
                    loadMore();
                }
            }
        } else {
            //没有关注主播
            if (mLast == 0L) {
                // Recorded before the add, so it is the empty entry's own index, normally 1 after
                // the follow bar.
                mFollowEmptyViewIndex = mData.size();
                mData.add(NewestAdapter.wrapFollowEmptyEntity(null));
            }

            loadRecommendAnchors();
        }

        mAdapter.notifyDataSetChanged();

        if (mLast == 0L) {
            // Only a first page clears the follow-live unread count and the badge shown by
            // MainActivity.
            AppSettings.INSTANCE.setFeedFollowLiveUnread(0);
            Activity activity = getActivity();
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                ((MainActivity) activity).updateLiveFollowUnread(false);
            }
        }

        // Stored after the mLast == 0 checks above, which must still see the cursor that was sent;
        // the map copy feeds setLoadMoreRequestParams.
        mLast = response.getSimpleDataLong("last");
        AppController.getInstance().getParamsMap().put("follow", mLast);
    }

    /**
     * Resets both index markers with the list, so the bar and empty entry are re-added and
     * statistics start over.
     */
    private void clearData(boolean notifyChange) {
        mData.clear();
        mRcmdBarItemIndex = -1;
        mFollowEmptyViewIndex = -1;

        if (notifyChange) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks backward from the end, for example [bar, live score 5, live score 0] returns 5; an
     * empty list returns 0 at once.
     */
    private long getLastArticleScore() {
        return getArticleScore(mData.size() - 1, -1);
    }

    private long getArticleScore(int startIndex, int step) {
        // With step -1 the i < size check never ends the loop; the i < 0 check does, after the
        // first element.
        for (int i = startIndex; i < mData.size(); i += step) {
            if (i < 0) {
                return 0L;
            }

            AdapterItem adapterItem = mData.get(i);
            if (adapterItem.isLiveTypeUncertainly()) {
                long score = adapterItem.getLiveUncertainly().score;
                if (score > 0) {
                    return score;
                }
            }
        }
        return 0L;
    }

    /**
     * Asks for 20 anchors when the grid has more than 2 columns, otherwise 10; the result is
     * appended by onRecommendFeedsResponse.
     */
    private void loadRecommendAnchors() {
        RequestBuilder.url("https://api.live-app.example/v1/user/follow/recommend").method(Request.Method.GET).lifecycle(this)
                .tag("loadRecommendAnchors")
                .params("count", (getColumnNum() > 2 ? 20 : 10) + "")
                .onSuccess(this::onRecommendFeedsResponse)
                .onFinished(this::refreshAfterLoad)
                .request();
    }

    /**
     * Runs whether the recommend request succeeds or fails; visible-live statistics resume after a
     * 400 ms delay so the list can lay out first.
     */
    private void refreshAfterLoad() {
        mLiveVisibleStatable = true;
        postDelayed(this::statLiveVisible, 400);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void onRecommendFeedsResponse(BaseResponse response) {
        List<Video> feeds = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<Video>>() {
        });
        // An empty result adds neither the bar nor items, so no bare recommend header is shown.
        if (feeds == null || feeds.isEmpty()) {
            return;
        }

        addRcmdBarItem();

        boolean isAudioShow = AppSettings.INSTANCE.getLaunchAudioListShowOfBoolean();
        for (Video live : feeds) {
            if (!isAudioShow && live.isAudioRoom()) {
                continue;
            }
            boolean show = true;
            // Recommended anchors already present, including ones in the followed section, are
            // skipped using the same author id and origin match.
            for (int i = 0; i < mData.size(); i++) {
                AdapterItem item = mData.get(i);
                if (item.isLiveTypeUncertainly()
                        && live.author.getOriginId() == item.getLiveUncertainly().author.getOriginId()
                        && live.author.getOrigin() == item.getLiveUncertainly().author.getOrigin()) {
                    show = false;
                    break;
                }
            }
            if (show) {
                mData.add(NewestAdapter.wrapLiveUncertainly(live));
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    private void addRcmdBarItem() {
        // The recommend bar is not added to an empty list.
        if (CollectionUtils.isNullOrEmpty(mData)) {
            RemixLogger.d(TAG, "addRcmdBarItem: mData is null or empty, return");
            return;
        }

        // Added once per list build, and its index is recorded for getStatLiveOriginAndPos.
        if (mRcmdBarItemIndex == -1) {
            IconTextItem iconTextItem = new IconTextItem(R.string.recommend_follow, R.drawable.user_recommend_icon);
            mRcmdBarItemIndex = mData.size();
            mData.add(NewestAdapter.wrapBarItem(iconTextItem));
        }
    }

    private void showFollowLivingPopup(int number) {
        //remix 包不显示
        if (AppPackageUtil.isPackageRemix(getContext())) {
            RemixLogger.d(TAG, "showFollowLivingPopup: app is remix, return");
            return;
        }

        if (sFollowLivingPopupShowed) {
            RemixLogger.d(TAG, "showFollowLivingPopup: sFollowLivingPopupShowed is true, return");
            return;
        }

        // Checked before the static flag is set, so a page with no new lives does not use up the
        // one popup.
        if (number <= 0) {
            RemixLogger.d(TAG, "showFollowLivingPopup: number <= 0, return");
            return;
        }

        sFollowLivingPopupShowed = true;

        TextView textView = new TextView(getContext());
        textView.setText(String.format(Locale.getDefault(), "关注的%d个主播已上线", number));
        textView.setBackgroundResource(R.drawable.bg_live_follow_living_toast);
        textView.setTextSize(12);
        textView.setPadding(DisplayUtils.dp2Px(10), 0, DisplayUtils.dp2Px(10), DisplayUtils.dp2Px(3));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);

        // Integer math, for example a 25 px status bar gives 25 / 4 * 3 = 18.
        int x = DisplayUtils.getStatusBarHeight() / 4 * 3;
        int y = DisplayUtils.dp2Px(74);

        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            View titleView = activity.findViewById(0);
            if (titleView instanceof ScaleTransitionPagerTitleView) {
                String title = (String) ((ScaleTransitionPagerTitleView) titleView).getText();
                if (TextUtils.equals(title, "关注")) {
                    Rect bound = new Rect();
                    titleView.getGlobalVisibleRect(bound);
                    // When the tab title found is the follow tab, the offset is moved to 27 dp
                    // left of that title's center.
                    y = bound.left + titleView.getWidth() / 2 - DisplayUtils.dp2Px(27);
                }
            }
        }
        PopupWindow window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setClippingEnabled(false);
        window.setOutsideTouchable(true);
        // showAtLocation takes the horizontal offset first, so y sets the left position and x the
        // top position.
        window.showAtLocation(getView(), Gravity.START | Gravity.TOP, y, x);
    }

    /**
     * Maps an adapter position to a statistics origin and a 1-based rank. With the empty entry at
     * index 1 and the recommend bar at 2, every row is counted as recommended and position 3 gives
     * rank 1. Otherwise rows after the recommend bar at index k are recommended, with k + 1 giving
     * rank 1, and followed lives keep their position, where index 1 is rank 1.
     */
    private Pair<String, Integer> getStatLiveOriginAndPos(int viewPos) {
        String origin = STAT_ORIGIN_FOLLOW;
        int pos = viewPos;
        if (mFollowEmptyViewIndex != -1) {
            origin = STAT_ORIGIN_RCMD;
            pos = viewPos - 2;
        } else if (mRcmdBarItemIndex != -1 && viewPos > mRcmdBarItemIndex) {
            origin = STAT_ORIGIN_RCMD;
            pos = viewPos - mRcmdBarItemIndex;
        }
        return new Pair<>(origin, pos);
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return getStatLiveOriginAndPos(position).first;
    }

    @Override
    protected int getStatLivePosition(int position) {
        return getStatLiveOriginAndPos(position).second;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against positions outside the current list, as after a clear.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        AdapterItem item = mData.get(position);
        if (item.isLiveTypeUncertainly()) {
            Video live = item.getLiveUncertainly();
            String tabIndex = getTabIndex();
            String cLabel = statLiveClick(position, live);
            // Request code 1009 is what onActivityResult checks to learn the room's status after
            // returning.
            UserInfoHelper.toLive(getActivity(), live, tabIndex, position, 1009, cLabel);

            // Caches the current live items so the live screen can switch between them, along with
            // the feed URL.
            LiveHelper.cacheLoadSwitchLives(NewestAdapter.filterLives(mData, true), live, getRequestUrl());
        }
    }

    private String statLiveClick(int position, Video live) {
        Pair<String, Integer> positionPair = getStatLiveOriginAndPos(position);
        LiveStat.statLiveClick(positionPair.first, live, false, positionPair.second);
        return LiveStat.generateLiveClickExtraJson(positionPair.first, positionPair.second);
    }

    @Override
    public void onTabClick() {
        AppSettings appSettings = AppSettings.INSTANCE;
        // A pending follow unread count triggers a full refresh before the base tab handling runs.
        if (appSettings.getFeedFollowVideoUnread() > 0 || appSettings.getFeedFollowLiveUnread() > 0) {
            forceRefresh();
        }

        super.onTabClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1009 && resultCode == Activity.RESULT_OK && data != null) {
            String streamId = data.getStringExtra("liveStreamId");
            // Read as an int with -1 when absent; only a status of 0 removes the room.
            long liveStatus = data.getIntExtra("liveStatus", -1);

            if (!TextUtils.isEmpty(streamId) && liveStatus == 0) {
                for (int i = 0; i < mData.size(); i++) {
                    AdapterItem item = mData.get(i);
                    // Removes only the first item whose stream id matches, then stops because the
                    // list indices have shifted.
                    if (item.isLiveTypeUncertainly() && TextUtils.equals(streamId, item.getLiveUncertainly().streamId)) {
                        mData.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            forceRefresh();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // The list is cleared only when the user is no longer logged in.
            if (!AppRouter.isLogin()) {
                clearData(true);
            }
        }
    }
}

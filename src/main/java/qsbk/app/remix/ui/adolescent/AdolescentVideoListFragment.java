/*
 * Shows a paged grid of video feeds that pages by a score cursor instead of page numbers. A
 * refresh sends order "inc" with the score of the first scored item, and a load-more sends "desc"
 * with the score of the last one. onRequestSuccess clears the list only for "inc" responses,
 * appends videos not already present, and stores the next cursor in mScore. Tapping an item caches
 * the filtered video list in AppController and opens the detail screen with request code 1004. A
 * 1005 result carrying "deleteArticle" removes that video from the grid.
 */
package qsbk.app.remix.ui.adolescent;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatManager;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.adapter.NewestAdapter.AdapterItem;
import qsbk.app.remix.ui.base.BaseDiscoverFragment;
import qsbk.app.remix.util.AppRouter;

public class AdolescentVideoListFragment extends BaseDiscoverFragment implements EmptyPlaceholderView.EmptyClickListener {

    private static final String TAG = "AdolescentVideoListFragment";

    /**
     * Direction of the next request: "inc" for a refresh, "desc" for loading more. It is sent as
     * the "order" parameter and also decides whether a response replaces the list or is appended
     * to it.
     */
    private String mOrder = "inc";
    /**
     * Score cursor sent with each request; zero when the list has no scored item.
     */
    private long mScore = 0;
    /**
     * Wall-clock time of the last successful refresh; zero means no refresh has finished yet.
     */
    private long mLastRefreshTime = 0;

    /**
     * Walks mData from index by step, skipping non-video items and scores of zero or less, and
     * returns the first positive score it finds. For scores [0, 5, 7], a forward walk returns 5
     * and a backward walk returns 7. An empty list, or one with no positive score, gives 0.
     */
    private long getArticleScore(int index, int step) {
        while (index < mData.size() && index >= 0) {
            AdapterItem adapterItem = mData.get(index);
            if (adapterItem.isLiveTypeUncertainly()) {
                long score = adapterItem.getLiveUncertainly().score;
                if (score > 0) {
                    return score;
                }
            }

            index += step;
        }

        return 0;
    }

    private long getFirstArticleScore() {
        return getArticleScore(0, 1);
    }

    /**
     * On an empty list the start index is -1, so the loop never runs and the result is 0.
     */
    private long getLastArticleScore() {
        return getArticleScore(mData.size() - 1, -1);
    }

    /**
     * 60 * 60 * 1000 = 3,600,000 ms. This is false until the first refresh has set
     * mLastRefreshTime.
     */
    private boolean isLastRefreshIntervalOverOneHour() {
        return mLastRefreshTime > 0 && (System.currentTimeMillis() - mLastRefreshTime) > 60 * 60 * 1000;
    }

    @Override
    public void forceRefreshIfNeed() {
        // Refreshes only while the fragment is not hidden, and only when the list is empty or the
        // last refresh is more than an hour old.
        if (isVisibleToUser() && (mData.isEmpty() || isLastRefreshIntervalOverOneHour())) {
            forceRefresh();
        }
    }

    @Override
    protected Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        // The long is turned into its decimal text, so an empty list sends "0".
        params.put("score", mScore + "");
        params.put("order", mOrder);

        return params;
    }

    @Override
    protected String getTitle() {
        return AppController.getAppContext().getString(R.string.hot_grid_choice);
    }

    @Override
    public String getTabIndex() {
        return "hot";
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.videoapp.example/v1/feed/index_alpha";
    }

    @Override
    protected void initData() {
        // The base setup runs first so that the refresh layout and its layout params exist before
        // the bottom margin is cleared.
        super.initData();
        ((ViewGroup.MarginLayoutParams)mSwipeRefreshLayout.getLayoutParams()).bottomMargin = 0;
    }

    @Override
    public boolean isVisibleToUser() {
        return !isHidden();
    }

    @Override
    protected boolean hideRecommendIcon() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is the request code used by onItemClick, and 1005 is the result meaning the video
        // was deleted in the detail screen.
        if (requestCode == 1004 && resultCode == 1005) {
            if (data != null) {
                Video video = (Video) data.getSerializableExtra("deleteArticle");
                if (video != null) {
                    int pos = NewestAdapter.indexOf(mData, video);
                    if (pos != -1) {
                        mData.remove(pos);
                        mAdapter.notifyItemRemoved(pos);
                        // Positions after the removed item shift up by one, so their bindings are
                        // refreshed as well.
                        mAdapter.notifyItemRangeChanged(pos, mData.size() - pos);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppRouter.isFastDoubleClick()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            RemixLogger.w(TAG, "onItemClick: activity is null, return");
            return;
        }

        // The detail screen reads the feed from this shared cache and is given only the position,
        // order and score through the intent.
        AppController.getInstance().setTempCachedFeeds(NewestAdapter.filterVideos(mData));
        AdapterItem adapterItem = mData.get(position);
        if (adapterItem.isLiveTypeUncertainly()) {
            StatManager.onEvent("video_click_source", adapterItem.getLiveUncertainly().id, "videolist", position);
        }
        Intent intent = new Intent();
        intent.setClass(activity, AdolescentVideoDetailActivity.class);
        intent.putExtra("pos", position);
        intent.putExtra("order", mOrder);
        intent.putExtra("score", mScore);
        // Code 1004 routes the result back to onActivityResult here and in the base class.
        AppRouter.startActivityWithScaleUpAnimation(activity, intent, view, 1004);
    }

    @Override
    protected void onRequestSuccess(BaseResponse rsp) {
        // An "inc" response is a full refresh: it replaces the list and restarts the one-hour
        // staleness timer.
        if (mOrder.equals("inc")) {
            mData.clear();
            mLastRefreshTime = System.currentTimeMillis();
        }
        List<Video> videos = BaseResponseExKt.getListResponse(rsp, "feeds", new TypeToken<List<Video>>(){});
        // An empty or missing "feeds" list ends paging. Duplicates are dropped through
        // NewestAdapter.contains, so a page can add fewer items than it returned.
        mHasMore = videos != null && videos.size() > 0;
        if (mHasMore) {
            for (int i = 0; i < videos.size(); i++) {
                Video video = videos.get(i);
                if (!NewestAdapter.contains(mData, video)) {
                    mData.add(NewestAdapter.wrapLiveUncertainly(video));
                }
            }
        } else {
            // The "no more content" toast appears only when the empty page came from a pull at the
            // bottom edge.
            if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                ToastUtils.Short(R.string.no_more_content);
            }
        }
        mAdapter.notifyDataSetChanged();
        // A positive "score" from the server becomes the next cursor. Otherwise the score of the
        // last scored item in the list is used.
        long score = rsp.getSimpleDataLong("score");
        if (score > 0) {
            mScore = score;
        } else {
            mScore = getLastArticleScore();
        }
    }

    @Override
    protected void setItemDecoration() {
        super.setItemDecoration();
        mRecyclerView.addItemDecoration(new BorderSpaceItemDecoration(12));
    }

    @Override
    protected void setRefreshRequestParams() {
        // A refresh asks for items newer than the current top item.
        mOrder = "inc";
        mScore = getFirstArticleScore();
    }

    @Override
    protected void setLoadMoreRequestParams() {
        // Load-more asks for items older than the current bottom item.
        mOrder = "desc";
        mScore = getLastArticleScore();
    }

}

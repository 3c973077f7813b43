/*
 * Base for the discover-style video grids built on NewestAdapter, which reports which live and
 * video items the user actually sees. A scroll listener calls statLiveVisible when scrolling stops
 * and on the first scroll callback. statLiveVisible remembers the adapter-position range it has
 * already reported, so that range is skipped next time. The range is cleared when the fragment
 * becomes visible again, and the report reruns after a short delay. The class also syncs the grid
 * with results from other screens, both through onActivityResult codes and through video lists
 * shared via AppController, and it frees Fresco image caches while the fragment is hidden.
 */
package qsbk.app.remix.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import app.core.stat.StatLogger;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.adapter.NewestAdapter.AdapterItem;
import qsbk.app.remix.util.AppRouter;

public abstract class BaseDiscoverFragment extends BaseListFragment<NewestAdapter, NewestAdapter.AdapterItem> {

    private static final String TAG = "BaseDiscoverFragment";

    /**
     * Cover size for two columns: on a 1080-pixel-wide screen this gives 540 x 405.
     */
    public static final int COVER_WIDTH = DisplayUtils.getScreenWidth() / 2;
    public static final int COVER_HEIGHT = (int) (COVER_WIDTH * 0.75f);

    /**
     * When false, statLiveVisible returns without reporting anything.
     */
    protected boolean mLiveVisibleStatable = true;

    /**
     * Stays true until the first scroll callback has run statLiveVisible. While it is true,
     * re-visibility does not trigger a report.
     */
    private boolean mRecyclerViewFirstVisible = true;

    /** 当前统计成功的位置范围，重新 VISIBLE 时重置 */
    private int mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
    private int mLastLiveVisiblePosition = RecyclerView.NO_POSITION;

    @Override
    public abstract String getTabIndex();

    protected boolean hideRecommendIcon() {
        return false;
    }


    /**
     * Removes videos marked as deleted in AppController's shared list, then clears that list so
     * they are handled only once.
     */
    private void updateDeleteVideoCache() {
        ArrayList<Video> deleteVideos = AppController.getInstance().getDeleteVideos();
        if (deleteVideos != null && !deleteVideos.isEmpty()) {
            List<AdapterItem> items = NewestAdapter.wrapLiveUncertainly(deleteVideos);
            mData.removeAll(items);
            mAdapter.notifyDataSetChanged();
            AppController.getInstance().setDeleteVideos(null);
        }
    }

    @Override
    protected void buildAdapter() {
        mAdapter = new NewestAdapter(mData, hideRecommendIcon());
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * Releases Fresco entries for each video's thumbnail, for its resized cover at COVER_WIDTH x
     * COVER_HEIGHT, and for the author's avatar.
     */
    private void deleteThumbnailCache() {
        for (AdapterItem adapterItem : mData) {
            if (adapterItem.isLiveTypeUncertainly()) {
                CommonVideo commonVideo = adapterItem.getLiveUncertainly();
                String coverUrl = commonVideo.getThumbUrl();
                if (!TextUtils.isEmpty(coverUrl)) {
                    AppRouter.releaseFrescoCache(coverUrl);
                    AppRouter.releaseFrescoCache(AppRouter.getVideoThumbnail(coverUrl, COVER_WIDTH, COVER_HEIGHT));
                }
                User user = commonVideo.author;
                if (user != null && !TextUtils.isEmpty(user.headUrl)) {
                    AppRouter.releaseFrescoCache(commonVideo.author.headUrl);
                }
            }
        }
    }

    @Override
    public void forceRefreshIfNeed() {
        // The base check runs first. Caches are released only when the fragment is not visible to
        // the user.
        super.forceRefreshIfNeed();
        if (!isVisibleToUser()) {
            deleteThumbnailCache();
        }
    }

    protected void observeRecyclerViewScroll() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    statLiveVisible();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled is also called on the first layout, which lets the initial screen be
                // reported before any user scroll.
                if (mRecyclerViewFirstVisible) {
                    statLiveVisible();
                    mRecyclerViewFirstVisible = false;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        observeRecyclerViewScroll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1006 rebuilds the grid from the feed list shared with the detail screen. Tab-bar
        // and follow-live items are kept at the front, and every cached video is appended after
        // them.
        if (requestCode == 1004) {
            if (resultCode == 1006) {
                if (!isVisibleToUser()) {
                    return;
                }
                ArrayList<Video> videos = AppController.getInstance().getTempCachedFeeds();
                if (videos != null) {
                    List<AdapterItem> list = new ArrayList<>();
                    for (AdapterItem item : mData) {
                        if (item.isTabBarType() || item.isFollowLiveType()) {
                            list.add(item);
                        }
                    }
                    mData.clear();
                    if (!list.isEmpty()) {
                        mData.addAll(list);
                    }
                    List<AdapterItem> items = NewestAdapter.wrapLiveUncertainly(videos);

                    mData.addAll(items);
                    mAdapter.notifyDataSetChanged();
                }

                // After the rebuild, the grid scrolls only when the position read in the detail
                // screen lies outside the fully visible range. With visible range 4..9 and cache
                // position 12, it scrolls to 12.
                int firstItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                int cachePosition = AppController.getInstance().getTempCachedFeedReadPosition();
                RemixLogger.d(TAG, "firstItemPosition: " + firstItemPosition + ", lastItemPosition: " + lastItemPosition + ", cachePosition: " + cachePosition);
                if (cachePosition < firstItemPosition || cachePosition > lastItemPosition) {
                    mRecyclerView.scrollToPosition(cachePosition);
                }
            } else if (resultCode == 1005) {
                if (data != null) {
                    Video video = (Video) data.getSerializableExtra("deleteArticle");
                    if (video != null) {
                        int index = NewestAdapter.indexOf(mData, video);
                        if (index != -1) {
                            mData.remove(index);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                forceRefresh();
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (!AppRouter.isLogin()) {
                    mData.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDeleteVideoCache();
    }

    @Override
    public void reVisibleIfNeed() {
        super.reVisibleIfNeed();
        stateListVisibleWhenReVisible();
    }

    private void stateListVisibleWhenReVisible() {
        if (!mRecyclerViewFirstVisible) {
            resetLiveVisiblePosition();
            // The report waits 400 ms, after the view has become visible again, so that the view
            // checks in statLiveVisible see the laid-out items.
            mRecyclerView.postDelayed(this::statLiveVisible, 400);
        }
    }

    /**
     * 每次重新可见清零，不然刷新后第一页 position 没变，统计不到了
     * */
    protected void resetLiveVisiblePosition() {
        mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
        mLastLiveVisiblePosition = RecyclerView.NO_POSITION;
    }

    /**
     * Reports each visible position outside the previously reported range. With a previous range
     * of [0, 3] and a current range of [2, 6], only positions 4, 5 and 6 are considered. The
     * current range is then stored even if some positions were skipped.
     */
    protected void statLiveVisible() {
        if (!mLiveVisibleStatable) {
            StatLogger.d(TAG, "statLiveVisible: mLiveVisibleStatable is false, return");
            return;
        }
        LinearLayoutManager layoutManager = mLayoutManager;
        if (layoutManager == null) {
            StatLogger.d(TAG, "statLiveVisible: mLayoutManager is null, return");
            return;
        }

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // Nothing is reported while the layout has no items, for example before the first data
        // arrives.
        if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION) {
            StatLogger.d(TAG, "statLiveVisible: first(%d) or last(%d) is RecyclerView.NO_POSITION, return",
                    firstVisiblePosition, lastVisiblePosition);
            return;
        }

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            if (i >= mFirstLiveVisiblePosition && i <= mLastLiveVisiblePosition) {
                StatLogger.d(TAG, "statLiveVisible: i(%d) in [%d, %d], ignore", i, mFirstLiveVisiblePosition, mLastLiveVisiblePosition);
                continue;
            }

            View view = null;
            try {
                view = layoutManager.findViewByPosition(i);
                if (view == null
                        || view.getVisibility() != View.VISIBLE
                        || !view.isShown()
                        || !view.getGlobalVisibleRect(new Rect())) {
                    StatLogger.d(TAG, "statLiveVisible: view is not visible, continue");
                    continue;
                }
            } catch (Exception e) {

            }

            // Adapter positions include header views, so the header count is subtracted to index
            // mData. With one header, position 3 maps to data index 2.
            int dataPosition = i - mAdapter.getHeaderLayoutCount();
            if (dataPosition < 0 || dataPosition >= mData.size()) {// header view or out of range
                StatLogger.d(TAG, "statLiveVisible: header view or out of range, continue");
                continue;
            }

            AdapterItem adapterItem = mData.get(dataPosition);
            if (adapterItem.isLiveTypeUncertainly()) {
                Video video = adapterItem.getLiveUncertainly();
                if (video != null) {
                    // An empty origin skips the report. The base origin is always empty, so only
                    // subclasses that return an origin send stats.
                    String origin = getStatLiveOrigin(dataPosition);
                    if (!TextUtils.isEmpty(origin)) {
                        LiveStat.statLiveVisible(origin, video, getStatLivePosition(dataPosition));
                    }
                }
            } else if (adapterItem.isListItemType() && view != null) {
                RecyclerView recyclerView = view.findViewById(R.id.newest_item_inner_rv_live);
                if (recyclerView != null) {
                    statHorizontalListVisit(adapterItem, recyclerView);
                }
            }
        }
        // This range is checked on the next call, so the same items are not reported twice until
        // resetLiveVisiblePosition clears it.
        mFirstLiveVisiblePosition = firstVisiblePosition;
        mLastLiveVisiblePosition = lastVisiblePosition;
    }

    /**
     * Subclasses return a non-empty origin to turn on live-visible reports for the item at this
     * data position.
     */
    protected String getStatLiveOrigin(int position) {
        return "";
    }

    /**
     * Position sent with the report. By default it is the data index, with headers already
     * excluded.
     */
    protected int getStatLivePosition(int position) {
        return position;
    }

    /**
     * Hook for reporting items inside a nested horizontal list. The base version does nothing.
     */
    protected void statHorizontalListVisit(AdapterItem adapterItem, RecyclerView recyclerView) {

    }

}

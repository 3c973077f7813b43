/*
 * Binds view type 6 rows that show recommended live videos in a horizontal inner list. Each time
 * that list stops scrolling, it reports newly visible videos for statistics. The last reported
 * visible range is kept in the provider and shared by every row it binds. resetRcmdList clears
 * that range so the next check reports everything visible again.
 */
package qsbk.app.remix.ui.adapter.provider;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.widget.SafeLinearLayoutManager;
import qsbk.app.live.stat.LiveStat;
import app.core.stat.StatLogger;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.model.VideoList;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.adapter.RecommendLiveAdapter;
import qsbk.app.remix.ui.widget.VideoRecommendRecyclerView;

public class RcmdLiveProvider extends NewestBaseProvider {

    private static final String TAG = "NewestRcmdLiveItemProvi";

    private RecyclerView.OnScrollListener mRcmdScrollListener;
    /**
     * Set true on a refreshing reset.
     */
    private boolean mRcmdFirstVisible = true;
    /**
     * The range from the previous check. The -1 start value lies below every position, so the
     * first check reports all visible items.
     */
    private int mRcmdFirstVisiblePosition = -1;
    private int mRcmdLastVisiblePosition = -1;

    /**
     * Forgets the last range whether or not refresh is true. Only the refresh case also sets
     * mRcmdFirstVisible.
     */
    public void resetRcmdList(boolean refresh) {
        if (refresh) {
            mRcmdFirstVisible = true;
        }
        mRcmdFirstVisiblePosition = -1;
        mRcmdLastVisiblePosition = -1;
    }

    /**
     * Requires a LinearLayoutManager. With any other manager nothing is reported and the stored
     * range stays as it was.
     */
    public void statRcmdLiveVisible(@NonNull RecyclerView recyclerView, VideoList listItem) {
        List<Video> videos = listItem.list;
        // The caller passes the VideoList read from the list's tag, and a null or empty video list
        // stops here before any range is read or updated.
        if (videos == null || videos.isEmpty()) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int firstVisible = llm.findFirstVisibleItemPosition();
            int lastVisible = llm.findLastVisibleItemPosition();
            // only report items that were not already visible at the last check
            for (int i = firstVisible; i <= lastVisible; i++) {
                // Example: the last check saw 0..2 and the list now shows 1..4. Positions 1 and 2
                // fall inside the old range and are only logged, while 3 and 4 are reported with
                // ranks 4 and 5.
                boolean visiblePositionChanged = i < mRcmdFirstVisiblePosition || i > mRcmdLastVisiblePosition;
                if (visiblePositionChanged) {
                    // Visible positions past the end of the video list are skipped.
                    if (i < videos.size()) {
                        LiveStat.statLiveVisible("直播最新推荐", videos.get(i), i + 1);
                    }
                } else {
                    StatLogger.debug(TAG, "statLiveVisible: i(%d) in [%d, %d], ignore", i, mRcmdFirstVisiblePosition, mRcmdLastVisiblePosition);
                }
            }
            // The new range replaces the old one even when nothing was reported, so the next check
            // compares against what is on screen now.
            mRcmdFirstVisiblePosition = firstVisible;
            mRcmdLastVisiblePosition = lastVisible;
        }
    }

    @Override
    public int viewType() {
        return 6;
    }

    @Override
    public int layout() {
        return R.layout.item_newest_rcmd_live;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, NewestAdapter.AdapterItem data, int position) {
        VideoList listItem = data.getListItem();
        if (listItem == null) {
            return;
        }

        VideoRecommendRecyclerView innerRv = helper.getView(R.id.newest_item_inner_rv_live);
        innerRv.setLayoutManager(SafeLinearLayoutManager.create(mContext, LinearLayoutManager.HORIZONTAL));
        RecommendLiveAdapter rcmdLiveAdapter = new RecommendLiveAdapter(listItem.list);
        innerRv.setAdapter(rcmdLiveAdapter);
        innerRv.setView(mRefreshView);
        // The item's VideoList is stored on the inner list, so the shared scroll listener can read
        // the data of whichever row scrolled.
        innerRv.setTag(R.id.newest_item_inner_rv_live, listItem);
        // the listener is created once and reused for later binds
        if (mRcmdScrollListener == null) {
            mRcmdScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Statistics are taken only once scrolling comes to rest, not on each scroll
                    // step.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        statRcmdLiveVisible(recyclerView, (VideoList) recyclerView.getTag(R.id.newest_item_inner_rv_live));
                    }
                }
            };
        }
        // Clearing first ensures that a rebound row holds exactly one copy of the listener.
        innerRv.clearOnScrollListeners();
        innerRv.addOnScrollListener(mRcmdScrollListener);

    }
}

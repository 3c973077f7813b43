/*
 * A family ranking shown as a main tab. Tapping the tab refreshes when the list is already at the
 * top or empty, and otherwise scrolls back to the top.
 */
package qsbk.app.remix.ui.live;

import androidx.recyclerview.widget.LinearLayoutManager;

import qsbk.app.core.widget.listener.LoadCallback;
import qsbk.app.live.ui.family.FamilyRankFragment;

/**
 * 主tab页的家族排行榜页面
 */
public class FamilyRankTabFragment extends FamilyRankFragment implements LoadCallback {

    @Override
    public void onTabClick() {
        if ((mLinearLayoutManager != null && mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) || mData.isEmpty()) {
            forceRefresh();
        } else if (mRecyclerView != null) {
            // From far down, it first jumps to position 12, so the smooth scroll to 0 covers at
            // most 12 rows. For example, from row 80 it jumps to 12 and then animates up.
            if (mLinearLayoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                mRecyclerView.scrollToPosition(12);
            }
            mRecyclerView.smoothScrollToPosition(0);
        }
    }
}

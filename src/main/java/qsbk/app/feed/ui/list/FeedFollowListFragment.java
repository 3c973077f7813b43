/*
 * Follow tab of the feed pager: it requests category "follow", logs a visit event each time it
 * refreshes while visible, and times visits under the title "关注页". Its empty state offers a button
 * that switches the parent pager to the hot tab.
 */
package qsbk.app.feed.ui.list;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.stat.StatLogger;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.feed.R;

/**
 * 分享广场的关注页
 */
public class FeedFollowListFragment extends FeedBaseListFragment {
    @Override
    public String getTabIndex() {
        return "followlist";
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();

        if (isVisibleToUser()) {
            //统计曝光量
            StatLogger.onEvent("mobile_share_follow_visit");
        }
    }

    @Override
    protected void setEmptyView(EmptyPlaceholderView emptyPlaceholderView) {
        emptyPlaceholderView.setEmptyContent(false, R.drawable.feed_follow_no_data_icon, R.string.feed_follow_no_data, 0, R.string.goto_hot, this::jumpToHotTab);
    }

    @Override
    protected String getCategory() {
        return "follow";
    }

    /**
     * Index 1 is the hot tab because this fragment exists only when the pager puts the follow tab
     * first; outside FeedGridPagerFragment the click does nothing.
     */
    private void jumpToHotTab(View view) {
        Fragment parent = getParentFragment();
        if (parent instanceof FeedGridPagerFragment) {
            FeedGridPagerFragment parentFragment = (FeedGridPagerFragment) parent;
            parentFragment.setTabSelected(1);
        }
    }

    @Override
    protected String getPageTitle() {
        return "关注页";
    }
}

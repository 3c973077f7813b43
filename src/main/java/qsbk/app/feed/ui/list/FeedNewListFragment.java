/*
 * All tab of the feed pager: it requests category "newest", logs a visit event whenever it
 * refreshes while visible, and times visits as "全部页". Its empty state offers a button that forces
 * the list to reload.
 */
package qsbk.app.feed.ui.list;

import android.view.View;

import app.core.stat.StatLogger;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.feed.R;

/**
 * 分享广场的全部页
 */
public class FeedNewListFragment extends FeedBaseListFragment {
    @Override
    public String getTabIndex() {
        return "alllist";
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();

        if (isVisibleToUser()) {
            //统计曝光量
            StatLogger.onEvent("mobile_share_all_visit");
        }
    }

    @Override
    protected String getPageTitle() {
        return "全部页";
    }

    @Override
    protected void setEmptyView(EmptyPlaceholderView emptyPlaceholderView) {
        emptyPlaceholderView.setEmptyContent(false, R.drawable.feed_follow_no_user_icon, R.string.feed_follow_no_data, 0, R.string.goto_refresh, this::refreshList);
    }

    @Override
    protected String getCategory() {
        return "newest";
    }

    private void refreshList(View view) {
        mRefreshRecyclerView.forceRefresh();
    }
}

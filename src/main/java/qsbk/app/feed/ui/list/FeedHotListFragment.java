/*
 * Hot tab of the feed pager: it requests category "jingxuan", logs a visit event whenever it
 * refreshes while visible, and times visits as "精选页". Its empty state depends on mTopics: with no
 * topics it shows a refresh button, otherwise the placeholder is hidden.
 */
package qsbk.app.feed.ui.list;

import android.view.View;

import app.core.stat.StatLogger;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.feed.R;

/**
 * 分享广场的精选页
 */
public class FeedHotListFragment extends FeedBaseListFragment {
    @Override
    public String getTabIndex() {
        return "jingxuanlist";
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();

        if (isVisibleToUser()) {
            //统计曝光量
            StatLogger.onEvent("mobile_share_select_visit");
        }
    }

    @Override
    protected void setEmptyView(EmptyPlaceholderView emptyPlaceholderView) {
        // Null and empty topic lists are treated alike, and either one shows the refresh
        // placeholder.
        if (CollectionUtils.isNullOrEmpty(mTopics)) {
            emptyPlaceholderView.setEmptyContent(false, R.drawable.feed_follow_no_user_icon, R.string.feed_follow_no_data, 0, R.string.goto_refresh, this::refreshList);
        } else {
            emptyPlaceholderView.hide();
        }
    }

    @Override
    protected String getCategory() {
        return "jingxuan";
    }

    private void refreshList(View view) {
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    protected String getPageTitle() {
        return "精选页";
    }
}

/*
 * Shows the newest-lives tab by giving the base list its own request URL, title, tab key and stat
 * origin. It numbers stat positions from one and logs a page visit on every refresh while visible.
 */
package qsbk.app.remix.ui.live;

import android.view.View;

import app.core.stat.StatLogger;
import app.core.user.UserInfoHelper;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.NewestAdapter;

public class NewLiveListFragment extends BaseLiveListFragment {

    @Override
    public String getTabIndex() {
        return "newlist";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.grid_pager_live_new);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.videoapp.example/v1/live/stream/newest_list";
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return "最新页";
    }

    /**
     * No extra rows are inserted into this list, so the stat position is the data index plus one;
     * for example, index 0 is reported as 1.
     */
    @Override
    protected int getStatLivePosition(int position) {
        return position + 1;
    }

    /**
     * The stat log and the extra JSON carry the converted position, while toLive gets the raw data
     * index.
     */
    @Override
    protected void clickItem(Video video, View anchorView, int position) {
        int finalPosition = getStatLivePosition(position);
        String oldOrigin = getStatLiveOrigin(position);
        LiveStat.statLiveClick(oldOrigin, video, isVideoPlaying(anchorView), finalPosition);
        String origin = LiveStat.generateLiveClickExtraJson(oldOrigin, finalPosition);
        UserInfoHelper.toLive(getActivity(), video, getTabIndex(), position, 1009, origin);

        LiveHelper.cacheLoadSwitchLives(NewestAdapter.filterLives(mData), video, getRequestUrl());
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            StatLogger.onEvent("mobile_new_page_visit");
        }
    }
}

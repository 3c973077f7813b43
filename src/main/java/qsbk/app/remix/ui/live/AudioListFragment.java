/*
 * Turns the live list into an audio-room list. It supplies its own layout, title, request
 * endpoint, tab index "audiolist", an empty state with no action button, and one fixed stat origin
 * for every position.
 */
package qsbk.app.remix.ui.live;

import app.core.stat.StatLogger;
import qsbk.app.remix.R;

public class AudioListFragment extends LiveListFragment {

    @Override
    public void forceRefreshIfNeed() {
        // Runs the parent's superForceRefreshIfNeed first, then logs the page-visit event only
        // while the fragment is visible to the user.
        superForceRefreshIfNeed();
        if (isVisibleToUser()) {
            StatLogger.onEvent("mobile_social_page_visit");
        }
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return "交友页";
    }

    @Override
    public String getTabIndex() {
        return "audiolist";
    }

    @Override
    protected void setEmptyContent() {
        // The empty state has a blank button label and a null listener, unlike the base version,
        // whose button leads to the feed tab.
        mEmptyPlaceholderView.setEmptyContent(false, R.drawable.has_no_audio,
                getString(R.string.no_audio_list_data), 0,
                "", null);
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_list;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.action_audio);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.app.example/v1/audio/stream/list";
    }

}

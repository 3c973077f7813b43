/*
 * Reuses MessageFragment with a tab layout, and logs a page-visit event whenever the refresh check
 * runs while visible to the user.
 */
package qsbk.app.remix.ui.message;

import app.core.stat.StatLogger;
import qsbk.app.remix.R;

public class MessageTabFragment extends MessageFragment {

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            StatLogger.onEvent("mobile_message_page_visit");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_tab;
    }
}

/*
 * Base for live-room presenters. It keeps the activity as a LiveBaseActivity when it is one,
 * otherwise mActivity stays null.
 */
package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.LivePushActivity;

public abstract class LivePresenter extends BasePresenter {
    protected LiveBaseActivity mActivity;

    public LivePresenter(FragmentActivity activity) {
        super(activity);
        if (activity instanceof LiveBaseActivity) {
            mActivity = (LiveBaseActivity) activity;
        }
    }

    protected boolean isAnchor() {
        // A null mActivity is not a LivePushActivity, so it counts as a viewer.
        return mActivity instanceof LivePushActivity;
    }

    public boolean filterMessage(LiveMessage item) {
        return false;
    }
}

/*
 * Gives presenters access to their host activity and ties their attach and detach hooks to its
 * lifecycle. The constructor registers the presenter with ActivityLifecycleHub, and onCreate and
 * onDestroy forward to attachActivity and detachActivity, which subclasses override; the base
 * versions only log. Helpers for strings, views, finishing and delayed posts delegate to the
 * activity, and the posting helpers do nothing when the host is not a BaseActivity.
 */
package qsbk.app.live.presenter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ActivityLifecycleHub;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;

public abstract class BasePresenter implements DefaultLifecycleObserver {

    protected FragmentActivity mParentActivity;
    protected BaseActivity mBaseActivity;

    public BasePresenter(FragmentActivity parentActivity) {
        mParentActivity = parentActivity;
        // mBaseActivity stays null for hosts that are not BaseActivity, and the resume and posting
        // helpers check for that before use.
        if (mParentActivity instanceof BaseActivity) {
            mBaseActivity = (BaseActivity) mParentActivity;
        }
        ActivityLifecycleHub.INSTANCE.addObserver(parentActivity, this);
    }

    protected void attachActivity(FragmentActivity activity) {
        RemixLogger.d(getClass().getSimpleName() + " attachActivity");
    }

    protected void detachActivity() {
        RemixLogger.d(getClass().getSimpleName() + " detachActivity");
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        attachActivity(mParentActivity);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        detachActivity();
    }

    public String getString(@StringRes int strId) {
        return AppHelper.getString(strId);
    }

    public final String getString(@StringRes int strId, Object... formatArgs) {
        return AppHelper.getString(strId, formatArgs);
    }

    public <T extends View> T findViewById(int id) {
        return mParentActivity.findViewById(id);
    }

    public FragmentActivity getActivity() {
        return mParentActivity;
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public boolean isOnResume() {
        return mBaseActivity != null && mBaseActivity.isOnResume;
    }

    public boolean isFinishing() {
        // A null activity counts as finishing, so callers can skip work once no host is held.
        return mParentActivity == null || mParentActivity.isFinishing();
    }

    public void finish() {
        if (mParentActivity != null) {
            mParentActivity.finish();
        }
    }

    public void removeDelayed(Runnable runnable) {
        if (mBaseActivity != null) {
            mBaseActivity.removeDelayed(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (mBaseActivity != null) {
            mBaseActivity.postDelayed(runnable, delay);
        }
    }

    public void postDelayed(Runnable runnable) {
        // A zero delay is still passed to BaseActivity.postDelayed, so nothing runs when the host
        // is not a BaseActivity.
        postDelayed(runnable, 0);
    }
}

/*
 * Tracks whether a fragment is really on screen and provides layout, view, click and activity
 * helpers for subclasses. Visibility is recomputed by checkVisibility from four inputs: the host
 * activity being resumed, the parent BaseFragment being visible, the framework's own isVisible(),
 * and the user-visible hint. Lifecycle callbacks, hidden changes, window attach and detach of the
 * root view, and parent notifications all feed into that check. A parent fragment keeps a listener
 * list, and each child BaseFragment registers itself there in onAttach, so a change in a parent's
 * visibility makes its children recompute theirs. Helpers that need the host go through mActivity
 * and quietly do nothing when it is null.
 */
package qsbk.app.core.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.RemixLogger;

public abstract class BaseFragment extends Fragment implements View.OnAttachStateChangeListener, OnFragmentVisibilityChangedListener {
    private static final String TAG = "BaseFragment";

    /** Fragment的可见性改变后是否需要刷新再次展示，可用于上层业务复写 */
    public void forceRefreshIfNeed() {
        // 可以复写，在可见性改变时强制刷新数据
    }


    /** Fragment隐藏后再次展示的处理，可用于上层业务复写 */
    public void reVisibleIfNeed() {
    }

    /**
     * Host cast to BaseActivity; null when the host is some other Activity or after onDetach,
     * which turns the dialog and post helpers into no-ops.
     */
    @Nullable
    private BaseActivity mActivity;
    /**
     * Enclosing BaseFragment, set only while attached; its visibility gates this fragment's
     * visibility.
     */
    private BaseFragment localParentFragment;
    /**
     * Created lazily on the first add; child BaseFragments register here so they are told when
     * this fragment's visibility flips.
     */
    private List<OnFragmentVisibilityChangedListener> mOnVisibilityChangedListeners;
    /**
     * Mirrors onResume (true) and onPause (false); it starts false, so nothing counts as visible
     * before the first resume.
     */
    private boolean isParentActivityVisible;
    private boolean isVisible;

    protected static final int RE_VISIBLE_STATE_FALSE = -1;
    protected static final int RE_VISIBLE_STATE_INIT = 0;
    protected static final int RE_VISIBLE_STATE_TRUE = 1;
    /**
     * Moves from INIT to TRUE the first time the fragment becomes visible, from TRUE to FALSE when
     * it is hidden, and from FALSE back to TRUE when it is shown again. reVisibleIfNeed fires only
     * on that last step, so it never runs for the very first showing.
     */
    private int mReVisibleState = RE_VISIBLE_STATE_INIT;

    //return true,you can use view object to check style
    private boolean setVisibility(View view, int visibility) {
        // Returns true only when a view was found and updated, which lets callers tell a missing
        // view apart.
        boolean ret = false;

        if (view != null) {
            view.setVisibility(visibility);
            ret = true;
        }

        return ret;
    }

    public void addOnVisibilityChangedListener(OnFragmentVisibilityChangedListener l) {
        if (l == null) {
            return;
        }
        // Null-checked because the list is built only on the first registration.
        if (mOnVisibilityChangedListeners == null) {
            mOnVisibilityChangedListeners = new ArrayList<>();
        }
        mOnVisibilityChangedListeners.add(l);
    }

    protected boolean bindClick(int resId) {
        return bindClick(findViewById(resId));
    }

    /**
     * 检查当前Fragment状态是否发生改变
     *
     * @param isFragmentShowInUser 期望的展示状态
     */
    protected void checkVisibility(boolean isFragmentShowInUser) {
        // The argument serves only as an early-exit filter; the real state is recomputed below
        // from other conditions. Example: at onAttach isVisible is false and the expected value is
        // true, so the check goes on, but isParentActivityVisible is still false, so the result
        // stays false and no event fires.
        if (isFragmentShowInUser == isVisible) {
            info("checkVisibility: expected(%b) = isVisible, return", isFragmentShowInUser);
            return;
        }

        boolean isLocalParentVisible = isParentActivityVisible && (localParentFragment == null || localParentFragment.isVisibleToUser());
        // ① local parent fragment is visible
        // ② super.isVisible(): 只有 fragment 可见状态被交给了系统，且外界没有移除 fragment 时才算可见
        // ③ UserVisibleHint: 这是 ViewPager + Fragment 时才需要判断的条件
        boolean currentIsVisible = isLocalParentVisible && super.isVisible() && getUserVisibleHint();
        info("checkVisibility: %b = %b(parent) && %b(visible) && %b(hint)", currentIsVisible, isLocalParentVisible, super.isVisible(), getUserVisibleHint());
        // isVisible is stored before listeners are notified because children read it back through
        // isVisibleToUser while they handle the event.
        if (currentIsVisible != this.isVisible) {
            this.isVisible = currentIsVisible;
            onVisibilityChanged(isVisible);
        }
    }


    /**
     * 一行代码完成 View层级查找 & 强制转换操作
     *
     * @param resId 要查找View的Id
     * @param <T>   View的类型
     * @return null or view
     */
    public <T extends View> T findViewById(int resId) {
        View sourceView = getView();
        // Returns null before onCreateView or after the view is destroyed; every helper built on
        // it tolerates that null.
        return sourceView != null ? sourceView.findViewById(resId) : null;
    }

    public void hideSavingDialog() {
        if (mActivity != null) {
            mActivity.hideSavingDialog();
        }
    }

    public boolean isVisibleToUser() {
        return isVisible;
    }

    /**
     * 初始化数据<br>
     * 此时view已经被初始化，可以直接调用findViewById(viewId)查找view
     */
    protected abstract void initData();

    /**
     * 初始化view，findViewById(viewId)
     */
    protected abstract void initView();

    /**
     * 获取布局文件资源Id
     *
     * @return 布局文件资源
     */
    protected abstract int getLayoutId();

    /**
     * Runs again each time the view is recreated. initView comes before initData so that data code
     * can rely on the views already being looked up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // call back every times when view is recreated
        initView();
        initData();
    }

    protected void onActivityVisibilityChanged(boolean isParentActivityVisible) {
        info("onActivityVisibilityChanged: isVisible = %b", isParentActivityVisible);
        this.isParentActivityVisible = isParentActivityVisible;
        // Routes through the wrapper, so pause and resume also drive the re-visible state and
        // forceRefreshIfNeed.
        checkVisibilityAndWrapIfNeed(isParentActivityVisible);
    }

    /** 检查Fragment的可见性 & 是否需要进行处理 */
    private void checkVisibilityAndWrapIfNeed(boolean isFragmentShowInUser) {
        // 首先检查可见性是否发生改变
        checkVisibility(isFragmentShowInUser);
        // 根据可见性是否为true进行分发处理
        if (isVisibleToUser()) {
            // 已经展示了，如果hidden后需要重新展示，则先进行展示
            if (mReVisibleState == RE_VISIBLE_STATE_FALSE) {
                reVisibleIfNeed();
            }
            mReVisibleState = RE_VISIBLE_STATE_TRUE;
        } else if (mReVisibleState == RE_VISIBLE_STATE_TRUE) {
            // 如果之前是可见状态，需要转为不可见
            mReVisibleState = RE_VISIBLE_STATE_FALSE;
        }
        // 强制刷新
        forceRefreshIfNeed();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        info("onAttach() called");
        super.onAttach(context);
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
        Fragment parentFragment = getParentFragment();
        // Only BaseFragment parents take part in the visibility chain; for any other parent, only
        // the activity state and this fragment's own flags count.
        if (parentFragment instanceof BaseFragment) {
            localParentFragment = (BaseFragment) parentFragment;
            localParentFragment.addOnVisibilityChangedListener(this);
        }
        // 主动触发一次visibility的检测
        checkVisibility(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the inflated root is not attached here; the fragment manager
        // adds it to the container itself.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        info("onDetach() called");
        // 从父Fragment移除可见性监听
        if (localParentFragment != null) {
            // Unregistering first stops the parent from calling back into a fragment that is being
            // detached.
            localParentFragment.removeOnVisibilityChangedListener(this);
        }
        super.onDetach();
        // localParentFragment is cleared only after the final check, because checkVisibility still
        // reads it; the forced check lets a visible fragment report false on its way out.
        mActivity = null;
        // 此时需要主动进行visibility事件触发
        checkVisibility(false);
        localParentFragment = null;
    }

    @Override
    public void onFragmentVisibilityChanged(boolean isFragmentShowInParentScope) {
        info("onFragmentVisibilityChanged: isVisible = %b", isFragmentShowInParentScope);
        // 可见性发生变化了，需要进行检查处理
        checkVisibilityAndWrapIfNeed(isFragmentShowInParentScope);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        info("onHiddenChanged: hidden = %b", hidden);
        super.onHiddenChanged(hidden);
        // hidden值为true时，fragment处于隐藏状态; 否则，fragment处于展示状态
        checkVisibilityAndWrapIfNeed(!hidden);
    }

    @Override
    public void onPause() {
        info("onPause() called");
        super.onPause();
        onActivityVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        info("onResume() called");
        super.onResume();
        onActivityVisibilityChanged(true);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        info("onViewAttachedToWindow() called");
        checkVisibility(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering for attach state lets window attach and detach of the root view trigger
        // visibility checks through the two callbacks below.
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        info("onViewDetachedFromWindow() called");
        checkVisibility(false);
    }

    /**
     * Override hook that notifies each registered child; overrides should call super or children
     * will stop following this fragment.
     */
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        if (CollectionUtils.isNotNullAndEmpty(mOnVisibilityChangedListeners)) {
            for (OnFragmentVisibilityChangedListener item : mOnVisibilityChangedListeners) {
                item.onFragmentVisibilityChanged(isVisibleToUser);
            }
        }
    }

    protected void post(Runnable action) {
        // A zero delay still queues the action on the host instead of running it now; without a
        // BaseActivity host it is dropped.
        postDelayed(action, 0);
    }

    protected void postDelayed(Runnable action, long delay) {
        if (mActivity != null) {
            mActivity.postDelayed(action, delay);
        }
    }

    protected void removeDelayed(Runnable action) {
        if (mActivity != null) {
            mActivity.removeDelayed(action);
        }
    }

    public void removeOnVisibilityChangedListener(OnFragmentVisibilityChangedListener l) {
        if (l == null) {
            return;
        }
        // Skips the remove when the list was never created or is empty.
        if (CollectionUtils.isNotNullAndEmpty(mOnVisibilityChangedListeners)) {
            mOnVisibilityChangedListeners.remove(l);
        }
    }

    //return true,you can use view object to check style
    protected boolean setGone(int resId) {
        return setGone(resId, false);
    }

    protected boolean setInvisible(int resId) {
        return setVisible(resId, false);
    }

    protected void setTitle(String title) {
        // Works only when the layout contains a TextView with id tv_title; otherwise it does
        // nothing.
        TextView titleTV = findViewById(R.id.tv_title);
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        info("setUserVisibleHint: isVisibleToUser = %b", isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        checkVisibilityAndWrapIfNeed(isVisibleToUser);
    }

    protected boolean setVisible(int resId) {
        return setVisible(resId, true);
    }

    public void showSavingDialog(int res) {
        if (mActivity != null) {
            mActivity.showSavingDialog(res);
        }
    }

    protected boolean startActivity(Class<? extends Activity> activity) {
        // Falls back to getContext() when no Activity is returned; with neither one, nothing is
        // started and false comes back.
        Context context = getActivity();
        if (context == null) {
            info("startActivity: getActivity() is null, try to getContext()");
            context = getContext();
        }
        if (context == null) {
            info("startActivity: context is null, return");
            return false;
        }
        try {
            startActivity(new Intent(context, activity));
            return true;
        } catch (Exception e) {
            RemixLogger.e(TAG, "startActivity: occur an error", e);
            e.printStackTrace();
        }
        return false;
    }

    protected boolean bindClick(View view) {
        // Binds the fragment itself as the click handler only when the subclass implements
        // View.OnClickListener; otherwise it returns false.
        if (this instanceof View.OnClickListener) {
            return bindClick(view, (View.OnClickListener) this);
        } else {
            return false;
        }
    }

    protected boolean setGone(int resId, boolean showGone) {
        return setGone(findViewById(resId), showGone);
    }

    protected boolean setInvisible(View view) {
        return setVisible(view, false);
    }

    protected boolean setVisible(int resId, boolean value) {
        return setVisible(findViewById(resId), value);
    }

    protected boolean setGone(View view) {
        return setGone(view, false);
    }

    protected boolean setVisible(View view) {
        return setVisible(view, true);
    }

    public void showSavingDialog(String msg) {
        if (mActivity != null) {
            mActivity.showSavingDialog(msg);
        }
    }

    private void info(String format, Object... args) {
    }

    protected boolean bindClick(int resId, View.OnClickListener listener) {
        return bindClick(findViewById(resId), listener);
    }

    protected void setGone(View... viewArrays) {
        // Applies the single-view setGone to each entry; null entries are skipped by
        // setVisibility.
        for (View view : viewArrays) {
            setGone(view);
        }
    }

    protected boolean setVisible(View view, boolean value) {
        // false maps to INVISIBLE, so the view keeps its layout space while hidden.
        return setVisibility(view, value ? View.VISIBLE : View.INVISIBLE);
    }

    protected boolean bindClick(View view, View.OnClickListener onClickListener) {
        // Returns false and changes nothing when either the view or the listener is null.
        if (view != null && onClickListener != null) {
            view.setOnClickListener(onClickListener);
            return true;
        } else {
            return false;
        }
    }

    protected boolean setGone(View view, boolean showGone) {
        return setVisibility(view, showGone ? View.VISIBLE : View.GONE);
    }
}

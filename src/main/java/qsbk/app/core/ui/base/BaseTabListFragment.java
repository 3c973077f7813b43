/*
 * Fragment base for a tabbed list page built on a RefreshRecyclerView. It reloads the list when
 * the fragment is visible and empty, clears rows when the signed-in user id changes, and turns a
 * tab click into a reload or a scroll back to the top. forceRefreshIfNeed overrides the base
 * fragment's hook and combines the user check, the visibility check and the optional login check.
 * forceRefresh is the unconditional path: it scrolls to the top, re-enables refresh and loads. A
 * tab click at the top calls forceRefresh directly, so it reloads even when rows are present.
 */
package qsbk.app.core.ui.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import qsbk.app.core.R;
import app.core.user.UserInfoHelper;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.listener.LoadCallback;

/**
 * 带Tab的列表页面基类
 */
public abstract class BaseTabListFragment<T> extends BaseFragment implements EmptyPlaceholderView.EmptyClickListener, LoadCallback {
    protected RefreshRecyclerView<T> mRefreshRecyclerView;
    /**
     * Set in initData and updated by forceRefreshIfNeed, which clears the list whenever the
     * current user id differs from it.
     */
    private long mLastVisibleUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_list;
    }

    @Override
    protected void initData() {
        //缓存用户ID
        mLastVisibleUserId = UserInfoHelper.getUserId();
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresh_recycler_view);
        // The tag is the concrete subclass's simple name, so each subclass sets a distinct one.
        mRefreshRecyclerView.setRefreshTag(getClass().getSimpleName());
    }

    /**
     * 强制刷新
     * 忽略已经加载的数据是否为空
     */
    public void forceRefresh() {
        if (mRefreshRecyclerView != null) {
            LinearLayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                // A result of -1, meaning no item is fully visible, also differs from 0 and sends
                // the list to the top.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    //第一个可见的item不是第一项
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
            // This undoes the disabling done by forceRefreshIfNeed when the not-logged-in
            // placeholder is shown.
            mRefreshRecyclerView.setEnabled(true);
            mRefreshRecyclerView.forceRefresh();
        }
    }

    /**
     * 强制刷新，如果没有数据的话
     */
    @Override
    public void forceRefreshIfNeed() {
        // The user id is compared before visibility, so rows of a previous account are dropped
        // even while hidden; the emptied list then reloads once visible.
        if (mLastVisibleUserId != UserInfoHelper.getUserId()) {
            //切换用户，清空数据
            clearData();
            mLastVisibleUserId = UserInfoHelper.getUserId();
        }
        if (isVisibleToUser() && isNeedRefresh()) {
            //不可见状态下，拒绝刷新
            //当前可见并且没有数据的情况
            boolean isNotLogin = checkUserLogin() && mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(getNotLoginText(), getActivity());
            if (isNotLogin) {
                //未登录，禁用刷新
                mRefreshRecyclerView.setEnabled(false);
            } else {
                forceRefresh();
            }
        }
    }

    protected boolean checkUserLogin() {
        return false;
    }

    protected String getNotLoginText() {
        return "暂未登录";
    }

    protected void clearData() {
        // The adapter guard protects calls from forceRefreshIfNeed made before the list has an
        // adapter.
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.getAdapter() != null) {
            mRefreshRecyclerView.clearData();
        }
    }

    @Override
    public void onTabClick() {
        LinearLayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            // Here the click reloads directly, with no visibility or login gate, whenever the list
            // is at the top or empty.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || isNeedRefresh()) {
                //第一个可见的item是第一项或者当前没有数据
                forceRefresh();
            } else {
                if (mRefreshRecyclerView.getRecyclerView() != null) {
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int max = getMaxSmoothScrollPosition();
                    // With the default max of 10, from item 30 the list jumps to 10 and
                    // smooth-scrolls to 0; from item 4 it smooth-scrolls all the way.
                    if (position >= max) {
                        mRefreshRecyclerView.getRecyclerView().scrollToPosition(max);
                    }
                    mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
            }
        }
    }

    protected GridLayoutManager getLayoutManager() {
        // Returns null before initView, which makes onTabClick and forceRefresh skip their
        // scrolling.
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getGridLayoutManager() : null;
    }

    /**
     * 最大滑动位置
     */
    protected int getMaxSmoothScrollPosition() {
        return 10;
    }

    protected boolean isNeedRefresh() {
        // Data emptiness is the only reload condition used by the gate and by onTabClick.
        return mRefreshRecyclerView != null && mRefreshRecyclerView.isDataEmpty();
    }

    @Override
    public void onEmptyClick(View view) {
        // A tap on the placeholder skips all gating and reloads immediately.
        forceRefresh();
    }
}

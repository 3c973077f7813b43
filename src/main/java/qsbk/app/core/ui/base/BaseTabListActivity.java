/*
 * Base activity for a tabbed list screen built on a RefreshRecyclerView. It reloads the list when
 * the screen resumes with no rows, clears rows when the signed-in user id changes, and turns a tab
 * click into either a reload or a scroll back to the top. forceRefreshIfNeed is the shared gate
 * used by onResume and onTabClick. It clears stale data first, then loads only when the screen is
 * visible and empty, unless a subclass opts into the login check and the empty view reports no
 * user. Until initView sets mRefreshRecyclerView, most list methods fall through without effect.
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
 * 带Tab的列表界面
 */
public abstract class BaseTabListActivity<T> extends BaseActivity implements EmptyPlaceholderView.EmptyClickListener, LoadCallback {
    public RefreshRecyclerView<T> mRefreshRecyclerView;
    /**
     * Set in initData and compared in forceRefreshIfNeed; a different current user id clears
     * the list and updates this id.
     */
    private long mLastVisibleUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_list;
    }

    @Override
    protected void initData() {
        //缓存用户ID
        mLastVisibleUserId = UserInfoHelper.getUserId();
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresh_recycler_view);
        mRefreshRecyclerView.setRefreshTag(getClass().getSimpleName());
    }

    public boolean isVisibleToUser() {
        // Visible means resumed as tracked by the base activity; forceRefreshIfNeed will not load
        // while this is false.
        return isOnResume;
    }

    /**
     * 强制刷新
     * 忽略已经加载的数据是否为空
     */
    public void forceRefresh() {
        if (mRefreshRecyclerView != null) {
            LinearLayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                // The method returns RecyclerView.NO_POSITION (-1) when no item is fully shown,
                // which also differs from 0, so that case jumps to the top before reloading too.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    //第一个可见的item不是第一项
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
            //要开启刷新
            mRefreshRecyclerView.setEnabled(true);
            // Refresh is enabled just before loading because forceRefreshIfNeed turns it off while
            // the not-logged-in placeholder is shown.
            mRefreshRecyclerView.forceRefresh();
        }
    }

    /**
     * 强制刷新，如果没有数据的话
     */
    public void forceRefreshIfNeed() {
        // The user check runs before the visibility check, so a switched account loses its old
        // rows even while hidden; the now empty list then triggers a reload once visible.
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

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-runs the gate, so returning to this screen reloads an empty list or a
        // changed user's list.
        forceRefreshIfNeed();
    }

    protected String getNotLoginText() {
        return "暂未登录";
    }

    protected void clearData() {
        // The adapter guard matters because forceRefreshIfNeed can reach here before a list is
        // attached.
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.getAdapter() != null) {
            mRefreshRecyclerView.clearData();
        }
    }

    @Override
    public void onTabClick() {
        LinearLayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            // At the top or with no rows, the click goes through the gate, so a paused screen or a
            // logged-out state still blocks the load.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || isNeedRefresh()) {
                //第一个可见的item是第一项或者当前没有数据
                forceRefreshIfNeed();
            } else {
                if (mRefreshRecyclerView.getRecyclerView() != null) {
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int max = getMaxSmoothScrollPosition();
                    // Long distances are shortened: with the default max of 10 and item 25 first
                    // fully visible, the list jumps to 10 and then smooth-scrolls to 0; from item
                    // 6 it smooth-scrolls the whole way.
                    if (position >= max) {
                        mRefreshRecyclerView.getRecyclerView().scrollToPosition(max);
                    }
                    mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
            }
        }
    }

    protected GridLayoutManager getLayoutManager() {
        // GridLayoutManager extends LinearLayoutManager, so callers can hold it as the linear
        // type.
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getGridLayoutManager() : null;
    }

    /**
     * 最大滑动位置
     */
    protected int getMaxSmoothScrollPosition() {
        return 10;
    }

    protected boolean isNeedRefresh() {
        // An empty list is the only trigger; a missing list reads as needing nothing.
        return mRefreshRecyclerView != null && mRefreshRecyclerView.isDataEmpty();
    }

    @Override
    public void onEmptyClick(View view) {
        // Tapping the placeholder reloads at once, bypassing the visibility and login checks.
        forceRefresh();
    }
}

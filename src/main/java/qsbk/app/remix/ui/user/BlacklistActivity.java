/*
 * Shows the signed-in user's blocked users in a paged list with pull-to-refresh, and lets the user
 * remove entries from it. initData wires up the RecyclerView and then calls forceRefresh to load
 * page 1. After that, downward scrolls or upward touch gestures call doLoadMore, which advances
 * mIndex and calls onLoad when the end of the list is near. mIndex, mHasMore and isLoading are
 * shared by the scroll listener, the touch listener and the request callbacks, and together they
 * gate paging. deleteUserFormBlacklist posts an unblock request and drops the user from mItems on
 * success, and onDestroy releases each listed user's avatar from the image cache.
 */
package qsbk.app.remix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.BlacklistAdapter;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * 黑名单管理
 */
public class BlacklistActivity extends BaseActivity {

    private static final int COLUMN_NUM = 2;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyPlaceholderView mEmpty;
    private ArrayList<User> mItems = new ArrayList<>();
    private BlacklistAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * 1-based page number sent as the "page" parameter; the value 1 means a refresh that replaces
     * mItems instead of appending to them.
     */
    private int mIndex = 1;
    /**
     * Cleared when a page returns no users, which stops load-more; only a later page that returns
     * users sets it back to true.
     */
    private boolean mHasMore = true;
    private boolean isLoading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Only a quick double tap on the title scrolls. When the first fully visible row
                // is past 20, the list jumps to row 20 first, so the smooth scroll covers at most
                // 20 rows.
                if (AppRouter.isFastDoubleClick()) {
                    if (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 20) {
                        mRecyclerView.scrollToPosition(20);
                    }
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmpty = this.findViewById(R.id.empty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        setUp();
        setTitle(this.getString(R.string.setting_blacklist));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 so that onSuccess clears the old rows before adding the fresh
                // ones.
                mIndex = 1;
                onLoad();
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new BlacklistAdapter(getActivity(), mItems);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && mHasMore) {
                    // Only downward scrolls (dy > 0) try to page; doLoadMore then checks whether
                    // the end of the list is near.
                    if (dy > 0) {
                        doLoadMore();
                    }
                }
                // Pull-to-refresh is enabled only while row 0 is fully visible, so the swipe
                // gesture does not compete with scrolling the list back up.
                mSwipeRefreshLayout.setEnabled(mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            public int mLastY;
            public int mStartY;
            private int mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // There is no break here: a MOVE records the current Y and falls through
                        // to the same load check as UP.
                        mLastY = (int) event.getY();
                    case MotionEvent.ACTION_UP:
                        // Loads when the finger has moved up by at least the touch slop since
                        // DOWN; for example, a start of 500, a last Y of 480 and a slop of 16 give
                        // 20 >= 16. The check also passes while mStartY is 0, as it is before any
                        // DOWN.
                        if ((mStartY - mLastY >= mTouchSlop || mStartY == 0) && !isLoading && mHasMore) {
                            doLoadMore();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mStartY = (int) event.getY();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event for the RecyclerView's own scrolling.
                return false;
            }
        });
        mRecyclerView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        forceRefresh();
    }

    private void doLoadMore() {
        int visiblecount = mLayoutManager.getChildCount();
        int totalcount = mLayoutManager.getItemCount();
        int firstvisiblepos = mLayoutManager.findFirstVisibleItemPosition();
        // Pages when the last visible row is within two of the end; for example, a first visible
        // row of 15, 4 children and 20 items give 19 >= 18, so page 2 is requested.
        if (firstvisiblepos + visiblecount >= totalcount - 2) {
            mIndex++;
            onLoad();
        }
    }

    private void forceRefresh() {
        // Posting defers the spinner and the first request to the view's message queue instead of
        // running them inside initData.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                onLoad();
            }
        });
    }

    private void onLoad() {
        // Set before the request so the listeners cannot start a second page while this one is in
        // flight; onFinished clears it.
        isLoading = true;
        final String url = String.format("https://api.app.example/v1/user/blocklist", AccountManager.getInstance().getUserId());
        HttpClient.getInstance().get(url, new RequestCallback() {
            // Records whether onSuccess ran; onFinished reads it to step mIndex back after a
            // failed page.
            private boolean mLoaded;

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap();
                map.put("page", mIndex + "");
                // Fixed page size of 20 users per request.
                map.put("count", "20");
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mLoaded = true;
                // Clearing only on page 1 makes a refresh replace the list, while later pages
                // append to it.
                if (mIndex == 1) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
                List<User> list = BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<User>>() {
                });
                // A null or empty result ends paging and leaves the rows already shown in place.
                if (list != null && list.size() > 0) {
                    mHasMore = true;
                    mItems.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {//无数据时不再加载更多
                    mHasMore = false;
                }
                // The placeholder is recomputed after every page, so an empty first page shows the
                // blacklist_empty message.
                setupEmpty();
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed page is requested again on the next load-more.
                if (!mLoaded && mIndex > 1) {
                    mIndex--;
                }
                isLoading = false;
            }
        });
    }

    private void setupEmpty() {
        // True when at least one user is listed; it is passed to setEmptyContent together with the
        // empty icon and text.
        boolean hasMsgs = mItems != null && !(mItems.isEmpty());
        mEmpty.setEmptyContent(hasMsgs, R.drawable.ic_common_empty, R.string.blacklist_empty);
    }

    public void deleteUserFormBlacklist(final User user) {
        // Returns without a request when there is no user or nobody is signed in.
        if (user == null || !AppRouter.isLogin()) {
            return;
        }
        final String url = String.format("https://api.app.example/v1/user/%s/unblock", user.id);
        HttpClient.getInstance().post(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap();
                // The request identifies the blocked user by that user's origin fields.
                map.put("f_source", user.getOriginStr());
                map.put("f_uid", user.getOriginIdStr());
                return map;
            }

            @Override
            public void onPreExecute() {
                // The saving dialog stays up from before the request until onFinished hides it.
                showSavingDialog(R.string.blacklist_delete_processing);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                ToastUtils.Short(R.string.blacklist_delete_success);
                // indexOf relies on User.equals; if the user is no longer listed, the rows stay as
                // they are but the placeholder is still updated.
                int idx = mItems.indexOf(user);
                if (idx != -1) {
                    mItems.remove(idx);
                    // Removing by index and notifying only that row animates the single removal
                    // instead of rebinding the whole list.
                    mAdapter.notifyItemRemoved(idx);
                }
                setupEmpty();
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //图片缓存清空
        for (int i = 0; i < mItems.size(); i++) {
            // Releases each listed user's headUrl from the image cache when the screen is
            // destroyed.
            AppRouter.releaseFrescoCache(mItems.get(i).headUrl);
        }
    }
}

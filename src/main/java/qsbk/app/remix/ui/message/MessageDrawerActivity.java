/*
 * Shows one category of notices, chosen by the "from" extra, as a paged list. A pull at the top
 * reloads it, and a pull at the bottom or scrolling loads more. initView binds the views; initData
 * sets the title, adapter and listeners and then starts the first load. onLoad picks the endpoint
 * for mFrom, and its callback replaces or appends pages in mItems. The refresh listener, the
 * scroll listener and the callback share isLoading, hasMore and mIndex to gate extra loads and to
 * track the next page. onResume reloads when the logged-in account has changed or the list is
 * empty.
 */
package qsbk.app.remix.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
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
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Message;
import qsbk.app.remix.ui.adapter.MessageAdapter;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

@Route(path = "/message/reward")
public class MessageDrawerActivity extends BaseActivity implements EmptyPlaceholderView.EmptyClickListener {
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmpty;
    private MessageAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Backing list shared with MessageAdapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same instance.
     */
    private ArrayList<Message> mItems = new ArrayList<>();

    /**
     * True from the start of a request until onFinished. Bottom pulls and scroll-triggered loads
     * are skipped while it is set.
     */
    private boolean isLoading = false;
    /**
     * Set false when a page comes back empty or a request fails, which stops scroll-triggered
     * loading. A bottom pull can still try again.
     */
    private boolean hasMore = true;
    /**
     * One-based page to request next. While it is 1, the next success replaces the list instead of
     * appending to it.
     */
    private int mIndex = 1;
    /**
     * Sent as the anchor parameter only when positive, and reset to 0 on every fresh load.
     */
    private long mAnchor = 0;
    /**
     * User ID recorded at the last load; onResume compares it with the current one to spot an
     * account switch.
     */
    private long mLastVisibleUserId;


    @Autowired(name = "from")
    public String mFrom;

    /**
     * Returns true only when nobody is logged in. In that case the list is hidden and pulling is
     * disabled. The network placeholder is shown, or, if that one did not show, the not-logged-in
     * placeholder; when either appears, stale items are cleared. When logged in, it shows the list
     * but hides the placeholder only if there are items, so an empty-state placeholder stays
     * visible.
     */
    private boolean checkNetworkandLoginError() {
        if (!AppRouter.isLogin()) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            if (mEmpty.showIfNetworkNotWell(getActivity(), this) || mEmpty.showIfUserNotLogin(R.string.message_not_login, getActivity())) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (mItems != null && !mItems.isEmpty()) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            if (mItems != null && !mItems.isEmpty()) {
                mEmpty.hide();
            }
            return false;

        }
    }


    /**
     * Drops Fresco's cached images for every avatar and every non-null icon in the list; onDestroy
     * calls it when the screen closes.
     */
    private void deleteMessageImageCache() {
        for (int i = 0; i < mItems.size(); ++i) {
            Message pair = mItems.get(i);
            AppRouter.releaseFrescoCache(pair.getUserAvatar());
            if (pair.icon != null) {
                AppRouter.releaseFrescoCache(pair.icon);
            }
        }
    }

    /**
     * Loads the next page once the last visible row is within three of the end. Example: 10
     * children visible from position 25 out of 38 items gives 35 >= 35, so it loads. Starting from
     * position 20 gives 30 < 35, so it only stops the spinner.
     */
    private void doLoadMore() {
        final int visibleCount = mLinearLayoutManager.getChildCount();
        final int totalCount = mLinearLayoutManager.getItemCount();
        final int firstPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        final int MAIN_TAB_SPLIT_SIZE = 3;
        if (visibleCount + firstPosition >= totalCount - MAIN_TAB_SPLIT_SIZE) {
            // Moving off page 1 keeps a bottom-triggered load out of the page-1 branch in
            // onSuccess, which clears the list.
            if (mIndex == 1) {
                ++mIndex;
            }
            onLoad();
        } else {
            // 取消加载
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posting to the refresh layout runs the spinner and the load on the UI thread after the view
     * is ready. Page and anchor are reset so the result replaces the list.
     */
    private void forceRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                mIndex = 1;
                mAnchor = 0;
                onLoad();
            }
        });
    }

    /**
     * When logged out it only shows the placeholder. Otherwise it marks a load as running, records
     * the current user and requests the endpoint that matches mFrom.
     */
    private void onLoad() {
        if (checkNetworkandLoginError()) {
            return;
        }
        isLoading = true;
        mLastVisibleUserId = AccountManager.getInstance().getUserId();

        String url = null;
        if ("article_vote".equals(mFrom)) {
            url = "https://api.yuanbobo.com/v1/notice/votes";
        } else if ("user_follow".equals(mFrom)) {
            url = "https://api.yuanbobo.com/v1/notice/follows";
        } else if ("article_reward".equals(mFrom)) {
            url = "https://api.yuanbobo.com/v1/notice/article_rewards";
        } else if ("family_notice".equals(mFrom)) {
            url = "https://live.yuanbobo.com/v1/family/notice";
        } else if ("community_reply".equals(mFrom) || "community_vote".equals(mFrom)) {
            url = "https://api.yuanbobo.com/v1/notice/community";
        }

        HttpClient.getInstance().get(this, url, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // A first-page response replaces the list, so old items are cleared before the new
                // ones are added.
                if (mIndex == 1) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
                List<Message> items = BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<Message>>() {});
                // An empty or missing batch ends paging. The no-more-content toast shows only when
                // the user pulled up from the bottom.
                hasMore = items != null && items.size() > 0;
                if (hasMore) {
                    mItems.addAll(items);
                    mAdapter.notifyDataSetChanged();
                } else if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutDirection.BOTTOM) {
                    ToastUtils.Short(AppController.getAppContext().getString(R.string.no_more_content));
                }

                // The placeholder depends on the whole list, not just this page, so an empty later
                // page keeps earlier items visible.
                if (mItems == null || mItems.isEmpty()) {
                    mEmpty.show();
                    mEmpty.setMultilineText(R.string.empty_message);
                } else {
                    mEmpty.hide();
                }

                // Re-enables pulling, which checkNetworkandLoginError disables when logged out,
                // and advances the page; the first success moves mIndex from 1 to 2.
                mSwipeRefreshLayout.setEnabled(true);
                ++mIndex;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mAnchor > 0) {
                    params.put("anchor", "" + mAnchor);
                }
                // The page goes out as a string, for example "2" for the second request after a
                // fresh load.
                params.put("page", "" + mIndex);
                return params;
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onFailed(int errorCode, String statusDes) {
                // If items are already shown, a failure keeps them and hides the placeholder. Only
                // an empty list gets the error view, whose click runs onEmptyClick.
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), errorCode, MessageDrawerActivity.this);
                } else {
                    mEmpty.hide();
                }
                hasMore = false;
            }

            @Override
            public void onPreExecute() {

            }
        }, "message_drawer", false);
    }

    /**
     * Copies follow states from the app-wide cache, keyed by platform ID, into follow-type
     * messages. Users missing from the cache keep their current state, and a null entry counts as
     * not followed.
     */
    private void restoreFollowStatus() {
        //与AppController中的关注HashMap对比，更新消息列表中的关注状态
        Map<Long, Boolean> followCache = AppController.getInstance().getFollowCache();
        for (Message message : mItems) {
            if (message.isFollowType()) {
                User user = message.getUser();
                if (followCache.containsKey(user.getPlatformId())) {
                    Boolean isFollow = followCache.get(user.getPlatformId());
                    user.isFollow = isFollow != null && isFollow;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_drawer;
    }

    @Override
    protected void initData() {
        // Reading the extra here sets mFrom whether or not ARouter injection has run.
        Intent intent = getIntent();
        if (intent != null) {
            mFrom = intent.getStringExtra("from");
        }
        // Picks the title from mFrom. article_vote and both community values get the
        // like-your-works title, and any other value falls back to the generic message title.
        setTitle(
                "article_vote".equals(mFrom) || "community_vote".equals(mFrom) || "community_reply".equals(mFrom) ? AppController.getAppContext().getString(R.string.msg_drawer_like_your_works) :
                        "user_follow".equals(mFrom) ? AppController.getAppContext().getString(R.string.msg_drawer_follow_you) :
                                "article_reward".equals(mFrom) ? AppController.getAppContext().getString(R.string.msg_drawer_reward_your_works) :
                                        "family_notice".equals(mFrom) ? AppController.getAppContext().getString(R.string.msg_drawer_message_family) :
                                                AppController.getAppContext().getString(R.string.message));
        // This method uses mSwipeRefreshLayout and mRecyclerView, so initView must have bound them
        // first.
        setUp();
        mLastVisibleUserId = AccountManager.getInstance().getUserId();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                // A top pull restarts at page 1 with no anchor. A bottom pull loads more unless a
                // request is in flight, and doLoadMore itself checks whether the end is near.
                if (direction == SwipeRefreshLayoutDirection.TOP) {
                    mIndex = 1;
                    mAnchor = 0;
                    onLoad();
                } else if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
                    if (!isLoading) {
                        doLoadMore();
                    }
                }
            }
        });

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new MessageAdapter(getActivity(), mItems, true);
        // When the adapter reports a follow, every user_follow message from that user ID is marked
        // as followed and the list is redrawn.
        mAdapter.setFollowListener(new MessageFragment.RestoreFollowListener() {
                                       @Override
                                       public void restoreFollow(User user) {
                                           for (Message message : mItems) {
                                               if (message.type.equals("user_follow") && message.getUser().id == user.id) {
                                                   message.getUser().isFollow = true;
                                               }
                                           }
                                           mAdapter.notifyDataSetChanged();
                                       }
                                   }
        );
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling checks for load-more, and only when more pages may exist
                // and no load is running.
                if (!isLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });
        forceRefresh();
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmpty = findViewById(R.id.empty);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 with RESULT_OK empties the list and hides the placeholder. Request 1007
        // re-syncs follow states from the shared cache whatever the result code.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (mItems != null && !mItems.isEmpty()) {
                mItems.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mEmpty.hide();
        } else if (requestCode == 1007) {
            restoreFollowStatus();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other message screens, the transparent background is set every time, not only
        // when the activity is not the task root.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteMessageImageCache();
    }

    @Override
    public void onEmptyClick(View view) {
        // Retrying from the placeholder hides it and reloads from page 1.
        mEmpty.hide();
        forceRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, the placeholder is already shown and nothing reloads.
        if (checkNetworkandLoginError()) {
            return;
        }
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        // A user other than the one at the last load means the list belongs to another account, so
        // it is emptied and reloaded. With the same user, an empty list is reloaded as well.
        if (mLastVisibleUserId != AccountManager.getInstance().getUserId()) {
            if (mItems != null) {
                mItems.clear();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // try auto-send request.
            forceRefresh();
        } else if (mItems != null && mItems.isEmpty()) {
            forceRefresh();
        }
    }
}

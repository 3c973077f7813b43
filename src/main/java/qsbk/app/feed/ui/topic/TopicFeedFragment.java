/*
 * Shows one feed list for a topic inside the topic detail pager, loaded page by page with position
 * cursors. The topic and category come in as fragment arguments set by newInstance and are read in
 * onCreate. initData then builds the RefreshRecyclerView logic and starts the first load; its
 * callbacks create the FeedListAdapter, build each request's parameters and parse the responses.
 * Later pages send, as cursors, the smallest loaded position for each of the two item kinds,
 * "comm" and "remix". The host activity calls enableRefresh as its header scrolls, and a
 * GridAutoPlayManager plays videos in the grid, pausing when the page is hidden and being released
 * on destroy.
 */
package qsbk.app.feed.ui.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.Topic;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;
import qsbk.app.feed.adapter.FeedListAdapter;
import qsbk.app.feed.adapter.FeedListAdapter.FeedItemWrapper;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.live.widget.player.GridAutoPlayManager;

public class TopicFeedFragment extends BaseFragment {

    private static final String ARGS_TYPE = "type";

    private Topic mTopic;
    private String mType;

    private RefreshRecyclerView<FeedItemWrapper> mRefreshRecyclerView;
    private GridAutoPlayManager mAutoPlayVideoHelper;

    /**
     * These hold the cursors last sent with a request, and both are 0 for a first page.
     */
    private long mCommPosition = 0;
    private long mRemixPosition = 0;

    //获取某个类型的最小position
    private long getLastArticlePosition(String communityType) {
        // Scans from the end of the list and keeps the smallest position among items of the given
        // kind, skipping entries for which getFeedItem returns null. A result of 0 counts as
        // nothing found yet, so the next match replaces it, and 0 is returned if no item matches.
        // For example, comm items at 50, 40 and 45 give 40.
        List<FeedItemWrapper> feedItems = mRefreshRecyclerView.getData();
        long mPosition = 0;
        for (int i = feedItems.size() - 1; i >= 0; i--) {
            FeedItem item = FeedListAdapter.getFeedItem(feedItems, i);
            if (item != null && communityType.equals(item.communityType)) {
                if (mPosition == 0 || item.position < mPosition) {
                    mPosition = item.position;
                }
            }
        }
        return mPosition;
    }

    public static Fragment newInstance(Topic topic, String type) {
        Fragment fragment = new TopicFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", topic);
        bundle.putString(ARGS_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host activity passes true only near full expansion of its header. With fewer than two
     * items the whole view is enabled or disabled; otherwise the view stays enabled and only the
     * pull-up-to-refresh setting follows enable.
     */
    public void enableRefresh(boolean enable) {
        if (null != mRefreshRecyclerView) {
            if (mRefreshRecyclerView.getData().size() < 2) {
                mRefreshRecyclerView.setEnabled(enable);
            } else {
                mRefreshRecyclerView.setEnabled(true);
                mRefreshRecyclerView.setPullUpToRefresh(enable);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_feed;
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<FeedItemWrapper>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<FeedItemWrapper> dataSet) {
                FeedListAdapter adapter = new FeedListAdapter(dataSet, "topic");
                adapter.setOnItemClickListener((parent, view, position, id) -> onFeedItemClick(parent, view, position, id));
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return "https://api.feeds.example/v1/community/index";
            }

            @Override
            public Map<String, String> getRequestParams() {
                // Both cursors are recomputed for every request. A first page sends 0 for both,
                // and a later page sends the smallest positions already loaded for each kind,
                // taken from getLastArticlePosition.
                if (mRefreshRecyclerView.isFirstPage()) {
                    mCommPosition = 0;
                    mRemixPosition = 0;
                } else {
                    mCommPosition = getLastArticlePosition("comm");
                    mRemixPosition = getLastArticlePosition("remix");
                }

                Map<String, String> params = new HashMap<>();
                params.put("comm_position", String.valueOf(mCommPosition));
                params.put("remix_position", String.valueOf(mRemixPosition));
                params.put("cate", mType);
                // topic_id is left out when no topic argument was given.
                if (null != mTopic) {
                    params.put("topic_id", String.valueOf(mTopic.id));
                }

                return params;
            }

            @Override
            public List<FeedItemWrapper> onSuccess(BaseResponse response) {
                // The "data" field is parsed as a list of FeedItem and then wrapped into the
                // adapter's item type.
                List<FeedItem> feedItems = BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<FeedItem>>() {
                });
                return FeedListAdapter.wrap(feedItems);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyView) {
                emptyView.setEmptyContent(false, R.drawable.feed_detail_no_comment, getString(R.string.feed_empty),
                        0, getString(R.string.goto_refresh), btn -> onEmptyButtonClick(btn));
            }

            private void onEmptyButtonClick(View btn) {
                mRefreshRecyclerView.forceRefresh();
            }

            private void onFeedItemClick(AdapterView parent, View view, int position, long id) {
                // A position of -1 from the adapter means the item held in the view's tag should
                // be dropped from the list, and the empty placeholder is shown once the list
                // becomes empty. Any other position opens that item's detail screen.
                if (position == -1) {
                    mRefreshRecyclerView.getData().remove(view.getTag());
                    mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
                    if (mRefreshRecyclerView.getData().isEmpty()) {
                        mRefreshRecyclerView.getEmptyView().show();
                    }
                } else {
                    FeedItem feedItem = FeedListAdapter.getFeedItem(mRefreshRecyclerView.getData(), position);
                    FeedDetailActivity.launch(getActivity(), feedItem, 1000, false);
                }
            }
        });
        // Starts the first page load once the callbacks are in place.
        mRefreshRecyclerView.forceRefresh();

        // Auto-play is attached to the inner RecyclerView and keyed to the view_video id.
        mAutoPlayVideoHelper = new GridAutoPlayManager(R.id.view_video);
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
    }

    @Override
    protected void initView() {
        // initData and enableRefresh both depend on this lookup; enableRefresh checks for null in
        // case it is called before the lookup has run.
        mRefreshRecyclerView = findViewById(R.id.recyclerview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mTopic = (Topic) bundle.getSerializable("topic");
            mType = bundle.getString(ARGS_TYPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is created in initData, so it can still be null if the fragment is destroyed
        // before that runs.
        if (null != mAutoPlayVideoHelper) {
            mAutoPlayVideoHelper.onDestroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (null != mAutoPlayVideoHelper) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }
}

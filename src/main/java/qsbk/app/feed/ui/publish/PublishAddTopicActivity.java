/*
 * Lists topics page by page in a RefreshRecyclerView, with rows built by PublishAddTopicAdapter.
 * Each request sends last_id as the paging cursor and cate=follow, and parses topics from the
 * "feeds" key. initView must bind the view before initData builds the refresh logic and forces the
 * first load.
 */
package qsbk.app.feed.ui.publish;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Topic;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;
import qsbk.app.feed.adapter.PublishAddTopicAdapter;

public class PublishAddTopicActivity extends BaseActivity {

    private RefreshRecyclerView<Topic> mRefreshRecyclerView;
    /**
     * Cursor sent with the latest request; 0 for the first page.
     */
    private long mLastId = 0;

    /**
     * Id of the last loaded topic, or 0 when nothing is loaded yet.
     */
    private long getLastId() {
        List<Topic> list = mRefreshRecyclerView.getData();
        return list == null || list.isEmpty() ? 0 : list.get(list.size() - 1).id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_add_topic;
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<Topic>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<Topic> data) {
                return new PublishAddTopicAdapter(PublishAddTopicActivity.this.getActivity(), data);
            }

            @Override
            public Map<String, String> getRequestParams() {
                // The first page resets the cursor; later pages continue after the last loaded
                // item, so a list ending with id 57 sends last_id=57.
                if (mRefreshRecyclerView.isFirstPage()) {
                    mLastId = 0;
                } else {
                    mLastId = getLastId();
                }
                Map<String, String> params = new HashMap<>();
                params.put("last_id", String.valueOf(mLastId));
                params.put("cate", "follow");
                return params;
            }

            @Override
            public List<Topic> onSuccess(BaseResponse data) {
                return BaseResponseExKt.getListResponse(data, "feeds", new TypeToken<List<Topic>>() {
                });
            }

            @Override
            public String getRequestUrl() {
                return "https://api.feedapp.example/v1/community/topic/list";
            }
        });
        // Loads the first page as soon as the refresh logic is set up.
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.feed_add_topic);
        mRefreshRecyclerView = findViewById(R.id.recyclerview);
    }


}

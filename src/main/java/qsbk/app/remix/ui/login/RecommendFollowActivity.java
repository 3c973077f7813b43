/*
 * Shows the recommended-follow screen: it loads a list of recommended anchors into a vertical
 * list, then sends one batch-follow request when the user leaves through either button. The item
 * list is the same instance the adapter displays, so each item's isFollowed flag is read from it
 * when the request parameters are built. Both buttons clear the recommend-follow setting. Back
 * presses are ignored, so the screen closes only through these paths.
 */
package qsbk.app.remix.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import app.core.stat.StatLogger;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.model.AnchorInfo;
import qsbk.app.remix.ui.adapter.RecommendFollowAdapter;
import qsbk.app.remix.util.UserInfoUpdater;

@Route(path = "/user/recommend/follow")
public class RecommendFollowActivity extends BaseActivity {
    /**
     * Shared with the adapter by reference: loaded items are appended here and shown after
     * notifyDataSetChanged.
     */
    private List<AnchorInfo> mItems = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecommendFollowAdapter mAdapter;
    private TextView tvIgnore, tvEnter;
    private ProgressBar progressBar;
    /**
     * Filled in getParams and read in onSuccess, so the success toast can tell whether anything
     * was actually sent.
     */
    private JsonArray followList = new JsonArray();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommend_follow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        mAdapter = new RecommendFollowAdapter(this, mItems);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
        onLoad();
        tvIgnore.setOnClickListener(v -> onIgnoreClick(v));
        tvEnter.setOnClickListener(v -> onEnterClick(v));
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recyclerview);
        tvIgnore = findViewById(R.id.tv_ignore);
        tvEnter = findViewById(R.id.tv_enter);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void onIgnoreClick(View view) {
        Tracker.onClick(view);
        AppSettings.INSTANCE.setRcmdFollow(false);
        // Sends an empty follow list with clear set, and finishes at once without waiting for the
        // request.
        batchFollow(false);
        StatLogger.onEvent("RecommendFollow", "userAction", "pass");
        StatLogger.onEvent("mobile_recommend_page_click", "button_name", "点击跳过");
        finish();
    }

    private void onEnterClick(View view) {
        Tracker.onClick(view);
        AppSettings.INSTANCE.setRcmdFollow(false);
        // Unlike ignore, this does not finish here. The screen closes only after the request ends
        // and the user info update calls back.
        batchFollow(true);
        StatLogger.onEvent("RecommendFollow", "userAction", "enter");
        StatLogger.onEvent("mobile_recommend_page_click", "button_name", "点击进入");
    }

    @Override
    public void onBackPressed() {
    }

    private void batchFollow(boolean follow) {
        HttpClient.getInstance().post("https://live.service.example/user/batchfollow", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Reset on each call, so rebuilt params never carry pairs from an earlier build.
                followList = new JsonArray();
                if (follow) {
                    for (AnchorInfo anchor : mItems) {
                        if (anchor.isFollowed) {
                            JsonArray jsonArray = new JsonArray();
                            // Each followed anchor becomes a two-number pair [sourceId, source].
                            // For example, two checked anchors give [[101,1],[205,2]], while
                            // follow=false or nothing checked gives [].
                            jsonArray.add(Long.valueOf(anchor.sourceId));
                            jsonArray.add(Long.valueOf(anchor.source));
                            followList.add(jsonArray);
                        }
                    }
                }
                map.put("followlist", followList.toString());
                map.put("clear", "1");
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (follow) {
                    // Shown only for the enter path, and only when at least one anchor was sent.
                    if (followList.size() > 0)
                        ToastUtils.Long(R.string.user_follow_success);
                }
            }

            @Override
            public void onFinished() {
                // the account (its follows) is read again before the screen under this one shows it
                if (follow) UserInfoUpdater.update(null, () -> finish());
            }
        });
    }

    private void onLoad() {
        // Stays visible until onFinished, which hides it on both success and failure.
        progressBar.setVisibility(View.VISIBLE);
        HttpClient.getInstance().get("https://api.service.example/v1/user/newrecommend", new RequestCallback() {

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<AnchorInfo> list = BaseResponseExKt.getListResponse(response, "recom", new TypeToken<List<AnchorInfo>>() {});
                // Items are appended rather than replaced, a null list is skipped, and the adapter
                // is refreshed only when the list holds something.
                if (list != null) {
                    mItems.addAll(list);
                }
                if (mItems != null && mItems.size() > 0) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}

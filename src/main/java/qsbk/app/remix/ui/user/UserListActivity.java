/*
 * Shows a refreshable list of either the users a given user follows or that user's fans, chosen by
 * the type extra. initData works out the user and the list kind from the intent. It then gives
 * RefreshRecyclerView a callback that supplies the adapter, request URL, response parser and
 * empty-state text. Follow taps are reported only for the fans list, and when another activity
 * returns a result, follow states are refreshed from the app-wide follow cache.
 */
package qsbk.app.remix.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseTabListActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.UserListAdapter;

@Route(path = "/user/list")
public class UserListActivity extends BaseTabListActivity<User> {
    private User mUser;

    @Autowired(name = "userId")
    public String userId;
    @Autowired(name = "from")
    public String mFrom;
    @Autowired(name = "type")
    public String mType;

    @Override
    protected void initData() {
        super.initData();

        // Reads the extras again directly, overwriting any injected values, and also picks up a
        // serialized User.
        Intent intent = getIntent();
        if (intent != null) {
            mUser = (User) intent.getSerializableExtra("user");
            userId = intent.getStringExtra("userId");
            mFrom = intent.getStringExtra("from");
            mType = intent.getStringExtra("type");
        }
        // Without a User extra, a digits-only userId builds a stub user: "12345" gives id 12345
        // with origin 2. An id like "abc", or an empty one, leaves mUser null and the activity
        // finishes.
        if (mUser == null && !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
            mUser = new User();
            mUser.id = Long.parseLong(userId);
            mUser.origin = 2;
        }
        if (mUser == null) {
            finish();
            return;
        }
        // The type extra is required, although any value other than "follow" is treated as a fans
        // list.
        if (mType == null) {
            finish();
            return;
        }

        setTitle(obtainTitle());

        // The edit toggle is hidden when opened from "私聊". Elsewhere, each tap flips its selected
        // state, switches the label between 编辑 and 完成, and turns the adapter's edit mode on or
        // off.
        if (!TextUtils.equals(mFrom, "私聊")) {
            final TextView rightTextView = findViewById(R.id.tv_action);
            rightTextView.setText("编辑");
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setOnClickListener(v -> {
                Tracker.onClick(v);
                rightTextView.setSelected(!rightTextView.isSelected());
                rightTextView.setText(rightTextView.isSelected() ? "完成" : "编辑");

                // Relies on the adapter built in getAdapter below; the cast fails if the list
                // holds any other adapter type.
                UserListAdapter adapter = (UserListAdapter) mRefreshRecyclerView.getAdapter();
                adapter.setEdit(rightTextView.isSelected());
            });
        }

        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<User>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<User> data) {
                UserListAdapter adapter = new UserListAdapter(UserListActivity.this.getActivity(), data, mFrom);
                adapter.setFollowCallback(user -> reportFollow(user));
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                // Picks the follow-list endpoint for type "follow" and the followed-list endpoint
                // otherwise, keyed by the user's platform id rather than id.
                return String.format(isFollowList() ? "https://api.app.example/v1/user/%1$s/followlist" : "https://api.app.example/v1/user/%1$s/followedlist", mUser.getPlatformId());
            }

            @Override
            public List<User> onSuccess(BaseResponse response) {
                // Parses the response's "data" array into User objects through a Gson type token.
                return BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<User>>() {
                });
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView placeholderView) {
                // Chooses among four empty texts: follow list or fans list, each split by whether
                // the shown user is the current account.
                if (isFollowList()) {
                    if (UserListActivity.this.mUser.isMe()) {
                        placeholderView.setMultilineText(R.string.empty_follower);
                    } else {
                        placeholderView.setMultilineText(R.string.empty_others_follower);
                    }
                } else {
                    if (UserListActivity.this.mUser.isMe()) {
                        placeholderView.setMultilineText(R.string.empty_fans);
                    } else {
                        placeholderView.setMultilineText(R.string.empty_others_fans);
                    }
                }
            }
        });

        mRefreshRecyclerView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private boolean isFollowList() {
        // The match ignores case, so "Follow" also counts; null or any other string means the fans
        // list.
        return "follow".equalsIgnoreCase(mType);
    }

    private boolean isFansList() {
        return !isFollowList();
    }

    private void reportFollow(final User user) {
        // 统计
        if (isFansList()) {
            // Only follows made from a fans list are reported, under the "我的粉丝" label, no matter
            // whose fans are shown.
            LiveStat.statFollow(user, "我的粉丝");
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setUp();
        // A tap on the title is routed through the base class's onTabClick.
        findViewById(R.id.tv_title).setOnClickListener(v -> onTitleClick(v));
    }

    /**
     * 标题点击事件
     */
    private void onTitleClick(View view) {
        Tracker.onClick(view);
        onTabClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 根据关注缓存刷新列表中的关注状态
        Map<Long, Boolean> followCache = AppController.getInstance().getFollowCache();
        // Users missing from the cache keep their current state, and a cached null counts as not
        // followed. The whole list is rebound after the loop, whatever the request code or result.
        List<User> users = mRefreshRecyclerView.getData();
        for (User user : users) {
            if (followCache.containsKey(user.getPlatformId())) {
                Boolean aBoolean = followCache.get(user.getPlatformId());
                user.isFollow = aBoolean != null && aBoolean;
            }
        }
        mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private String obtainTitle() {
        // Picks one of four titles: own profile or another user's, each as a follow list or a fans
        // list.
        return mUser.isMe() ?
                (isFollowList() ? getString(R.string.user_myfollow) : getString(R.string.user_myfans)) :
                (isFollowList() ? getString(R.string.user_follow) : getString(R.string.user_fans));
    }
}

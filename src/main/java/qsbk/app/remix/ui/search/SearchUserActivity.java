/*
 * Searches users by keyword and lists them with paging. startSearch fixes the keyword and resets
 * to page 1. search sends the current page, and the scroll listener calls it again near the end of
 * the list. mLoading and mHasMore gate those extra calls. onSearchSuccess replaces the list on
 * page 1, appends on later pages, and moves mPage on only when a page brings users. Empty results,
 * and failures while nothing is listed, go to the placeholder view.
 */
package qsbk.app.remix.ui.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.SearchUserAdapter;

/**
 * Finds users by name or id. Each search starts at page 1; scrolling to the end loads the next
 * page until one comes back empty.
 */
public class SearchUserActivity extends BaseActivity {

    private EditText mKeywordEt;
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmpty;
    private final List<User> mUsers = new ArrayList<>();
    private SearchUserAdapter mAdapter;

    private String mKeyword;
    /**
     * Next page to request; moves on only after a non-empty page.
     */
    private int mPage = 1;
    private boolean mHasMore;
    /**
     * True from sending a request until it finishes either way, so scrolling cannot start
     * overlapping requests.
     */
    private boolean mLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_user;
    }

    @Override
    protected void initView() {
        mKeywordEt = findViewById(R.id.et_search);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmpty = findViewById(R.id.empty);
        findViewById(R.id.tv_search).setOnClickListener(this::onSearchClick);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        mKeywordEt.setOnEditorActionListener(this::onEditorAction);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SearchUserAdapter(this, mUsers);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires once the last visible row is within the final two rows. With 20 users
                // loaded, a last visible index of 18 or more asks for the next page.
                if (mHasMore && !mLoading && layoutManager.findLastVisibleItemPosition() >= mUsers.size() - 2) {
                    search();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void onBackClick(View v) {
        Tracker.onClick(v);
        finish();
    }

    private void onSearchClick(View v) {
        Tracker.onClick(v);
        startSearch();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            startSearch();
            // Returning true consumes the search key; other editor actions keep their default
            // handling.
            return true;
        }
        return false;
    }

    private void startSearch() {
        String keyword = mKeywordEt.getText().toString().trim();
        // A keyword of only spaces trims to empty and shows a hint instead of searching.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.Short(R.string.search_user_keyword_require);
            return;
        }
        mKeyword = keyword;
        // The old list is cleared only when the page-1 reply arrives, not here.
        mPage = 1;
        search();
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("key", mKeyword);
        params.put("page", String.valueOf(mPage));
        return params;
    }

    private void search() {
        mLoading = true;
        // The page is captured per request, so the reply is handled for the page it asked for.
        final int page = mPage;
        RequestBuilder.url("https://api.app.example/v1/user/search")
                .method(Request.Method.GET)
                .lifecycle(this)
                .tag("search_user")
                .params(this::buildParams)
                .onSuccess((RequestBuilder.ResponseConsumer) response -> onSearchSuccess(page, response))
                .onFailed((code, msg) -> onSearchFailed(code, msg))
                .onFinished(() -> mLoading = false)
                .request();
    }

    private void onSearchSuccess(int page, BaseResponse response) {
        // Page 1 replaces the list; later pages add to it.
        if (page == 1) {
            mUsers.clear();
        }
        List<User> users = BaseResponseExKt.getListResponse(response, "users", new TypeToken<List<User>>() {
        });
        // An empty or missing page stops paging and leaves mPage unchanged. After a non-empty page
        // 1, mPage becomes 2.
        mHasMore = users != null && !users.isEmpty();
        if (mHasMore) {
            mUsers.addAll(users);
            mPage = page + 1;
        }
        mAdapter.notifyDataSetChanged();
        if (mUsers.isEmpty()) {
            mEmpty.setTextOnly(R.string.search_user_empty);
        } else {
            mEmpty.hide();
        }
    }

    private void onSearchFailed(int code, String msg) {
        // With nothing listed, the placeholder shows the error and its retry starts a new search
        // from the text field. With users already shown, only a toast appears and the list stays.
        if (mUsers.isEmpty()) {
            mEmpty.showError(this, code, v -> startSearch());
        } else {
            ToastUtils.Short(msg);
        }
    }
}

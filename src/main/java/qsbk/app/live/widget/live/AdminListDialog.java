/*
 * Shows a room's chat-room admins in a dialog whose title reads as a count out of a maximum.
 * initView binds the views, and initData builds the adapter over the shared mItems list and then
 * starts loadData. loadData's callback refills mItems and then refreshes the title and the empty
 * view. Because mItems is the one list the adapter renders, it is cleared and refilled in place
 * rather than replaced. A failed load empties the list and offers a retry that calls loadData
 * again.
 */
package qsbk.app.live.widget.live;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.AdminAdapter;
import qsbk.app.live.model.LiveAdmin;

public class AdminListDialog extends BaseDialog {
    private EmptyPlaceholderView emptyView;
    private TextView tvTitle;
    private RecyclerView mRecyclerView;
    private AdminAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<LiveAdmin> mItems = new ArrayList<>();
    /**
     * Default cap shown in the title until a successful response replaces it with the server's "t"
     * value.
     */
    private int mMaxAdminCount = 2;
    private long mLiveChatRoomId;

    public AdminListDialog(Context context, long liveChatRoomId) {
        super(context);
        mLiveChatRoomId = liveChatRoomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_admin_list_view;
    }

    @Override
    protected void initData() {
        refreshTitle();

        // Relies on initView having already set mRecyclerView and tvTitle, and on the dialog's
        // base context being a BaseActivity; the adapter gets this dialog and the live mItems
        // list.
        mAdapter = new AdminAdapter(this, (BaseActivity) getBaseContext(), mItems, mLiveChatRoomId);
        mRecyclerView.setAdapter(mAdapter);

        loadData();
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.empty);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void loadData() {
        HttpClient.getInstance().get("https://live.example/user/manager/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(mLiveChatRoomId));
                return params;
            }

            @Override
            public void onPreExecute() {
                emptyView.showProgressBar();
            }

            @Override
            public void onFailed(int error, String reason) {
                // Clearing first keeps the title from showing a stale count; after a failure it
                // reads 0 out of the last known maximum.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), error, new EmptyPlaceholderView.EmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        loadData();
                    }
                }, false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Overwritten before refreshTitle, so the title shows the new cap together with
                // the new list size.
                mMaxAdminCount = response.getSimpleDataInt("t");

                List<LiveAdmin> data = BaseResponseExKt.getListResponse(response, "m", new TypeToken<List<LiveAdmin>>() {
                });
                refreshData(data);
                refreshTitle();
                refreshEmptyView();
            }
        });
    }

    public void refreshData(List<LiveAdmin> data) {
        // Cleared and refilled in place because the adapter holds this same list; a null list
        // leaves it empty.
        mItems.clear();
        if (null != data) mItems.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void refreshEmptyView() {
        // Passes true when at least one admin is loaded and false for an empty list.
        boolean hasError = size() > 0;
        emptyView.setEmptyContent(hasError);
    }

    public void refreshTitle() {
        int adminCount = size();
        tvTitle.setText(getContext().getString(R.string.live_admin_list_title, adminCount, mMaxAdminCount));
    }

    public int size() {
        // The null check is defensive, since mItems is assigned at construction.
        return mItems != null ? mItems.size() : 0;
    }
}

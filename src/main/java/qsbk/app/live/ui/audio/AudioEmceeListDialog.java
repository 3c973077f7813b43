/*
 * Dialog listing the emcees of one audio room. initView finds the views, and initData sets the
 * title, attaches an adapter that shares mItems, and starts loadData. loadData sends a GET with
 * room_id. A success replaces the list and reads the maximum count, while a failure empties the
 * list and shows an error with a retry. The adapter calls refreshTitle and refreshEmptyView back
 * after it removes an entry, so both always read the current size of the shared list.
 */
package qsbk.app.live.ui.audio;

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
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;

public class AudioEmceeListDialog extends BaseDialog {
    private AudioEmceeListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private EmptyPlaceholderView emptyView;
    private ArrayList<LiveAdmin> mItems = new ArrayList<>();
    private TextView tvTitle;
    private long mRoomId;
    /**
     * Shown as the limit in the title until a successful load replaces it with the response's "t"
     * value.
     */
    private int mMaxCount = 10;

    public AudioEmceeListDialog(Context context, long roomId) {
        super(context);
        mRoomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_admin_list_view;
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.empty);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void initData() {
        refreshTitle();
        // mItems is passed as the same object, so refreshData's clear and addAll, and the
        // adapter's removals, act on one list.
        mAdapter = new AudioEmceeListAdapter(this, (BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    public void loadData() {
        HttpClient.getInstance().get("https://live.example/user/emcee/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The "t" field holds the maximum count and the "e" field holds the emcee list.
                mMaxCount = response.getSimpleDataInt("t");
                List<LiveAdmin> items = BaseResponseExKt.getListResponse(response, "e", new TypeToken<List<LiveAdmin>>(){});
                refreshData(items);
                refreshTitle();
                refreshEmptyView();
            }

            @Override
            public void onFailed(int code, String message) {
                // Clears any rows from an earlier load and updates the title to show zero before
                // the error view appears. Tapping the error view calls loadData again.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), code, new EmptyPlaceholderView.EmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        loadData();
                    }
                }, false);
            }

            @Override
            public void onPreExecute() {
                // The progress bar stays until onSuccess calls refreshEmptyView or onFailed shows
                // the error.
                emptyView.showProgressBar();
            }
        });
    }

    public void refreshData(List<LiveAdmin> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
            if (mItems.size() > 3) {
                // 超过3条数据后，固定列表高度以便滚动
                mRecyclerView.getLayoutParams().height = DisplayUtils.dp2Px(240);
            }
        }
        // Notifies the adapter even when items is null, so the emptied list is drawn.
        mAdapter.notifyDataSetChanged();
    }

    public void refreshEmptyView() {
        // Passes true when at least one emcee is present, and false for an empty list.
        emptyView.setEmptyContent(size() > 0);
    }

    public void refreshTitle() {
        int size = size();
        // With 3 emcees and a maximum of 10, the format resource receives 3 and 10.
        tvTitle.setText(getContext().getString(R.string.live_audio_emcee_list_title, size, mMaxCount));
    }

    /**
     * mItems is set at construction and never reassigned, so the null guard is only defensive.
     */
    public int size() {
        return mItems != null ? mItems.size() : 0;
    }
}

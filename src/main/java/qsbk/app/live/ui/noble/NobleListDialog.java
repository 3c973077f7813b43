/*
 * Dialog listing the nobles present in a live room, with a count in the title, a clickable banner
 * and a button to the noble screen. initData binds the adapter to the shared mItems list and calls
 * loadData. On success, loadData replaces mItems, updates the title, shows the empty placeholder
 * or hides it, and shows the banner from the response's "bn" object. On failure it clears the list
 * and shows an error whose retry calls loadData again. initView must run before initData, which
 * uses the views it finds.
 */
package qsbk.app.live.ui.noble;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;

public class NobleListDialog extends BaseDialog {
    private SimpleDraweeView mBanner;
    private RecyclerView mRecyclerView;
    private NobleListAdapter mAdapter;
    private TextView tvTitle;
    /**
     * Final and shared with the adapter. refreshData changes it in place rather than replacing it,
     * so the adapter always sees the current contents.
     */
    private final ArrayList<GiftRankData> mItems = new ArrayList<>();
    private EmptyPlaceholderView emptyView;
    private final User mAnchor;
    private final long mRoomId;

    public NobleListDialog(@NonNull Context context, User anchor, long roomId) {
        super(context);
        this.mAnchor = anchor;
        this.mRoomId = roomId;
    }

    private void openNobleActivity(View view) {
        NobleActivity.launch(getContext(), mAnchor);
        dismiss();
    }

    /**
     * Opens redirect_url, not the banner url, which only decides whether anything opens. A
     * non-empty url implies the JSON object exists, because showBanner derives url only from it. A
     * webtp of 1 opens a full-screen web page and any other value opens a normal one. The dialog
     * is dismissed in every case.
     */
    private void openRedirectPage(String url, JSONObject jsonObject, View view) {
        if (!TextUtils.isEmpty(url)) {
            int webtp = jsonObject.optInt("webtp", 0);
            String redirectUrl = jsonObject.optString("redirect_url");
            if (webtp == 1)
                FullScreenWebActivity.launch(getContext(), redirectUrl);
            else
                WebActivity.launch(getContext(), redirectUrl);
        }
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_list_dialog;
    }

    private void showBanner(JSONObject object) {
        // A missing "url" key gives an empty string and a null object gives null. In both cases a
        // tap on the banner only dismisses the dialog.
        String url = object != null ? object.optString("url") : null;
        mBanner.setImageURI(url);
        mBanner.setOnClickListener(view -> openRedirectPage(url, object, view));
    }

    @Override
    protected void initData() {
        refreshTitle();
        // getBaseContext must be a BaseActivity here, and the adapter later casts it to Activity
        // to open user pages.
        mAdapter = new NobleListAdapter((BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void initView() {
        mBanner = findViewById(R.id.iv_banner);
        tvTitle = findViewById(R.id.tv_title);
        emptyView = findViewById(R.id.empty);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(layoutManager);
        findViewById(R.id.btn_redirect).setOnClickListener(view -> openNobleActivity(view));
    }

    public void loadData() {
        HttpClient.getInstance().get("https://live.example/usernoble/roomnoble/list", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The room is the only filter for the request.
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }


            private void retryLoad(View view) {
                loadData();
            }

            @Override
            public void onPreExecute() {
                emptyView.showProgressBar();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Asks for the list stored under "f" in the response. The anonymous TypeToken
                // subclass keeps the generic list type available at runtime.
                List<GiftRankData> list = BaseResponseExKt.getListResponse(response, "f", new TypeToken<List<GiftRankData>>() {
                });
                refreshData(list);
                refreshTitle();
                // size() is read after refreshData, so it counts the new list.
                if (size() == 0) {
                    emptyView.setEmptyContent(false, R.drawable.noble_list_empty, getContext().getString(R.string.noble_empty), 0, "", null);
                } else {
                    emptyView.hide();
                }
                // The banner is updated only on success. optJSONObject yields null when "bn" is
                // missing.
                showBanner(response.parent.optJSONObject("bn"));
            }

            @Override
            public void onFailed(int errorCode, String response) {
                // Clearing on failure makes the title show 0 instead of a stale count.
                refreshData(null);
                refreshTitle();
                emptyView.showError((Activity) getBaseContext(), errorCode, view -> retryLoad(view), false);
            }

        });
    }

    public void refreshData(List<GiftRankData> list) {
        mItems.clear();
        if (list != null)
            mItems.addAll(list);
        // Full refresh, because the contents are replaced as a whole.
        mAdapter.notifyDataSetChanged();
    }

    public void refreshTitle() {
        // The current count fills the title format, so 3 nobles give the title text with 3 filled
        // in.
        String title = getContext().getString(R.string.noble_list_title, size());
        tvTitle.setText(title);
    }

    public int size() {
        return mItems != null ? mItems.size() : 0;
    }
}

/*
 * Shows a paged list of a family's members. RefreshRecyclerView asks for pages of 10 with the
 * family id and hands each response to loadDataSuccess and the adapter to initAdapter. On the
 * first page the family head, read from the response's "l" object, is moved to the top. Each
 * member's avatar is built from a template in the response's "t" object. The title, URL, empty
 * text, parsing and adapter are protected hooks that a subclass can override.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseTabListActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAllMemberAdapter;
import qsbk.app.live.model.FamilyMemberData;

/**
 * 家族成员列表
 */
public class FamilyMemberActivity extends BaseTabListActivity<FamilyMemberData> {

    protected long mFamilyId;
    /**
     * Read from the intent, defaulting to 0, and passed on to the adapter.
     */
    protected int mIdentity;
    /**
     * Replaced whenever a first page loads.
     */
    protected FamilyMemberData mFamilyHeadData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        if (intent != null) {
            mFamilyId = intent.getLongExtra("familyId", 0);
            mIdentity = intent.getIntExtra("identity", 0);
        }

        // The callback only delegates to the protected hooks, so a subclass changes the request
        // URL, parsing or adapter without touching this wiring.
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<FamilyMemberData>() {
            @Override
            public String getRequestUrl() {
                return FamilyMemberActivity.this.getRequestUrl();
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Page size is fixed at 10.
                params.put("count", "10");
                params.put("familyid", "" + mFamilyId);
                return params;
            }

            @Override
            public List<FamilyMemberData> onSuccess(BaseResponse response) {
                return loadDataSuccess(response);
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<FamilyMemberData> data) {
                return initAdapter(data);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyPlaceholderView) {
                emptyPlaceholderView.setTextOnly(getEmptyContent());
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setUp();
        setTitle(obtainTitle());
    }

    protected String obtainTitle() {
        return getString(R.string.family_member);
    }

    protected String getRequestUrl() {
        return "https://live.service.example/family/member/week/rank";
    }

    protected String getEmptyContent() {
        return getString(R.string.family_no_member);
    }

    protected List<FamilyMemberData> loadDataSuccess(BaseResponse response) {
        List<FamilyMemberData> data = BaseResponseExKt.getListResponse(response, "m", new TypeToken<List<FamilyMemberData>>() {});
        if (data != null && data.size() > 0) {
            // The head is inserted only on the first page, so later pages never repeat it.
            if (mRefreshRecyclerView.isFirstPage()) {
                mFamilyHeadData = BaseResponseExKt.getResponse(response, "l", new TypeToken<FamilyMemberData>() {});
                if (mFamilyHeadData != null) {
                    // Any entry equal to the head by FamilyMemberData.equals is removed before the
                    // head is put at index 0, so an equal entry is moved rather than duplicated.
                    data.remove(mFamilyHeadData);
                    data.add(0, mFamilyHeadData);
                }
            }
            for (int i = 0; i < data.size(); i++) {
                // The member's template key selects a pattern string in "t", and every "$" in it
                // is replaced by the stored avatar value. For example, the pattern "p/$.jpg" with
                // avatar "abc" becomes "p/abc.jpg". This also rewrites the head's avatar.
                data.get(i).avatar = response.parent.optJSONObject("t").optString(data.get(i).template).replace("$", data.get(i).avatar);
            }
        }
        // May return null or an empty list when the response has no "m" entries, and in that case
        // no avatars are rewritten.
        return data;
    }

    protected RecyclerView.Adapter<?> initAdapter(List<FamilyMemberData> data) {
        // The adapter receives the family id and the viewer's identity, which is set right after
        // it is built.
        FamilyAllMemberAdapter adapter = new FamilyAllMemberAdapter(this, data, mFamilyId);
        adapter.setIdentity(mIdentity);
        return adapter;
    }
}

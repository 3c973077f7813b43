/*
 * Reuses the family member list screen to show the anchors a family supports. It swaps in its own
 * title, empty text, request URL and adapter.
 */
package qsbk.app.live.ui.family;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.live.R;
import qsbk.app.live.adapter.FamilyAllAnchorAdapter;
import qsbk.app.live.model.FamilyAnchorData;

public class FamilyAnchorActivity extends FamilyMemberActivity {

    @Override
    protected String getEmptyContent() {
        return getString(R.string.family_no_anchor);
    }

    @Override
    protected RecyclerView.Adapter initAdapter(List data) {
        return new FamilyAllAnchorAdapter(FamilyAnchorActivity.this, data, mFamilyId);
    }

    @Override
    protected List loadDataSuccess(BaseResponse response) {
        List responseList = BaseResponseExKt.getListResponse(response, "msg", new TypeToken<List<FamilyAnchorData>>() {});
        if (responseList != null && responseList.size() > 0) {
            // Each item's avatar is rebuilt from a template. The response's top-level "t" object
            // maps the item's template key to a pattern, and each "$" in that pattern is replaced
            // by the item's original avatar value. Example: pattern "a/$.jpg" with avatar "x"
            // gives "a/x.jpg".
            for (int i = 0; i < responseList.size(); i++) {
                ((FamilyAnchorData) responseList.get(i)).avatar = response.parent.optJSONObject("t").optString(((FamilyAnchorData) responseList.get(i)).template).replace("$", ((FamilyAnchorData) responseList.get(i)).avatar);
            }
        }
        return responseList;
    }


    @Override
    protected String obtainTitle() {
        return getResources().getString(R.string.family_support_anchor);
    }

    @Override
    protected String getRequestUrl() {
        return "https://live.streaming.example/family/support/list";
    }
}

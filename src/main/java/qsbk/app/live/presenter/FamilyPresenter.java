/*
 * Fetches the anchor's supported family and shows it in a text view. Tapping the view opens the
 * family detail screen with that family's data. Message filtering is a no-op here.
 */
package qsbk.app.live.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.family.FamilyDetailActivity;

public class FamilyPresenter extends LivePresenter {

    private TextView tvSupportFamily;

    public FamilyPresenter(FragmentActivity activity) {
        super(activity);
        tvSupportFamily = findViewById(R.id.fl_family_support);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    //获取支持家族
    public void loadFamilySupport() {
        // Audio rooms and special app builds skip the request entirely and leave the view
        // unchanged.
        if (mActivity instanceof AudioRoomActivity || AppHelper.getInstance().isSpecialApp())
            return;

        final User mAnchor = mActivity.getAnchor();
        if (mAnchor == null) {
            return;
        }
        HttpClient.getInstance().get("https://live.example/user/info", new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The anchor is identified by its origin and origin id rather than by a user id.
                params.put("query_source", mAnchor.getOriginStr());
                params.put("query_source_id", mAnchor.getOriginIdStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                final JSONObject support_family = jsonObject.optJSONObject("support_family");
                // A missing object or an empty "b" value hides the view, so a later response can
                // also hide a badge shown earlier.
                if (support_family == null || TextUtils.isEmpty(support_family.optString("b"))) {
                    tvSupportFamily.setVisibility(View.GONE);
                    return;
                }
                tvSupportFamily.setVisibility(View.VISIBLE);
                tvSupportFamily.setText(support_family.optString("b"));

                // Each successful response replaces the listener, so a tap always uses the most
                // recently loaded family data.
                tvSupportFamily.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        Intent intent = new Intent();
                        // optLong returns 0 when "fid" is absent, so the detail screen can receive
                        // a family id of 0.
                        intent.putExtra("familyId", support_family.optLong("fid"));
                        intent.putExtra("familyName", support_family.optString("n"));
                        intent.putExtra("familyAvatar", support_family.optString("r"));
                        intent.putExtra("familyBadge", support_family.optString("b"));
                        intent.setClass(mActivity, FamilyDetailActivity.class);
                        mActivity.startActivity(intent);
                    }
                });

            }
        }, "live_family_support", true);
    }
}

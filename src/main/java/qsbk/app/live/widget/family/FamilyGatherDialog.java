/*
 * Takes the gather text from the edit field, rejects an empty or whitespace-only entry with a
 * toast, and posts it with the family id read from the detail activity plus the signed-in user's
 * origin and id. On success it has the activity lower its bugle count by one and then closes. On
 * failure it shows the server's message and stays open, so the same text can be sent again.
 */
package qsbk.app.live.widget.family;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.family.FamilyDetailActivity;

/**
 * The family head's gather call: a short message sent to every member of the family shown by the
 * detail screen.
 */
public class FamilyGatherDialog extends BaseDialog {

    /**
     * Supplies the family id for the request, and its bugle count is updated after a successful
     * send.
     */
    private final FamilyDetailActivity mActivity;
    private EditText etContent;

    public FamilyGatherDialog(Context context, FamilyDetailActivity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_family_gather_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView() {
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> publish());
    }

    /**
     * There is nothing to load; the dialog only sends.
     */
    @Override
    protected void initData() {
    }

    private void publish() {
        // Trimmed, so input made only of spaces counts as empty.
        final String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Short(R.string.family_gather_empty);
            return;
        }
        HttpClient.getInstance().post("https://api.example/v1/family/gather/publish", new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("family_id", String.valueOf(mActivity.mFamilyId));
                params.put("content", content);
                params.put("source", UserInfoHelper.getUserOriginStr());
                params.put("source_id", UserInfoHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                ToastUtils.Short(R.string.family_gather_success);
                // Decrements the count the activity holds when the reply arrives, for example 3 to
                // 2; this dialog does not check the count before sending.
                mActivity.updateBugleCount(mActivity.mBugleCount - 1);
                dismiss();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.Short(msg);
            }
        });
    }
}

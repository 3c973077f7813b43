/*
 * Edits and saves the id used in mystery mode. The dialog is seeded with the current id, which
 * initData puts in the field with the cursor at its end. Confirm posts the trimmed, non-empty id,
 * and once the server accepts it, stores it in mMysteryManId and closes. Cancel or a failed
 * request leaves mMysteryManId as it was, so getMysteryManId gives either the newly saved id or
 * the one passed in.
 */
package qsbk.app.remix.ui.setting;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;

import org.json.JSONObject;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.remix.R;

/**
 * Lets a noble set the id shown while in mystery mode. getMysteryManId() gives the saved id, or
 * the one the dialog was opened with until a new one is saved.
 */
public class MysteryManIdSetDialog extends BaseDialog {
    /**
     * Replaced only in onSaved, so it changes only after the server accepted a new id.
     */
    private String mMysteryManId;
    private EditText mIdEt;

    public MysteryManIdSetDialog(Activity activity, String mysteryManId) {
        super(activity);
        mMysteryManId = mysteryManId;
    }

    public String getMysteryManId() {
        return mMysteryManId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_mystery_man_id_set;
    }

    @Override
    protected void initView() {
        mIdEt = findViewById(R.id.et_mystery_man_id);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.tv_confirm).setOnClickListener(this::onConfirmClick);
    }

    @Override
    protected void initData() {
        mIdEt.setText(mMysteryManId);
        // The cursor is moved to the end only when there is an id to show.
        if (mMysteryManId != null) {
            mIdEt.setSelection(mIdEt.length());
        }
    }

    private void onCancelClick(View v) {
        Tracker.onClick(v);
        dismiss();
    }

    private void onConfirmClick(View v) {
        Tracker.onClick(v);
        final String id = mIdEt.getText().toString().trim();
        // Blank or whitespace-only input is refused with a toast, and the dialog stays open.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.Short(R.string.noble_mystery_man_id_require);
            return;
        }
        RequestBuilder.url("https://main-server.example/v1/usernoble/prop")
                .method(Request.Method.POST)
                .lifecycle(this)
                .param("mysteryer_id", id)
                .tag("live_noble_prop")
                .onSuccess((RequestBuilder.JsonConsumer) data -> onSaved(id, data))
                .onFailed((errCode, errMsg) -> ToastUtils.Short(errMsg))
                .request();
    }

    private void onSaved(String id, JSONObject data) {
        mMysteryManId = id;
        // optString gives an empty string when "hint_text" is missing, so no toast shows and the
        // dialog just closes.
        String hint = data.optString("hint_text");
        if (!TextUtils.isEmpty(hint)) {
            ToastUtils.Short(hint);
        }
        dismiss();
    }
}

/*
 * Asks the anchor for a display name before going live, prefilled with the current user name. The
 * submit button is enabled only while the field holds text. Submitting posts the name to the
 * server and shows a saving dialog for the length of the request. On success it writes the name
 * into the locally cached user and opens the new-live screen. The screen closes itself on resume
 * if no one is logged in.
 */
package qsbk.app.live.ui.cover;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

/**
 * 输入主播昵称
 */
@Route(path = "/live/name", extras = 1)
public class LiveNameActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LiveNameActivity";

    private EditText etContent;
    private View btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.live_name_activity;
    }

    @Override
    protected void initData() {
        // Uses etContent, so it depends on initView having run first.
        etContent.setText(UserInfoHelper.getUserName());
        etContent.setSelection(etContent.getText().length());
        // The filter is installed after setText, so the prefilled name does not pass through it.
        // Only later edits go through the filter built with 16 and that message.
        etContent.setFilters(new InputFilter[]{new CommentLengthFilter(16, R.string.comment_too_long)});
    }

    @Override
    protected void initView() {
        AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.container));
        etContent = findViewById(R.id.et_content);
        etContent.requestFocus();
        etContent.requestFocusFromTouch();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires for the setText in initData, so btnSubmit must already be
                // assigned by then. It is looked up below, after this listener is added but before
                // any text change.
                btnSubmit.setEnabled(s.length() > 0);
            }
        });
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.btn_submit) {
            final String name = etContent.getText().toString();
            // The disabled button normally prevents this, but an empty name still gets a toast
            // instead of a request.
            if (!TextUtils.isEmpty(name)) {
                KeyBoardUtils.hideSoftInput(this);
                HttpClient.getInstance().post("https://api.streaming.example/v1/user/modify", new RequestCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("name", name);
                        return param;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Keeps the locally cached user in step with the server. With no cached
                        // user, only the server copy changes.
                        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
                        if (user != null) {
                            user.name = name;
                            AppHelper.getInstance().getUserInfoProvider().setUser(user);
                        }
                        ToastUtils.Short(R.string.request_committed);
                        toStartLive();
                    }

                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }
                });
            } else {
                ToastUtils.Short("请输入昵称");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen on any resume without a login.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    public void toStartLive() {
        ARouter.getInstance().build("/live/new").navigation(this);
        finish();
    }
}

/*
 * Shows the accounts saved on the device as a list, and lets the user toggle edit mode, add an
 * account through the login route and switch to a saved account. The adapter holds mLoginDataList.
 * initData, onResume, onActivityResult, the force-logout receiver and both switch callbacks refill
 * or trim that list and then notify the adapter. A switch waits 200 ms and then POSTs the target
 * token and push details. On success it installs the new user, token and settings; a -407 failure
 * drops the saved entry and opens a login dialog whose result closes this screen. On resume, the
 * screen closes itself if no one is logged in.
 */
package qsbk.app.remix.ui.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.LoginDataList;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.LocalBroadcastManagerHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.ui.adapter.AccountManageAdapter;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.LaunchConfigHelper;

@Route(path = "/user/account/manage")
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for DialogToLoginActivity; any result arriving with it finishes this activity.
     */
    private static final int REQUEST_CODE_TO_LOGIN_DIALOG = 10001;

    /**
     * Once the adapter is built on this list, later code changes it in place with clear, addAll
     * and remove rather than reassigning it, so the adapter and this field keep pointing at the
     * same list.
     */
    private List<LoginData> mLoginDataList = new ArrayList<>();

    private RecyclerView mRecyclerView;

    private AccountManageAdapter mAdapter;

    private FrameLayout mAddAccountFl;
    private TextView mTvEdit;

    /**
     * User that the force-logout receiver uses to rebuild the entry to remove; set in initData and
     * replaced after each successful switch.
     */
    private User mUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manage;
    }

    /**
     * Called from onCreate right after super.onCreate, so the window background is transparent.
     */
    protected void init() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getResources().getString(R.string.account_manage));
        mRecyclerView = findViewById(R.id.recyclerview);
        mAddAccountFl = findViewById(R.id.fl_add_account);
        mTvEdit = findViewById(R.id.tv_action);
        mTvEdit.setText(R.string.user_count_edit);
        mTvEdit.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // With no stored list, mLoginDataList stays the empty ArrayList, so the adapter is never
        // given null.
        LoginDataList dataList = LoginDataManager.getInstance().getLoginDataList();
        if (dataList != null && dataList.feeds != null) {
            mLoginDataList = dataList.feeds;
        }
        mAdapter = new AccountManageAdapter(this, mLoginDataList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mAddAccountFl.setOnClickListener(this::addAccount);
        mTvEdit.setOnClickListener(this::toggleEditMode);
        mUser = AccountManager.getInstance().getUser();
        // On the force-logout action, the entry rebuilt from mUser and the current token is
        // deleted from the store and from the list shown here.
        LocalBroadcastManagerHelper.get(this).setReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilt from the user kept in mUser (the one this screen opened with, or last
                // switched to here) and the current token.
                LoginData forceLoginData = new LoginData(mUser, AccountManager.getInstance().getToken(), 0);
                LoginDataManager.getInstance().deleteLoginData(forceLoginData);
                mLoginDataList.remove(forceLoginData);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }).register("qsbk.app.FORCE_LOGOUT");
    }

    /**
     * Request code 1001 brings the login result back to onActivityResult, which decides between
     * closing and reloading.
     */
    private void addAccount(View view) {
        Tracker.onClick(view);
        ARouter.getInstance().build("/user/login")
                .withInt("from", 1)
                .navigation(getActivity(), 1001);
    }

    /**
     * The label is chosen from the state before the flip: when not editing it becomes the done
     * text, then editing is set to true.
     */
    private void toggleEditMode(View view) {
        Tracker.onClick(view);
        if (mAdapter == null) return;
        if (!mAdapter.getEditing()) {
            mTvEdit.setText(R.string.crop__done);
        } else {
            mTvEdit.setText(R.string.user_count_edit);
        }
        mAdapter.setEditing(!mAdapter.getEditing());
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a switching dialog that may still be showing.
        hideSavingDialog();
        // Reloads the list on every resume, which also leaves edit mode.
        refreshAccountList();
        //  跳转过来以后突然发现否登录的状态下  页面将被直接关掉
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from addAccount: a cancelled login with no saved accounts leaves nothing to
        // manage, so the screen closes; any other outcome reloads the list.
        if (requestCode == 1001) {
            if (resultCode != Activity.RESULT_OK && mLoginDataList.isEmpty()) {
                finish();
            } else {
                refreshAccountList();
            }
        } else if (requestCode == REQUEST_CODE_TO_LOGIN_DIALOG) {
            // Closes whatever result the login dialog returns.
            finish();
        }
    }

    public void switchAccount(final LoginData data) {
        switchAccount(data, false);
    }

    /**
     * isFromDialog only matters on failure, where true also logs the current user out. The stat
     * records the user before the switch, and the request starts 200 ms later.
     */
    public void switchAccount(final LoginData data, final boolean isFromDialog) {
        RemixStat.statSwitchAccount(UserInfoHelper.getUser());
        postDelayed(() -> switchAccountInternal(data, isFromDialog), 200);
    }

    private void switchAccountInternal(LoginData data, boolean isFromDialog) {
        switchAccountDirectly(data, isFromDialog);
    }

    /**
     * Skips the dialog when the activity is already finishing.
     */
    private void showSwitchingDialog() {
        if (!isFinishing()) {
            showSavingDialog(R.string.account_switching);
        }
    }

    /** 切号成功回调. */
    private void onSwitchSuccess(final LoginData data, final BaseResponse response) {
        ToastUtils.Long(R.string.account_switch_success);
        // newToken is saved for the user that is still current here, the one being left, because
        // setUser below has not run yet.
        String newToken = response.getSimpleDataStr("newToken");
        if (!TextUtils.isEmpty(newToken)) {
            LoginDataManager.getInstance().updateToken(AccountManager.getInstance().getUser(), newToken);
        }
        String usersig = response.getSimpleDataStr("usersig");
        if (!TextUtils.isEmpty(usersig)) {
            data.user.trtcUserSig = usersig;
        }
        // The old account is cleared before the new user is set; mUser follows so that a later
        // force logout targets the new account.
        AccountManager.getInstance().clearAccount(false, false);
        AccountManager.getInstance().setUser(data.user);
        mUser = data.user;
        TemplateUtils.instance().deleteConfigAndUpdate();
        // A returned nrenew_token replaces both the current token and the saved one; without it,
        // the token saved in the entry is used.
        String nToken = response.getSimpleDataStr("nrenew_token");
        if (!TextUtils.isEmpty(nToken)) {
            AccountManager.getInstance().setToken(nToken);
            LoginDataManager.getInstance().updateToken(data.user, nToken);
        } else {
            AccountManager.getInstance().setToken(data.token);
        }
        AppSettings appSettings = AppSettings.INSTANCE;
        // The next switch request sends this uid as "pre".
        appSettings.setLastLoginUid(data.user.getPlatformIdStr());
        // Reloads the saved accounts in place, because the token updates above may have changed
        // them.
        mLoginDataList.clear();
        LoginDataList dataList = LoginDataManager.getInstance()
                .getLoginDataList();
        if (dataList != null && dataList.feeds != null) {
            mLoginDataList.addAll(dataList.feeds);
        }
        mAdapter.notifyDataSetChanged();

        // 按登录类型设置默认分享平台
        switch (data.type) {
            // Maps the login type to a default share platform id, for example type 2 sets 3; any
            // other type leaves the setting unchanged.
            case 1:
                appSettings.setLivePushDefaultSharePlatform(2);
                break;
            case 2:
                appSettings.setLivePushDefaultSharePlatform(3);
                break;
            case 3:
                appSettings.setLivePushDefaultSharePlatform(5);
                break;
            default:
                break;
        }

        GuideManager.setState(this, UserInfoHelper.getUserId());

        LaunchConfigHelper.update(this);
        // 切换账号成功打点
        RemixStat.statSwitchAccountSuccess(data.user != null ? data.user.loginType : "");
    }

    /** 切号失败回调. */
    private void onSwitchFailed(final LoginData data, boolean isFromDialog, int errCode, String errMsg) {
        // -407 removes the entry from the store and the list, then asks for a fresh login; any
        // other code only shows the message.
        if (errCode == -407) {
            LoginDataManager.getInstance().deleteLoginData(data);
            mLoginDataList.remove(data);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            toLoginDialog(errMsg);
        } else {
            showSnackbar(errMsg);
        }
        // A switch started from a dialog ends in logout when it fails.
        if (isFromDialog) {
            AccountManager.getInstance().logout();
        }
        RemixStat.statSwitchAccountFail("", errMsg);
    }

    private void refreshAccountList() {
        LoginDataList dataList = LoginDataManager.getInstance().getLoginDataList();
        List<LoginData> feeds = null;
        if (dataList != null) {
            feeds = dataList.feeds;
        }
        // Cleared and refilled in place so the adapter keeps the same list; a missing store or
        // feed list leaves it empty.
        mLoginDataList.clear();
        if (feeds != null) {
            mLoginDataList.addAll(feeds);
        }
        // The adapter is null until initData runs. Every refresh turns edit mode off and resets
        // the label to match.
        if (mAdapter != null) {
            mAdapter.setEditing(false);
            mTvEdit.setText(R.string.user_count_edit);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void switchAccountDirectly(LoginData data, boolean isFromDialog) {
        // The request is bound to this activity's lifecycle, and its parameters are built in a
        // lambda that reads the current settings.
        RequestBuilder.url("https://api.live.example/v1/user/alteracc")
                .method(Request.Method.POST)
                .lifecycle(this)
                .tag("Third_Part_Login")
                .isSilent(true)
                .header("Source", "android_" + AppInfo.getSystemVersion())
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("ntoken", data.token);
                    params.put("nsource", data.user.getOriginStr());
                    params.put("nsource_id", data.user.getOriginIdStr());

                    AppSettings appSettings = AppSettings.INSTANCE;
                    params.put("npush_name", appSettings.getPushName());
                    params.put("npush_token", appSettings.getPushToken());
                    // "pre" is sent only when a previous login uid has been recorded.
                    String preUid = appSettings.getLastLoginUid();
                    if (!TextUtils.isEmpty(preUid)) {
                        params.put("pre", preUid);
                    }
                    return params;
                })
                .onPreExecute(() -> {
                    showSwitchingDialog();
                })
                .onSuccess((RequestBuilder.ResponseConsumer) response -> {
                    onSwitchSuccess(data, response);
                })
                .onFailed((code, msg) -> {
                    onSwitchFailed(data, isFromDialog, code, msg);
                })
                .onFinished(this::hideSavingDialog)
                .request();

    }

    private void toLoginDialog(String errMsg) {
        // In the background no dialog is launched, so the entry is removed silently and this
        // screen stays open.
        if (!AppHelper.getInstance().isAppRunInBackground()) {
            DialogToLoginActivity.launch(getActivity(), errMsg, REQUEST_CODE_TO_LOGIN_DIALOG);
        }
    }

    /**
     * Only reports the click; the add and edit views use the method references set in initData.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
    }
}

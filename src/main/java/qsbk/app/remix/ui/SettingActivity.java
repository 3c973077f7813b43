/*
 * Runs the settings screen. initView binds the views and sends every click to onClick. initData
 * seeds each SwitchButton from AppSettings or a fixed default and attaches toggle listeners, then
 * loadData, only when logged in, asks the server for auth, phone-binding, noble and one-match
 * values that overwrite what is shown. Server-backed toggles post the new value and flip the
 * switch back if the request fails, while local toggles only write AppSettings. Login,
 * account-switch, auth and phone-binding screens report back through onActivityResult, and
 * onResume refreshes the login label, auth text, bind hint and the overlay switch.
 */
package qsbk.app.remix.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import app.core.stat.StatManager;
import app.core.user.UserInfoHelper;
import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ZipUtils;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.utils.RemixStorage;
import qsbk.app.live.utils.OverlayWindowUtils;
import qsbk.app.pay.auth.RealNameAuth;
import qsbk.app.pay.ui.auth.AuthSuccessActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adolescent.AdolescentModeActivity;
import qsbk.app.remix.ui.login.AccountManageActivity;
import qsbk.app.remix.ui.mobilebind.MobileBindActivity;
import qsbk.app.remix.ui.setting.MysteryManIdSetDialog;
import qsbk.app.remix.ui.user.BlacklistActivity;
import qsbk.app.remix.ui.widget.overlay.LiveOverlayWindowManager;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * Registers this activity under an ARouter path so other modules can open it by path string
 * instead of by class.
 */
@Route(path = "/me/setting")
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";

    /**
     * Snapshot of the cached account user, re-read in initView and on every onResume; onClick
     * reads its code to choose between starting real-name auth and showing the success screen.
     */
    private User mUser;
    private TextView mCheckUpdate;
    private TextView mSaveTrafficMode;
    private SwitchButton mSwbCustomAdRcmd;
    private SwitchButton swbSaveTrafficMode;
    private SwitchButton swbOVOAcceptInvite;
    private SwitchButton swbLiveHardwareEncode;
    private SwitchButton swbLiveOverlay;
    private SwitchButton swbChatAcceptSayHi;
    private SwitchButton swbChatAcceptStrangerMessage;
    private SwitchButton swbChatAudio;
    private SwitchButton swbChatVibrate;
    private SwitchButton swbRankInvisible;
    private SwitchButton swbMysteryMan;
    private LinearLayout llSaveTraffic;

    private ImageView ivNewUpdate;
    private ImageView newVideoTips;
    private TextView mClearCache;
    private TextView tvClearCache;
    private TextView mLogout;
    private RelativeLayout rlLogout;
    private TextView tvBlacklist;
    private RelativeLayout rlBlacklist;
    private TextView tvGrade;
    private RelativeLayout rlGrade;
    private RelativeLayout rlAbout;
    private RelativeLayout rlAuth;
    private TextView tv_auth;

    private TextView tvAccountManage;
    private RelativeLayout rlAccountManage;
    private TextView tvMysteryManId;

    /**
     * Request codes for screens started here; login uses the literal 1001 and real-name auth the
     * literal 1011, and onActivityResult branches on all four.
     */
    private static final int REQUEST_ACCOUNT_SWITCH = 1200;
    private static final int REQUEST_MOBILE_BIND = 1201;

    private TextView tvMobile;
    private RelativeLayout rlMobileBind;

    /**
     * Called from initData on AsyncTask's serial executor, so the directory walk stays off the
     * main thread; the summed byte count of the internal and external cache dirs is handed to
     * postDelayed for display rather than setting the TextView from the worker.
     */
    private void loadCacheSize() {
        final long size = calculateSize(getCacheDir()) + calculateSize(getExternalCacheDir());
        postDelayed(() -> showCacheSize(size));
    }

    private void doCheckUpdate() {
        AppRouter.checkVersionUpdate(this, false);
    }

    /**
     * Ends the session through AppRouter, then opens login with code 1001 so onActivityResult
     * either reloads data or finishes this screen with RESULT_OK.
     */
    private void doLogout() {
        AppRouter.doLogout();
        AppRouter.toLogin(this, 1001);
    }

    /**
     * Reports a caught exception tagged with the user id to Bugly and forces a stat report, then
     * zips the log directory and posts it as a multipart form. The zipping happens on the calling
     * thread; only the HTTP call is asynchronous.
     */
    private void doUploadLog() {
        final String uid = UserInfoHelper.getUserIdStr();

        CrashReport.postCatchedException(new Exception("Upload Log " + uid));
        StatManager.forceReport();

        final String logPath = PathUtils.getLogPath();
        File logFile = new File(logPath);
        String[] logFiles = logFile.list();
        // A missing directory, an unreadable listing (null) and an empty directory all end here
        // with the not-found toast, before any zip is written.
        if (!logFile.exists() || logFiles == null || logFiles.length <= 0) {
            toast(getString(R.string.setting_log_file_not_found));
            return;
        }

        // The archive goes to a fixed name under RemixStorage's root, so each upload replaces the
        // previous one; onResponse deletes it afterwards.
        String zipPath = RemixStorage.getRoot() + "/log.zip";

        if (!ZipUtils.zipFile(logPath, zipPath)) {
            toast(getString(R.string.setting_log_upload_failed));
            return;
        }
        final File destFile = new File(zipPath);

        // Form fields are userId, appId and the zip under "data"; RequestBody.create with a null
        // media type sends the file bytes with no content type.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", uid)
                .addFormDataPart("appId", "remix_android")
                .addFormDataPart("data", destFile.getName(), RequestBody.create(null, destFile))
                .build();

        // enqueue runs the call on OkHttp's dispatcher threads, which is why both callbacks report
        // through the toast helper instead of touching views.
        OkHttpHelper.getOkHttpClient().newCall(
                new Request.Builder().url("https://report-server.example").post(requestBody).build()
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception message is appended to the failure toast so the user sees why the
                // upload failed.
                String err = e.getMessage();
                RemixLogger.e("log_upload", "onFailure:" + err, e);
                toast(getString(R.string.setting_log_upload_failed) + err);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The reason phrase is read before close; isSuccessful depends only on the status
                // code, so it can still be checked afterwards.
                String res = response.message();
                response.close();
                if (response.isSuccessful()) {
                    // Success is shown only for a 2xx whose reason phrase contains "ok" in any
                    // case, e.g. "OK"; a 2xx with an empty or different phrase shows no toast at
                    // all.
                    if (!TextUtils.isEmpty(res) && res.toLowerCase().contains("ok")) {
                        toast(getString(R.string.setting_log_upload_success));
                    }
                } else {
                    toast(getString(R.string.setting_log_upload_failed) + res);
                }
                // Deleting the temp zip runs for successful and failed status codes alike, and its
                // boolean result is only logged.
                RemixLogger.d("log_upload", "onResponse:" + res + ", delete temp file result " + destFile.delete());
            }
        });
    }

    /**
     * Callback for loadAuthInfo. The request can return after the screen is closing, so it stops
     * then; otherwise it either opens real-name auth with code 1011, whose result re-enters
     * through onActivityResult, or redraws the auth label.
     */
    private void handleAuthInfo(boolean isNeedToAuth) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isNeedToAuth) {
            RealNameAuth.toAuth(getActivity(), 1011);
        } else {
            updateAuthInfoUI();
        }
    }

    private void showCacheSize(long cacheSize) {
        // Converts bytes to megabytes before formatting, e.g. 5,242,880 bytes divided twice by
        // 1024 gives 5.0, which formatDigit receives together with 2 and the result is followed by
        // " M".
        tvClearCache.setText(String.format("%s M", AppRouter.formatDigit(cacheSize / 1024f / 1024f, 2)));
    }

    /**
     * Runs on a new thread started by onClick. It deletes both cache directories, clears Fresco's
     * memory and disk caches, then posts the success toast to mHandler because this thread cannot
     * show UI itself.
     */
    private void clearCacheFiles() {
        FileUtils.deleteDir(getCacheDir());
        FileUtils.deleteDir(getExternalCacheDir());

        Fresco.getImagePipeline().clearCaches();
        mHandler.post(() -> ToastUtils.Short(R.string.setting_clear_cache_success));
    }

    /**
     * Copies whatever id the dialog holds into the row when it is dismissed, whether or not the
     * user changed it.
     */
    private void onMysteryManIdDismissed(MysteryManIdSetDialog dialog, DialogInterface dlg) {
        tvMysteryManId.setText(dialog.getMysteryManId());
    }

    /**
     * Refreshes auth info first, so handleAuthInfo decides on current data; the flag selects
     * between launching auth and only relabelling.
     */
    private void loadAuthInfo(boolean isNeedToAuth) {
        RealNameAuth.requestAuthInfo(() -> handleAuthInfo(isNeedToAuth));
    }

    /**
     * Skips every request when logged out; the four requests are independent and each updates its
     * own views. Runs from initData and again after login or account switch.
     */
    private void loadData() {
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            loadAuthInfo(false);
            requestMobileBindInfo();
            onGetNobleProp();
            onGetOvoProp();
        }
    }

    /**
     * Loads noble properties: invisible_st and mysteryer_st equal to 1 turn their switches on, and
     * a missing field defaults to 0, which shows off. The noble level is also written to the
     * cached user, where showSetMysteryManId compares it with 6.
     */
    private void onGetNobleProp() {
        String url = "https://main-server.example/v1/usernoble/prop";
        HttpClient.getInstance().get(this, url, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int state = data.optInt("invisible_st", 0);
                swbRankInvisible.trigger(state == 1);

                state = data.optInt("mysteryer_st", 0);
                swbMysteryMan.trigger(state == 1);
                tvMysteryManId.setText(data.optString("mysteryer_id"));

                User user = AccountManager.getInstance().getUser();
                if (user != null) {
                    // optInt yields 0 when "noble" is absent, which leaves the user below the
                    // mystery-id threshold.
                    user.nobelLevel = data.optInt("noble");
                }
            }
        }, "noble_prop", true);
    }

    /**
     * disturb_on is inverted for display: 0 means invites are accepted, so the switch shows on.
     * The say-hi and stranger-chat flags are stored in AppSettings as well as shown, so initData
     * can seed them next time.
     */
    private void onGetOvoProp() {
        String url = "https://media-server.example/v1/onematch/user/trigger";
        HttpClient.getInstance().get(this, url, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int result = data.optInt("disturb_on", 0);
                swbOVOAcceptInvite.trigger(result == 0);

                boolean acceptSayHi = data.optInt("say_hi_on", 0) == 1;
                AppSettings.INSTANCE.setImSayHiOn(acceptSayHi);
                swbChatAcceptSayHi.trigger(acceptSayHi);

                boolean acceptStranger = data.optInt("chatActiveOn", 0) == 1;
                AppSettings.INSTANCE.setImActiveOn(acceptStranger);
                swbChatAcceptStrangerMessage.trigger(acceptStranger);
            }
        }, "ovo_prop", true);
    }

    /**
     * A code of 0 with a non-empty phone shows the bound number at 12sp, disables the row, records
     * the bind hint as seen and hides its dot. A code of 0 with an empty phone changes nothing,
     * and any other code shows "not bound" at 15sp.
     */
    private void requestMobileBindInfo() {
        String url = "https://main-server.example/v1/userphonebind/isbound";
        HttpClient.getInstance().get(this, url, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                int code = response.getSimpleDataInt("code");
                if (code == 0) {
                    String phoneNum = response.getSimpleDataStr("phone");
                    if (!TextUtils.isEmpty(phoneNum)) {
                        tvMobile.setText(getString(R.string.mobile_has_bind, phoneNum));
                        tvMobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        rlMobileBind.setClickable(false);
                        AppSettings.INSTANCE.setClickPhotoBind(true);
                        newVideoTips.setVisibility(View.INVISIBLE);
                    }
                } else {
                    tvMobile.setText(R.string.mobile_not_bind);
                    tvMobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }
        }, "mobile_phone_bind_status", false);
    }

    /**
     * Requires noble level 6 or higher on the cached user, e.g. level 5 or no user shows the error
     * toast. The dialog starts from the id currently shown in the row.
     */
    private void showSetMysteryManId() {
        User user = AccountManager.getInstance().getUser();
        if (user == null || user.getNobleLevel() < 6) {
            ToastUtils.Short(R.string.noble_mystery_man_id_set_error);
            return;
        }
        MysteryManIdSetDialog dialog = new MysteryManIdSetDialog(this,
                tvMysteryManId.getText().toString());
        dialog.setOnDismissListener((DialogInterface dlg) -> onMysteryManIdDismissed(dialog, dlg));
        dialog.show();
    }

    /**
     * Asks for confirmation first; on confirm it shows a saving dialog, posts the server logout,
     * and performs the local logout in onFinished rather than onSuccess.
     */
    private void toLogout() {
        DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                showSavingDialog(R.string.setting_logout_processing);
                final String url = "https://main-server.example/v1/user/logout";
                HttpClient.getInstance().post(url, new RequestCallback() {
                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                        doLogout();
                    }
                }, "logout", true);
            }
        };

        String hint = getString(R.string.setting_logout_hint);
        String confirm = getString(R.string.setting_confirm);
        // While a video upload is running, the hint and the confirm label are swapped for wording
        // that warns about it.
        if (UploadManager.getInstance().isUploading()) {
            hint = getString(R.string.setting_logout_hint_with_video_uploading);
            confirm = getString(R.string.setting_logout_confirm);
        }

        dialog.message(hint)
                .positiveAction(confirm)
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, dialog);
    }

    /**
     * Wraps ToastUtils.Long in postDelayed so callers on OkHttp threads can use it.
     */
    private void toast(final String msg) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.Long(msg);
            }
        });
    }

    /**
     * Maps the cached user's auth code to a label. The order of checks matters: code 2 or 1 wins
     * before manual is consulted, e.g. code 1 with manual 3 shows "not verified", while code 5
     * with manual 3 shows "checking". Code 7 gets a fixed literal label, and any other code shows
     * "failed".
     */
    private void updateAuthInfoUI() {
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            final User user = AccountManager.getInstance().getUser();
            int authCode = user.code;
            if (authCode == 2) {
                tv_auth.setText(R.string.auth_verify_success);
            } else if (authCode == 1) {
                tv_auth.setText(R.string.auth_not_verified);
            } else if (user.manual == 3) {
                tv_auth.setText(R.string.auth_verify_checking);
            } else if (authCode == 7) {
                tv_auth.setText("重新认证");
            } else {
                tv_auth.setText(R.string.auth_verify_failed);
            }
        } else {
            tv_auth.setText(R.string.auth_not_verified);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Sums file lengths recursively through subdirectories. It returns 0 for a null dir or when
     * the SD card is not mounted, and that mount check applies to the internal cache dir too. Null
     * entries and entries that no longer exist are skipped, and each counted file's path is logged
     * at debug level.
     */
    protected long calculateSize(File file) {
        long size = 0;
        if (file == null || !FileUtils.isSDCardMounted()) {
            return size;
        }
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (null != f && f.exists()) {
                            if (f.isDirectory()) {
                                size += calculateSize(f);
                            } else {
                                size += f.length();
                                RemixLogger.d(TAG, "path:" + f.getAbsolutePath());
                            }
                        }
                    }
                }
            } else {
                size += file.length();
                RemixLogger.d(TAG, "path:" + file.getAbsolutePath());
            }
        }
        return size;
    }

    @Override
    protected void initData() {
        // Cache sizing runs on AsyncTask's serial executor so that walking the directories does
        // not block the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(()->loadCacheSize());
        // Ad recommendation is a local preference only; each direction writes the flag and sends
        // no request.
        mSwbCustomAdRcmd.init(AppSettings.INSTANCE.getCustomAdRcmd());
        mSwbCustomAdRcmd.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                AppSettings.INSTANCE.setCustomAdRcmd(false);
            }

            @Override
            public void on() {
                AppSettings.INSTANCE.setCustomAdRcmd(true);
            }
        });

        // Save-traffic mode is local as well; each direction also shows a toast describing the new
        // behaviour.
        swbSaveTrafficMode.init(AppSettings.INSTANCE.getSaveTrafficMode());
        swbSaveTrafficMode.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                AppSettings.INSTANCE.setSaveTrafficMode(false);
                ToastUtils.Short(getString(R.string.setting_autoplay));
            }

            @Override
            public void on() {
                AppSettings.INSTANCE.setSaveTrafficMode(true);
                ToastUtils.Short(getString(R.string.setting_saving_mode_hint));
            }
        });


        // Starts on until onGetOvoProp reports the server value. The values are inverted:
        // switching off sends disturb_on "1" and switching on sends "0".
        swbOVOAcceptInvite = findViewById(R.id.iv_ovo_accept_invite);
        swbOVOAcceptInvite.init(true);
        swbOVOAcceptInvite.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                onRequestOvoSwitch("1");
            }

            @Override
            public void on() {
                onRequestOvoSwitch("0");
            }

            // POST tied to the activity lifecycle with a saving dialog around it. With no success
            // handler, nothing is written locally; the stored state comes only from onGetOvoProp.
            private void onRequestOvoSwitch(String value) {
                String url = "https://media-server.example/v1/onematch/user/trigger/op";
                RequestBuilder.url(url)
                        .method(com.android.volley.Request.Method.POST)
                        .lifecycle(getActivity())
                        .param("disturb_on", value)
                        .tag("ovo_trigger_op")
                        .onPreExecute(()->showSaving())
                        .onFinished(()->hideSaving())
                        .onFailed((errCode, errMsg) -> onRequestFailed(errCode, errMsg))
                        .request();
            }

            private void showSaving() {
                showSavingDialog();
            }

            private void hideSaving() {
                hideSavingDialog();
            }

            private void onRequestFailed(int errCode, String errMsg) {
                // Reverts the switch after a failed request by triggering the opposite of its
                // current state, e.g. the user turns it on, the post fails, and trigger(false)
                // puts it back off.
                swbOVOAcceptInvite.trigger(!swbOVOAcceptInvite.isOn());
            }
        });
        // Both one-match rows are shown when the stored flag is on or when logging is enabled, and
        // are removed from layout otherwise.
        boolean ovoOn = AppSettings.INSTANCE.getOvoOn() || RemixLogger.LOGGABLE;
        findViewById(R.id.rl_ovo_accept_invite).setVisibility(ovoOn ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_chat_accept_pickup).setVisibility(ovoOn ? View.VISIBLE : View.GONE);

        swbChatAcceptSayHi = findViewById(R.id.iv_chat_accept_say_hi);
        // The initial say-hi value depends on whether the user is an online anchor, so it can
        // differ from the raw stored flag.
        swbChatAcceptSayHi.init(AppSettings.INSTANCE.getImSayHiOnCustom(OvoHelper.isOnlineAnchor()));
        swbChatAcceptSayHi.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                onRequestAcceptSayHi("0");
            }

            @Override
            public void on() {
                onRequestAcceptSayHi("1");
            }

            // On success the sent value is persisted, "1" as true and "0" as false; failure flips
            // the switch back instead.
            private void onRequestAcceptSayHi(String value) {
                String url = "https://media-server.example/v1/onematch/user/trigger/op";
                RequestBuilder.url(url)
                        .method(com.android.volley.Request.Method.POST)
                        .lifecycle(getActivity())
                        .param("say_hi_on", value)
                        .tag("im_say_hi")
                        .onPreExecute(()->showSaving())
                        .onFinished(()->hideSaving())
                        .onSuccess((RequestBuilder.JsonConsumer) (data) -> AppSettings.INSTANCE.setImSayHiOn(TextUtils.equals(value, "1")))
                        .onFailed((errCode, errMsg) -> onRequestFailed(errCode, errMsg))
                        .request();
            }

            private void showSaving() {
                showSavingDialog();
            }

            private void hideSaving() {
                hideSavingDialog();
            }

            private void onRequestFailed(int errCode, String errMsg) {
                swbChatAcceptSayHi.trigger(!swbChatAcceptSayHi.isOn());
            }
        });

        swbChatAcceptStrangerMessage = findViewById(R.id.iv_chat_accept_stranger_message);
        swbChatAcceptStrangerMessage.init(AppSettings.INSTANCE.getImActiveOn());
        swbChatAcceptStrangerMessage.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                onRequestChatAcceptStrangerMessage("0");
            }

            @Override
            public void on() {
                onRequestChatAcceptStrangerMessage("1");
            }

            // The stranger-message endpoint takes a type of "1" plus the value, and no saving
            // dialog is shown around this request.
            private void onRequestChatAcceptStrangerMessage(String value) {
                String url = "https://media-server.example/im/trigger/op";
                RequestBuilder.url(url)
                        .method(com.android.volley.Request.Method.POST)
                        .lifecycle(getActivity())
                        .param("type", "1")
                        .param("val", value)
                        .tag("im_trigger_active")
                        .onSuccess((RequestBuilder.JsonConsumer) (data) -> AppSettings.INSTANCE.setImActiveOn(TextUtils.equals(value, "1")))
                        .onFailed((errCode, errMsg) -> onRequestFailed(errCode, errMsg))
                        .request();
            }

            private void onRequestFailed(int errCode, String errMsg) {
                swbChatAcceptStrangerMessage.trigger(!swbChatAcceptStrangerMessage.isOn());
            }
        });

        // Sound and vibration for chat notifications are plain local booleans.
        swbChatAudio = findViewById(R.id.iv_chat_audio);
        swbChatAudio.init(AppSettings.INSTANCE.getImNotifyAudio());
        swbChatAudio.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                AppSettings.INSTANCE.setImNotifyAudio(false);
            }

            @Override
            public void on() {
                AppSettings.INSTANCE.setImNotifyAudio(true);
            }
        });

        swbChatVibrate = findViewById(R.id.iv_chat_vibrate);
        swbChatVibrate.init(AppSettings.INSTANCE.getImNotifyVibrate());
        swbChatVibrate.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                AppSettings.INSTANCE.setImNotifyVibrate(false);
            }

            @Override
            public void on() {
                AppSettings.INSTANCE.setImNotifyVibrate(true);
            }
        });

        swbLiveOverlay = findViewById(R.id.iv_live_overlay);
        swbLiveOverlay.init(AppSettings.INSTANCE.getLiveOverlaySwitch());
        // Turning the overlay off also dismisses any overlay window already on screen.
        swbLiveOverlay.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                AppSettings.INSTANCE.setLiveOverlaySwitch(false);
                ToastUtils.Short(getString(R.string.setting_no) + getString(R.string.setting_live_overlay));
                LiveOverlayWindowManager.getInstance().dismiss();
            }

            @Override
            public void on() {
                // Without overlay permission, the user is sent to the system permission screen and
                // nothing is saved; onResume reconciles the switch and the setting on return.
                if (OverlayWindowUtils.checkPermission(getActivity())) {
                    AppSettings.INSTANCE.setLiveOverlaySwitch(true);
                    ToastUtils.Short(getString(R.string.setting_yes) + getString(R.string.setting_live_overlay));
                } else {
                    OverlayWindowUtils.jumpManageOverlayPermission(getActivity());
                }
            }
        });

        swbLiveHardwareEncode = findViewById(R.id.iv_hardware_encode);
        // Hardware encoding is stored as a boolean encode type with no server call.
        swbLiveHardwareEncode.init(AppSettings.INSTANCE.getLiveEncodeType());
        swbLiveHardwareEncode.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                AppSettings.INSTANCE.setLiveEncodeType(false);
            }

            @Override
            public void on() {
                AppSettings.INSTANCE.setLiveEncodeType(true);
            }
        });

        // Starts off until onGetNobleProp reports the server state.
        swbRankInvisible = findViewById(R.id.iv_rank_invisible);
        swbRankInvisible.init(false);
        swbRankInvisible.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                onUpdateNobleProp();
            }

            @Override
            public void on() {
                onUpdateNobleProp();
            }

            // Both directions share this method, which reads isOn after the toggle, so it sends
            // "1" when now on. Logged-out users are sent to login with 1001 instead of posting.
            private void onUpdateNobleProp() {
                if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                    String url = "https://main-server.example/v1/usernoble/prop";
                    RequestBuilder.url(url)
                            .method(com.android.volley.Request.Method.POST)
                            .lifecycle(getActivity())
                            .param("invisible_st", swbRankInvisible.isOn() ? "1" : "0")
                            .tag("live_noble_prop")
                            .onSuccess((RequestBuilder.JsonConsumer) (data) -> showInvisibleHint(data))
                            .onFailed((errCode, errMsg) -> onRequestFailed(errCode, errMsg))
                            .request();
                } else {
                    AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
                }
            }

            // The toast follows the switch's current state; the response body is not read.
            private void showInvisibleHint(JSONObject data) {
                if (swbRankInvisible.isOn()) {
                    ToastUtils.Short(R.string.setting_rank_invisible_opened);
                } else {
                    ToastUtils.Short(R.string.setting_rank_invisible_closed);
                }
            }

            private void onRequestFailed(int errCode, String errMsg) {
                swbRankInvisible.trigger(!swbRankInvisible.isOn());
            }
        });

        swbMysteryMan = findViewById(R.id.iv_mystery_man);
        swbMysteryMan.init(false);
        swbMysteryMan.setTriggerListener(new SwitchButton.ToggleListener() {
            @Override
            public void off() {
                onUpdateNobleProp();
            }

            @Override
            public void on() {
                onUpdateNobleProp();
            }

            // Same flow as the rank switch but for mysteryer_st; on success the server's hint_text
            // is shown as is.
            private void onUpdateNobleProp() {
                if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
                    String url = "https://main-server.example/v1/usernoble/prop";
                    RequestBuilder.url(url)
                            .method(com.android.volley.Request.Method.POST)
                            .lifecycle(getActivity())
                            .param("mysteryer_st", swbMysteryMan.isOn() ? "1" : "0")
                            .tag("live_noble_prop")
                            .onSuccess((RequestBuilder.JsonConsumer) (data) -> ToastUtils.Short(data.optString("hint_text")))
                            .onFailed((errCode, errMsg) -> onRequestFailed(errCode, errMsg))
                            .request();
                } else {
                    AppHelper.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
                }
            }

            private void onRequestFailed(int errCode, String errMsg) {
                swbMysteryMan.trigger(!swbMysteryMan.isOn());
            }
        });

        // The update dot appears only when an update flag is stored and the app is not in review
        // mode.
        if (AppSettings.INSTANCE.getUpdate() && !AppCheckUtils.isInReview) {
            ivNewUpdate.setVisibility(View.VISIBLE);
        }
        loadData();
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.setting));
        mCheckUpdate = this.findViewById(R.id.tv_check_update);
        tvClearCache = this.findViewById(R.id.tv_cache);
        mClearCache = this.findViewById(R.id.tv_clear_cache);
        mSaveTrafficMode = this.findViewById(R.id.tv_save_traffic_mode);
        mSwbCustomAdRcmd = this.findViewById(R.id.swb_custom_ad_rcmd);
        swbSaveTrafficMode = this.findViewById(R.id.iv_save_traffic_mode);
        mLogout = this.findViewById(R.id.tv_logout);
        rlLogout = this.findViewById(R.id.rl_logout);
        tvBlacklist = this.findViewById(R.id.tv_blacklist);
        rlBlacklist = this.findViewById(R.id.rl_blacklist);
        tvGrade = this.findViewById(R.id.tv_grade);
        rlGrade = this.findViewById(R.id.rl_grade);
        rlAbout = this.findViewById(R.id.rl_about);
        llSaveTraffic = this.findViewById(R.id.fl_save_traffic);
        ivNewUpdate = findViewById(R.id.iv_new_update);

        tvAccountManage = this.findViewById(R.id.tv_account_manage);
        rlAccountManage = this.findViewById(R.id.rl_account_manager);

        rlAuth = this.findViewById(R.id.rl_auth);
        tv_auth = this.findViewById(R.id.tv_auth);
        rlMobileBind = this.findViewById(R.id.rl_mobile_bind);
        newVideoTips = findViewById(R.id.new_video_tips);
        tvMysteryManId = findViewById(R.id.tv_mystery_man_id);

        mCheckUpdate.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
        tvBlacklist.setOnClickListener(this);
        tvGrade.setOnClickListener(this);
        rlGrade.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        llSaveTraffic.setOnClickListener(this);
        rlBlacklist.setOnClickListener(this);

        rlAuth.setOnClickListener(this);
        tvAccountManage.setOnClickListener(this);
        rlAccountManage.setOnClickListener(this);

        // Channels that report isGoogleChannel hide the check-update row.
        if (AppInfo.isGoogleChannel()) {
            this.findViewById(R.id.rl_check_update).setVisibility(View.GONE);
        }

        mUser = AccountManager.getInstance().getUser();
        rlMobileBind.setOnClickListener(this);
        tvMobile = findViewById(R.id.tv_mobile);

        findViewById(R.id.tv_log_upload).setOnClickListener(this);
        findViewById(R.id.rl_log_upload).setOnClickListener(this);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        findViewById(R.id.rl_check_update).setOnClickListener(this);
        findViewById(R.id.rl_live_rule).setOnClickListener(this);
        findViewById(R.id.rl_adolescent_mode).setOnClickListener(this);
        findViewById(R.id.rl_mystery_man_id).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1011) {
            loadAuthInfo(false);
        } else if (requestCode == REQUEST_ACCOUNT_SWITCH || requestCode == 1001) {
            if (AccountManager.getInstance().isLogin()) {
                loadData();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_MOBILE_BIND) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String content = data.getStringExtra("content");
                tvMobile.setText(getString(R.string.mobile_has_bind, content));
                tvMobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rlMobileBind.setClickable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.tv_check_update:
            case R.id.rl_check_update:
                doCheckUpdate();
                break;
            case R.id.tv_clear_cache:
            case R.id.rl_clear_cache:
                // 调用清除硬盘缓存画面显示清空
                tvClearCache.setText("0 M");
                // 开启线程清空缓存图片和接口数据
                new Thread(() -> clearCacheFiles()).start();
                break;
            case R.id.tv_logout:
            case R.id.rl_logout:
                if (AppRouter.isLogin()) {
                    toLogout();
                } else {
                    AppRouter.toLogin(this, 1001);
                }
                break;
            case R.id.tv_blacklist:
            case R.id.rl_blacklist:
                if (AppRouter.isLogin()) {
                    startActivity(new Intent(this, BlacklistActivity.class));
                } else {
                    AppRouter.toLogin(this);
                }
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, SettingAboutActivity.class));
                break;
            case R.id.rl_grade:
            case R.id.tv_grade:
                // Stores 100 as the open count before opening the rating flow.
                AppSettings.INSTANCE.setOpenTimes(100);
                AppRouter.doGrade(this);
                break;
            case R.id.rl_auth:
                if (AppRouter.isLogin()) {
                    // Code 2 is the verified value used by updateAuthInfoUI; any other value
                    // fetches fresh auth info and then starts auth.
                    if (mUser.code != 2) {
                        loadAuthInfo(true);
                    } else {
                        startActivity(new Intent(this, AuthSuccessActivity.class));
                    }
                } else {
                    AppRouter.toLogin(this);
                }
                break;
            case R.id.rl_account_manager:
            case R.id.tv_account_manage:
                if (AppRouter.isLogin()) {
                    startActivityForResult(new Intent(this, AccountManageActivity.class), REQUEST_ACCOUNT_SWITCH);
                } else {
                    AppRouter.toLogin(this);
                }
                break;
            case R.id.rl_live_rule:
                AppRouter.toLiveSpecification(this);
                break;
            case R.id.rl_mobile_bind:
                if (AppRouter.isLogin()) {
                    startActivityForResult(new Intent(this, MobileBindActivity.class), REQUEST_MOBILE_BIND);
                } else {
                    AppRouter.toLogin(this);
                }
                break;
            case R.id.tv_log_upload:
            case R.id.rl_log_upload:
                doUploadLog();
                break;
            case R.id.rl_adolescent_mode:
                if (AppRouter.isLogin()) {
                    AdolescentModeActivity.launch(getActivity());
                } else {
                    AppRouter.toLogin(this);
                }
                break;
            case R.id.rl_mystery_man_id:
                if (AppRouter.isLogin()) {
                    showSetMysteryManId();
                } else {
                    AppRouter.toLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLogout.setText(getString(AppRouter.isLogin() ? R.string.setting_logout : R.string.setting_login_now));
        mUser = AccountManager.getInstance().getUser();
        updateAuthInfoUI();
        setVisible(newVideoTips, !AppSettings.INSTANCE.getClickPhotoBind());
        if (swbLiveOverlay.isOn()) {
            if (!OverlayWindowUtils.checkPermission(this)) {
                swbLiveOverlay.trigger(false);
            } else if (!AppSettings.INSTANCE.getLiveOverlaySwitch()) {
                AppSettings.INSTANCE.setLiveOverlaySwitch(true);
                ToastUtils.Short(getString(R.string.setting_yes) + getString(R.string.setting_live_overlay));
            }
        }
    }
}

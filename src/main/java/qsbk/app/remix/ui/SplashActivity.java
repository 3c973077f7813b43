/*
 * Launch screen that gates startup. If the app task already exists, a launcher start or a deep
 * link only forwards the URI through ARouter and closes. Otherwise the privacy policy must be
 * accepted first. Then storage and phone-state permissions are checked, and only after that does
 * init start stats, refresh configs, show an optional timed banner and prefetch one-key-login
 * phone info. Most paths end in toNext, which opens the login screen for a result or the
 * adolescent or main entry screen. hasClicked and mInitOnSettingsReturn let onResume continue the
 * flow when the user comes back from a banner target or from system settings.
 */
package qsbk.app.remix.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import app.core.stat.StatLogger;
import app.core.stat.StatManager;
import qsbk.app.core.ui.base.BaseActivity;
import app.core.user.UserInfoHelper;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.BannerJumpHelper;
import qsbk.app.core.utils.DeviceIdUtils;
import qsbk.app.core.utils.ImageScaleType;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.utils.DomainConfigLoader;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.stat.RemixStat;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.login.LoginUserProtocolDialog;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppInitializer;
import qsbk.app.remix.util.AppRouter;
import qsbk.app.remix.util.LaunchConfigHelper;
import qsbk.app.remix.util.LocalResourceProcessor;

@Route(path = "/home/splash")
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Wait in ms before toNext when no banner is shown or adolescent mode is on; the banner path
     * uses its own 6 s countdown instead.
     */
    private static final long DELAY = 3000L;

    /**
     * Request code for the login screen; onActivityResult treats RESULT_OK under it as a completed
     * login and moves on.
     */
    public static final int REQUEST_CODE_LOGIN = 1001;
    /**
     * Request code shared by the combined storage and phone-state request;
     * onRequestPermissionsResult acts only on this code.
     */
    public static final int REQUEST_FOR_WRITE_EXTERNAL_STORAGE = 1100;

    /**
     * Created only on the banner path in loadSplashAd, which is also the only path that wires the
     * skip button that cancels it.
     */
    private CountDownTimer mCountDownTimer;
    private TextView tvIgnore;
    /**
     * Set by a banner or skip tap. The first banner tap sets it, so later taps are ignored, and
     * onResume or onActivityResult then move on through toNext.
     */
    private boolean hasClicked = false;
    private boolean mStartPageStat;
    /**
     * Start page variant read in initData. The value 1 sends logged-out users to the login screen
     * from toNext, and the value is sent with the start-page event.
     */
    private int mStartPageIndex = 0;
    private LoginUserProtocolDialog mUserProtocolDialog;
    private boolean mInitialInstallApp = false; // 启动时权限未授予则置为true，用于初始化统计SDK
    private boolean mLoginStateStatEnable = true; // 登录埋点统计开关，登录页成功返回后置为false，跳过一次统计
    /**
     * Set when the permission dialog sends the user to app settings; onResume clears it and runs
     * init once on return.
     */
    private boolean mInitOnSettingsReturn = false;

    @Override
    protected void initData() {
        AppSettings settings = AppSettings.INSTANCE;
        mStartPageStat = settings.getStartPageStat();
        // Default for the stored value is 2 on the cloud test channel and 1 otherwise, so without
        // a stored value only other channels open login first for logged-out users.
        mStartPageIndex = settings.getStartPageIndexCustom(AppInfo.isCloudTestChannel() ? 2 : 1);
    }

    @Override
    protected void initView() {
        // When the splash is not the task root, the app is already running, so a launcher start or
        // a deep link does not replay the splash flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri uri = intent.getData();
            // && binds tighter than ||, so this reads as (launcher category and MAIN action) or
            // any non-null data URI.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)
                    || uri != null) {
                updateGuideState();
                if (uri != null) {
                    // The deep link is handed straight to ARouter, then the activity finishes
                    // without running any of the startup steps below.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build(uri).navigation();
                }
                finish();
                return;
            }
        }

        // Permission checks wait until the policy is accepted; onPrivacyDialogDismiss picks the
        // flow up from there.
        if (!AppSettings.INSTANCE.getUserPrivacyPolicy()) {
            showUserPrivacyPolicyDialog();
        } else {
            checkPermission();
        }

        setGone(R.id.tv_oppo_spec, AppInfo.isOppoChannel());
    }

    private void checkPermission() {
        // Both permissions are required. If either is missing, the request path runs and
        // mInitialInstallApp is set, so initStatSDK will set up stats inside init.
        boolean hasPermission = PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            init();
        } else {
            mInitialInstallApp = true;
            requestPermission();
        }
    }

    /**
     * Posted 120 ms after initConfig; it refreshes the launch config first, then sends the launch
     * report.
     */
    private void updateAndReport() {
        LaunchConfigHelper.update(this);
        reportLaunch();
    }

    private void loadConfigs() {
        startProcessLocalResource();
        AppHelper.getInstance().loadConfigWithoutGift();
        AppHelper.getInstance().loadGiftConfig();
    }

    /**
     * Only the first tap triggers the banner jump; the flag it sets also lets onResume move on to
     * toNext when the user returns from the banner target.
     */
    private void onBannerClicked(Banner banner, View v) {
        Tracker.onClick(v);
        if (hasClicked) return;
        hasClicked = true;
        BannerJumpHelper.handleBannerClickJump(getActivity(), banner);
    }

    /**
     * Reached from several paths: permissions already granted, granted on request, denied and
     * cancelled, prompt skipped within 48 h, or return from settings. initStatSDK runs first so
     * that a deferred stats setup is done before the start-page event below.
     */
    private void init() {
        initStatSDK();
        initConfig();
        loadSplashAd();
        prefetchOneKeyLoginPhoneInfo();
        if (mStartPageStat) {
            StatManager.onEvent("remix_start_page", DeviceIdUtils.getDeviceId(), mStartPageIndex, AppInfo.getChannel());
            StatManager.forceReport();
        }
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // 1.更新域名
        DomainConfigLoader.refreshDomain(getApplicationContext());
        // 2.审核开关刷新
        AppCheckUtils.checkReviewStateIfNeed(this, null, true);

        postDelayed(this::updateAndReport, 120);  // 非页面显示的操作，推迟操作完成。
        // Local resource processing and config and gift loading start 500 ms in, after the launch
        // report at 120 ms, keeping this work away from the first frame.
        postDelayed(this::loadConfigs, 500);
    }

    private void initStatSDK() {
        // When permissions were already granted at start, nothing is done here.
        if (!mInitialInstallApp) {
            return;
        }
        StatManager.init(getApplicationContext(), DeviceIdUtils.getDeviceId(true));
    }

    /**
     * Returns true only when the current time lies inside the closed window [onlineTime,
     * offlineTime]. Both times are parsed as yyyy-MM-dd HH:mm:ss in the device's default time
     * zone. A ParseException is logged and gives false, so such banners are dropped. Example:
     * online at 10:00:00 and offline at 12:00:00 on the same day; 11:00 gives true, and 12:00:01
     * gives false.
     */
    public static boolean invalidScreen(String onlineTime, String offlineTime) {
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean valid = false;
        try {
            Date onlineDate = dformat.parse(onlineTime);
            Date offlineDate = dformat.parse(offlineTime);
            long cur = System.currentTimeMillis();
            if (cur <= offlineDate.getTime() && cur >= onlineDate.getTime()) {
                valid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Cancelling the timer stops onFinish from calling toNext a second time; hasClicked also makes
     * a later onResume move on.
     */
    private void onSkipClicked(View v) {
        Tracker.onClick(v);
        hasClicked = true;
        mCountDownTimer.cancel();
        toNext();
    }

    /**
     * Runs on any dismissal of the privacy dialog, and the stored acceptance flag decides the
     * outcome. If the policy is not accepted, the splash closes; if it is accepted, app
     * initialization runs and then the permission check.
     */
    private void onPrivacyDialogDismiss(DialogInterface dialog) {
        if (!AppSettings.INSTANCE.getUserPrivacyPolicy()) {
            finish();
        } else {
            AppInitializer.init(getApplication());
            checkPermission();
        }
    }

    /**
     * Builds a launcher MAIN intent in a new task, the same shape that initView's non-root check
     * recognizes.
     */
    public static void launch(Context pContext) {
        Intent intent = new Intent();
        intent.setClass(pContext, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pContext.startActivity(intent);
    }

    /**
     * Parses the cached open-screen JSON into banners, keeps those inside their time window and
     * shows one picked at random with a countdown and a skip button. With none left, or in
     * adolescent mode, skip is hidden and the flow moves on after DELAY. If a needed view is
     * missing, only an error event is logged and toNext is not called.
     */
    private void loadSplashAd() {
        tvIgnore = findViewById(R.id.tv_ignore);
        if (tvIgnore == null) {
            StatManager.onEvent("splash_find_ignore_view_error");
            return;
        }
        List<Banner> validBannerList = new ArrayList<>();
        String openScreen = AppSettings.INSTANCE.getOpenScreen();
        if (!TextUtils.isEmpty(openScreen)) {
            List<Banner> banners = AppHelper.fromJson(openScreen, new TypeToken<ArrayList<Banner>>() {
            });
            if (banners != null) {
                for (Banner banner : banners) {
                    if (banner != null && invalidScreen(banner.onlineTime, banner.offlineTime)) {
                        validBannerList.add(banner);
                    }
                }
            }
        }
        int validBannerSize = validBannerList.size();
        if (AccountManager.getInstance().isAdolescentMode() || validBannerSize <= 0) {
            tvIgnore.setVisibility(View.GONE);
            toNext(DELAY);
        } else {
            final Banner curTopValidBanner;
            // Example: with 3 valid banners nextInt(3) gives index 0, 1 or 2; with a single
            // banner, index 0 is used without Random.
            curTopValidBanner = validBannerList.get(validBannerSize > 1 ? new Random().nextInt(validBannerSize) : 0);

            SimpleDraweeView screen = findViewById(R.id.iv_screen);
            if (screen == null) {
                StatManager.onEvent("splash_find_screen_view_error");
                return;
            }
            screen.setImageURI(curTopValidBanner.url);
            screen.getHierarchy().setActualImageScaleType(ImageScaleType.INSTANCE);
            screen.setOnClickListener(v -> onBannerClicked(curTopValidBanner, v));

            // 6000 ms in total with 1000 ms ticks. The label shows whole seconds left by integer
            // division, so 4999 ms remaining shows 4.
            mCountDownTimer = new CountDownTimer(6000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvIgnore.setText(getString(R.string.screen_ignore) + " " + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    tvIgnore.setText(getString(R.string.screen_ignore) + " 0");
                    // Moves on when the user has not tapped, or when isOnResume is set. After a
                    // banner tap with the activity in the background, onResume does the move
                    // instead.
                    if (!hasClicked || isOnResume) {
                        toNext();
                    }
                }
            }.start();

            tvIgnore.setVisibility(View.VISIBLE);
            tvIgnore.setOnClickListener(this::onSkipClicked);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back and Home key events are consumed here and never passed on, so the splash cannot be
        // left by key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared on finish to pair with the set in onCreate, so the static flag tracks whether
        // this splash is alive.
        AppRouter.isTopSplashActivity = false;
        overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true for everything done during
        // creation.
        AppRouter.isTopSplashActivity = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Closing a visible dialog before destruction releases its window; dismiss also fires the
        // listener set in showUserPrivacyPolicyDialog.
        Dialog dialog = mUserProtocolDialog;
        if (dialog != null && dialog.isShowing()) {
            mUserProtocolDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Skipped for logged-in users. Init comes first, and the phone-info fetch runs only after init
     * succeeds. A failing code at either stage is sent as a OneKeyLogin event tagged with the
     * stage name.
     */
    private void prefetchOneKeyLoginPhoneInfo() {  // 预加载获取本机号码
        boolean isLogined = AppHelper.getInstance().getUserInfoProvider().isLogin();
        if (isLogined) return;

        com.chuanglan.shanyan_sdk.OneKeyLoginManager manager = com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance();
        manager.setDebug(RemixLogger.LOGGABLE);
        manager.init(getApplicationContext(), "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String msg) {
                RemixLogger.d(TAG, "getInitStatus " + code + " - " + msg);
                // 1022 表示成功
                if (code == 1022) {
                    manager.getPhoneInfo(new GetPhoneInfoListener() {
                        @Override
                        public void getPhoneInfoStatus(int code, String msg) {
                            RemixLogger.d(TAG, "getPhoneInfoStatus " + code + " - " + msg);
                            if (code != 1022) {
                                StatManager.onEvent("OneKeyLogin", "getPhoneInfoStatus", code, msg);
                            }
                        }
                    });
                } else {
                    StatManager.onEvent("OneKeyLogin", "init", code, msg);
                }
            }
        });
    }

    /**
     * GET of the launch endpoint tagged APP_LAUNCH_REPORT, with the response itself ignored. A
     * failure with error code 0 schedules the whole report again 1 s later, and this repeats while
     * that code keeps coming back; other codes end it.
     */
    private void reportLaunch() {
        HttpClient.getInstance().get(this, "https://api.example/v1/launch", new RequestCallback() {
            private void retryLaunchReport() {
                reportLaunch();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (errorCode == 0) {
                    postDelayed(this::retryLaunchReport, 1000);
                }
            }
        }, "APP_LAUNCH_REPORT", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permissions start at API 23, so below that nothing here is handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        switch (requestCode) {
            case REQUEST_FOR_WRITE_EXTERNAL_STORAGE:
                // Each permission's state is read again here rather than taken from grantResults,
                // and each one gets its own agree or cancel event.
                boolean storageGranted = PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                StatLogger.onEvent("androidStorageGrandRequest", "userAction", storageGranted ? "agree" : "cancel");

                boolean phoneGranted = PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                StatLogger.onEvent("androidPhoneGrandRequest", "userAction", phoneGranted ? "agree" : "cancel");

                StatLogger.onEvent("mobile_phone_confirm_click", "button_name", storageGranted && phoneGranted ? "确认" : "取消");

                boolean isGranted = storageGranted && phoneGranted;
                // If either permission is missing, a dialog offers settings or continuing. Both
                // choices still reach init, the settings one through onResume after the user
                // returns.
                if (!isGranted) {
                    RemixLogger.d(TAG, "onRequestPermissionsResult isGranted=" + isGranted + ". SimpleDialog");

                    DialogBuilder.ActionDialogBuilder actionDialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            StatLogger.onEvent("androidGrandCancelGuide", "userAction", "click");
                            // Going to settings defers init until the user returns; onResume then
                            // carries on.
                            mInitOnSettingsReturn = true;
                            AppSettingsUtils.jumpAppDetailSettings(getActivity());
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                            StatLogger.onEvent("androidGrandCancelGuide", "userAction", "cancel");
                            // Cancel carries on without the permissions.
                            init();
                        }
                    };
                    String appName = getString(R.string.app_name);
                    actionDialog.message(getString(R.string.app_permission_request_tips, appName))
                            .negativeAction(getString(R.string.setting_cancel))
                            .positiveAction(getString(R.string.permission_to_setting));
                    AppHelper.showDialogFragment(getActivity(), actionDialog);
                    StatLogger.onEvent("androidGrandCancelGuide", "userAction", "show");
                } else {
                    RemixLogger.d(TAG, "onRequestPermissionsResult isGranted=" + isGranted + ". init");
                    init();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from login goes on to the next screen. In that case toNext skips one
        // login-success stat because the flag is cleared first.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (resultCode == RESULT_OK) {
                    mLoginStateStatEnable = false;
                    toNext();
                }
                break;
            default:
                // Other request codes move on only after a banner or skip tap.
                if (hasClicked) {
                    toNext();
                }
                break;
        }
        // Runs for every request code, so a cancelled login closes the splash without opening any
        // other screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in order: a visible privacy dialog blocks everything, then a prior tap resumes
        // navigation, then a return from settings runs init once.
        Dialog mUserProtocolDialog = this.mUserProtocolDialog;
        if (mUserProtocolDialog != null && mUserProtocolDialog.isShowing()) {
            RemixLogger.w(TAG, "onResume mUserProtocolDialog=" + mUserProtocolDialog.isShowing() + ". no-op");
        } else if (hasClicked) {
            RemixLogger.w(TAG, "onResume hasClicked=" + hasClicked + ". toNext");
            toNext();
        } else if (mInitOnSettingsReturn) {
            mInitOnSettingsReturn = false;
            init();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The domain config is refreshed again each time the activity comes back from the stopped
        // state.
        DomainConfigLoader.refreshDomain(getApplicationContext());
    }

    private void requestPermission() {
        AppSettings settings = AppSettings.INSTANCE;
        // The stored time is updated only when the prompt is shown. The system prompt
        // therefore appears only when more than 48 h have passed since the previous prompt;
        // 48*60*60*1000 = 172,800,000 ms still fits in an int.
        long ignoreTime = settings.getValue("ignore_request_permission_time", 0L);
        // Example: a last prompt 50 h ago gives an interval above 172,800,000 ms, so the prompt
        // shows and the stored time becomes now. A prompt 10 h ago goes straight to init without
        // the permissions. The default of 0 makes the first run always prompt.
        long now = System.currentTimeMillis();

        long intervalTime = now - ignoreTime;
        if (intervalTime > 48 * 60 * 60 * 1000) {
            settings.setValue("ignore_request_permission_time", now);
            String[] manifestPermissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
            PermissionUtils.requestPermissions(getActivity(), manifestPermissions, REQUEST_FOR_WRITE_EXTERNAL_STORAGE);
        } else {
            init();
        }
    }

    /**
     * The reference is kept so onResume and onDestroy can check whether it is still showing.
     * Outside touches cannot close it.
     */
    private void showUserPrivacyPolicyDialog() {
        mUserProtocolDialog = new LoginUserProtocolDialog(this);
        mUserProtocolDialog.setOnDismissListener(this::onPrivacyDialogDismiss);
        mUserProtocolDialog.setCanceledOnTouchOutside(false);
        mUserProtocolDialog.show();
    }

    private void startProcessLocalResource() {
        LocalResourceProcessor.INSTANCE.start();
    }

    @Override
    protected void finishNavigateWhenIsTaskRoot() {
    }

    /**
     * Reports a login success for a user who is already logged in at launch. Nothing is sent when
     * there is no user. When the flag was cleared after a fresh login, it skips once and sets the
     * flag back to true.
     */
    private void statLoginState() {
        User user = UserInfoHelper.getUser();

        if (user == null) {
            StatLogger.d(TAG, "statLoginState: user is null, return");
            return;
        }

        if (!mLoginStateStatEnable) {
            StatLogger.d(TAG, "statLoginState: mLoginStateStatEnable is false, return");
            mLoginStateStatEnable = true;
            return;
        }

        RemixStat.statLoginSuccess(false, user.loginType);
    }

    /**
     * Delayed form that posts toNext; used on the no-banner path with DELAY.
     */
    private void toNext(long delay) {
        postDelayed(this::toNext, delay);
    }

    /**
     * Logged-out users with start page index 1 get the login screen for a result, and the splash
     * stays open until onActivityResult. Everyone else gets the guide state updated and the login
     * stat sent, then opens the adolescent list or the main entry with any incoming URI forwarded,
     * and the splash finishes.
     */
    private void toNext() {
        if (!AppRouter.isLogin() && mStartPageIndex == 1) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", 2);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        } else {
            updateGuideState();
            statLoginState();
            if (AccountManager.getInstance().isAdolescentMode()) {
                AdolescentVideoListActivity.launch(this);
            } else {
                Intent intent = new Intent(SplashActivity.this, LaunchConfigHelper.getMainEntryClass(this));
                if (getIntent() != null && getIntent().getData() != null) {
                    intent.setData(getIntent().getData());
                }
                startActivity(intent);
            }
            finish();
        }
    }

    private void updateGuideState() {
        GuideManager.setState(this, UserInfoHelper.getUserId());
    }
}

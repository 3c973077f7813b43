/*
 * Shows the about screen: a version/diagnostic line, links to community, user and privacy pages,
 * and a hidden gesture on the icon. The icon's touch listener counts two-finger lifts in three
 * shared fields and opens the network config route when enough quick lifts accumulate. onResume
 * rebuilds the version line each time, and a long press copies it to the clipboard.
 */
package qsbk.app.remix.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DeviceIdUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * 关于页
 */
@Route(path = "/me/about")
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivIcon;
    private TextView tvVersion;

    /**
     * Gesture state shared across touch events: count in the current series, time of the previous
     * lift, and time the series started.
     */
    private int iconClickTimes = 0;
    private long iconLastClickTime = 0L;
    private long iconStartClickTime = 0L;

    private void iconTouch(View v, MotionEvent event) {
        long nowTime = System.currentTimeMillis();
        // Only a non-final finger lifting counts, so the gesture needs at least two fingers down.
        if (event.getPointerCount() >= 2 && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_POINTER_UP) {
            if (++iconClickTimes == 1) {
                iconStartClickTime = nowTime;
            }
            // A gap over 500 ms or a series older than 5 s resets the count; after idle the first
            // lift resets itself, so lifts at 0, 300, 600 and 900 ms give counts 0, 1, 2, 3 and
            // navigate on the fourth.
            if (nowTime - iconLastClickTime > 500L || nowTime - iconStartClickTime > 5 * 1000L) {
                iconClickTimes = 0;
            }
            if (iconClickTimes >= 3) {
                iconClickTimes = 0;
                ARouter.getInstance().build("/live/network/config").navigation();
            }
            // Updated on every counted lift, including the one that triggered navigation.
            iconLastClickTime = nowTime;
        }
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.setting_about));
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the full diagnostic text shown in tvVersion, including device and user
                // ids.
                AppHelper.copyToClipboard(getActivity(), tvVersion.getText().toString());
                return true;
            }
        });
        findViewById(R.id.icon).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                iconTouch(v, event);
                // Consuming every event keeps the gesture's pointer events arriving at this
                // listener.
                return true;
            }
        });
        findViewById(R.id.rl_community_protocol).setOnClickListener(this);
        findViewById(R.id.rl_privacy_policy).setOnClickListener(this);
        findViewById(R.id.rl_user_protocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        com.bytedance.applog.tracker.Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.rl_community_protocol:
                AppRouter.toLiveCommunitySpecification(getActivity());
                break;
            case R.id.rl_user_protocol:
                // The app's package name is appended as a query parameter to each policy page.
                AppRouter.toOpenLocalWeb(getActivity(), "https://static.app.example/html/policy.html?package=" + getPackageName(), "");
                break;
            case R.id.rl_privacy_policy:
                AppRouter.toOpenLocalWeb(getActivity(), "https://static.app.example/html/remix-policy.html?package=" + getPackageName(), "");
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent at creation.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the user id shown follows the current login state.
        String version = AppInfo.getAppVersionName() + "(Build " + AppInfo.getAPPVersionCode() + ")";
        String buildTime = AppInfo.getBuildTime();
        String src = AppInfo.getChannel();
        // Any protocol other than "hdl", including null, is shown as "R".
        String playProtocol = "hdl".equalsIgnoreCase(AppSettings.INSTANCE.getLivePlayProtocol()) ? "H" : "R";
        // Layout is "version(Build code)", a newline, then build time directly followed by device
        // id, and then user id, protocol letter, channel and environment joined by underscores.
        String vBuild = version +"\n"+ buildTime + DeviceIdUtils.getDeviceId() + "_" + AccountManager.getInstance().getUserId() + "_" + playProtocol + "_" + src + "_" + DomainConfig.getEnv();
        tvVersion.setText(getString(R.string.setting_version, vBuild));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_about;
    }
}

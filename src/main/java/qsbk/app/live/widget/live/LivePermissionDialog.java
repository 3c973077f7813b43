/*
 * Shows a transparent, dialog-styled activity that lists the camera, microphone, storage and
 * location permissions, plus optional notification, overlay and auto-start permissions, each with
 * a granted or missing icon, and enables the start button only when every required one is granted.
 * Callers open it through the show overloads, which pass a title and the need flags as intent
 * extras that onCreate copies into fields before calling super.onCreate. initView looks up the
 * views and initData wires the row listeners and the user's avatar. Each time the window gains
 * focus, setPermissionView re-checks everything, refreshes the rows and asks for any runtime
 * permissions still missing. Tapping a row opens the matching settings page, and tapping start
 * returns RESULT_OK.
 */
package qsbk.app.live.widget.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.AutoStartUtils;
import qsbk.app.live.utils.OverlayWindowUtils;

@Route(path = "/live/permission")
public class LivePermissionDialog extends BaseActivity implements View.OnClickListener {

    /**
     * Text appended to the start button and put into the tips string; when empty, the generic
     * start label is used instead.
     */
    private String title;
    /**
     * These initial values are overwritten in onCreate whenever an intent exists, and an absent
     * extra then reads as false.
     */
    private boolean isNeedLocation = true;
    private boolean isNeedVideoCall = false;//是否需要通知、悬浮窗、自启动权限
    private boolean isNeedCamera = true; //是否需要相机权限

    private TextView tvTips, // 标题提示
            tvCamera, // 相机权限
            tvMicrophone, // 麦克风权限
            tvStorage, // 存储权限
            tvLocation, // 定位权限

            tvNotification, // 通知权限
            tvOverlay,// 悬浮窗权限
            tvAutoStart;// 自启动权限

    private TextView tvStartLive;
    private SimpleDraweeView ivAvatar;
    /**
     * Denied runtime permissions gathered during one setPermissionView pass; cleared at its start
     * so a permission granted since the last pass is not requested again.
     */
    private ArrayList<String> mPermissions = new ArrayList<>();

    /**
     * Returns whether the permission is granted and, as a side effect, queues it in mPermissions
     * when it is not.
     */
    private boolean checkPermission(String permission) {
        boolean isGranted = PermissionUtils.checkPermission(getActivity(), permission);
        if (!isGranted) {
            mPermissions.add(permission);
        }
        return isGranted;
    }

    /**
     * Shows the row and marks it selected when granted; a granted row gets the shared affirm icon,
     * a missing one the row-specific icon passed in res.
     */
    private void setPermissionStatus(TextView view, boolean isGranted, int res) {
        view.setVisibility(View.VISIBLE);
        view.setSelected(isGranted);

        Drawable drawableLeft = ContextCompat.getDrawable(getActivity(), (isGranted ? R.drawable.live_permission_dialog_affirm : res));
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the icon would have zero size.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        view.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Runs on every focus gain, for example after returning from a settings page or after the
     * system permission prompt closes, so the view always reflects the current grants.
     */
    private void setPermissionView() {
        // Guards against running before initView has looked up the views.
        if (tvCamera == null) {
            return;
        }

        mPermissions.clear();

        //判断相机权限
        boolean isNeedCLaerRePermission = false;
        // When the camera is not needed, its row is hidden and the camera flag stays false; the
        // overall check below then ignores it.
        if (isNeedCamera) {
            isNeedCLaerRePermission = checkPermission(Manifest.permission.CAMERA);
            setPermissionStatus(tvCamera, isNeedCLaerRePermission, R.drawable.live_permission_dialog_camera);
        } else {
            tvCamera.setVisibility(View.GONE);
        }
        //判断麦克风权限
        boolean isNeedMicRePermission = checkPermission(Manifest.permission.RECORD_AUDIO);
        setPermissionStatus(tvMicrophone, isNeedMicRePermission, R.drawable.live_permission_dialog_mic);

        //判断文件存储权限
        boolean isNeedStoragePermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setPermissionStatus(tvStorage, isNeedStoragePermission, R.drawable.live_permission_dialog_storage);

        //判断定位权限
        boolean isNeedLocaltionPermission = false;
        if (isNeedLocation) {
            // Location counts as granted if either coarse or fine is granted. Because ||
            // short-circuits, fine is only checked and queued when coarse is missing, so a missing
            // coarse grant may queue both.
            isNeedLocaltionPermission = (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || checkPermission(Manifest.permission.ACCESS_FINE_LOCATION));
            setPermissionStatus(tvLocation, isNeedLocaltionPermission, R.drawable.live_permission_dialog_location);
        } else {
            tvLocation.setVisibility(View.GONE);
        }

        //通知、悬浮窗、自启动权限
        boolean isPermissionNotification = false;
        boolean isPermissionOverlay = false;
        boolean isPermissionAutoStart = false;

        // These three are not runtime permissions, so they never enter mPermissions and can only
        // be fixed through the settings pages opened from onClick.
        if (isNeedVideoCall) {
            isPermissionNotification = NotificationUtils.isNotificationAllow(getActivity());
            isPermissionOverlay = OverlayWindowUtils.checkPermission(getActivity());
            isPermissionAutoStart = AutoStartUtils.isEnabled();

            setPermissionStatus(tvNotification, isPermissionNotification, R.drawable.live_permission_dialog_location);
            setPermissionStatus(tvOverlay, isPermissionOverlay, R.drawable.live_permission_dialog_location);
            setPermissionStatus(tvAutoStart, isPermissionAutoStart, R.drawable.live_permission_dialog_location);
        } else {
            tvNotification.setVisibility(View.GONE);
            tvOverlay.setVisibility(View.GONE);
            tvAutoStart.setVisibility(View.GONE);

            // Treating hidden rows as granted keeps them from blocking the start button.
            isPermissionNotification = true;
            isPermissionOverlay = true;
            isPermissionAutoStart = true;
        }


        //全部权限都通过
        boolean isAllowSpeak = (!isNeedCamera || isNeedCLaerRePermission) && isNeedMicRePermission && isNeedStoragePermission && (!isNeedLocation || isNeedLocaltionPermission) && (!isNeedVideoCall || (isPermissionNotification && isPermissionOverlay && isPermissionAutoStart));

        // Example: with isNeedCamera false, isNeedLocation false and isNeedVideoCall false, the
        // button is enabled once microphone and storage are granted, even if the camera is denied.
        tvStartLive.setEnabled(isAllowSpeak);
        tvStartLive.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            tvTips.setText(getString(R.string.live_permission_dialog_title, title));
            tvStartLive.setText(getString(R.string.live_ovo_disturb_enable) + title);
        } else {
            // With an empty title, the formatted string is trimmed to drop whitespace left where
            // the title would have been inserted.
            tvTips.setText(getString(R.string.live_permission_dialog_title, "").trim());
            tvStartLive.setText(getString(R.string.live_start));
        }

        //申请未授予的权限
        if (mPermissions.size() > 0) {
            // Copies the queued list into an array for the request call; a request is made on each
            // pass while anything stays denied.
            String[] permissions = new String[mPermissions.size()];
            for (int i = 0; i < mPermissions.size(); i++) {
                permissions[i] = mPermissions.get(i);
            }
            PermissionUtils.requestPermissions(getActivity(), permissions);
        }
    }

    /**
     * Shortest form: empty title, location needed, no video-call permissions, camera needed.
     */
    public static void show(Context context, int reqCode) {
        show(context, "", true, reqCode);
    }

    public static void show(Context context, String title, boolean isNeedLocation, int reqCode) {
        show(context, title, isNeedLocation, false, reqCode);
    }

    public static void show(Context context, String title, boolean isNeedLocation, boolean isNeedVideoCall, int reqCode) {
        show(context, title, isNeedLocation, isNeedVideoCall, true, reqCode);
    }

    /**
     * Packs the options into extras that onCreate reads back under the same keys.
     */
    public static void show(Context context, String title, boolean isNeedLocation, boolean isNeedVideoCall, boolean isNeedCamera, int reqCode) {
        Intent intent = new Intent(context, LivePermissionDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("isNeedLocation", isNeedLocation);
        intent.putExtra("isNeedVideoCall", isNeedVideoCall);
        intent.putExtra("isNeedCamera", isNeedCamera);

        // Only an Activity can receive a result, so reqCode is used only on this path.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, reqCode);
            activity.overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
        } else {
            // Starting an activity from a non-Activity context requires NEW_TASK, and no result
            // comes back to the caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade animation on close too, matching the one show uses on open.
        overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_permission;
    }

    @Override
    protected void initData() {
        tvCamera.setOnClickListener(this);
        tvMicrophone.setOnClickListener(this);
        tvStorage.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvNotification.setOnClickListener(this);
        tvOverlay.setOnClickListener(this);
        tvAutoStart.setOnClickListener(this);

        User user = AppHelper.getInstance().getUserInfoProvider().getUser(); //获取当前用户
        // The avatar is left unset when no user is available.
        if (user != null) ivAvatar.setImageURI(user.headUrl);
    }

    @Override
    protected void initView() {
        tvTips = findViewById(R.id.tv_tips);
        tvCamera = findViewById(R.id.tv_permission_camera);
        tvMicrophone = findViewById(R.id.tv_permission_microphone);
        tvStorage = findViewById(R.id.tv_permission_storage);
        tvLocation = findViewById(R.id.tv_permission_location);
        tvNotification = findViewById(R.id.tv_permission_notification);
        tvOverlay = findViewById(R.id.tv_permission_overlay);
        tvAutoStart = findViewById(R.id.tv_permission_auto_start);

        tvStartLive = findViewById(R.id.tv_start_live);
        ivAvatar = findViewById(R.id.iv_avatar);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // The start button can only be tapped while enabled, which setPermissionView allows only
        // when every required permission is granted.
        if (id == R.id.tv_start_live) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (id == R.id.tv_permission_camera
                || id == R.id.tv_permission_microphone
                || id == R.id.tv_permission_storage
                || id == R.id.tv_permission_location
                || id == R.id.tv_permission_notification) {
            //打开权限设置页
            AppSettingsUtils.jumpAppDetailSettings(getActivity());
        } else if (id == R.id.tv_permission_overlay) {
            // Overlay and auto-start each have a dedicated settings page; the other rows share the
            // app detail settings page.
            OverlayWindowUtils.jumpManageOverlayPermission(getActivity());
        } else if (id == R.id.tv_permission_auto_start) {
            AutoStartUtils.jumpAutoStartPage(getActivity());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are copied before super.onCreate so the need flags are already set for any
        // setup it triggers.
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            isNeedLocation = intent.getBooleanExtra("isNeedLocation", false);
            isNeedVideoCall = intent.getBooleanExtra("isNeedVideoCall", false);
            isNeedCamera = intent.getBooleanExtra("isNeedCamera", false);
        }

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-checks only on focus gain, not on focus loss, since losing focus does not change any
        // grant.
        if (hasFocus) {
            setPermissionView();
        }
    }
}

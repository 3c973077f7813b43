/*
 * Screen where a host prepares and starts a live broadcast. The host enters a title, picks a cover
 * and chooses at most one share target, and the stream can only be created once audio-recording
 * permission and a valid location exist. initView wires up the views, and initData loads the share
 * options, a cached location, and the server's suggested cover and caption. Pressing start runs
 * through onClick, an optional cover upload and then toStart, which checks every precondition and
 * posts a new-stream request. The response fills mLive, and the live screen then opens either
 * directly or after a share screen whose return is caught in onResume.
 */
package qsbk.app.live.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.map.LocationCache2;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.ShareItem;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppInfo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.AppSettingsUtils;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PicGetHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ShareAdapter;

/**
 * desc   : 开始直播页面
 */
public class LiveStartActivity extends BaseActivity implements ShareAdapter.OnShareItemClickListener, View.OnClickListener {
    public static final String TAG = "LiveStartActivity";
    /**
     * Maximum age in milliseconds of a cached location that initData accepts: 1000*60*2 = 120000.
     */
    public static final long INNER = 1000*60*2;  //位置在2分钟内有效，
    /**
     * Request code for the RECORD_AUDIO permission; onRequestPermissionsResult only reacts to this
     * code.
     */
    protected static final int REQUEST_FOR_AUDIO_RECORD = 1111;
    protected GridView mGridView;
    protected EditText etContent;
    protected ArrayList<ShareItem> mShareItems;
    protected ShareAdapter mShareAdapter;
    /**
     * Tip views in the same order as the items added in buildShareItems, so index i of this list
     * belongs to share item i.
     */
    protected List<View> mShareTips = new ArrayList<>();
    protected Share mShare;

    protected KeyBoardUtils mKeyboardUtils;

    protected View rlStartLive, btnStartLive;

    /**
     * Created while the activity is being constructed and tied to its lifecycle. Each delivered
     * location replaces mLocation and re-runs refreshLocationUI, which can resume a pending start
     * when isClick is set.
     */
    protected final LocationDelegate mLocationDelegate = new LocationDelegate(getLifecycle(), false, location -> {
        mLocation = location;
        refreshLocationUI();
        return null;
    });

    protected CachedLocation mLocation;

    protected SimpleDraweeView ivCover;
    protected TextView changeCover;
    protected TextView tvLocation;
    protected PicGetHelper mPicGetHelper;
    /**
     * Local file path of a cropped cover that the user picked. When set, it takes priority over
     * the server cover both in the preview and as the cover to upload.
     */
    protected String mSettedAvatarLocalPath = null;
    /**
     * The single selected share target, or null. After a stream is created, a non-null value
     * routes the flow through shareLive instead of opening the live screen directly.
     */
    protected ShareItem mSelectedItem;
    /**
     * Marks a start attempt that is waiting for a location. refreshLocationUI retries toStart when
     * a valid location arrives while this is true.
     */
    protected boolean isClick = false;
    /**
     * True once the current local cover has been uploaded, so pressing start again does not upload
     * it a second time; picking a new crop resets it.
     */
    protected volatile boolean hasLoaded = false;

    protected String cover;
    protected String content;

    public User mUser;
    protected UserPicSelectDialog mUserPicSelectDialog;
    public CommonVideo mLive;

    /**
     * Filled from the new-stream response. When both are non-empty and mLive exists, toStart
     * reuses them instead of creating another stream.
     */
    public String mLiveStreamId, mLivePushUrl;

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_start_activity;
    }

    @Override
    protected void initView() {
        mKeyboardUtils = KeyBoardUtils.build();
        // Lifts the start panel above the soft keyboard by setting its bottom margin to the
        // keyboard height minus the navigation-bar height. On API level 18 or lower the margin is
        // left unchanged.
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hide) {
                if (rlStartLive.getVisibility() == View.VISIBLE) {
                    if (AppInfo.getSystemSDKInt()<=18) return;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlStartLive.getLayoutParams();
                    layoutParams.bottomMargin = keyboardHeight - mKeyboardUtils.getNavigationHideHeight();
                    rlStartLive.setLayoutParams(layoutParams);
                }
            }
            @Override
            public void onNavigationBarChanged(int keyboardHeight) {

            }
        });
        mShareTips.add(findViewById(R.id.tips_share_to_friend_circle));
        mShareTips.add(findViewById(R.id.tips_share_to_wechat));
        mShareTips.add(findViewById(R.id.tips_share_to_qq));
        mShareTips.add(findViewById(R.id.tips_share_to_qzone));
        mShareTips.add(findViewById(R.id.tips_share_to_sina_weibo));
        mGridView = findViewById(R.id.live_grid);
        rlStartLive = findViewById(R.id.layout_start_live);
        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);
        changeCover = findViewById(R.id.change_cover);
        changeCover.setOnClickListener(this);
        etContent = findViewById(R.id.et_title);
        etContent.requestFocus();
        tvLocation = findViewById(R.id.tv_location);
        btnStartLive = findViewById(R.id.ll_start);
        btnStartLive.setOnClickListener(this);
        // Returning false leaves touch handling to the EditText, so focus and the cursor behave as
        // usual.
        etContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
        // Lets the start panel account for the transparent status bar that isStatusBarTransparent
        // requests.
        AppHelper.addSupportForTransparentStatusBar(rlStartLive);
        findViewById(R.id.btn_close_live).setOnClickListener(this);
        findViewById(R.id.tv_location).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Leaves the screen when no user is logged in.
        mUser = getCurrentUser();
        if (mUser == null){
            finish();
        }
        //评论不能超过64个长度
        InputFilter filters[] = {new CommentLengthFilter(64,R.string.comment_too_long)};
        etContent.setFilters(filters);
        // Share items must exist before the adapter is built, and buildShareItems also selects the
        // saved default target.
        buildShareItems();
        mShareAdapter = new ShareAdapter(this, mShareItems, false, this);
        mGridView.setAdapter(mShareAdapter);
        // Uses a recent cached fix if one exists, so the host may not need to wait for a new
        // location before starting.
        mLocation = LocationCache.getInstance().getLocation(INNER);
        requestCover();
    }


    private User getCurrentUser() {
        return AppHelper.getInstance().getUserInfoProvider().getUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
    }

    /**
     * Builds the share targets in a fixed order with result codes 2, 1, 4, 5 and, outside the
     * special app, 3. An item is pre-selected when its code matches the saved default. For
     * example, a saved value of 4 selects the third item (index 2) and shows tip index 2. Only the
     * first match is used, and a saved value of -1 selects nothing.
     */
    protected void buildShareItems() {
        mShareItems = new ArrayList<>();
        int id = AppSettings.INSTANCE.getLiveAudioDefaultSharePlatform();
        ShareItem item = new ShareItem(R.drawable.live_start_share_item_wechat_timeline, getString(R.string.share_friend_circle), 2, id==2);
        mShareItems.add(item);
        item = new ShareItem(R.drawable.live_start_share_item_wechat, getString(R.string.share_wechat_friend), 1, id==1);
        mShareItems.add(item);
        item = new ShareItem(R.drawable.live_start_share_item_qq, getString(R.string.share_qq_friend), 4, id==4);
        mShareItems.add(item);
        item = new ShareItem(R.drawable.live_start_share_item_qzone, getString(R.string.share_qq_zone), 5, id==5);
        mShareItems.add(item);
        // The special app gets only four items, so the fifth tip view is never shown there.
        if (!AppHelper.getInstance().isSpecialApp()) {
            item = new ShareItem(R.drawable.live_start_share_item_sina, getString(R.string.share_sina_weibo), 3, id==3);
            mShareItems.add(item);
        }
        for (int i = 0; i < mShareItems.size(); i++) {
            ShareItem shareItem = mShareItems.get(i);
            if (shareItem.selected) {
                mSelectedItem = shareItem;
                mShareTips.get(i).setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    /**
     * 请求封面和标题
     */
    protected void requestCover() {
        // Asks the server for a suggested cover and caption. Only non-empty values overwrite the
        // current cover and title.
        HttpClient.getInstance().get("https://api.live.example/v1/anchorcover/cover/data", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("contact_type", "1");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                String coverUrl = response.getSimpleDataStr("cover_url");
                String caption = response.getSimpleDataStr("caption");
                if (!TextUtils.isEmpty(coverUrl)) {
                    cover = coverUrl;
                    ivCover.setImageURI(coverUrl);
                }
                if (!TextUtils.isEmpty(caption)) {
                    etContent.setText(caption);
                    // Moves the cursor to the end of the prefilled caption.
                    etContent.setSelection(etContent.getText().toString().length());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks login on every resume, including the return from a share screen.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            finish();  //未登陆
            return;
        }
        // Both values are non-null only after a stream was created and the share screen was opened
        // from it. Returning here clears the selection and enters the live screen, so that route
        // is taken once.
        if (mLive != null && mSelectedItem != null){
            mSelectedItem = null;
            toStartLive();
        }else {
            refreshLocationUI();
        }
    }

    @Override
    public void onShareItemClicked(int position) {
        for (int i = 0; i < mShareItems.size(); i++) {
            View v = mShareTips.get(i);
            v.setVisibility(View.GONE);
            ShareItem shareItem = mShareItems.get(i);
            if (i == position) {
                shareItem.selected = !shareItem.selected;
                if (shareItem.selected) {
                    v.setVisibility(View.VISIBLE);
                }
            } else {
                shareItem.selected = false;
            }
        }
        mShareAdapter.notifyDataSetChanged();
        ShareItem item = mShareItems.get(position);
        if (item.selected) {
            mSelectedItem = item;
            AppSettings.INSTANCE.setLiveAudioDefaultSharePlatform(item.resultCode);
        } else {
            mSelectedItem = null;
            AppSettings.INSTANCE.setLiveAudioDefaultSharePlatform(-1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK return here, so neither super nor mPicGetHelper sees them.
        if (resultCode != Activity.RESULT_OK) return;
        super.onActivityResult(requestCode, resultCode, data);
        // A finished crop supplies a new local cover. hasLoaded is reset so the next start uploads
        // it.
        if (requestCode == Crop.REQUEST_CROP) {
            if (data != null) {
                Uri uri = Crop.getOutput(data);
                String uriPath = uri.getPath();
                if (!TextUtils.isEmpty(uriPath)) {
                    mSettedAvatarLocalPath = uriPath;
                    hasLoaded = false;
                    ivCover.setImageURI(UriUtil.getUriForFile(new File(mSettedAvatarLocalPath)));
                }
            }
        }
        // Also forwarded so the picture helper can continue its own pick/crop steps.
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the tracker before dispatch.
        Tracker.onClick(v);
        if (v.getId() == R.id.ll_start) {
            KeyBoardUtils.hideSoftInput(this);
            // A local cover that has not been uploaded must be uploaded first, and toStart runs
            // only from the success callback. Otherwise the start begins at once and isClick
            // records the attempt for a possible location retry.
            if (!TextUtils.isEmpty(mSettedAvatarLocalPath) && !hasLoaded) {
                mPicGetHelper.submitPicture("https://api.live.example/v1/anchorcover/cover/upload",
                        mSettedAvatarLocalPath, getString(R.string.live_cover_uploading), new PicGetHelper.UploadCallback() {
                            @Override
                            public void onSuccess(String result) {
                                hasLoaded = true;
                                toStart();
                            }
                        });
            } else {
                isClick = true;
                toStart();
            }
        } else if (v.getId() == R.id.btn_close_live) {
            finish();
        } else if (v.getId() == R.id.tv_location) {
            doLocation();
        } else if (v.getId() == R.id.iv_cover) {
            // With no cover at all, tapping the image opens the picker; otherwise it opens a
            // preview.
            if (TextUtils.isEmpty(cover) && TextUtils.isEmpty(mSettedAvatarLocalPath)) {
                toSelectPic();
            } else {
                toShowPic();
            }
        } else if (v.getId() == R.id.change_cover) {
            toSelectPic();
        }
    }

    private void toShowPic() {
        ArrayList<Gallery> items = new ArrayList<>();
        Gallery item = new Gallery();
        if (!TextUtils.isEmpty(mSettedAvatarLocalPath)) {
            item.galleryUrl = "file://" + mSettedAvatarLocalPath;
        } else if (!TextUtils.isEmpty(cover)) {
            item.galleryUrl = cover;
        } else {
            item.galleryUrl = "";
        }
        item.status = !TextUtils.isEmpty(mSettedAvatarLocalPath) ? 1
                : (!TextUtils.isEmpty(cover) ? 0 : 2);
        items.add(item);
        AppHelper.getInstance().getUserInfoProvider().toPreviewImage(this, items, -1, -1);
    }

    /**
     * Runs the checks in order: the screen is active, audio permission, a valid location, a
     * non-empty title and a cover. Each failure stops the attempt with a request, dialog or toast.
     * Passing every check either reuses an existing stream or posts a request for a new one.
     */
    public void toStart() {
        if (!isOnResume || isFinishing()) {
            return;
        }
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // The permission answer comes back in onRequestPermissionsResult, which calls toStart
            // again when permission is granted.
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO_RECORD);
            return;
        }

        if (mLocation == null || !mLocation.isValid()) {
            if (!isLocationServiceEnabled()) {
                showLocationDialog();
            } else {
                ToastUtils.Short(R.string.live_locating);
                startLocation();
            }
        }else {
            isClick = false;
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                ToastUtils.Short(R.string.live_notice_title_not_empty);
                return;
            }
            if (TextUtils.isEmpty(cover) && TextUtils.isEmpty(mSettedAvatarLocalPath)) {
                ToastUtils.Short(R.string.live_push_choose_cover);
                return;
            }
            // A stream already created in this session is reused instead of posting a duplicate
            // request.
            if (mLive != null && !TextUtils.isEmpty(mLivePushUrl) && !TextUtils.isEmpty(mLiveStreamId)){
                toStartLive();
                return;
            }
            // The button stays disabled while the request is in flight, so repeated taps send only
            // one request. onFinished enables it again.
            if (btnStartLive.isEnabled()){
                btnStartLive.setEnabled(false);
                HttpClient.getInstance().post("https://api.live.example/v1/live/stream/new", new ApiRequestCallback() {

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("content", etContent.getText().toString().trim());
                        // Reads the location once into a local variable and sends coordinates,
                        // city and district only when it is valid; otherwise only the title and
                        // source fields go out.
                        CachedLocation location = mLocation;
                        if (location != null && location.isValid()) {
                            params.put("lat", mLocation.latitude + "");
                            params.put("lon", mLocation.longitude + "");
                            params.put("city", mLocation.city);
                            params.put("district", mLocation.district);
                        }
                        params.put("contact_type", "1");
                        params.put("live_source", AppSettings.INSTANCE.getLivePushSource());
                        return params;
                    }

                    @Override
                    public void onFinished() {
                        btnStartLive.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        mLivePushUrl = data.optString("rtmp_publish_url");
                        mLiveStreamId = data.optString("stream_id");
                        // Builds the room from the response and overwrites its stream id and push
                        // URL with the separately read values. A null result leaves the screen as
                        // it is, with the button enabled again.
                        mLive = BaseResponseExKt.getResponse(new BaseResponse(data), new TypeToken<CommonVideo>() {});
                        if (mLive != null) {
                            mLive.roomType = 1;
                            mLive.streamId = mLiveStreamId;
                            mLive.rtmpLiveUrl = mLivePushUrl;
                            mShare = mLive.share;
                            // With a share target selected, the share screen opens first, and
                            // onResume enters the live screen when the host returns.
                            if (mSelectedItem != null) {
                                shareLive();
                            } else {
                                toStartLive();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the live screen for mLive and closes this one.
     */
    public void toStartLive() {
        AppHelper.getInstance().getUserInfoProvider().toLive(LiveStartActivity.this, mLive);
        finish();
    }

    protected void shareLive() {
        if (mSelectedItem != null) {
            AppHelper.getInstance().getUserInfoProvider().toShare(getActivity(), mLive, mSelectedItem.resultCode);
        }
    }

    private void showLocationDialog() {
        // Clears the pending start so a later location update does not launch a stream the host
        // did not confirm.
        isClick = false;
        DialogBuilder.ActionDialogBuilder dialogBuilder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    // Opens system location settings when the GPS provider is off. Otherwise,
                    // including when location permission is missing or a step throws, it opens
                    // this app's detail settings.
                    if (!LocationCache2.getInstance().isGpsLocationEnabled(getActivity())) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        return;
                    }
                    if (!LocationCache2.getInstance().checkAppPermissionLocation(getActivity())) { //没有定位权限
                        AppSettingsUtils.jumpAppDetailSettings(getActivity());
                        return;
                    }
                    AppSettingsUtils.jumpAppDetailSettings(getActivity());

                } catch (Exception e) {
                    e.printStackTrace();
                    AppSettingsUtils.jumpAppDetailSettings(getActivity());
                }
            }
        };
        dialogBuilder.message(getString(R.string.live_push_location_tips))
                .negativeAction(getString(R.string.setting_cancel))
                .positiveAction(getString(R.string.live_to_open));
        AppHelper.showDialogFragment(LiveStartActivity.this, dialogBuilder, "live_start_permission_location");
    }

    /**
     * The location label acts as a shortcut: when the service or permission is unavailable it
     * opens app settings; otherwise it refreshes or starts locating.
     */
    protected void doLocation() {
        boolean isOk = isLocationServiceEnabled();
        if (!isOk) {
            AppSettingsUtils.jumpAppDetailSettings(getActivity());
        } else {
            refreshLocationUI(isOk);
        }
    }

    /**
     * Needs both the device location service and this app's location permission.
     */
    protected boolean isLocationServiceEnabled() {
        return LocationCache2.getInstance().isLocationServiceEnabled(this) && LocationCache2.getInstance().checkAppPermissionLocation(this);
    }

    /**
     * Reads the current service state before refreshing the label, and returns that state.
     */
    protected boolean refreshLocationUI() {
        boolean gpsOpen = isLocationServiceEnabled();
        refreshLocationUI(gpsOpen);
        return gpsOpen;
    }

    /**
     * Does nothing while location is unavailable. A valid fix shows its city and resumes a pending
     * start. Without a valid fix it shows the locating text, drops any pending start and enables
     * the delegate.
     */
    protected boolean refreshLocationUI(boolean isGpsOpen) {
        if (isGpsOpen) {
            if (this.mLocation != null && this.mLocation.isValid()) {
                tvLocation.setText(mLocation.city);
                if (isClick) {
                    isClick = false;
                    toStart();
                }
            } else {
                isClick = false;
                tvLocation.setText(R.string.live_locating);
                startLocation();
            }
        }
        return isGpsOpen;
    }

    protected void startLocation() {
       // Enabling the delegate starts updates that arrive through the callback set on
       // mLocationDelegate.
       mLocationDelegate.setEnabled(true);
    }

    protected void toSelectPic() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Created on first use and reused, sharing mPicGetHelper so crop results return through
        // onActivityResult.
        if (mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new UserPicSelectDialog(LiveStartActivity.this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, isOnResume is forced to true so the retried toStart is not dropped by its
        // active-screen check. On a denial without a rationale, the host is sent to the settings
        // dialog; with a rationale, permission is requested again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == REQUEST_FOR_AUDIO_RECORD) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isOnResume = true;
                toStart();
            }else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    askRecorderPermission();
                }
                else {
                    PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO_RECORD);
                }
            }
        }
        // Forwards every permission result so the picture dialog can handle its own requests.
        if (mUserPicSelectDialog != null) {
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

    /**
     * Offers to open the system settings screen. If that screen cannot be opened, a toast asks the
     * host to turn the recorder permission on manually.
     */
    private void askRecorderPermission() {
        DialogBuilder.ActionDialogBuilder dialogBuilder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.Short(getString(R.string.video_record_turn_on_recorder_permission));
                }
            }
        };
        dialogBuilder.message(getString(R.string.video_record_recorder_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppHelper.showDialogFragment(this, dialogBuilder,"live_start_permission_audio");
    }
}

/*
 * Lets a logged-in anchor pick, preview and upload a live-room cover before going live. On start
 * it fetches the current cover from the server for the preview. The camera and gallery buttons
 * hand off to PicGetHelper, and the cropped result returned through onActivityResult is stored as
 * a local file path. Only a successful upload of that file moves on, to the name screen or
 * straight to the new-live screen depending on the "status" extra.
 */
package qsbk.app.live.ui.cover;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PicGetHelper;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

/**
 * 选择直播间封面
 */
@Route(path = "/live/cover", extras = 1)
public class LiveCoverActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LiveCoverActivity";
    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_FOR_CAMERA = 1000;

    private SimpleDraweeView ivCover;
    /**
     * Absolute path of the cropped image. It stays null until a crop succeeds, and upload is
     * refused while it is empty.
     */
    private String mLocalCoverUrl = null;
    /**
     * Cover already on the server. It only fills the preview and is never uploaded, so the anchor
     * must still choose a new picture.
     */
    private String mCoverUrl;
    private boolean mUpdateAnchorNameRequired;
    private PicGetHelper mPicGetHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.live_cover_activity;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mUpdateAnchorNameRequired = intent.getBooleanExtra("status", false);
        requestCover();
    }

    @Override
    protected void initView() {
        AppHelper.addSupportForTransparentStatusBar(findViewById(R.id.container));

        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);

        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here, so neither the base class nor the picture
        // helper ever sees them.
        if (resultCode != RESULT_OK) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP && data != null) {
            // Crop.getOutput gives the URI of the cropped file. Its path becomes the upload
            // source, and the preview is pointed at the same file.
            String path = Crop.getOutput(data).getPath();
            if (!TextUtils.isEmpty(path)) {
                mLocalCoverUrl = path;
                ivCover.setImageURI(UriUtil.getUriForFile(new File(mLocalCoverUrl)));
            }
        }
        // Every OK result, the crop result included, is also forwarded to the helper after the
        // local handling above.
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.btn_upload) {
            KeyBoardUtils.hideSoftInput(this);
            // Only a locally cropped picture can be uploaded. The server cover loaded by
            // requestCover does not count.
            if (!TextUtils.isEmpty(mLocalCoverUrl)) {
                mPicGetHelper.submitPicture("https://api.streaming.example/v1/anchorcover/cover/upload", mLocalCoverUrl, getString(R.string.live_cover_uploading), new PicGetHelper.UploadCallback() {
                    @Override
                    public void onSuccess(String path) {
                        toStartLive();
                    }
                });
            } else {
                ToastUtils.Short(R.string.live_push_choose_cover);
            }
        } else if (v.getId() == R.id.btn_camera) {
            // Without the camera permission it is requested first. Granting it does not start
            // capture, so the user taps the button again.
            if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                mPicGetHelper.getPicFromCapture();
            } else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_FOR_CAMERA);
            }
        } else if (v.getId() == R.id.btn_gallery) {
            mPicGetHelper.getPicFromContent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on a denial of this request on Android 6.0 or later, where runtime permissions
        // apply. A denial shows a prompt explaining that the camera is needed.
        if (REQUEST_FOR_CAMERA == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // 相机权限被拒绝.
            PermissionUtils.askForPermission(this, getString(qsbk.app.core.R.string.permission_need_camera));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so losing the login closes this screen when it returns to the
        // foreground.
        if (!AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void requestCover() {
        HttpClient.getInstance().get("https://api.streaming.example/v1/anchorcover/cover/data", new RequestCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                // An empty cover_url leaves both the field and the preview unchanged. onFailed is
                // not overridden, so a failed request just leaves no preview.
                String coverUrl = response.getSimpleDataStr("cover_url");
                if (!TextUtils.isEmpty(coverUrl)) {
                    mCoverUrl = coverUrl;
                    ivCover.setImageURI(mCoverUrl);
                }
            }

        });
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    public void toStartLive() {
        // Example: launched with status=true, a successful upload opens the name screen, which
        // then continues to the new-live screen. With false or no extra it goes straight there,
        // and this activity finishes either way.
        if (mUpdateAnchorNameRequired) {
            ARouter.getInstance().build("/live/name").navigation(this);
        } else {
            ARouter.getInstance().build("/live/new").navigation(this);
        }
        finish();
    }
}

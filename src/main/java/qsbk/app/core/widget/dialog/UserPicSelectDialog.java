/*
 * Bottom dialog that lets the user take a photo, pick one from the album or cancel, and each
 * choice dismisses it. Camera use depends on the CAMERA permission: when it is missing, the
 * permission is requested with code 1000. The host must forward the result to
 * onRequestPermissionsResult, which asks the user again if it was denied on Android 6.0 or later.
 */
package qsbk.app.core.widget.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.R;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PicGetHelper;

/**
 * 用户信息修改获取图片弹出框
 */

public class UserPicSelectDialog extends BaseDialog {

    private Button btTakePhoto, btAlbum, btCancel;
    private static final int REQUEST_FOR_CAMERA = 1000;
    private PicGetHelper mPicGetHelper;
    private FragmentActivity mActivity;

    public UserPicSelectDialog(FragmentActivity activity, PicGetHelper helper) {
        super(activity);
        mActivity = activity;
        this.mPicGetHelper = helper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_avatar_edit_bottomsheet;
    }


    @Override
    protected void initData() {
        // Listeners are set on the fields that initView assigns, so initView must have run before
        // initData.
        btTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                if (PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA)) {
                    mPicGetHelper.getPicFromCapture();
                } else {
                    PermissionUtils.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_FOR_CAMERA);
                }
                // dismiss runs in both branches, so a permission granted later does not start the
                // capture from this dialog.
                dismiss();

            }
        });

        btAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                mPicGetHelper.getPicFromContent();
                dismiss();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                dismiss();

            }
        });
    }


    @Override
    protected void initView() {
        btTakePhoto = findViewById(R.id.takephoto);//打开摄像头
        btAlbum = findViewById(R.id.album);//从相册选取图片
        btCancel = findViewById(R.id.sheet_bt_cancel);//关闭菜单
    }


    /**
     * Not an override, so the host has to call it. Only the first grant result is checked, and an
     * empty array or a granted result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_FOR_CAMERA:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        PermissionUtils.askForPermission(mActivity, mActivity.getString(R.string.permission_need_camera));
                }
                break;
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }


    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }
}

/*
 * Shows the device's images in a four-column grid fed by ImageInfoController callbacks, and
 * loading waits for the read-storage permission. The cell with a null url is the camera cell.
 * Taking a photo returns that one photo at once, ignoring any grid selection. Otherwise up to
 * mCount images are toggled in tap order and returned together from the done button. The selection
 * order shows as a number badge on each cell, and the camera output path survives activity
 * recreation through the saved state.
 */
package qsbk.app.core.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.util.ArrayList;

import qsbk.app.core.R;
import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.FileProviderUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.imagepicker.ImageInfo;

/**
 * 图片选择：列出设备上的图片（首格拍照），最多选 "count" 张，以 "paths"（ImageInfo，file:// 地址）返回给调用者。
 */
@Route(path = "/web/picker/image")
public class ImagePickerActivity extends BaseActivity implements ImageInfoController.AlbumCallbacks {
    /**
     * Request codes that tell the camera result apart from the permission result.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PERMISSION = 2;

    private final ImageInfoController mController = new ImageInfoController();
    private final ArrayList<ImageInfo> mImages = new ArrayList<>();
    /**
     * Kept in tap order; the position of an image here plus one is the badge shown on its cell.
     */
    private final ArrayList<ImageInfo> mSelected = new ArrayList<>();
    private ImageAdapter mAdapter;
    private TextView mDone;
    /**
     * The largest number of images that can be selected, from the "count" extra with a default of
     * 9.
     */
    private int mCount;
    /**
     * The file the camera writes to; it is saved in the instance state because the activity can be
     * recreated while the camera is open.
     */
    private File mCaptureFile;

    @Override
    protected int getLayoutId() {
        return R.layout.core_image_picker_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.core_image_picker_title);
        mDone = findViewById(R.id.tv_action);
        // pickDone ignores an empty list, so tapping done with nothing selected does nothing.
        mDone.setOnClickListener(v -> pickDone(mSelected));
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new ImageAdapter();
        // The position indexes mImages directly, because the adapter is built over that same list.
        mAdapter.setOnItemClickListener((adapter, view, position) -> onImageClick(mImages.get(position)));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        mCount = getIntent().getIntExtra("count", 9);
        // updateDone reads mDone, which initView assigns, so this relies on initView having run
        // first.
        updateDone();
        mController.onCreate(this, this, -1, true);
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mController.loadImage();
        } else {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result (a cancelled request) counts as a denial, and either closes the
            // picker.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mController.loadImage();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onImageLoad(Cursor cursor) {
        mImages.clear();
        if (cursor != null) {
            int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int width = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
            int height = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                // The capture placeholder row is recognised by its id in column 0. It gets a null
                // url, which is how the rest of the activity tells the camera cell apart.
                boolean capture = cursor.getLong(0) == ImageInfoLoader.ITEM_ID_CAPTURE;
                ImageInfo image = new ImageInfo(capture ? null : Uri.fromFile(new File(cursor.getString(data))).toString());
                image.width = cursor.getInt(width);
                image.height = cursor.getInt(height);
                mImages.add(image);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumReset() {
        mImages.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void onImageClick(ImageInfo image) {
        if (image.url == null) {
            capture();
        } else if (mSelected.contains(image)) {
            mSelected.remove(image);
        } else if (mSelected.size() >= mCount) {
            ToastUtils.Short(getString(R.string.core_image_picker_limit, mCount));
        } else {
            mSelected.add(image);
        }
        updateDone();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        mDone.setText(getString(R.string.core_image_picker_done, mSelected.size(), mCount));
        mDone.setEnabled(!mSelected.isEmpty());
    }

    private void capture() {
        // Uses the external cache when it exists, else the internal cache, inside a "pictures"
        // folder.
        File dir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "pictures");
        dir.mkdirs();
        // The timestamp gives each capture its own file name.
        mCaptureFile = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a FileProvider content URI and write permission on it, rather than a
        // raw file path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(this, mCaptureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            ToastUtils.Short(R.string.core_image_picker_no_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides RESULT_OK, the file must actually exist before it is returned.
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && mCaptureFile != null && mCaptureFile.exists()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the image dimensions, without allocating a bitmap.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mCaptureFile.getPath(), bounds);
            ImageInfo image = new ImageInfo(Uri.fromFile(mCaptureFile).toString());
            image.width = bounds.outWidth;
            image.height = bounds.outHeight;
            ArrayList<ImageInfo> taken = new ArrayList<>();
            taken.add(image);
            // The photo is returned alone, and the picker closes.
            pickDone(taken);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the camera result could not find its file after recreation.
        if (mCaptureFile != null) outState.putString("capture_file", mCaptureFile.getPath());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String path = savedInstanceState.getString("capture_file");
        if (path != null) mCaptureFile = new File(path);
    }

    private void pickDone(ArrayList<ImageInfo> images) {
        // An empty list leaves the picker open with no result set.
        if (!images.isEmpty()) {
            // A copy is put in the result, so later changes to mSelected do not reach it.
            setResult(Activity.RESULT_OK, new Intent().putExtra("paths", new ArrayList<>(images)));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released after the activity's own teardown.
        mController.onDestroy();
    }

    private class ImageAdapter extends BaseRecyclerViewAdapter<ImageInfo> {
        ImageAdapter() {
            super(ImagePickerActivity.this, mImages);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.core_image_picker_item;
        }

        @Override
        protected void updateData(int viewType, ViewHolder helper, int pos, ImageInfo image) {
            // indexOf gives -1 for an unselected image, so order 0 means no badge. The first
            // selected image shows 1.
            int order = mSelected.indexOf(image) + 1;
            // The camera cell shows its label and hides the check badge, and image cells do the
            // reverse.
            helper.setImageURI(R.id.iv_image, image.url)
                    .setGone(R.id.tv_capture, image.url == null)
                    .setGone(R.id.tv_check, image.url != null)
                    .setText(R.id.tv_check, order > 0 ? String.valueOf(order) : "")
                    .setSelected(R.id.tv_check, order > 0);
        }
    }
}

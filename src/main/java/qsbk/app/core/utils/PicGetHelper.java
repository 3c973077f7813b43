/*
 * Drives getting a picture inside an activity. getPicFromCapture or getPicFromContent starts a
 * camera or gallery activity, the host activity forwards the result to onActivityResult, and that
 * method hands the picture to a square crop. The cropped file is later given to submitPicture. The
 * camera file path is the state shared between launching the camera and reading its result, so it
 * travels through the activity's saved instance state. An upload shows a progress HUD, gets an
 * upload token from the given url and sends the file through UploadManager.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.volley.Request;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

import qsbk.app.core.net.RequestBuilder;
import qsbk.app.core.upload.UploadListener;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.upload.UploadTask;

/**
 * Gets a picture for an avatar or cover: from the camera or the gallery, then square-cropped
 * (the activity receives the crop result, Crop.REQUEST_CROP); and uploads the chosen file.
 */
public class PicGetHelper {
    /**
     * The host activity must pass results with these codes to onActivityResult unchanged, or the
     * picture is never cropped.
     */
    public static final int REQUEST_CODE_CAPTURE = 2001;
    public static final int REQUEST_CODE_CONTENT = 2002;
    private static final String STATE_CAPTURE_PATH = "pic_get_helper_capture_path";

    private final Activity mActivity;
    /**
     * Where the camera writes its photo. It is set before the camera starts so onActivityResult
     * can find the file.
     */
    private String mCapturePath;

    /**
     * Uploads report here on the main thread; override the forms wanted.
     */
    public abstract static class UploadCallback {
        public void onSuccess(String url) {
        }

        public void onSuccess(String url, String key) {
            onSuccess(url);
        }

        public void onFail() {
        }
    }

    public PicGetHelper(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        // If the activity was recreated while the camera was open, the restored path still leads
        // onActivityResult to the photo.
        if (savedInstanceState != null) {
            mCapturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // The host must call this from its own onSaveInstanceState, or the constructor has nothing
        // to restore.
        outState.putString(STATE_CAPTURE_PATH, mCapturePath);
    }

    private File newImageFile(String prefix) {
        // Prefers the external cache and falls back to the internal cache when external storage is
        // unavailable; files go into a pictures subfolder.
        File dir = new File(mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir(), "pictures");
        // The result is ignored, since mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        // The millisecond timestamp gives each capture or crop its own file, for example
        // "capture_" + millis + ".jpg".
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    public void getPicFromCapture() {
        File file = newImageFile("capture_");
        mCapturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes into this file through the content Uri from FileProviderUtils,
        // with write access granted by the flag below.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(mActivity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (Exception e) {
            RemixLogger.e("PicGetHelper", "getPicFromCapture", e);
        }
    }

    public void getPicFromContent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_CONTENT);
        } catch (Exception e) {
            RemixLogger.e("PicGetHelper", "getPicFromContent", e);
        }
    }

    /**
     * A picture from the camera or the gallery goes on to the square crop.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves everything as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri source = null;
        // The photo is read from the path chosen before the camera started, not from the result
        // intent.
        if (requestCode == REQUEST_CODE_CAPTURE && !TextUtils.isEmpty(mCapturePath)) {
            source = Uri.fromFile(new File(mCapturePath));
        } else if (requestCode == REQUEST_CODE_CONTENT && data != null) {
            source = data.getData();
        }
        // A request code that is not one of the two above, or a gallery result with no data,
        // leaves source null and is ignored.
        if (source != null) {
            // The crop output goes to a fresh crop_ file, separate from the camera file.
            Crop.of(source, Uri.fromFile(newImageFile("crop_"))).asSquare().start(mActivity);
        }
    }

    /**
     * Uploads with the picture's type (e.g. 0 for a cover) sent along as "type".
     */
    public void submitPicture(String url, int type, String path, String loadingText, UploadCallback callback) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("type", String.valueOf(type));
        // For example, type 0 becomes the token request parameter type=0, with no extra upload
        // fields.
        submitPicture(url, path, loadingText, null, params, callback);
    }

    public void submitPicture(String url, String path, String loadingText, UploadCallback callback) {
        submitPicture(url, path, loadingText, null, null, callback);
    }

    /**
     * Uploads the file at path: url gives the storage key and token (with params), then the file
     * goes to storage with the fields of tag. The callback gets the picture's url and its key.
     */
    public void submitPicture(String url, String path, String loadingText, Map<String, String> tag, Map<String, String> params, final UploadCallback callback) {
        // The HUD is hidden in both listener branches, so it stays up until the upload finishes
        // one way or the other.
        final KProgressHUD hud = ProgressHudUtils.show(mActivity, loadingText);
        // The token is fetched with a POST to url carrying params; null params are passed on as
        // they are.
        RequestBuilder tokenBuilder = RequestBuilder.url(url).method(Request.Method.POST).params(params);
        final UploadTask task = new UploadTask()
                .setType(UploadTask.UploadType.IMAGE)
                .setPath(path)
                .compress(true)
                .setUploadTokenGetBuilder(tokenBuilder);
        if (tag != null) {
            for (Map.Entry<String, String> field : tag.entrySet()) {
                // Each tag entry becomes one upload field on the task.
                task.params(field.getKey(), field.getValue());
            }
        }
        task.setUploadListener(new UploadListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ProgressHudUtils.hide(hud);
                // The key comes from the token the task fetched, and it is null if the task kept
                // no token.
                String key = task.getUploadKeyToken() != null ? task.getUploadKeyToken().key : null;
                // The response's url field wins; without it, or without a response, picUrl falls
                // back to the key.
                String picUrl = response != null ? response.optString("url", key) : key;
                if (callback != null) {
                    callback.onSuccess(picUrl, key);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ProgressHudUtils.hide(hud);
                if (!TextUtils.isEmpty(msg)) {
                    // A non-empty server message is shown as a short toast before onFail runs.
                    ToastUtils.Short(msg);
                }
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
        // The task runs under UploadManager, and the listener above reports the outcome.
        UploadManager.getInstance().newCall(task);
    }
}

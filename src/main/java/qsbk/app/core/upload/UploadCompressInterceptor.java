/*
 * An upload interceptor that, for image tasks, makes a smaller JPEG copy of the source file before
 * upload. process runs in the chain between token fetch and server upload. It stores the copy's
 * path in task.compressPath and always continues the chain, even when compression fails. The copy
 * is scaled so its longest side is at most IMAGE_MAX, turned to match its EXIF orientation and
 * written to a fixed temp file.
 */
package qsbk.app.core.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.BitmapUtils;
import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.utils.RemixLogger;

public class UploadCompressInterceptor implements UploadInterceptor {

    /**
     * Returns the written file's path, or null on any error or failed encode; with null,
     * UploadTask.getPath falls back to the original file.
     */
    private String compressImage(String path) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first decode reads only the image size, which getProperSize and the sample size
            // need.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int[] size = getProperSize(opts.outWidth, opts.outHeight);
            opts.inJustDecodeBounds = false;
            // Subsampling to about screen size keeps the full decode small before the exact scale
            // below.
            opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts,
                    DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            // The decoded bitmap is scaled to the target size and then rotated by its EXIF
            // orientation.
            Bitmap rotated = BitmapUtils.rotatingImage(Bitmap.createScaledBitmap(bitmap, size[0], size[1], true), BitmapUtils.getExifOrientation(AppHelper.getInstance().getContext(), Uri.fromFile(new File(path))));
            RemixLogger.i(UploadManager.TAG, "UploadCompressInterceptor rotatingImage:" + path + ", agree= " + BitmapUtils.getExifOrientation(AppHelper.getInstance().getContext(), Uri.fromFile(new File(path))));
            // If scaling and rotation handed back the decoded bitmap itself, it is still in use
            // and must not be recycled.
            if (bitmap != rotated) {
                bitmap.recycle();
            }
            String outPath = getOutPath();
            File file = new File(outPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                boolean mkdirs = parent.mkdirs();
                RemixLogger.d(UploadManager.TAG, "UploadCompressInterceptor mkdirs " + parent.getAbsolutePath() + " result " + mkdirs);
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // JPEG at quality 85; if compress returns false, control falls through to return
                // null.
                if (rotated.compress(Bitmap.CompressFormat.JPEG, 85, fos)) {
                    fos.flush();
                    return outPath;
                }
            } finally {
                fos.close();
            }
        } catch (Throwable e) {
            RemixLogger.e(UploadManager.TAG, "UploadCompressInterceptor compressImage error", e);
        }
        return null;
    }

    /**
     * Keeps the aspect ratio and caps the longer side at IMAGE_MAX. For 4000x3000 the factor is
     * 1.333, giving 1280x960. For 3000x4000 the factor is 0.75, giving 960x1280. A square
     * 2000x2000 has factor 1, takes the else branch and gives 1280x1280. Images within the cap
     * keep their size.
     */
    private int[] getProperSize(int w, int h) {
        int[] arr = new int[2];
        if (w > IMAGE_MAX || h > IMAGE_MAX) {
            float factor = (float) w / h;
            if (factor > 1) {
                arr[0] = IMAGE_MAX;
                arr[1] = Math.round(IMAGE_MAX / factor);
            } else {
                arr[1] = IMAGE_MAX;
                arr[0] = Math.round(IMAGE_MAX * factor);
            }
        } else {
            arr[0] = w;
            arr[1] = h;
        }
        return arr;
    }

    /**
     * 图片上传后，最长边
     */
    private static final int IMAGE_MAX = 1280;

    /**
     * The name is fixed, so each compression overwrites the previous temp file;
     * UploadTask.setUploadResult deletes it after upload.
     */
    public String getOutPath() {
        return PathUtils.getDownloadTempPath() + "temp.jpg";
    }

    @Override
    public void process(final UploadTask task, UploadInterceptorCallback callback) {
        // isCompress is true for every image task, so only non-image tasks with the flag off skip
        // here.
        if (!task.isCompress()) {
            callback.onContinue(task);
            return;
        }
        if (task.type == UploadTask.UploadType.IMAGE) {
            // 压缩图片
            task.compressPath = compressImage(task.path);
            callback.onContinue(task);
        } else {
            // 不处理
            callback.onContinue(task);
        }
    }
}

package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Loads the device's images, newest first: all of them, or those of one album (bucket id). With
 * capture enabled the first row is a placeholder (id -1) for taking a photo.
 */
public class ImageInfoLoader extends CursorLoader {
    public static final long ITEM_ID_CAPTURE = -1;
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
    };
    private final boolean mEnableCapture;

    private ImageInfoLoader(Context context, String selection, String[] args, boolean enableCapture) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        mEnableCapture = enableCapture;
    }

    /**
     * @param albumId the bucket id, or -1 for all images
     */
    public static ImageInfoLoader newInstance(Context context, int albumId, boolean enableCapture) {
        if (albumId == -1) {
            return new ImageInfoLoader(context, null, null, enableCapture);
        }
        return new ImageInfoLoader(context, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{String.valueOf(albumId)}, enableCapture);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (!mEnableCapture) {
            return cursor;
        }
        MatrixCursor capture = new MatrixCursor(PROJECTION);
        capture.addRow(new Object[]{ITEM_ID_CAPTURE, "", "capture", "", 0, 0, 0});
        return new MergeCursor(new Cursor[]{capture, cursor});
    }
}

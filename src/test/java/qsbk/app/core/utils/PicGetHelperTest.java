/*
 * Walks the avatar picture flow from the selection dialog to the crop screen, reading the
 * activities the host started from its shadow. The album path asks for any image, returns a 600 by
 * 400 PNG, and expects PicGetHelper to start a crop, which the test runs as its own activity and
 * confirms; the saved crop must be square. The camera path first requests the camera permission.
 * Only after that permission is granted does a second tap start an image capture, and its result
 * goes to the crop with the file the capture was told to write.
 */
package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import qsbk.app.core.R;
import qsbk.app.core.TestSetup;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;

/** A new avatar or cover: a picture from the album is cropped square; the camera is opened once its permission is held. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicGetHelperTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void anAlbumPictureIsCroppedSquare() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Results are passed to the helper's onActivityResult directly rather than through the
        // host activity.
        PicGetHelper helper = new PicGetHelper(host, null);
        new UserPicSelectDialog(host, helper).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());

        File picture = new File(host.getFilesDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A wide 600 by 400 picture, so a square output shows the crop fixed the aspect ratio
            // rather than keeping the picture's shape.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The request code is handed back as it was started, so the helper can tell which of its
        // requests returned.
        helper.onActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The helper's crop intent is run as a real CropImageActivity, so the crop library does
        // its own loading and saving.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // the crop box appears once the picture is loaded
        Field box = CropImageActivity.class.getDeclaredField("cropView");
        box.setAccessible(true);
        TestSetup.waitFor(() -> {
            try {
                return box.get(cropper) != null;
            } catch (IllegalAccessException e) {
                // A failed reflective read fails the test instead of leaving the wait to poll
                // until it gives up.
                throw new AssertionError(e);
            }
        });
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // The screen finishes only after saving, so the test waits for that instead of checking
        // right after the click.
        TestSetup.waitFor(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Uri output = Crop.getOutput(shadowOf(cropper).getResultIntent());
        BitmapFactory.Options avatar = new BitmapFactory.Options();
        avatar.inJustDecodeBounds = true;
        // Only the bounds are decoded; equal width and height with a positive width show a square,
        // non-empty output.
        BitmapFactory.decodeFile(output.getPath(), avatar);
        assertEquals(avatar.outWidth, avatar.outHeight);
        assertTrue(avatar.outWidth > 0);
    }

    @Test
    public void theCameraAsksItsPermissionFirstAndItsPhotoGoesToTheCrop() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PicGetHelper helper = new PicGetHelper(host, null);
        new UserPicSelectDialog(host, helper).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        // Without the permission, the tap only asks for it: the activity started is the permission
        // request, not the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());

        // Granting the permission on the application and reopening the dialog repeats the user's
        // tap with the permission now held.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        new UserPicSelectDialog(host, helper).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data intent when it writes to EXTRA_OUTPUT, so null is passed and
        // the helper must rely on the path it chose.
        helper.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri taken = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Comparing last path segments checks that the crop opens the file the camera was told to
        // write, even if the two URIs differ in scheme or authority.
        assertEquals(taken.getLastPathSegment(), crop.getData().getLastPathSegment());
    }
}

/*
 * Checks the image picker with a limit of one picture, over a grid that holds the camera cell
 * first and then the device's two pictures. The done label counts picks against the limit, and
 * tapping a picture past the limit shows a toast instead of picking it. Tapping the camera cell
 * starts an image capture; the test creates the output file itself and then delivers the result,
 * after which the picker finishes with that photo alone in its result.
 */
package qsbk.app.core.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.TestSetup;
import qsbk.app.core.widget.imagepicker.ImageInfo;

/** The picker keeps to its count, a second tap lets a picture go, and a photo taken is handed back at once. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void picksStopAtTheCountAndATakenPhotoIsHandedBack() throws Exception {
        TestSetup.devicePictures("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg");
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent().putExtra("count", 1)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // Two device pictures plus the camera cell make three cells; the pictures load
        // asynchronously, so the test waits for that count instead of asserting at once.
        TestSetup.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        TextView done = picker.findViewById(R.id.tv_action);
        assertEquals("完成(0/1)", done.getText().toString());

        // Cell 1 is picked and cell 2 is refused with the limit toast; tapping cell 1 again drops
        // it, which lets the next tap pick cell 2 and leaves the label at 1/1.
        tap(grid, 1);
        tap(grid, 2);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        tap(grid, 1);
        tap(grid, 2);
        assertEquals("完成(1/1)", done.getText().toString());
        assertEquals(List.of("拍照", "1"), TestSetup.texts(grid)); // the second picture, picked first

        tap(grid, 0);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The expected file follows where the camera is told to write: the external cache, or the
        // internal cache when there is none, under pictures/, named by the output URI's last
        // segment; creating it takes the place of the camera writing the photo.
        File photo = new File(picker.getExternalCacheDir() != null ? picker.getExternalCacheDir() : picker.getCacheDir(),
                "pictures/" + output.getLastPathSegment());
        assertTrue(photo.createNewFile());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        // A taken photo finishes the picker at once, without done being pressed, and the result
        // does not also carry the picture picked earlier.
        assertTrue(picker.isFinishing());
        List<?> paths = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("paths");
        assertEquals(Uri.fromFile(photo).toString(), ((ImageInfo) paths.get(0)).url);
        assertFalse(paths.size() > 1);
    }

    /**
     * Clicks a cell by its child index in the grid, after a layout pass so that the child views
     * exist and show their latest binding.
     */
    private static void tap(RecyclerView grid, int cell) {
        TestSetup.texts(grid); // lays the cells out, as each frame does
        grid.getChildAt(cell).performClick();
    }
}

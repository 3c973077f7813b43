package qsbk.app.live.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import qsbk.app.core.model.FeedItem;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** The video picker: the record cell asks for the camera first; a previewed video is handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadActivityTest {

    @Test
    public void recordCellAsksForTheCameraAndAPreviewedVideoIsHandedBack() throws Exception {
        ExtraScreens.start();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUploadActivity.launch(caller, 7);
        Intent launch = shadowOf(caller).getNextStartedActivityForResult().intent;
        VideoUploadActivity picker = ExtraScreens.open(launch);
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // the media scan runs on its own thread, and the grid shows what it found on the main one
        for (int i = 0; i < 200 && grid.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            ExtraScreens.layout(grid);
        }
        assertEquals(1, grid.getAdapter().getItemCount()); // no videos here: the record cell alone
        grid.getChildAt(0).performClick();
        assertEquals("android.permission.CAMERA", shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);

        FeedItem video = new FeedItem();
        video.id = 42;
        video.videoUrl = "/sdcard/DCIM/a.mp4";
        VideoSelectPlayActivity.launch(picker, video, VideoUploadActivity.REQUEST_SELECT_VIDEO);
        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        VideoSelectPlayActivity preview = ExtraScreens.open(previewIntent);
        preview.findViewById(R.id.iv_confirm).performClick();
        assertTrue(preview.isFinishing());
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(42, ((FeedItem) shadowOf(picker).getResultIntent().getSerializableExtra("data")).id);
    }
}

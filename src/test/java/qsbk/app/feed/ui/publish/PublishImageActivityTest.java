/*
 * Covers a picture post from a fresh screen. With no draft saved, PublishImageActivity opens
 * ImagePickerActivity at once; the test builds the picker from that intent, selects from the
 * pictures TestSetup puts on the device, and hands the picker's result back. Sending then asks the
 * server for one upload key and token per chosen picture. Both tests end with the upload failing,
 * a toast and the send button enabled again, so the post can be sent once more.
 */
package qsbk.app.feed.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.TestSetup;
import qsbk.app.core.imagepicker.ImagePickerActivity;
import qsbk.app.feed.R;

/** A picture post: pictures from the picker, text, one upload token per picture, then the upload. */
@RunWith(RobolectricTestRunner.class)
public class PublishImageActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void picturesFromThePickerAreUploadedWithTheirTokens() throws Exception {
        // Three pictures on the device; the picker's grid then holds four cells, one more than the
        // pictures.
        TestSetup.devicePictures("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg");
        ARouter.getInstance().build("/feed/publish/image").navigation();
        PublishImageActivity publish = Robolectric.buildActivity(PublishImageActivity.class, TestSetup.started()).setup().get();

        // no draft: the picker opens at once, for up to nine pictures
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for at most 9 pictures.
        assertEquals(9, pick.getIntExtra("count", 0));
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // The grid fills asynchronously, so the test waits until the adapter has all four cells.
        TestSetup.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        TestSetup.texts(grid); // lays the cells out, as each frame does
        // Children 1 and 3 are chosen, two pictures in all; child 0 is never clicked.
        grid.getChildAt(1).performClick();
        TestSetup.texts(grid);
        grid.getChildAt(3).performClick();
        // The picker's action button confirms the selection and finishes it with the chosen
        // pictures as result.
        picker.findViewById(R.id.tv_action).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ((EditText) publish.findViewById(R.id.et_content)).setText("山顶的风景");
        publish.findViewById(R.id.tv_action).performClick();
        String tokens = "https://api.app.example/v1/community/batch/upload/pic";
        // "c" is the number of tokens asked for: one per chosen picture, here 2.
        assertEquals("2", TestSetup.params(tokens).getString("c"));
        // the stand-in file store's tokens are not the storage service's: it refuses the upload
        TestSetup.answer(tokens, "{\"err\":0,\"feeds\":[{\"key\":\"k1\",\"token\":\"t1\"},{\"key\":\"k2\",\"token\":\"t2\"}]}");
        // The send button is enabled again only once the upload has ended, so the test waits for
        // it.
        TestSetup.waitFor(() -> publish.findViewById(R.id.tv_action).isEnabled());
        assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.findViewById(R.id.tv_action).isEnabled());
    }

    @Test
    public void noUploadTokensShowTheFailureAndThePostCanBeSentAgain() throws Exception {
        // One picture on the device, so the grid holds two cells and child 1 is the picture.
        TestSetup.devicePictures("/sdcard/DCIM/a.jpg");
        ARouter.getInstance().build("/feed/publish/image").navigation();
        PublishImageActivity publish = Robolectric.buildActivity(PublishImageActivity.class, TestSetup.started()).setup().get();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        TestSetup.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        TestSetup.texts(grid);
        grid.getChildAt(1).performClick();
        picker.findViewById(R.id.tv_action).performClick();
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        ((EditText) publish.findViewById(R.id.et_content)).setText("山顶的风景");
        publish.findViewById(R.id.tv_action).performClick();
        // the server hands out no token at all
        TestSetup.answer("https://api.app.example/v1/community/batch/upload/pic", "{\"err\":0,\"feeds\":[]}");
        // An empty token list ends in the same failure: same toast, button enabled again.
        TestSetup.waitFor(() -> publish.findViewById(R.id.tv_action).isEnabled());
        assertEquals("视频上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.findViewById(R.id.tv_action).isEnabled());
    }
}

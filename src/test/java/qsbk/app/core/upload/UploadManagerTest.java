/*
 * Drives PicGetHelper's picture submission for a cover upload, using a 3000 by 4000 JPEG written
 * before each test. Each upload first requests a token from the cover URL, and the test waits
 * until that request has gone out before answering it. One test lets the store refuse the returned
 * token and then checks the size of the compressed file, another has the server refuse at the
 * token step, and a third cancels all uploads in between to show that later uploads still run and
 * end.
 */
package qsbk.app.core.upload;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.TestSetup;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.PathUtils;
import qsbk.app.core.utils.PicGetHelper;

/** Uploading a cover picture: its token is asked with the caller's fields, the picture is shrunk, and a refusal reaches the caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadManagerTest {
    @Rule
    public final TestSetup app = new TestSetup();
    private static final String COVER = "https://api.service.example/v1/anchorcover/cover/upload";
    /**
     * Callback results in order, one entry per finished upload; the tests wait on its size.
     */
    private final List<String> outcomes = new ArrayList<>();
    private PicGetHelper helper;
    private File picture;

    @Before
    public void setUp() throws Exception {
        // Sets the root that the path helpers build on, inside the app's files dir.
        PathUtils.setRootPath(AppHelper.getInstance().getAppContext().getFilesDir() + "/Remix");
        picture = new File(AppHelper.getInstance().getAppContext().getFilesDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 3000 by 4000 picture, large enough that the upload must shrink it; the first test
            // expects 960 by 1280, the same 3:4 shape at 0.32 of each side.
            Bitmap.createBitmap(3000, 4000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        helper = new PicGetHelper(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    private void upload() throws InterruptedException {
        helper.submitPicture(COVER, 0, picture.getPath(), "上传中", new PicGetHelper.UploadCallback() {
            @Override public void onSuccess(String url, String key) { outcomes.add("done " + url); }
            @Override public void onFail() { outcomes.add("failed"); }
        });
        // submitPicture returns before the token request has been sent, so the test waits until
        // that request is recorded before answering it.
        TestSetup.waitFor(() -> TestSetup.request(COVER) != null);
    }

    @Test
    public void thePictureIsShrunkAndTheStoresRefusalReachesTheCaller() throws Exception {
        upload();
        // The type passed to submitPicture, 0, is sent as the string "0".
        assertEquals("0", TestSetup.params(COVER).getString("type"));
        // the stand-in's token is not the storage service's: the store refuses it
        TestSetup.answer(COVER, "{\"err\":0,\"key\":\"cover/1001.jpg\",\"token\":\"t1\"}");
        TestSetup.waitFor(() -> !outcomes.isEmpty());
        assertEquals(List.of("failed"), outcomes);
        assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
        BitmapFactory.Options sent = new BitmapFactory.Options();
        sent.inJustDecodeBounds = true;
        // Only the bounds of the file at the interceptor's output path are decoded, which is
        // enough to read the shrunken size.
        BitmapFactory.decodeFile(new UploadCompressInterceptor().getOutPath(), sent);
        assertEquals(960, sent.outWidth);
        assertEquals(1280, sent.outHeight);
    }

    @Test
    public void aTokenTheServerRefusesEndsTheUploadWithItsMessage() throws Exception {
        upload();
        // err -1717 ends the upload at the token step: onFail is called and err_msg is shown as
        // the toast.
        TestSetup.answer(COVER, "{\"err\":-1717,\"err_msg\":\"请先绑定手机号\"}");
        TestSetup.waitFor(() -> !outcomes.isEmpty());
        assertEquals(List.of("failed"), outcomes);
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesCanStillBeUploadedAfterALogout() throws Exception {
        String refusal = "{\"err\":-1717,\"err_msg\":\"请先绑定手机号\"}";
        upload(); // the worker is running before the logout
        TestSetup.answer(COVER, refusal);
        TestSetup.waitFor(() -> outcomes.size() == 1);
        // The cancel comes after the first upload has already ended, and the worker must still
        // take the uploads that follow, each of which reaches onFail.
        UploadManager.getInstance().cancelAll(); // as the logout does
        upload();
        TestSetup.answer(COVER, refusal);
        TestSetup.waitFor(() -> outcomes.size() == 2);
        // the next upload is still sent and ends
        upload();
        TestSetup.answer(COVER, refusal);
        TestSetup.waitFor(() -> outcomes.size() == 3);
        assertEquals(List.of("failed", "failed", "failed"), outcomes);
    }
}

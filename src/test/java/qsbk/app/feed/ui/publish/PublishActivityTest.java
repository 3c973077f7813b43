/*
 * Builds PublishImageActivity from a picture draft saved in AppSettings and checks the dialogs it
 * shows, looked up as a DialogFragment by its class's simple name. setUp initialises settings,
 * AppHelper and Fresco and installs a user whose toMobileBind only records the type it gets, so
 * the bind-phone test can read which type the dialog asked for. shownDialog idles the main looper
 * before the lookup, so a pending fragment commit has run; it returns null when no dialog fragment
 * was added.
 */
package qsbk.app.feed.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import qsbk.app.core.Finger;
import qsbk.app.core.TestUser;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.feed.R;

/**
 * Publishing: which kind of post a draft is saved as, switching kinds once pictures are picked,
 * and the bind-a-phone prompt on error -1717.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {
    /**
     * The tag both tests find the dialog fragment by.
     */
    private static final String DIALOG = DialogFragment.class.getSimpleName();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        AppHelper.init(app, 0, "", "test");
        // Instead of opening a bind screen, toMobileBind stores its type in mobileBindType.
        TestUser provider = new TestUser(null) {
            @Override public void toMobileBind(Activity activity, int type) { mobileBindType = type; }
        };
        provider.token = null;
        AppHelper.getInstance().setUserInfoProvider(provider);
        Fresco.initialize(app);
    }

    /**
     * Stays -1 until toMobileBind is called.
     */
    private int mobileBindType = -1;

    /** A picture draft: PublishImageActivity restores it instead of opening the picker. */
    private PublishImageActivity imageScreenWithAPicture() {
        // The draft's type is a route; the picture screen reads type, text and the one-picture
        // data back when it is created.
        AppSettings.INSTANCE.setFeedDraftType("/feed/publish/image");
        AppSettings.INSTANCE.setFeedDraftContent("今天天气不错");
        AppSettings.INSTANCE.setFeedDraftData("[{\"id\":1,\"status\":1,\"gallery_url\":\"file:///sdcard/a.jpg\"}]");
        return Robolectric.buildActivity(PublishImageActivity.class).setup().get();
    }

    private static Dialog shownDialog(PublishActivity activity) {
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG);
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void switchingToVideoAsksBeforeReplacingPicturesAndADraftKeepsItsKind() {
        PublishImageActivity image = imageScreenWithAPicture();
        // The saved text is restored into the editor.
        assertEquals("今天天气不错", image.getPublishContent());

        assertEquals("图片", ((TextView) image.findViewById(R.id.btn_image)).getText().toString());
        TextView video = image.findViewById(R.id.btn_video);
        assertEquals("视频", video.getText().toString());
        // With a picture already present, tapping video asks for confirmation first.
        Finger.tap(video);
        Dialog dialog = shownDialog(image);
        assertEquals("添加后之前内容将被替换", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Switching kinds drops the saved draft at once, whatever the answer.
        assertEquals("", AppSettings.INSTANCE.getFeedDraftType());
        // The negative button only closes the dialog; the screen stays open.
        dialog.findViewById(R.id.negative).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(image.isFinishing());

        // Leaving and keeping the edit saves it as a picture post again.
        image.onBackPressed();
        // Back asks whether to keep this edit.
        dialog = shownDialog(image);
        assertEquals("保留此次编辑？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Keeping it saves the draft as a picture post with the same text and finishes the screen.
        dialog.findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("/feed/publish/image", AppSettings.INSTANCE.getFeedDraftType());
        assertEquals("今天天气不错", AppSettings.INSTANCE.getFeedDraftContent());
        assertTrue(image.isFinishing());
    }

    @Test
    public void onlyErrorMinus1717PromptsToBindAPhone() {
        PublishImageActivity image = imageScreenWithAPicture();
        // An error code other than -1717 shows no dialog.
        image.checkRealNameVerify(-1, "网络错误");
        assertNull(shownDialog(image));

        image.checkRealNameVerify(-1717, "发布动态需要先绑定手机号");
        Dialog dialog = shownDialog(image);
        assertEquals("发布动态需要先绑定手机号", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The positive button carries the bind_now text.
        assertEquals(image.getString(R.string.bind_now), ((TextView) dialog.findViewById(R.id.positive)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button calls toMobileBind with type 2.
        assertEquals(2, mobileBindType);
    }
}

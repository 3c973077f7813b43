/*
 * Restores a video draft from AppSettings, sends it and answers the video upload request with
 * error -1717. The screen then shows the bind-phone dialog with the server's message, and its
 * positive button reaches the signed-in user as a toMobileBind call with type 2, read from the
 * calls TestSetup.signedIn records.
 */
package qsbk.app.feed.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import qsbk.app.core.TestSetup;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.feed.R;

/** A video post kept as a draft reopens as one; its upload, refused for want of a bound phone, asks to bind one. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void aVideoDraftIsSentAndAMissingPhoneAsksToBindOne() throws Exception {
        // The draft's type is the video route; its data is one local video of 720 by 1280.
        AppSettings.INSTANCE.setFeedDraftType("/feed/publish/video");
        AppSettings.INSTANCE.setFeedDraftContent("跳舞");
        AppSettings.INSTANCE.setFeedDraftData("{\"id\":0,\"video_url\":\"/sdcard/DCIM/v.mp4\",\"width\":720,\"height\":1280}");
        ARouter.getInstance().build("/feed/publish").navigation();
        // PublishActivity reads the video draft and starts the video screen; that started intent
        // is what PublishVideoActivity is built from below.
        Robolectric.buildActivity(PublishActivity.class, TestSetup.started()).setup();
        PublishVideoActivity publish = Robolectric.buildActivity(PublishVideoActivity.class, TestSetup.started()).setup().get();
        assertEquals("跳舞", publish.getPublishContent());
        // With the draft restored, the send button is already enabled.
        assertTrue(publish.findViewById(R.id.tv_action).isEnabled());

        publish.findViewById(R.id.tv_action).performClick();
        String token = "https://api.app.example/v1/community/upload/video";
        // The upload request is sent asynchronously, so the test waits until it exists before
        // reading it.
        TestSetup.waitFor(() -> TestSetup.request(token) != null);
        JSONObject sent = TestSetup.params(token);
        // The request starts at offset 0 with origin_sound 1.
        assertEquals("0", sent.getString("offset"));
        assertEquals("1", sent.getString("origin_sound"));
        TestSetup.answer(token, "{\"err\":-1717,\"err_msg\":\"发布动态需要先绑定手机号\"}");
        // The dialog is added after the error is handled, so the test waits for the fragment to
        // appear.
        TestSetup.waitFor(() -> publish.getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getSimpleName()) != null);

        Dialog bind = ((DialogFragment) publish.getSupportFragmentManager()
                .findFragmentByTag(DialogFragment.class.getSimpleName())).getDialog();
        assertEquals("发布动态需要先绑定手机号", ((TextView) bind.findViewById(R.id.message)).getText().toString());
        bind.findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        // The last recorded call is the bind request with type 2.
        assertEquals("toMobileBind 2", TestSetup.signedIn.calls.get(TestSetup.signedIn.calls.size() - 1));
    }
}

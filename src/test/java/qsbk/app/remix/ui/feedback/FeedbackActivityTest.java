/*
 * Drives the feedback screen in a simulated Android runtime. A submit with an empty content box
 * must only show a prompt and send nothing to the feedback address. A submit with content and a
 * contact must post both fields, store the contact in the app settings, and show the server's
 * reply message in a dialog whose confirm button closes the screen.
 */
package qsbk.app.remix.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;

/** Feedback: an empty one is refused; one with a contact is sent and the server's thanks shown. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Both the check that nothing was sent and the reading of the sent body key on this exact
     * address.
     */
    private static final String URL = "https://api.app.example/v1/feedback/add";

    @After
    public void tearDown() {
        // JUnit runs this after every test, even one whose assertion failed, so it pairs with the
        // holdRequests call inside the test.
        StartSetup.releaseRequests();
    }

    @Test
    public void feedbackIsSentWithTheContactAndThanked() throws Exception {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.submit).performClick();
        // The screen's texts are read only after this step, so work posted by the click has had
        // its turn to run.
        StartSetup.idle();
        assertTrue(StartSetup.texts(feedback.getWindow().getDecorView()).contains("请输入反馈内容"));
        // A null here means the empty submit produced no request to the feedback address.
        assertNull(StartSetup.take(URL));

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("直播卡顿");
        ((EditText) feedback.findViewById(R.id.contact)).setText("13800001111");
        feedback.findViewById(R.id.submit).performClick();
        JSONObject sent = StartSetup.body(URL);
        assertEquals("直播卡顿", sent.getString("content"));
        assertEquals("13800001111", sent.getString("contact"));
        // The contact is already saved in settings at send time, before any server answer has
        // arrived.
        assertEquals("13800001111", AppSettings.INSTANCE.getFeedbackContact());
        // The dialog text checked next comes from the msg field of this answer, not from the app's
        // own strings.
        StartSetup.answer(URL, "{\"err\":0,\"msg\":\"感谢你的反馈\"}");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartSetup.texts(dialog).contains("感谢你的反馈"));
        StartSetup.find(dialog, "确定").performClick();
        assertTrue(feedback.isFinishing());
    }
}

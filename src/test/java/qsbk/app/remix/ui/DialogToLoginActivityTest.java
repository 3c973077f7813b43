/*
 * Checks the two ways an ended session reaches DialogToLoginActivity: a -401 reply to the main
 * screen's update check, and a system_logout pass-through push handed to MiPushReceiver. Both sign
 * the user out before any prompt appears. The prompt is only the started intent, so each test
 * builds that activity from it and drives it by hand. Requests are held in each test so the test
 * itself supplies every reply through StartSetup.answer. tearDown undoes the hold.
 */
package qsbk.app.remix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.receiver.MiPushReceiver;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.util.AccountManager;

/**
 * An ended session signs the user out and asks to sign in again: a reply with error -401, or a
 * system_logout push; the prompt's button opens the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogToLoginActivityTest {

    @After
    public void tearDown() {
        // Undoes the holdRequests each test makes, so later tests in the run start without it.
        StartSetup.releaseRequests();
    }

    @Test
    public void anEndedSessionSignsOutAndThePromptOpensSignIn() throws Exception {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // The update check is only made outside review, as UpgradeDialogTest shows. Without this
        // line no request would reach the upgrade endpoint and the answer below would have nothing
        // to reply to.
        AppCheckUtils.isInReview = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        // the main screen's passive update check is answered: the session has ended
        StartSetup.answer("https://api.videoapp.example/v1/upgrade", "{\"err\":-401,\"err_msg\":\"登录已过期，请重新登录\"}");
        // The sign-out comes from the reply alone, before any prompt is built or shown.
        assertFalse(AccountManager.getInstance().isLogin());

        // The prompt is a separate activity started from the app, not a dialog on the main screen.
        // The test takes its intent and builds it, because started activities are only recorded,
        // never created.
        Intent prompt = StartSetup.nextStarted();
        assertEquals(DialogToLoginActivity.class.getName(), prompt.getComponent().getClassName());
        ActivityController<DialogToLoginActivity> controller = Robolectric.buildActivity(DialogToLoginActivity.class, prompt);
        // Set before setup, because the activity is created during setup and should see itself as
        // opened over another screen.
        shadowOf(controller.get()).setIsTaskRoot(false); // on top of the main screen
        Activity dialog = controller.setup().get();
        // The shown message is the err_msg of the -401 reply, carried through to the prompt's
        // dialog.
        List<String> texts = StartSetup.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("登录已过期，请重新登录"));
        click(ShadowDialog.getLatestDialog(), "去登录");
        assertEquals(LoginActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
        // One tap both starts sign-in and finishes the prompt, so the prompt does not stay under
        // the sign-in screen.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aLogoutPushPromptsOnlyInTheForeground() {
        // Built directly and called as the push SDK would call it, so no push service is involved.
        MiPushReceiver receiver = new MiPushReceiver();
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // Only the application context is passed and no activity has been built yet.
        receiver.onReceivePassThroughMessage(RuntimeEnvironment.getApplication(), logoutPush());
        assertFalse(AccountManager.getInstance().isLogin());
        // The push still signs out, but with no screen up, no prompt is started.
        assertNull("no prompt while no screen is up", StartSetup.nextStarted());

        // The first push signed the user out, so the second case needs a fresh sign-in.
        StartSetup.signIn(1001);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        receiver.onReceivePassThroughMessage(main.get(), logoutPush());
        Intent prompt = StartSetup.nextStarted();
        assertEquals(DialogToLoginActivity.class.getName(), prompt.getComponent().getClassName());
        // The "message" extra is the push's own message field, copied unchanged.
        assertEquals("你的账号已在其他设备登录", prompt.getStringExtra("message"));

        // a second prompt while the first is up is dropped; signed in again, the prompt closes
        ActivityController<DialogToLoginActivity> dialog = Robolectric.buildActivity(DialogToLoginActivity.class, prompt).setup();
        // A launch while a prompt is already up starts nothing, so at most one prompt is shown at
        // a time.
        DialogToLoginActivity.launch(main.get(), "again");
        assertNull(StartSetup.nextStarted());
        StartSetup.signIn(1001);
        // The pause and resume make the prompt check the sign-in state again. It is signed in now,
        // so the prompt finishes itself.
        dialog.pause().resume();
        assertTrue(dialog.get().isFinishing());
    }

    /**
     * The pass-through content is JSON. Its "type" selects the logout handling, and its "message"
     * becomes the prompt text.
     */
    private static MiPushMessage logoutPush() {
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"type\":\"system_logout\",\"message\":\"你的账号已在其他设备登录\"}");
        return message;
    }

    private static void click(Dialog dialog, String text) {
        // Finds the view showing the text anywhere in the dialog's window and clicks it. The idle
        // then runs the work the click posted, such as starting the next screen.
        StartSetup.find(dialog.getWindow().getDecorView(), text).performClick();
        StartSetup.idle();
    }
}

/*
 * Opens the auth reminder screen, which is built on BaseActivity, once with a message extra and
 * once without. With a message the screen shows it in its content view, reaches the resumed state
 * tracked in isOnResume, and finishes when cancel is clicked. Without a message it is already
 * finishing once setup returns.
 */
package qsbk.app.core.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.pay.R;
import qsbk.app.pay.ui.auth.AuthRemindActivity;

/** A first-commit screen on BaseActivity: its layout comes through R, initView runs before initData. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * setup() runs create, start and resume, so the checks see the screen after its first resume.
     */
    private static AuthRemindActivity open(String msg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthRemindActivity.class).putExtra("msg", msg);
        return Robolectric.buildActivity(AuthRemindActivity.class, intent).setup().get();
    }

    @Test
    public void opensWithItsLayoutAndClosesOnCancel() {
        AuthRemindActivity activity = open("请先完成实名认证");
        assertEquals("请先完成实名认证", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        assertTrue(activity.isOnResume);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesAtOnceWithoutMessage() {
        // A null message alone is enough to finish the screen, before anything is clicked.
        assertTrue(open(null).isFinishing());
    }
}

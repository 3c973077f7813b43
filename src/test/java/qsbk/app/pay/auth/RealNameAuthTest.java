/*
 * Checks how RealNameAuth routes the user. requestAuthInfo fetches the verification state, and its
 * callback calls toAuth, which starts the page matching the reply's code and manual fields.
 * ExtraScreens takes the state request, so pageFor can answer it with fixed JSON and read back the
 * started intent. Order matters in pageFor: the request comes first, then answer, and the intent
 * is read only after the answer has run the callback.
 */
package qsbk.app.pay.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.Finger;
import qsbk.app.live.ExtraScreens;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.auth.AuthAuditActivity;
import qsbk.app.pay.ui.auth.AuthFailManualActivity;
import qsbk.app.pay.ui.auth.AuthFailTimeLimitActivity;
import qsbk.app.pay.ui.auth.AuthNoticeActivity;
import qsbk.app.pay.ui.auth.AuthSuccessActivity;

/** Real-name authentication: the server's state of the user picks the page the user is sent to. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
    /**
     * The state request's URL; every pageFor call answers on it.
     */
    private static final String STATE = "https://api.app.example/v1/realnameverify/isverified_v2";
    private Activity mHost;

    @Before
    public void setUp() {
        ExtraScreens.start();
        // A bare Activity built through setup() is the context toAuth starts pages from, and its
        // shadow records them.
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** As the app asks: the state first, then the page for it. */
    private Intent pageFor(String state) {
        // toAuth runs only when requestAuthInfo's callback fires, which here happens inside
        // answer.
        RealNameAuth.requestAuthInfo(() -> RealNameAuth.toAuth(mHost, 1011));
        ExtraScreens.answer(STATE, state);
        // Returns null when no page was started, as for code 3.
        return shadowOf(mHost).getNextStartedActivity();
    }

    @Test
    public void unverifiedUserReadsTheNoticeAndGoesOnToTheAuthPage() {
        Intent notice = pageFor("{\"err\":0,\"code\":0,\"manual\":0}");
        // The state request carries source_id 10, read from the request as it was sent.
        assertEquals("10", ExtraScreens.param(ExtraScreens.sent(STATE), "source_id"));
        assertEquals(AuthNoticeActivity.class.getName(), notice.getComponent().getClassName());
        AuthNoticeActivity page = ExtraScreens.open(notice);
        assertEquals("实名认证", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Agreeing starts the web page, finishes the notice and sets RESULT_OK for its caller.
        Finger.tap(page.findViewById(R.id.tv_agree));
        Intent web = ExtraScreens.started();
        assertEquals("https://static.app.example/html/authen.html", web.getStringExtra("url"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void eachStateHasItsPage() {
        // Code 1 with manual 3 goes to the audit page, code 2 to success and code 5 to the
        // time-limit failure. Code 3 starts nothing.
        assertEquals(AuthAuditActivity.class.getName(), pageFor("{\"err\":0,\"code\":1,\"manual\":3}").getComponent().getClassName());
        assertEquals(AuthSuccessActivity.class.getName(), pageFor("{\"err\":0,\"code\":2,\"manual\":0}").getComponent().getClassName());
        assertEquals(AuthFailTimeLimitActivity.class.getName(), pageFor("{\"err\":0,\"code\":5,\"manual\":0}").getComponent().getClassName());
        assertNull(pageFor("{\"err\":0,\"code\":3,\"manual\":0}"));

        // Code 1 with manual 6 opens the manual-failure page instead. Its retry button appends
        // manual=1 to the auth page URL.
        AuthFailManualActivity failed = ExtraScreens.open(pageFor("{\"err\":0,\"code\":1,\"manual\":6}"));
        failed.findViewById(R.id.tv_remanual).performClick();
        assertEquals("https://static.app.example/html/authen.html?manual=1", ExtraScreens.started().getStringExtra("url"));
    }
}

/*
 * Checks sign-in through a partner app: a sign-in screen is asked for only when a matching package
 * is installed, and its answer reaches an AuthListener as completion, cancellation or an error
 * code. A helper puts a fake package into Robolectric's package manager, and each test then drives
 * QiubaiAuth through authorize and onActivityResult. A second helper runs a QiubaiRequestTask with
 * a given answer and returns the code and message pair it posts. One test calls the API for real
 * and runs only when a system property names the servers.
 */
package lib.open.qiushibaike.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Pair;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.TestSetup;

/** Signing in through the partner app: its sign-in screen is asked only when it is the right app, and its answer comes back to the listener. */
@RunWith(RobolectricTestRunner.class)
public class QiubaiAuthTest {
    @Rule
    public final TestSetup app = new TestSetup();
    /**
     * Each callback is stored as text in the order it arrives, so one list comparison checks both
     * which callbacks came and in what order.
     */
    private final List<String> heard = new ArrayList<>();
    private final AuthListener listener = new AuthListener() {
        @Override public void onAuthException(QiubaiException e) { heard.add("error " + e.getCode()); }
        @Override public void onCancel() { heard.add("cancel"); }
        @Override public void onComplete(JSONObject result) { heard.add("done " + result); }
    };

    private static void installPartnerApp(int versionCode, boolean rightlySigned) throws Exception {
        // The expected signature is private, so it is read by reflection; a rightly signed package
        // carries exactly that value, and any other package carries a different string.
        Field expected = SsoHandler.class.getDeclaredField("QB_APP_SIGNATURE");
        expected.setAccessible(true);
        PackageInfo app = new PackageInfo();
        app.packageName = SsoHandler.QB_PACKAGE_NAME;
        app.versionCode = versionCode;
        app.signatures = new Signature[]{new Signature(rightlySigned ? (String) expected.get(null) : "3082")};
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        ActivityInfo signIn = new ActivityInfo();
        signIn.packageName = app.packageName;
        signIn.name = SsoHandler.QB_SSO_AUTHORIZE_ACTIVITY_NAME;
        signIn.applicationInfo = app.applicationInfo;
        app.activities = new ActivityInfo[]{signIn};
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // The test relies on this package manager being the one the login activity sees, even for
        // a package installed after QiubaiAuth was built.
        shadowOf(any.getPackageManager()).installPackage(app);
    }

    @Test
    public void thePartnerAppsAnswerReachesTheListener() throws Exception {
        installPartnerApp(83, true);
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        QiubaiAuth auth = new QiubaiAuth("app9", QiubaiAuth.DEFAULT_REDIRECTURL, login);
        assertTrue(auth.isSupportSSO());

        auth.authorize(listener);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SsoHandler.QB_SSO_AUTHORIZE_ACTIVITY_NAME, asked.intent.getComponent().getClassName());
        assertEquals("app9", asked.intent.getStringExtra(SsoHandler.KEY_CLIENT_ID));
        assertEquals("user_info", asked.intent.getStringExtra(SsoHandler.KEY_PERMISSIONS));
        // Returns true for the request code that authorize used, and the json_resp text reaches
        // onComplete unchanged.
        assertTrue(auth.onActivityResult(asked.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("json_resp", "{\"access_token\":\"t1\",\"open_id\":\"o1\"}")));
        // A request code that authorize never used is refused, and the listener hears nothing.
        assertFalse(auth.onActivityResult(1, Activity.RESULT_OK, null));

        auth.authorize(listener);
        // A cancelled result reports onCancel; a json_resp that is not JSON then reports an
        // exception with code 205.
        auth.onActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        auth.authorize(listener);
        auth.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().putExtra("json_resp", "<html>"));
        assertEquals(List.of("done {\"access_token\":\"t1\",\"open_id\":\"o1\"}", "cancel", "error 205"), heard);
    }

    @Test
    public void onlyAnInstalledRecentAndRightlySignedAppIsAsked() throws Exception {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        QiubaiAuth auth = new QiubaiAuth("app9", QiubaiAuth.DEFAULT_REDIRECTURL, login);
        // With no package installed, authorize starts no screen and reports code 202.
        assertFalse(auth.isSupportSSO());
        auth.authorize(listener);

        installPartnerApp(82, false);
        assertFalse(auth.isSupportSSO());
        auth.authorize(listener);
        // Version 82 with the wrong signature is still refused, and no sign-in screen is started.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertEquals(List.of("error 202", "error 202"), heard);
    }

    @Test
    public void apiAnswersAreReadAsJsonAndFailuresGetTheirCodes() throws Exception {
        assertEquals(Pair.create(0, ""), run(() -> "{\"nick\":\"小红\"}"));
        assertEquals(Pair.create(HttpClient.RESP_CODE_LOCAL_ERROR, "网络链接失败，请稍后再试"), run(() -> {
            throw new IOException("timeout");
        }));
        assertEquals(SsoHandler.ERROR_CODE_PARSE_JSON_ERROR, (int) run(HttpClient::getLocalErrorStr).first);
    }

    @Test
    public void thePartnersApiAtTheServersAnswersForATokenAndRefusesNone() throws Exception {
        // Skipped unless the servers.sms.file system property is set, because this test makes the
        // real API call.
        org.junit.Assume.assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
        // A one-element array lets the lambda keep the response body for the later JSON check.
        String[] user = new String[1];
        assertEquals(Pair.create(0, ""), run(() -> user[0] = new QiubaiApi().getUserInfo("t1", "77")));
        assertEquals("糗友77", new JSONObject(user[0]).getString("nick"));
        assertEquals(Pair.create(1, "access_token无效，请重新授权"), run(() -> new QiubaiApi().getUserInfo("", "77")));
    }

    /**
     * Like a supplier, but it may throw IOException, as getJSONResp declares.
     */
    private interface Answer {
        String get() throws IOException;
    }

    /**
     * Overrides the task's answer and catches what onPostExecute posts, then lets
     * TestSetup.waitFor idle the main looper for up to about 20 seconds; if nothing arrives,
     * result.get(0) throws.
     */
    private static Pair<Integer, String> run(Answer answer) throws InterruptedException {
        List<Pair<Integer, String>> result = new ArrayList<>();
        new QiubaiRequestTask() {
            @Override
            public String getJSONResp() throws IOException {
                return answer.get();
            }

            @Override
            protected void onPostExecute(Pair<Integer, String> codeAndMessage) {
                result.add(codeAndMessage);
            }
        }.run();
        TestSetup.waitFor(() -> !result.isEmpty());
        return result.get(0);
    }
}

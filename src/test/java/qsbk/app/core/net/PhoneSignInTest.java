package qsbk.app.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;

/**
 * Sign-in by phone and code as the register screen sends it, through HttpClient, against the
 * stand-in servers (build-tools/test.sh starts them and passes their JVM options; without them
 * this test is skipped).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {
    private static final String API = "https://api.liveapp.example";

    @Before
    public void setUp() {
        assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
        AppSettings.initialize(RuntimeEnvironment.getApplication());
        AppHelper.init(RuntimeEnvironment.getApplication(), 2L, "APP_SECRET_PLACEHOLDER", "test");
        // an earlier test in this JVM may have held the shared queue to hand in answers itself
        HttpClient.getInstance().getRequestHelper().getRequestQueue().start();
    }

    /** Sends a request and runs the main looper until its callback has finished. */
    private Object[] call(boolean post, String url, Map<String, String> params) throws InterruptedException {
        final Object[] result = new Object[2];
        ApiRequestCallback callback = new ApiRequestCallback() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                result[0] = 0;
                result[1] = response;
            }

            @Override
            public void onFailed(int code, String msg) {
                result[0] = code;
                result[1] = msg;
            }
        };
        if (post) {
            HttpClient.getInstance().post(url, callback, null, true);
        } else {
            HttpClient.getInstance().get(url, callback, null, true);
        }
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply from " + url, result[0]);
        return result;
    }

    private String textedCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("servers.sms.file")), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(phone + " ")) {
                return lines.get(i).substring(phone.length() + 1);
            }
        }
        throw new AssertionError("no code texted to " + phone);
    }

    @Test
    public void codeSignInIssuesATokenThatLaterCallsCarry() throws Exception {
        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        Map<String, String> params = new HashMap<>();
        params.put("phone_number", phone);
        params.put("source", "codesign");
        assertEquals(0, call(false, API + "/v1/user/phone/getcode", params)[0]);

        params.remove("source");
        params.put("ident_code", "x" + textedCode(phone));
        Object[] wrong = call(true, API + "/v1/user/phone/codesignin", params);
        assertFalse(0 == (int) wrong[0]);

        // A wrong code does not use up the right one.
        params.put("ident_code", textedCode(phone));
        Object[] signedIn = call(true, API + "/v1/user/phone/codesignin", params);
        assertEquals(signedIn[1].toString(), 0, signedIn[0]);
        BaseResponse res = new BaseResponse((JSONObject) signedIn[1]);
        assertEquals(1, res.getSimpleDataInt("isnewid"));
        String token = res.getSimpleDataStr("token");
        long userId = res.getData("user").optLong("id");

        Object[] info = call(false, API + "/user/info?token=" + token, new HashMap<>());
        assertEquals(0, info[0]);
        assertEquals(userId, ((JSONObject) info[1]).optLong("id"));

        // The code is used up, and an unknown token ends the session (-401).
        assertFalse(0 == (int) call(true, API + "/v1/user/phone/codesignin", params)[0]);
        assertEquals(-401, call(false, API + "/user/info?token=0" + token, new HashMap<>())[0]);
    }
}

/*
 * Exercises RequestHelper's reading of the response envelope without any network. A request is
 * built through executeAsync, and its JSON body is handed straight to the response delivery by
 * reflection, so only the parsing and the callback dispatch run. A handler records token renewals
 * and logouts, while the callback records success, failure and the finishing call, which lets the
 * test check the order of both. Two further tests check which host is reported for DNS stats and
 * which URLs count as the app's own hosts.
 */
package qsbk.app.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.core.utils.AppHelper;

/** The API envelope {err, err_msg, renew_token} as RequestHelper reads it, the host it reports DNS stats for, and the hosts it signs for. */
@RunWith(RobolectricTestRunner.class)
public class RequestEnvelopeTest {
    /**
     * Callback events in arrival order, shared by every send in a test and cleared between sends.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // AppHelper is initialised before each test, ahead of any RequestHelper being built.
        AppHelper.init(context, 2L, "salt", "test");
    }

    private JsonObjectRequest send(RequestHelper helper, String body) throws Exception {
        JsonObjectRequest request = helper.executeAsync("https://api.liveapp.example/v1/x", Request.Method.GET, new ApiRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                events.add("success");
            }

            @Override
            public void onFailed(int code, String msg) {
                events.add("failed " + code + " " + msg);
            }

            @Override
            public void onFinished() {
                events.add("finished");
            }
        }, "t", true);
        // deliverResponse is protected, so it is reached by reflection; Method.invoke dispatches
        // virtually, so the request's own override runs, synchronously on the test thread and with
        // no queue involved.
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(request, new JSONObject(body));
        return request;
    }

    @Test
    public void envelopeErrorsLogOutOnMinus401AndRenewToken() throws Exception {
        final List<String> handled = new ArrayList<>();
        RequestHelper helper = new RequestHelper(RuntimeEnvironment.getApplication(), new RequestHandler() {
            @Override
            public String handleRequestUrl(String url, Map<String, String> getParams, Map<String, String> postParams) {
                // URLs pass through unchanged, so nothing is signed or rewritten before the
                // request is built.
                return url;
            }

            @Override
            public void updateToken(String token) {
                handled.add("token " + token);
            }

            @Override
            public void logout(String tips) {
                handled.add("logout " + tips);
            }

            @Override
            public void log(int level, String tag, String msg, Throwable tr) {
            }
        });
        // With err -401 and a renew_token, the token update is recorded before the logout, and the
        // caller then gets onFailed with err and err_msg, followed by onFinished.
        send(helper, "{\"err\":-401,\"err_msg\":\"请重新登录\",\"renew_token\":\"t2\"}");
        assertEquals(List.of("token t2", "logout 请重新登录"), handled);
        assertEquals(List.of("failed -401 请重新登录", "finished"), events);

        events.clear();
        // A body with no err field is treated as success and still ends with onFinished.
        send(helper, "{\"data\":1}");
        assertEquals(List.of("success", "finished"), events);
    }

    @Test
    public void dnsHostIsNullForIpLiteralsAndLocalhost() {
        // The host is taken without path or query; an IP literal with a port, or localhost in any
        // letter case, gives null.
        assertEquals("api.liveapp.example", RequestHelper.getDomain("https://api.liveapp.example/v1/x?a=1"));
        assertNull(RequestHelper.getDomain("http://10.0.0.1:8080/x"));
        assertNull(RequestHelper.getDomain("http://LOCALHOST/x"));
    }

    /** Only the app's own hosts get signed URLs and the user's token. */
    @Test
    public void onlyAppHostsAreSupported() {
        // A host that merely starts with the app's domain is refused, so the check is not a prefix
        // match; a string that is not a URL is refused rather than throwing.
        assertTrue(DomainConfig.isSupportedHost("https://m.liveapp.example/page"));
        assertFalse(DomainConfig.isSupportedHost("https://liveapp.example.evil.test/page"));
        assertFalse(DomainConfig.isSupportedHost("not a url"));
    }
}

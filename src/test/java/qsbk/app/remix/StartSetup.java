package qsbk.app.remix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;
import org.junit.Assume;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.TestSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.remix.ui.login.RegisterActivity;
import qsbk.app.remix.util.AccountManager;

/**
 * Shared set-up of the shell's tests (start, main screen, deep links, re-login, update, push,
 * sign-in, accounts, profiles, settings, share): a
 * signed-in user, Volley's queue held so a test hands the server's answer in, and the activity the
 * app started built as Android would.
 */
public final class StartSetup {
    private StartSetup() {
    }

    public static User signIn(long id) {
        User user = new User();
        user.id = id;
        user.origin = 1;
        user.originId = id;
        user.name = "用户" + id;
        signOut(); // setUser keeps the signed-in user's id
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setToken("token" + id);
        return user;
    }

    /**
     * A new account signed in on the stand-in servers as a user does it, on the code sign-in screen
     * with the code they "text"; returns its token. Without the servers the test is skipped.
     */
    public static String signInOnServers() throws Exception {
        String sms = System.getProperty("servers.sms.file");
        Assume.assumeTrue("stand-in servers not configured", sms != null);
        releaseRequests();
        signOut();
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L), code = null;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        register.findViewById(R.id.btn_get_code).performClick();
        for (int t = 0; t < 500 && code == null; t++, Thread.sleep(20)) {
            idle();
            for (String line : new File(sms).exists() ? Files.readAllLines(Paths.get(sms)) : new ArrayList<String>()) {
                if (line.startsWith(phone + " ")) code = line.substring(phone.length() + 1);
            }
        }
        ((EditText) register.findViewById(R.id.et_code)).setText(code);
        register.findViewById(R.id.btn_register).performClick();
        TestSetup.waitFor(register::isFinishing);
        while (nextStarted() != null) ; // the main screen it leads to
        return AccountManager.getInstance().getToken();
    }

    /** A POST signed and sent as the app sends it (with the signed-in token), once the stand-in servers answered it: their reply, or {"err": code}. */
    public static JSONObject callServers(String url, Map<String, String> params) throws Exception {
        JSONObject[] reply = new JSONObject[1];
        HttpClient.getInstance().post(url, new ApiRequestCallback() {
            @Override public Map<String, String> getParams() { return new HashMap<>(params); }
            @Override public void onSuccess(JSONObject response) { reply[0] = response; }
            @Override public void onFailed(int code, String msg) { reply[0] = new JSONObject(Map.of("err", code)); }
        }, null, true);
        TestSetup.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** No one signed in, as on a first start. */
    public static void signOut() {
        AccountManager.getInstance().setUser(null);
        AccountManager.getInstance().setToken("");
    }

    public static RequestQueue queue() {
        return HttpClient.getInstance().getRequestHelper().getRequestQueue();
    }

    /** Holds the queue: requests stay queued until {@link #answer} hands their answer in. */
    public static void holdRequests() {
        TestAppController.stop(queue());
    }

    /** Drops what is still queued and lets later tests reach the network again. */
    public static void releaseRequests() {
        queue().cancelAll(request -> true);
        queue().start();
    }

    /** The first unanswered request sent to a URL starting with the given one; null when none. */
    public static Request<?> take(String url) {
        List<Request<?>> sent = new ArrayList<>();
        // the filter only looks: a cancelled JSON request would drop its listener
        queue().cancelAll(request -> !request.isCanceled() && request.getUrl().startsWith(url) && sent.add(request) && false);
        return sent.isEmpty() ? null : sent.get(0);
    }

    /** The JSON body of the unanswered POST sent to the URL. */
    public static JSONObject body(String url) throws Exception {
        Request<?> request = take(url);
        if (request == null) {
            throw new AssertionError("no request to " + url);
        }
        return new JSONObject(new String(request.getBody(), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Hands the server's answer to the request sent to the URL and runs what follows on the main thread. */
    public static void answer(String url, String json) throws Exception {
        Request<?> request = take(url);
        if (request == null) {
            throw new AssertionError("no request to " + url);
        }
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(request, new JSONObject(json));
        request.cancel(); // answered
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the app started, waiting up to two seconds for one: ARouter runs its
     * interceptors on its own threads before it starts a routed screen. Null when none came.
     */
    public static Intent nextStarted() {
        for (int t = 0; t < 2000; t += 20) {
            idle();
            Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /** The activity the app started last, built and shown as Android would; null when none. */
    public static Activity openStarted() {
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view showing the text; null when none does. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list (a direct child of the group) that shows the text. */
    public static View row(ViewGroup list, String text) {
        View row = find(list, text);
        while (row != null && row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /** The texts shown by the children of a group, e.g. the titles of the main screen's tabs. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

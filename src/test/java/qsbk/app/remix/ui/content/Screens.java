package qsbk.app.remix.ui.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import qsbk.app.core.model.User;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.util.AccountManager;

/**
 * Shared set-up of the content screens' tests: a signed-in user, Volley's queue held so the test
 * hands each answer in, and the activity the app started built as Android would.
 */
public final class Screens {
    private static final Set<Request<?>> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());
    private Screens() {
    }

    /** The gift config's answer: one gift, 玫瑰 (id 5, 10 diamonds), in every gift list. */
    public static final String GIFT_CONFIG = "{\"err\":0,\"config\":{\"config_version\":1,"
            + "\"all_gift_data\":{\"5\":{\"gd\":5,\"classify_id\":1,\"gn\":\"玫瑰\",\"pr\":10,\"pp\":10,\"e\":10,\"s\":0}},"
            + "\"gift_data\":[5],\"video_gift_data\":[5],\"one_gift_data\":[5],"
            + "\"gift_classify\":[{\"id\":1,\"name\":\"礼物\",\"gift_ids\":[5]}]}}";

    /** The server's copy of video 7 by user 200 (小美): 3 likes, the given number of comments. */
    public static String video7(int comments) {
        return "{\"err\":0,\"feed\":{\"id\":7,\"content\":\"海边\",\"video_url\":\"https://v.example/7.mp4\","
                + "\"pic_url\":\"https://v.example/7.jpg\",\"vote_count\":3,\"comment_count\":" + comments + ","
                + "\"author\":{\"id\":200,\"source\":1,\"source_id\":200,\"name\":\"小美\"},"
                + "\"share\":{\"url\":\"https://v.example/s/7\"}}}";
    }

    /** Opens video 7 the way a notice does (its route) and hands in the server's copy of it. */
    public static Activity openVideo7(int comments) throws Exception {
        ARouter.getInstance().build(Uri.parse("/video/detail?videoId=7&from=通知")).navigation(RuntimeEnvironment.getApplication());
        Activity activity = open(nextStarted());
        answer("https://api.videoapp.example/v1/pic/7?", video7(comments));
        return activity;
    }

    /** The dialog AppHelper shows from an ActionDialogBuilder. */
    public static Dialog actionDialog(FragmentActivity activity) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        return fragment != null ? fragment.getDialog() : null;
    }

    public static User signIn(long id, String name) {
        User user = new User();
        user.id = id;
        user.origin = 1;
        user.originId = id;
        user.name = name;
        StartSetup.signOut(); // a stored user keeps its identity through setUser
        AccountManager.getInstance().setUser(user);
        AccountManager.getInstance().setToken("token" + id);
        return user;
    }

    public static void signOut() {
        StartSetup.signOut();
    }

    public static RequestQueue queue() {
        return StartSetup.queue();
    }

    /** Holds the queue: requests stay queued until {@link #answer} hands their answer in. */
    public static void holdRequests() {
        StartSetup.holdRequests();
    }

    /** After a test: the queue runs again, empty, and no one is signed in. */
    public static void reset() {
        signOut();
        ANSWERED.clear();
        queue().cancelAll(request -> true);
        queue().start();
    }

    /** The requests in the held queue (a cancelled JsonRequest would drop its listener, so none is cancelled). */
    public static List<Request<?>> sent() {
        List<Request<?>> sent = new ArrayList<>();
        queue().cancelAll(request -> !sent.add(request));
        return sent;
    }

    /** The queued request whose URL starts with the given one; null when none was sent. */
    public static Request<?> find(List<Request<?>> requests, String url) {
        for (Request<?> request : requests) {
            if (request.getUrl().startsWith(url)) {
                return request;
            }
        }
        return null;
    }

    /** The first live request sent whose URL starts with the given one and that has not been answered yet (a request sent again under the same tag cancels the earlier one). */
    public static Request<?> take(String url) {
        for (Request<?> request : sent()) {
            if (request.getUrl().startsWith(url) && !request.isCanceled() && ANSWERED.add(request)) {
                return request;
            }
        }
        return null;
    }

    /** What a POST sent, as JSON. */
    public static JSONObject body(Request<?> request) throws Exception {
        return new JSONObject(new String(request.getBody(), "UTF-8"));
    }

    /** Hands the server's answer to a request and runs what follows on the main thread. */
    public static void answer(Request<?> request, String json) throws Exception {
        if (request == null) {
            throw new AssertionError("the request was not sent");
        }
        ANSWERED.add(request);
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(request, new JSONObject(json));
        idle();
    }

    public static void answer(String url, String json) throws Exception {
        answer(take(url), json);
    }

    /** Lets more than half a second pass (the app's guards against double taps read the wall clock), so the next tap goes through. */
    public static void later() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a user sees under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Measures and lays out a view at phone size, so a list binds its rows. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The activity the app started next, or null; ARouter's interceptors run on another thread first. */
    public static Intent nextStarted() {
        return nextStarted(null);
    }

    public static Intent nextStarted(Activity from) {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent intent = from != null ? shadowOf(from).getNextStartedActivity() : null;
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent != null) {
                return intent;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /** The next activity of the given class the app started (others started on the way are passed over). */
    public static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        for (Intent intent = nextStarted(from); intent != null; intent = nextStarted(from)) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Builds and shows the activity an intent the app sent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no activity was started");
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }
}

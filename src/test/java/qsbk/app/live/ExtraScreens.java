package qsbk.app.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import app.core.user.ImageLoader;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.TestUser;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.TestAppController;

/**
 * Set-up for the tests of the family, bag, wish, level, rank, tool, recharge, withdraw and auth
 * screens: a signed-in user, ARouter with the app's route tables, and the HTTP queue held so each
 * request can be read and answered by hand.
 */
public final class ExtraScreens {
    public static TestUser signedIn;
    /** The controller of the activity opened last, to pause and resume it. */
    public static org.robolectric.android.controller.ActivityController<?> controller;
    private static final Set<Request<?>> sSent = new LinkedHashSet<>();
    private static final Set<Request<?>> sAnswered = new java.util.HashSet<>();

    private ExtraScreens() {
    }

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        Fresco.initialize(app);
        AppSettings.initialize(app);
        AppHelper.init(app, 0, "", "test");
        User me = new User();
        me.id = 10;
        me.origin = 1;
        me.originId = 10;
        me.name = "我";
        signedIn = new TestUser(me);
        AppHelper.getInstance().setUserInfoProvider(signedIn);
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        try {
            // ARouter is initialised once per JVM: start it again for this test's application
            for (Class<?> type : new Class<?>[]{ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
                Field hasInit = type.getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.set(null, false);
            }
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            Method fill = Class.forName("qsbk.app.remix.RouteCache").getDeclaredMethod("fill", android.content.Context.class);
            fill.setAccessible(true);
            fill.invoke(null, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(app);
        RequestQueue queue = HttpClient.getInstance().getRequestHelper().getRequestQueue();
        TestAppController.stop(queue); // no server: requests stay queued and are answered by hand
        sSent.clear();
        sAnswered.clear();
        queued().clear(); // left by an earlier test
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Navigates as the callers do and builds the activity ARouter started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Postcard postcard) {
        postcard.navigation();
        Intent intent = started();
        assertNotNull("nothing started for " + postcard.getPath(), intent);
        return open(intent);
    }

    /** The next activity started, waiting for ARouter's interceptors, which run on its own threads. */
    public static Intent started() {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) sleep();
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
            T activity = (T) controller.get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A viewer's room of anchor 主播 (room 123), opened as the lobby opens it, its server answer handed in. */
    public static qsbk.app.live.ui.LivePullActivity room(String select) {
        CommonVideo live = new CommonVideo();
        live.roomId = 123;
        live.status = 1;
        live.author = new User();
        live.author.id = 77;
        live.author.originId = 77;
        live.author.origin = 2;
        live.author.name = "主播";
        qsbk.app.live.ui.LivePullActivity room = open(new Intent(RuntimeEnvironment.getApplication(),
                qsbk.app.live.ui.LivePullActivity.class).putExtra("live", live));
        if (select != null) answer("https://live.app.example/select", select);
        return room;
    }

    /** A message of the room's socket, as the socket hands it on. */
    public static void message(qsbk.app.live.ui.LiveBaseActivity room, String json) {
        try {
            Field field = qsbk.app.live.ui.LiveBaseActivity.class.getDeclaredField("mWebSocketPresenter");
            field.setAccessible(true);
            qsbk.app.live.presenter.websocket.LiveWebSocketPresenter socket = (qsbk.app.live.presenter.websocket.LiveWebSocketPresenter) field.get(room);
            socket.onConnect();
            socket.onReceiveMessage(qsbk.app.live.model.LiveMessage.parse(json, java.util.Collections.emptyMap()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(2));
    }

    /** The last request sent so far whose URL starts with url, or null. */
    public static JsonRequest<?> sent(String url) {
        ShadowLooper.idleMainLooper();
        // taken out of the stopped queue, so no later test finds them there
        Set<Request<?>> queued = queued();
        synchronized (queued) {
            for (Request<?> request : queued) {
                if (!request.isCanceled()) sSent.add(request);
            }
            queued.clear();
        }
        JsonRequest<?> found = null;
        for (Request<?> request : sSent) {
            if (request.getUrl().startsWith(url)) found = (JsonRequest<?>) request;
        }
        return found;
    }

    /** Hands the server's answer to every request sent to url and not answered yet. */
    public static void answer(String url, String json) {
        sent(url);
        int answered = 0;
        for (Request<?> request : sSent) {
            if (request.getUrl().startsWith(url) && !request.isCanceled() && sAnswered.add(request)) {
                try {
                    Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
                    deliver.setAccessible(true);
                    deliver.invoke(request, new JSONObject(json));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                answered++;
            }
        }
        assertTrue("no request to " + url, answered > 0);
        ShadowLooper.idleMainLooper();
    }

    /** A parameter of a request: from the JSON body of a POST, else from the URL. */
    public static String param(JsonRequest<?> request, String key) {
        try {
            if (request.getBody() != null) {
                return new JSONObject(new String(request.getBody(), "UTF-8")).optString(key, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return android.net.Uri.parse(request.getUrl()).getQueryParameter(key);
    }

    /** The dialog an ActionDialogBuilder shows (tag "DialogFragment" unless the caller names one). */
    public static android.app.Dialog actionDialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        return fragment.getDialog();
    }

    /** The content of the popup menu shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static String message(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(qsbk.app.core.R.id.message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Set<Request<?>> queued() {
        try {
            Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            return (Set<Request<?>>) field.get(HttpClient.getInstance().getRequestHelper().getRequestQueue());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

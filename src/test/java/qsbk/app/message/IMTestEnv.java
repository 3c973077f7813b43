package qsbk.app.message;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import app.core.user.ImageLoader;
import qsbk.app.core.TestUser;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.message.connect.ImClientConfig;
import qsbk.app.message.connect.ImCredentials;
import qsbk.app.message.connect.ImHostFetcher;
import qsbk.app.message.connect.IMConnection;
import qsbk.app.message.converter.GsonMessageConverter;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMBaseMessage;
import qsbk.app.message.mqtt.ConnectOptions;
import qsbk.app.remix.TestAppController;

/**
 * What the message tests share: the app's helpers with user {@link #ME} signed in, ARouter's route
 * tables, the chat engine signed in on an in-memory database with no chat server (its host fetcher
 * finds none, so nothing connects), messages arriving as the MQTT connection hands them on, server
 * answers handed to Volley's stopped queue, and waiting for the engine's threads.
 */
public final class IMTestEnv {
    public static final String ME = "100";

    private static final ImHostFetcher NO_HOST = new ImHostFetcher() {
        @Override public String id() { return "default"; }
        @Override public String[] customers() { return new String[0]; }
        @Override public String host() { return null; }
    };

    /** Screens the test opened: closed when it signs out, so none stays to observe the next test's engine. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private IMTestEnv() {
    }

    /**
     * The app's helpers (as the stand-in servers sign them), user 100 signed in (the user info
     * provider keeps the user and token set on it), ARouter's routes; Volley's queue stopped when asked.
     */
    public static Application start(boolean stopVolley) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.INSTANCE.initialize(app);
        Fresco.initialize(app);
        AppHelper.init(app, 2L, "APP_SECRET_PLACEHOLDER", "test");
        User me = new User();
        me.id = me.originId = me.platformId = Long.parseLong(ME);
        me.origin = 2;
        me.name = "我";
        AppHelper.getInstance().setUserInfoProvider(new TestUser(me));
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        // ARouter reads its route table names from this cache outside debug mode (it can't scan
        // dex files here). It keeps its tables for the whole test JVM, so one another test set up
        // (maybe without routes) is cleared first.
        String routes = Consts.ROUTE_ROOT_PAKCAGE + "." + Consts.SDK_NAME + Consts.SEPARATOR;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        app.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, 0).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(
                        routes + "Root$$app", routes + "Providers$$app", routes + "Interceptors$$app",
                        routes + "Root$$arouterapi", routes + "Providers$$arouterapi")))
                .putString(Consts.LAST_VERSION_NAME, info.versionName)
                .putInt(Consts.LAST_VERSION_CODE, info.versionCode).commit();
        Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
        Field hasInit = ARouter.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        hasInit.set(null, false);
        ARouter.init(app);
        RequestQueue queue = HttpClient.getInstance().getRequestHelper().getRequestQueue();
        queue.cancelAll(request -> true); // requests of earlier tests get no answer
        if (stopVolley) {
            TestAppController.stop(queue);
        } else {
            queue.start();
        }
        return app;
    }

    /**
     * Signs the chat engine in as 100 through IMLoginHelper; while the engine is still starting,
     * its host fetcher is swapped for one that finds no chat server. Waits until it has started
     * its connection (state 1, fetching the node), the last step of its start.
     */
    public static IMManager signIn() throws InterruptedException {
        logout();
        AppSettings.INSTANCE.setImDatabaseDebug(true);
        IMLoginHelper.login();
        IMManager manager = IMManager.getInstance().setIMHostFetcher(NO_HOST);
        waitFor(() -> manager.getConnectState().getValue() == 1);
        return manager;
    }

    /**
     * Closes the screens, signs the chat engine out and runs Volley's queue again for the tests
     * that follow.
     */
    public static void signOut() throws InterruptedException {
        for (ActivityController<?> screen : OPENED) {
            screen.pause().stop().destroy();
        }
        OPENED.clear();
        logout();
        HttpClient.getInstance().getRequestHelper().getRequestQueue().start();
    }

    /**
     * Signs out and runs what the engine still posts to the main thread: a value posted to a
     * LiveData whose delivery the end of a test drops would hold back every later one.
     */
    private static void logout() throws InterruptedException {
        IMLoginHelper.logout();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Opens the screen as Android starts it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /** A message JSON as the MQTT connection receives it. */
    public static void receive(String json) {
        ImClientConfig<IMBaseMessage> config = new ImClientConfig.ImClientConfigBuilder<IMBaseMessage>()
                .auth(new ImCredentials(ME, "token", "client")).hostFetcher(NO_HOST)
                .protocolParams(new ConnectOptions.Builder().build()).messageConvertor(new GsonMessageConverter()).build();
        new IMConnection(config, IMManager.getInstance())
                .messageArrived("im/" + ME, new MqttMessage(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Hands the JSON answer to the queued request whose URL starts with url; fails when none is queued. */
    public static void answer(String url, String json) throws Exception {
        RequestQueue queue = HttpClient.getInstance().getRequestHelper().getRequestQueue();
        List<Request<?>> sent = new ArrayList<>();
        waitFor(() -> {
            sent.clear();
            queue.cancelAll(request -> !sent.add(request));
            sent.removeIf(r -> r.isCanceled() || !r.getUrl().startsWith(url));
            return !sent.isEmpty();
        });
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        for (Request<?> request : sent) {
            deliver.invoke(request, new JSONObject(json));
            request.cancel(); // answered
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (the engine works on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }
}

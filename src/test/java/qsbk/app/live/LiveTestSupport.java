package qsbk.app.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.WebSocket;
import okio.ByteString;

import app.core.user.ImageLoader;
import qsbk.app.core.TestUser;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.presenter.websocket.WebSocketPresenter;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.remix.TestAppController;

/**
 * Set-up the live tests share: a signed-in user, images, ARouter's route tables, and a request
 * queue held so that each test hands the server's answer in itself.
 */
public final class LiveTestSupport {
    private static final String ROUTES = "com.alibaba.android.arouter.routes.ARouter$$";

    private LiveTestSupport() {
    }

    /**
     * Signs in a user (origin 1, the given id) and returns it; requests stay queued until answered
     * (a test class that signs in gives the queue back with {@link #releaseRequests()}).
     */
    public static User signIn(long id, String name) {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        AppSettings.initialize(app);
        Fresco.initialize(app);
        AppHelper.init(app, 0, "", "test");
        User me = new User();
        me.id = id;
        me.origin = 1;
        me.originId = id;
        me.name = name;
        AppHelper.getInstance().setUserInfoProvider(new TestUser(me));
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        initRouter(app);
        RequestQueue queue = queue();
        TestAppController.stop(queue); // no server: requests stay queued and each test hands in the answer
        queue.cancelAll(request -> true); // what an earlier test left unanswered
        return me;
    }

    /**
     * Signs in a new user at the stand-in servers (the test is skipped without them); the queue runs,
     * so the app's requests reach the servers.
     */
    public static User signInAtServers(String name) throws Exception {
        org.junit.Assume.assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
        User me = signIn(0, name);
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "APP_SECRET_PLACEHOLDER", "test"); // the app's id and secret, as it signs
        AppHelper.getInstance().setUserInfoProvider(new TestUser(me));
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        queue().start();
        JSONObject reply = served("https://api.liveapp.example/v1/user/signin", "sns", "wx", "openid", name + System.nanoTime(), "token", "wx");
        me.id = me.originId = reply.getJSONObject("user").getLong("id");
        AppHelper.getInstance().getUserInfoProvider().setToken(reply.getString("token"));
        return me;
    }

    /** The stand-in servers' answer to a GET (POST when the URL ends in "signin") with the given parameters. */
    public static JSONObject served(String url, String... params) {
        JSONObject[] reply = new JSONObject[1];
        qsbk.app.core.net.ApiRequestCallback callback = new qsbk.app.core.net.ApiRequestCallback() {
            @Override
            public java.util.Map<String, String> getParams() {
                java.util.Map<String, String> map = new java.util.HashMap<>();
                for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
                return map;
            }

            @Override
            public void onSuccess(JSONObject response) {
                reply[0] = response;
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError(url + ": " + code + " " + msg);
            }
        };
        if (url.endsWith("signin")) HttpClient.getInstance().post(url, callback, null, true);
        else HttpClient.getInstance().get(url, callback, null, true);
        qsbk.app.message.IMTestEnv.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** The first room of the servers' lobby (a seeded anchor's), opened as the list opens it; its socket connects to the servers. */
    public static LivePullActivity openServedRoom() throws Exception {
        String room = served("https://api.liveapp.example/v1/live/stream/list").getJSONArray("feeds").getString(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class)
                .putExtra("live", AppHelper.fromJson(room, CommonVideo.class));
        LivePullActivity pull = Robolectric.buildActivity(LivePullActivity.class, intent).setup().get();
        qsbk.app.message.IMTestEnv.waitFor(() -> presenter(pull).getAttachedWebSocketHandler().isConnected());
        return pull;
    }

    /**
     * Outside debug mode ARouter takes its route table names from this cache, as the JVM has no dex
     * to scan. The app's interceptors are left out, so a navigation completes on the calling thread.
     */
    private static void initRouter(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            app.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, 0).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(ROUTES + "Root$$app",
                            ROUTES + "Providers$$app", ROUTES + "Root$$arouterapi", ROUTES + "Providers$$arouterapi")))
                    .putString(Consts.LAST_VERSION_NAME, info.versionName)
                    .putInt(Consts.LAST_VERSION_CODE, info.versionCode).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(app);
    }

    /** The rooms a test opened with {@link #open}: ended with the test, so their sockets post nothing into the next one. */
    private static final List<org.robolectric.android.controller.ActivityController<?>> sOpened = new ArrayList<>();

    /** Builds and shows a room as Android would; it ends when the test does (see {@link #releaseRequests()}). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> room = Robolectric.buildActivity(type, intent).setup();
        sOpened.add(room);
        return room.get();
    }

    /** Gives the held request queue back when a test ends, so later tests reach their servers. */
    public static TestRule releaseRequests() {
        return new ExternalResource() {
            @Override
            protected void after() {
                for (org.robolectric.android.controller.ActivityController<?> room : sOpened) {
                    room.pause().stop().destroy();
                }
                sOpened.clear();
                RequestQueue queue = queue();
                queue.cancelAll(request -> true);
                queue.start();
            }
        };
    }

    /** The app config, as its download leaves it. */
    public static void config(ConfigResponse config) throws Exception {
        Method setConfig = TemplateUtils.class.getDeclaredMethod("setConfig", ConfigResponse.class);
        setConfig.setAccessible(true);
        setConfig.invoke(TemplateUtils.instance(), config);
    }

    private static RequestQueue queue() {
        return HttpClient.getInstance().getRequestHelper().getRequestQueue();
    }

    /** The latest unanswered request whose URL holds the given part, or null. */
    public static JsonRequest<?> request(String urlPart) {
        List<Request<?>> sent = new ArrayList<>();
        queue().cancelAll(request -> !request.isCanceled() && request.getUrl().contains(urlPart) && !sent.add(request));
        return sent.isEmpty() ? null : (JsonRequest<?>) sent.get(sent.size() - 1);
    }

    /** The JSON body a POST request carries. */
    public static JSONObject body(JsonRequest<?> request) throws Exception {
        return new JSONObject(new String(request.getBody(), StandardCharsets.UTF_8));
    }

    /** Hands the server's answer to the latest request to the URL and returns that request. */
    public static JsonRequest<?> answer(String urlPart, String json) throws Exception {
        JsonRequest<?> request = request(urlPart);
        if (request == null) {
            throw new AssertionError("no request to " + urlPart);
        }
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(request, new JSONObject(json));
        request.cancel(); // answered: not found again
        idle();
        return request;
    }

    /**
     * Stands a socket in for the room presenter's connection: it keeps each frame the room sends.
     * Then the room hears it is connected.
     */
    public static List<JSONObject> connect(Activity room) throws Exception {
        List<JSONObject> frames = new ArrayList<>();
        WebSocketPresenter presenter = presenter(room);
        WebSocketClient client = presenter.getAttachedWebSocketHandler();
        set(client, "mWebSocket", new WebSocket() {
            @Override public okhttp3.Request request() { return null; }
            @Override public long queueSize() { return 0; }
            @Override public boolean send(String text) {
                try {
                    return frames.add(new JSONObject(text));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            @Override public boolean send(ByteString bytes) { return false; }
            @Override public boolean close(int code, String reason) { return true; }
            @Override public void cancel() { }
        });
        set(client, "mConnected", true);
        presenter.onConnect();
        idle();
        return frames;
    }

    private static void set(WebSocketClient client, String name, Object value) throws Exception {
        Field field = WebSocketClient.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(client, value);
    }

    /** The room's socket presenter (a live room's or a call's). */
    public static WebSocketPresenter presenter(Activity room) throws Exception {
        for (Class<?> c = room.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("mWebSocketPresenter");
                field.setAccessible(true);
                return (WebSocketPresenter) field.get(room);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /** A frame from the room's socket, handed on as the socket hands it. */
    public static void receive(Activity room, String json) throws Exception {
        WebSocketPresenter presenter = presenter(room);
        presenter.onReceiveMessage(LiveMessage.parse(json, presenter.getImageTemplateMap()));
        idle();
    }

    /** The signed-in user's own room, started as the broadcast screen starts it (room 555); its socket is not up yet. */
    public static LivePushActivity startBroadcast() throws Exception {
        LivePushActivity room = start();
        User me = AppHelper.getInstance().getUserInfoProvider().getUser();
        answer("/v1/live/stream/new", "{\"err\":0,\"rtmp_publish_url\":\"rtmp://push.example/s1\",\"stream_id\":\"s1\","
                + "\"room_id\":555,\"author\":{\"id\":" + me.id + ",\"source\":1,\"name\":\"" + me.name + "\"}}");
        return room;
    }

    private static LivePushActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LivePushActivity room = open(LivePushActivity.class, new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class));
        ((EditText) room.findViewById(R.id.et_title)).setText("今晚唱歌");
        qsbk.app.core.Finger.tap(room.findViewById(R.id.ll_start));
        return room;
    }

    /** The signed-in user goes on air at the stand-in servers, as the broadcast screen starts; its socket is up. */
    public static LivePushActivity onAir() throws Exception {
        // an anchor who has seen the wish entrance's guide (it covers the room until its entrance is tapped)
        RuntimeEnvironment.getApplication().getSharedPreferences("NewbieGuide", 0).edit().putInt("guide_wish_gift", 1).apply();
        return onAirFirst();
    }

    /** As {@link #onAir()}, for an anchor on air for the first time: the wish entrance's guide comes. */
    public static LivePushActivity onAirFirst() throws Exception {
        LivePushActivity room = start();
        await(presenter(room)::isConnected);
        return room;
    }

    /** A viewer's room of anchor 77 (origin 2), opened as a live list opens it. */
    public static LivePullActivity openRoom() {
        CommonVideo live = new CommonVideo();
        live.roomId = 123;
        live.status = 1;
        live.author = new User();
        live.author.id = 77;
        live.author.originId = 77;
        live.author.origin = 2;
        live.author.name = "主播";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class).putExtra("live", live);
        return Robolectric.buildActivity(LivePullActivity.class, intent).setup().get();
    }

    /**
     * Animation frames follow the looper's clock, as a device's follow real time (Robolectric
     * otherwise moves its clock on with each frame, so a countdown ends within one idle). The
     * paused clock hands each frame to the first display receiver in its list, which may be
     * another thread's (the video player's frame-release Choreographer): the main thread's comes first.
     */
    public static void framesAtTheLoopersPace() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Field listeners = Class.forName("org.robolectric.shadows.ShadowPausedSystemClock").getDeclaredField("staticListeners");
        listeners.setAccessible(true);
        Field receiver = android.view.Choreographer.class.getDeclaredField("mDisplayEventReceiver");
        receiver.setAccessible(true);
        Object main = receiver.get(android.view.Choreographer.getInstance());
        List<?> list = (List<?>) listeners.get(null);
        for (Object listener : list.toArray()) {
            Field captured = listener.getClass().getDeclaredFields()[0];
            captured.setAccessible(true);
            Object owner = captured.get(listener);
            Field ref = owner.getClass().getName().endsWith("NativeDisplayEventReceiver") ? owner.getClass().getDeclaredField("receiverRef") : null;
            if (ref != null) {
                ref.setAccessible(true);
                if (((java.lang.ref.WeakReference<?>) ref.get(owner)).get() == main) {
                    list.remove(listener);
                    ((List<Object>) list).add(0, listener);
                }
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Against the stand-in servers (build-tools/test.sh starts them; without them the test is
     * skipped): a new account signed up there by phone and code is the app's user, and requests
     * reach the servers. Returns the user (its token in {@link TestUser#token}).
     */
    public static TestUser standIn() throws Exception {
        return standIn(null);
    }

    /** As {@link #standIn()}, the account signed up with the given phone (null: a new one). */
    public static TestUser standIn(String phone) throws Exception {
        org.junit.Assume.assumeTrue("stand-in servers not configured", System.getProperty("servers.sms.file") != null);
        User me = signIn(0, "");
        AppHelper.init(RuntimeEnvironment.getApplication(), 2L, "APP_SECRET_PLACEHOLDER", "test"); // as SdkInitializer signs
        TestUser user = new TestUser(me);
        AppHelper.getInstance().setUserInfoProvider(user);
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        queue().start();
        user.token = "";
        JSONObject account = account(phone);
        me.id = me.originId = account.getJSONObject("user").getLong("id");
        me.origin = 2;
        user.token = account.getString("token");
        return user;
    }

    /** Signs another account up at the stand-in servers: its token and user. */
    public static JSONObject account() throws Exception {
        return account(null);
    }

    /** Signs the account with the given phone in at the stand-in servers (null: a new one): its token and user. */
    public static JSONObject account(String phone) throws Exception {
        phone = phone != null ? phone : "137" + String.format("%08d", System.nanoTime() % 100000000L);
        api("https://api.liveapp.example/v1/user/phone/getcode", "phone_number", phone, "source", "codesign");
        String code = null;
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("servers.sms.file")))) {
            code = line.startsWith(phone + " ") ? line.substring(phone.length() + 1) : code;
        }
        return api("https://api.liveapp.example/v1/user/phone/codesignin", "phone_number", phone, "ident_code", code);
    }

    /** Another account goes on air at the stand-in servers (contact type 1: an audio room): its /create reply, with its "token". */
    public static JSONObject anchorRoom(TestUser me, int contactType) throws Exception {
        String token = me.token;
        me.token = account().getString("token");
        JSONObject room = api("https://live.app.example/create", "content", "开播啦", "contact_type", String.valueOf(contactType));
        room.put("token", me.token);
        me.token = token;
        return room;
    }

    /** A POST to the stand-in servers, signed by the app's client with the token in use; the reply. */
    public static JSONObject api(String url, String... params) throws Exception {
        Object[] reply = new Object[1];
        java.util.Map<String, String> map = new java.util.HashMap<>();
        for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
        HttpClient.getInstance().post(url, new qsbk.app.core.net.ApiRequestCallback() {
            @Override public java.util.Map<String, String> getParams() { return map; }
            @Override public void onSuccess(JSONObject response) { reply[0] = response; }
            @Override public void onFailed(int code, String msg) { reply[0] = code + " " + msg; }
        }, null, true);
        await(() -> reply[0] != null);
        if (!(reply[0] instanceof JSONObject)) throw new AssertionError(url + ": " + reply[0]);
        return (JSONObject) reply[0];
    }

    /** Another user's socket in a room (a /create or /select reply): what it receives goes to the list. */
    public static WebSocket socket(JSONObject room, String token, List<JSONObject> received) {
        return new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url("wss://" + room.optString("srvIP")
                + "/access?room_id=" + room.optLong("roomID") + "&token=" + token).build(), new okhttp3.WebSocketListener() {
            @Override public void onMessage(WebSocket socket, String text) {
                try {
                    received.add(new JSONObject(text));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** A viewer's room, opened as a live list opens it, its socket connected to the stand-in server. */
    public static LivePullActivity openRoom(long roomId, long anchorId) throws Exception {
        CommonVideo live = new CommonVideo();
        live.roomId = roomId;
        live.status = 1;
        live.author = new User();
        live.author.id = live.author.originId = anchorId;
        live.author.origin = 2;
        live.author.headUrl = "";
        LivePullActivity room = open(LivePullActivity.class, new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class).putExtra("live", live));
        await(presenter(room)::isConnected);
        return room;
    }

    /** Runs the main looper (half a second at a time) until the condition holds, for up to 15 s: the stand-ins answer on other threads. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idleFor(500);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Runs what the main looper has due within the given time, such as a room's message queue. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the given one started, or null: waits for ARouter's interceptors, which run on its own threads. */
    public static Intent started(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Lays a view out at phone size, so lists make their rows. */
    public static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }
}

package qsbk.app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.stat.NoOpStatService;
import app.core.stat.StatService;
import app.core.user.ImageLoader;
import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.TestAppController;

/**
 * Shared set-up of the core and feed tests, as a rule: the singletons the app's start makes, a
 * signed-in user, ARouter with the app's route tables, and Volley's queue held so that a test takes
 * the requests a screen sends and hands in the server's answers. The queue runs again afterwards.
 */
public final class TestSetup extends ExternalResource {
    /** The signed-in user, the diamonds they hold and the calls the code made to the provider's navigation, e.g. "toMobileBind 2". */
    public static TestUser signedIn;
    /** Events the stat service was given: the name, and its extras as JSON when there are any. */
    public static final List<String> events = new ArrayList<>();
    private static final List<Request<?>> sent = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        AppSettings.initialize(app);
        Fresco.initialize(app);
        AppHelper.init(app, 2L, "salt", "test");
        User me = new User();
        me.id = 1001;
        me.origin = 1;
        me.originId = 1001;
        me.name = "我";
        events.clear();
        signedIn = new TestUser(me) {
            @Override public void toMobileBind(Activity activity, int type) { calls.add("toMobileBind " + type); }
            @Override public void toPay(Activity activity, String from, int requestCode) { calls.add("toPay " + requestCode); }
            @Override public StatService getStatService() {
                return new NoOpStatService() {
                    @Override public void onEvent(String key) { events.add(key); }
                    @Override public void onEvent(String key, JSONObject extras) { events.add(key + " " + extras); }
                };
            }
        };
        AppHelper.getInstance().setUserInfoProvider(signedIn);
        AppHelper.getInstance().setImageProvider(new ImageLoader());
        AppCheckUtils.setReviewState(false); // as the start's review check answers outside an app store's review
        initRouter(app);
        TestAppController.stop(HttpClient.getInstance().getRequestHelper().getRequestQueue());
        collect(); // what earlier tests left on the queue
        sent.clear();
    }

    /** Drops what the test left unanswered and lets the queue send again, for tests without this rule. */
    @Override
    protected void after() {
        collect();
        for (Request<?> request : sent) {
            request.cancel();
        }
        sent.clear();
        HttpClient.getInstance().getRequestHelper().getRequestQueue().start();
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files; outside debug mode it reads
     * their names from this cache instead. It is set up anew for each test's Application.
     */
    private static void initRouter(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        String tables = "com.alibaba.android.arouter.routes.ARouter$$";
        app.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(tables + "Root$$app",
                        tables + "Providers$$app", tables + "Interceptors$$app", tables + "Root$$arouterapi",
                        tables + "Providers$$arouterapi")))
                .putString(Consts.LAST_VERSION_NAME, info.versionName)
                .putInt(Consts.LAST_VERSION_CODE, info.versionCode).commit();
        for (String name : new String[]{"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
            Field hasInit = Class.forName(name).getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.set(null, false);
        }
        Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
        ARouter.init(app);
    }

    /**
     * The next activity the app started, waiting for ARouter's interceptors, which run on its own
     * threads.
     */
    public static Intent started() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The texts of the shown text views under root, laid out on a phone's screen, in order. */
    public static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Puts pictures (file paths) on the device: what MediaStore lists, readable by the app. */
    public static void devicePictures(String... paths) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
        for (int i = 0; i < paths.length; i++) {
            cursor.addRow(new Object[]{i + 1, paths[i], "p" + i + ".jpg", "image/jpeg", 1000, 1080, 1920});
        }
        pictures = cursor;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static Cursor pictures;

    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return pictures; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Runs the main looper until check holds, for work that comes back from other threads. */
    public static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 2000 && !check.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Takes what was sent since the last call off the held queue. */
    @SuppressWarnings("unchecked")
    private static void collect() {
        RequestQueue queue = HttpClient.getInstance().getRequestHelper().getRequestQueue();
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<Request<?>> requests = (Set<Request<?>>) current.get(queue);
            synchronized (requests) {
                sent.addAll(requests);
                requests.clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        sent.sort(Comparator.comparingInt(Request::getSequence));
    }

    /** The requests sent to url (its query left out), in the order they were sent. */
    public static List<JsonRequest<?>> requests(String url) {
        ShadowLooper.idleMainLooper();
        collect();
        List<JsonRequest<?>> found = new ArrayList<>();
        for (Request<?> request : sent) {
            if (request.getUrl().split("\\?")[0].equals(url)) {
                found.add((JsonRequest<?>) request);
            }
        }
        return found;
    }

    /** The latest request sent to url, or null. */
    public static JsonRequest<?> request(String url) {
        List<JsonRequest<?>> found = requests(url);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The parameters of the latest request to url. */
    public static JSONObject params(String url) throws Exception {
        return params(request(url));
    }

    /** The parameters of a request: a POST's JSON body, else the URL query. */
    public static JSONObject params(JsonRequest<?> request) throws Exception {
        JSONObject params = new JSONObject();
        if (request.getBody() != null) {
            params = new JSONObject(new String(request.getBody(), "UTF-8"));
        } else {
            Uri uri = Uri.parse(request.getUrl());
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }

    /** Hands the server's answer to the latest request sent to url. */
    public static void answer(String url, String json) throws Exception {
        JsonRequest<?> request = request(url);
        if (request == null) {
            throw new AssertionError("nothing was sent to " + url);
        }
        answer(request, json);
    }

    /** Hands the server's answer to a request, as Volley would. */
    public static void answer(JsonRequest<?> request, String json) throws Exception {
        sent.remove(request);
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(request, new JSONObject(json));
        ShadowLooper.idleMainLooper();
    }
}

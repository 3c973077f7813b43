package qsbk.app.remix;

import android.content.Context;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.android.volley.RequestQueue;

import kotlin.Lazy;

import qsbk.app.core.net.HttpClient;
import qsbk.app.core.upload.UploadManager;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.message.manager.IMManager;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

/**
 * Robolectric uses this in place of the manifest's {@link AppController} (its "Test" + name rule):
 * the same Application, with ARouter's route cache filled from the class path before its onCreate
 * calls ARouter.init (see {@link RouteCache}). Each test's Application is a new process to the app:
 * ARouter starts screens from it, and the file provider looks up its roots, kept in a static
 * cache, in its new folders. When a test ends, the live room and the call it left open are no longer
 * the app's own, its requests still on their way are dropped with the client that sent them, and its
 * uploads still queued, its live config and its account are dropped, as if the process ended, and what its chat
 * engine posted to the main thread is delivered.
 */
public class TestAppController extends AppController implements TestLifecycleApplication {
    /** This JVM's device's own Android id (64 random bits in hex, as Android makes it): chat's client id. */
    private static final String ANDROID_ID = String.format("%016x", new java.security.SecureRandom().nextLong());

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // what every device has and Robolectric's leaves out: its Android id and room on its disk
        // (32 GB, half of it free: Robolectric's reports no free bytes, and the downloader refuses a file then)
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowStatFs.registerStats("/", 8 << 20, 4 << 20, 4 << 20);
        RouteCache.fill(base);
        RouteCache.useApplication(this);
        try {
            dropHttpClient(); // one that work left running after the last test made
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        LiveHelper.setLivingActivity(null);
        OvoHelper.attachActivity(null);
        try {
            dropHttpClient();
            // what the chat engine posted to the main thread is delivered: a value posted to one of
            // its LiveData whose delivery the test's end dropped would hold back every later one
            Field chat = IMManager.class.getDeclaredField("INSTANCE$delegate");
            chat.setAccessible(true);
            if (((Lazy<?>) chat.get(null)).isInitialized()) {
                for (int i = 0; i < 20; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(10);
                }
            }
            // the upload worker takes no further task of the ended test
            Field uploads = UploadManager.class.getDeclaredField("mInstance");
            uploads.setAccessible(true);
            if (uploads.get(null) != null) {
                UploadManager.getInstance().cancelAll();
                uploads.set(null, null);
            }
            // the live config and gift counts are read again from the next test's files
            Field config = TemplateUtils.class.getDeclaredField("mConfig");
            config.setAccessible(true);
            config.set(TemplateUtils.instance(), null);
            TemplateUtils.instance().mNewUnlockedGiftIdList.clear();
            for (String name : new String[]{"mGiftCountMap", "mVideoGiftData", "mOneGiftData"}) {
                Field gifts = TemplateUtils.class.getDeclaredField(name);
                gifts.setAccessible(true);
                Object held = gifts.get(TemplateUtils.instance());
                if (held instanceof Map) ((Map<?, ?>) held).clear(); else ((List<?>) held).clear();
            }
            // the account and the saved accounts are read again from the next test's files
            for (Field account : new Field[]{AccountManager.class.getDeclaredField("mInstance"),
                    LoginDataManager.class.getDeclaredField("INSTANCE")}) {
                account.setAccessible(true);
                account.set(null, null);
            }
            // a click at the end of one test would make the next one's first click too quick
            for (Field lastClick : new Field[]{AppHelper.class.getDeclaredField("sLastClickTime"),
                    AppRouter.class.getDeclaredField("lastClickTime")}) {
                lastClick.setAccessible(true);
                lastClick.setLong(null, 0);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the HTTP client with its queue; a dispatcher stopped in the middle of a call may go on taking that queue's requests. */
    private static void dropHttpClient() throws ReflectiveOperationException {
        Field instance = HttpClient.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        HttpClient client = (HttpClient) instance.get(null);
        if (client != null) {
            RequestQueue queue = client.getRequestHelper().getRequestQueue();
            stop(queue);
            queue.cancelAll(request -> true);
            instance.set(null, null);
        }
    }

    /**
     * Stops the queue's dispatchers for good, so requests stay queued: a dispatcher stopped in the
     * middle of a call may lose the stop with the call and wait for the next request, so it is
     * stopped again until it ends.
     */
    public static void stop(RequestQueue queue) {
        queue.stop();
        try {
            Field network = RequestQueue.class.getDeclaredField("mDispatchers");
            network.setAccessible(true);
            Field cache = RequestQueue.class.getDeclaredField("mCacheDispatcher");
            cache.setAccessible(true);
            List<Thread> dispatchers = new ArrayList<>(Arrays.asList((Thread[]) network.get(queue)));
            dispatchers.add((Thread) cache.get(queue));
            for (Thread dispatcher : dispatchers) {
                for (int i = 0; i < 100 && dispatcher != null && dispatcher.isAlive(); i++) {
                    dispatcher.interrupt();
                    dispatcher.join(20);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}

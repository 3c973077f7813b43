/*
 * Exercises MiPushReceiver by calling its callbacks directly with hand-built push SDK messages. It
 * then reads what the NotificationManager shadow, AppSettings and the held network requests show.
 * A notification's content intent is opened through real SplashActivity and MainActivity builds to
 * check where a tap lands. A connectivity broadcast is also sent while a video page is open, to
 * check the mobile-data warning. setUp signs in user 1001, holds requests and grants the storage
 * and phone-state permissions; tearDown releases the requests.
 */
package qsbk.app.remix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;
import qsbk.app.remix.ui.feed.FeedActivity;
import qsbk.app.remix.util.NotificationHelper;

/**
 * Push: a message the push service passes through is posted as a notification while the app is in
 * the background, and tapping it opens the screen it names through the splash; the push token is
 * bound for the device and for the signed-in user; network changes reach NetworkStateReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {
    /**
     * The test run's Application, which Robolectric creates anew for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain instance: the tests call its callbacks themselves instead of broadcasting to it.
     */
    private final MiPushReceiver receiver = new MiPushReceiver();

    @Before
    public void setUp() {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // Granted before each test, so code that checks these two permissions sees them allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void aPushInTheBackgroundIsNotifiedAndItsNotificationOpensTheTabItNames() {
        MiPushMessage push = new MiPushMessage();
        // The content is JSON, and extra is a JSON string inside it, escaped twice here. Its title
        // becomes the notification title and message becomes the text. unread_count 3 is stored as
        // the unread message count.
        push.setContent("{\"type\":\"article_reply\",\"message\":\"小雨回复了你\",\"unread_count\":3,\"extra\":\"{\\\"title\\\":\\\"新回复\\\"}\"}");
        receiver.onReceivePassThroughMessage(app, push);
        assertEquals(3, AppSettings.INSTANCE.getMessageUnread());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The shadow keeps every notification posted in this test, so exactly one means the push
        // posted one.
        assertEquals(1, shown.size());
        assertEquals("新回复", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("小雨回复了你", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // the tap opens the splash with the route, and the splash goes on to the message tab
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The content intent targets the splash rather than a message screen, so a tap runs the
        // normal start first.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // With consent saved, the splash shows no dialog and moves on after its delay.
        AppSettings.INSTANCE.setUserPrivacyPolicy(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // article_reply leads to the message tab, whose index is taken from MainActivity.Tab.
        assertEquals(MainActivity.Tab.MESSAGE.index(), main.getCurrentItem());
    }

    @Test
    public void aSystemNoticeAndThenAStorePushAreBothShownEachWithItsOwnTarget() {
        // no other test posts a system notice, so this one takes the first id the counter gives out
        MiPushMessage push = new MiPushMessage();
        push.setContent("{\"type\":\"system_notice\",\"message\":\"你的视频上了推荐\"}");
        // The same message object is reused below with new content, and the two calls still give
        // two notifications.
        receiver.onReceivePassThroughMessage(app, push);
        push.setContent("{\"type\":\"live_store\",\"message\":\"商城上新了\"}");
        receiver.onReceivePassThroughMessage(app, push);
        // Sorted so the check does not depend on the shadow's order. Each entry pairs the text
        // with the path of its tap's data URI, e.g. a system notice goes to /home/tab.
        List<String> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TEXT) + " -> " + shadowOf(n.contentIntent).getSavedIntent().getData().getPath())
                .sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("你的视频上了推荐 -> /home/tab", "商城上新了 -> /live/store"), shown);
    }

    @Test
    public void aPushAfterTheUpdateProgressNotificationIsPostedAtDefaultImportance() {
        // as UpdateService shows its download progress
        NotificationHelper.instance().showNotification(app, "update_progress", "正在更新", "30%", 30, System.currentTimeMillis(), null);
        MiPushMessage push = new MiPushMessage();
        push.setContent("{\"type\":\"article_reply\",\"message\":\"小雨回复了你\"}");
        receiver.onReceivePassThroughMessage(app, push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification pushed = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "小雨回复了你".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        // Checked on the channel the push itself was posted to, looked up by its id, after a
        // progress notification was posted first through the same helper.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(pushed.getChannelId()).getImportance());
    }

    @Test
    public void theRegisteredTokenIsBoundForTheDeviceAndThenForTheSignedInUser() throws Exception {
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setCommandArguments(Collections.singletonList("reg-1"));
        // A successful register (result code 0) whose only argument is the token reg-1.
        register.setResultCode(0);
        receiver.onCommandResult(app, register);
        assertEquals("reg-1", AppSettings.INSTANCE.getPushToken());
        // The bind request is taken from the held ones by URL, and its body must carry the token.
        Request<?> bind = StartSetup.take("https://api.app.example/v1/push/bind");
        assertTrue(new String(bind.getBody(), "UTF-8").contains("reg-1"));
        // err 0 from the server makes reg-1 the bound token.
        StartSetup.answer("https://api.app.example/v1/push/bind", "{\"err\":0}");
        assertEquals("reg-1", AppSettings.INSTANCE.getPushBind());

        // as the sign-in screens do; the server's "already bound" (-804) counts as bound
        PushProcessor.toBindPush(true);
        StartSetup.answer("https://api.app.example/v1/push/user/bind", "{\"err\":-804,\"err_msg\":\"已绑定\"}");
        assertEquals("reg-1", AppSettings.INSTANCE.getPushUserBind());
    }

    @Test
    public void goingOnMobileDataDuringAVideoWarnsOfTheTraffic() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is active before the video page opens, and ShadowToast.reset clears any toast left
        // from opening it.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        Robolectric.buildActivity(FeedActivity.class, new Intent(app, FeedActivity.class).putExtra("article", Video.generate(42))).setup();
        ShadowToast.reset();

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the receiver's work run before the latest toast is read; the expected text is the
        // mobile-network warning.
        StartSetup.idle();
        assertEquals(app.getString(R.string.netstate_mobile), ShadowToast.getTextOfLatestToast());
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type with subtype 0; only the type differs
        // between the Wi-Fi and mobile cases.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}

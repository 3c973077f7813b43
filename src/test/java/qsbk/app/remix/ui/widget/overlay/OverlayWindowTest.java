/*
 * Checks the three floating windows by reading the root views held by the window manager's shadow.
 * The overlay helpers find the window holding an id, or of a type, and return null when none is
 * up. setUp signs in, holds requests and grants the overlay permission before each test. Timing
 * comes from idling the main looper: tap idles 500 ms after the touch, and the banner test idles
 * four seconds to see the banner leave.
 */
package qsbk.app.remix.ui.widget.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import de.hdodenhof.circleimageview.CircleImageView;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.receiver.MiPushReceiver;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;

/**
 * The floating windows: the new-message banner of a push that arrives in the foreground, the live
 * mini-player left by a live room, and the one-on-one bubble of an online anchor who left the app.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // Settings.canDrawOverlays reports true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void aPushArrivingInTheForegroundShowsABannerThatLeavesOrOpensItsTarget() {
        // MainActivity is resumed, so the push arrives while the app is in the foreground.
        Robolectric.buildActivity(MainActivity.class).setup();
        MiPushReceiver receiver = new MiPushReceiver();
        receiver.onNotificationMessageArrived(app, livePush());
        // Lets the receiver's posted work reach the window manager before the banner is looked up.
        StartSetup.idle();
        View banner = overlay(R.id.name);
        assertEquals("小雨", ((TextView) banner.findViewById(R.id.name)).getText().toString());
        assertEquals("开播了", ((TextView) banner.findViewById(R.id.content)).getText().toString());
        // The push is of type follow_live, so the banner marks the sender as on air.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.tv_living).getVisibility());
        // After four seconds of idle main looper, the banner has been removed.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull("gone after four seconds", overlay(R.id.name));

        receiver.onNotificationMessageArrived(app, livePush());
        StartSetup.idle();
        // A second push brings a fresh banner. Tapping it opens SplashActivity with a link to
        // /live/detail, whose userId 7 comes from redirect_id.
        tap(overlay(R.id.name));
        Intent open = StartSetup.nextStarted();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/live/detail", open.getData().getPath());
        assertEquals("7", open.getData().getQueryParameter("userId"));
        // The tapped banner is gone one second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(overlay(R.id.name));
    }

    @Test
    public void aLiveRoomLeftPlaysOnInAMiniPlayerWhoseTapReturnsToTheRoom() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CommonVideo live = new CommonVideo();
        live.status = 1;
        LiveOverlayWindowManager.getInstance().show(live, "", 720, 1280);
        View player = overlay(R.id.video_view);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) player.getLayoutParams();
        // a portrait stream takes a third of the screen's height
        assertEquals(DisplayUtils.getScreenHeight() / 3, params.height);
        // Worked example: on a screen 1920 tall, the height is 1920 / 3 = 640 and the width is 640
        // * 720 / 1280 = 360. The multiplication comes before the division, so little is lost to
        // integer rounding.
        assertEquals(params.height * 720 / 1280, params.width);

        // The player is hidden while the app is stopped, and visible again once it resumes.
        main.pause().stop(); // the app goes to the background
        assertEquals(View.GONE, player.getVisibility());
        main.restart().resume();
        assertEquals(View.VISIBLE, player.getVisibility());

        tap(player);
        Intent room = StartSetup.nextStarted();
        assertEquals(LivePullActivity.class.getName(), room.getComponent().getClassName());
        // The room gets the very CommonVideo that was shown, checked by identity rather than
        // equality.
        assertTrue(room.getSerializableExtra("live") == live);
        // Opening the room ends the mini-player: the manager holds no live and the view is off the
        // window.
        assertFalse(LiveOverlayWindowManager.getInstance().hasLive());
        assertFalse(player.isAttachedToWindow());
    }

    @Test
    public void anOnlineAnchorWhoLeavesTheAppGetsABubbleThatBringsItBack() {
        // Sets the one-on-one room id the bubble depends on. While MainActivity is in front, no
        // bubble is up.
        AppSettings.INSTANCE.setOvoRoomId(5);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(overlay(CircleImageView.class));
        // Pausing and stopping MainActivity puts up a CircleImageView as a window of its own.
        main.pause().stop();
        View bubble = overlay(CircleImageView.class);
        assertNotNull(bubble);

        tap(bubble);
        Intent back = StartSetup.nextStarted();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        // Tapping the bubble brings the app back through SplashActivity and removes the bubble.
        assertNull(overlay(CircleImageView.class));
    }

    private static MiPushMessage livePush() {
        MiPushMessage push = new MiPushMessage();
        // The content is JSON whose extra is itself a JSON string, hence the doubled escapes.
        // subtitle becomes the banner's name, the message's text after it becomes the content, and
        // redirect_type live with redirect_id 7 names the target.
        push.setContent("{\"type\":\"follow_live\",\"message\":\"小雨 开播了\",\"extra\":\"{\\\"subtitle\\\":\\\"小雨\\\","
                + "\\\"redirect_type\\\":\\\"live\\\",\\\"redirect_id\\\":\\\"7\\\"}\"}");
        return push;
    }

    /** The floating window holding a view with the id; null when none is up. */
    private View overlay(int id) {
        // Each window's whole view tree is searched, and the first window holding the id is
        // returned.
        for (View view : windows()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    private View overlay(Class<? extends View> type) {
        for (View view : windows()) {
            // Only each window's root view is matched by type, not its children.
            if (type.isInstance(view)) return view;
        }
        return null;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** A finger down and up on the view, then the wait that tells a single tap from a double one. */
    private static void tap(View view) {
        // Both events share one down time, and the up follows 50 ms later at the same point (10,
        // 10) in the view's coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // 500 ms is longer than Android's default double-tap timeout of 300 ms, so any single-tap
        // callback has fired when this returns.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}

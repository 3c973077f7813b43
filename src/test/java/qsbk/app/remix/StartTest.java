/*
 * Drives the app's launch under Robolectric for a user signed in through StartSetup, checking each
 * branch SplashActivity takes: the consent dialog, the runtime permission request and its answer,
 * the guide shown on denial, a return from the settings screen, and the open-screen banner read
 * from AppSettings. Robolectric records a permission request but never answers it, so each test
 * calls onRequestPermissionsResult itself. It then advances the main looper so the splash's
 * delayed hand-off runs, and reads the Intent that was started. The MainActivity that Intent names
 * is built to check its tabs.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.message.manager.IMManager;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.SplashActivity;
import qsbk.app.remix.ui.live.HomeGridPagerFragment;

/**
 * The start as Android runs it, for a signed-in user: the launcher's splash asks for privacy
 * consent and the permissions, then opens the main screen with its tabs on the live lobby; an
 * open-screen banner shows with its skip countdown while it is in date. Refusing consent closes
 * the app; denied permissions are explained, and the app goes on without them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Undoes the StartSetup.holdRequests each test calls first; JUnit runs this even when a
        // test fails.
        StartSetup.releaseRequests();
    }

    @Test
    public void splashAsksConsentAndPermissionsThenOpensTheMainScreenWithItsTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // The final assertion expects chat's user id to read "1001", the same number passed here.
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // The launcher's own intent, so the splash starts as it would from the home screen; the
        // other tests build it with no intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and the first layout, so the consent dialog is
        // already showing when it returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The permission request is read only after StartSetup.idle() has let queued main-thread
        // work run.
        consent.findViewById(R.id.positive).performClick();
        StartSetup.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        // Granting in the shadow makes later permission checks agree with the results passed
        // below. The results array must match requestedPermissions in length: two names give {0,
        // 0}, PERMISSION_GRANTED being 0.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Advances the paused looper's clock by three seconds so the splash's delayed start of
        // MainActivity has run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Built from the Intent the splash sent, so whatever the splash put on it reaches
        // MainActivity as it would in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Tab labels in order: live, plaza, messages, me. Index 0 is the live tab, which holds the
        // lobby fragment under the tag main_tab_live.
        assertEquals(Arrays.asList("直播", "广场", "消息", "我的"), StartSetup.texts(main.findViewById(R.id.main_tab_bar)));
        assertEquals(0, main.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_live") instanceof HomeGridPagerFragment);

        // the message tab signs in to chat with the device's id (consent and the phone permission given)
        StartSetup.row(main.findViewById(R.id.main_tab_bar), "消息").performClick();
        assertEquals("1001", IMManager.getInstance().getImUserId());
    }

    @Test
    public void refusingConsentClosesTheAppAndDeniedPermissionsAreExplainedBeforeItGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Declining consent must finish the splash without starting anything, so
        // getNextStartedActivity returns null.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        StartSetup.idle();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // A second launch in the same test; its consent dialog is now the latest one, so positive
        // accepts it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        StartSetup.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // One PERMISSION_DENIED (-1) per requested name, with the array length matched to
        // requestedPermissions.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        StartSetup.idle();
        // The guide is a dialog; its decor view holds all its texts, and the tips string is
        // formatted with the app name before it is searched for.
        View guide = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartSetup.texts(guide).contains(app.getString(R.string.app_permission_request_tips, app.getString(R.string.app_name))));
        // Cancel (取消) dismisses the guide, and the app goes on without the permissions:
        // MainActivity is still started after the delay.
        StartSetup.find(guide, "取消").performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goingToSettingsFromTheExplanationGoesOnToTheMainScreenOnReturn() {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // The controller is kept instead of the activity so the splash can later be driven through
        // stop and restart.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The request is read straight after the tap, with no idle call between them.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        StartSetup.idle();
        // Go to settings (去设置) starts the system's app-details settings screen.
        Finger.tap(StartSetup.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash.get()).getNextStartedActivity().getAction());
        while (shadowOf(splash.get()).getNextStartedActivity() != null) ; // the permission request before it

        splash.pause().stop().restart().start().resume(); // back from the settings
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The earlier intents were drained above, so the one read here was started after the
        // return.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash stays", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anOpenScreenBannerCountsDownAndCanBeSkippedOneOutOfDateIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // Consent is already saved and both permissions granted, so the test answers no dialog or
        // request before the banner.
        AppSettings.INSTANCE.setUserPrivacyPolicy(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One day in milliseconds, 24 × 60 × 60 × 1000 = 86_400_000, either side of now, in the
        // same text form the banner's times use, so now lies inside the window.
        String yesterday = format.format(new Date(System.currentTimeMillis() - 86_400_000L));
        String tomorrow = format.format(new Date(System.currentTimeMillis() + 86_400_000L));
        // as the lobby stores it from its list answer
        AppSettings.INSTANCE.setOpenScreen("[{\"url\":\"https://static.app.example/open.jpg\",\"online_time\":\"" + yesterday
                + "\",\"offline_time\":\"" + tomorrow + "\"}]");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StartSetup.idle();
        TextView skip = splash.findViewById(R.id.tv_ignore);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Before any looper time passes the label reads "skip 5". Clicking it starts MainActivity
        // at once, without advancing the looper.
        assertEquals("跳过 5", skip.getText().toString());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The offline time is now yesterday, so the window has ended: the skip label stays gone
        // and the splash moves on after its ordinary delay.
        AppSettings.INSTANCE.setOpenScreen("[{\"url\":\"https://static.app.example/open.jpg\",\"online_time\":\"" + yesterday
                + "\",\"offline_time\":\"" + yesterday + "\"}]");
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tv_ignore).getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives MainActivity and MainVerifyActivity under Robolectric with every request held, so each
 * test answers the launch config, feed and other endpoints itself. Tab labels are read from the
 * bar, and tab fragments are found by their "main_tab_" tag. The home page is found as the current
 * item of the first ViewPager inside the live tab. Intents started through StartSetup.nextStarted
 * are rebuilt or delivered with newIntent by hand, because Robolectric only records them. Some
 * tests depend on order: the launch config must be answered before the main screen is built to
 * take effect, and the verify screen's three failures must all be answered before the error view
 * is checked.
 */
package qsbk.app.remix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.live.ui.LiveStartActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.ui.live.HomeGridPagerFragment;
import qsbk.app.remix.ui.live.LiveEntryActivity;
import qsbk.app.remix.ui.login.RecommendFollowActivity;
import qsbk.app.remix.ui.user.PersonalPageFragment;
import qsbk.app.remix.util.LaunchConfigHelper;

/**
 * The main screen's tabs: their order and default tab come from the launch config the splash asks
 * for; the "tab"/"subTab" extras and a link's "tab" parameter pick the tab and the home page;
 * /home/tabvalid refreshes the launch config before it opens the main screen; back twice leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The endpoint behind both the tab order and default tab. It is answered by the first test and
     * by the verify screen's retries.
     */
    private static final String LAUNCH_CONFIG = "https://api.app.example/v1/launch/stay/tab_v2";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
    }

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void barFollowsTheLaunchConfigAnswerAndOpensItsDefaultTab() throws Exception {
        // Sends the launch-config request now, so the answer below is stored before any main
        // screen exists.
        LaunchConfigHelper.update(app);
        // Worked example: the order "video, tab_live,unknown,video,follow" becomes 广场, 直播, 关注, 我的.
        // Spaces are trimmed, "tab_live" is read as the live tab, "unknown" and the second "video"
        // are dropped, and the personal page is added last. An idx of 1 then selects the live tab.
        StartSetup.answer(LAUNCH_CONFIG, "{\"err\":0,\"idx\":1,\"order\":\"video, tab_live,unknown,video,follow\"}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // 我的 ends the bar even though "mine" is not in the order.
        assertEquals(Arrays.asList("广场", "直播", "关注", "我的"), StartSetup.texts(main.findViewById(R.id.main_tab_bar)));
        // The default index counts positions in the filtered bar, so 1 here is the live tab.
        assertEquals(1, main.getCurrentItem());
        assertTrue(tabFragment(main, "live") instanceof HomeGridPagerFragment);
    }

    @Test
    public void extrasAndLinksPickTheTabAndTheHomePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab", "video")).setup();
        MainActivity main = controller.get();
        // no launch config yet: home, feed and message, then the personal page
        assertEquals(Arrays.asList("直播", "广场", "消息", "我的"), StartSetup.texts(main.findViewById(R.id.main_tab_bar)));
        assertEquals(1, main.getCurrentItem());

        // A link's "tab" query parameter picks the tab like the extra does. Here "mine" is the
        // last of the four, index 3.
        controller.newIntent(new Intent().setData(Uri.parse("/home/tab?tab=mine")));
        assertEquals(3, main.getCurrentItem());
        assertTrue(tabFragment(main, "mine") instanceof PersonalPageFragment);

        controller.newIntent(new Intent().putExtra("tab", "live").putExtra("subTab", "audiolist"));
        // The home page switch is posted, so the looper must run before the live tab and its page
        // are checked.
        StartSetup.idle();
        assertEquals(0, main.getCurrentItem());
        // the audio list, or the dating page with chat that takes its place
        assertTrue(Arrays.asList("AudioListFragment", "OvoWithIMFragment").contains(homePage(main).getClass().getSimpleName()));

        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        // A bar tap changes the tab directly, with no new intent.
        assertEquals(1, main.getCurrentItem());
        // The live fragment is hidden, not removed, so its tag still finds it.
        assertTrue(tabFragment(main, "live").isHidden());

        // links routed through ARouter: to a running main screen, and to a main screen made fresh
        ARouter.getInstance().build(Uri.parse("/im/list")).navigation();
        // ARouter's navigation only starts an activity. Delivering that intent to the running
        // screen is done here with newIntent. /im/list leads to the message tab, index 2.
        controller.newIntent(StartSetup.nextStarted());
        assertEquals(2, main.getCurrentItem());
        ARouter.getInstance().build(Uri.parse("/home/tab?tab=live&subTab=audiolist")).navigation();
        // The same link kind, given to a freshly built screen as its creating intent, reaches the
        // same home page.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, StartSetup.nextStarted()).setup().get();
        assertTrue(Arrays.asList("AudioListFragment", "OvoWithIMFragment").contains(homePage(fresh).getClass().getSimpleName()));
    }

    @Test
    public void itsEntriesGoLiveAndOpenAnAudioRoom() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Lays out the decor view before Finger.tap touches views inside it.
        qsbk.app.remix.ui.content.Screens.layOut(main.getWindow().getDecorView());
        Finger.tap(main.findViewById(R.id.main_go_live));
        // The go-live entry starts LiveEntryActivity, while the audio entry starts
        // LiveStartActivity.
        assertEquals(LiveEntryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Finger.tap(main.findViewById(R.id.main_go_audio));
        assertEquals(LiveStartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignInThatAsksForRecommendedFollowsOpensThem() {
        // While this setting is on, the first main screen built opens the recommended-follow
        // screen.
        AppSettings.INSTANCE.setRcmdFollow(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(RecommendFollowActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());

        // a sign-in over a running main screen (a new account from the account manager, a forced re-login)
        AppSettings.INSTANCE.setRcmdFollow(false);
        // The flag is off while this screen starts, so nothing opens until it is switched on
        // during the stop.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        AppSettings.INSTANCE.setRcmdFollow(true);
        // The check runs again on restart and resume, so a sign-in made while the screen was
        // stopped still leads to the follow screen.
        main.restart().resume();
        assertEquals(RecommendFollowActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPostDeletedFromItsDetailLeavesTheFeedTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", "video")).setup().get();
        // The feed is answered with one post, so the post's text locates its row.
        StartSetup.answer("https://api.app.example/v1/community/index", "{\"err\":0,\"data\":[{\"id\":5,\"content\":\"今天去爬山\","
                + "\"community_type\":\"comm\",\"author\":{\"id\":7,\"name\":\"小红\"}}]}");
        View post = StartSetup.find(tabFragment(main, "video").getView(), "今天去爬山");
        while (!(post.getParent() instanceof RecyclerView)) post = (View) post.getParent();
        // The walk up the parents ends at the row directly inside the RecyclerView, which is the
        // view that opens the detail.
        post.performClick();
        // The row count is taken before the result arrives, so the removal shows as a difference
        // of one.
        int rows = ((RecyclerView) post.getParent()).getAdapter().getItemCount();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The result returns the same "data" the detail was opened with, plus status "deleted".
        // The feed uses it to find and drop that row.
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent()
                .putExtra("data", detail.getSerializableExtra("data")).putExtra("status", "deleted"));
        assertEquals(rows - 1, ((RecyclerView) post.getParent()).getAdapter().getItemCount());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back only shows the exit hint. A second back within two seconds leaves.
        main.onBackPressed();
        assertEquals(app.getString(R.string.app_exit_hint), ShadowToast.getTextOfLatestToast());
        // One second passes, still inside the two-second window, and the screen stays open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second back comes about a second after the first. The idle lets the finishing work
        // run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(main.isFinishing());
    }

    @Test
    public void verifyScreenRetriesTheLaunchConfigThenOpensTheMainScreenWithTheSameExtras() throws Exception {
        ActivityController<MainVerifyActivity> controller = Robolectric.buildActivity(MainVerifyActivity.class,
                new Intent(app, MainVerifyActivity.class).putExtra("tab", "video"));
        // Set before setup, so the screen is created as one opened by another screen.
        shadowOf(controller.get()).setIsTaskRoot(false); // opened by the splash
        MainVerifyActivity verify = controller.setup().get();
        StartSetup.answer(LAUNCH_CONFIG, "{\"err\":-1,\"err_msg\":\"busy\"}");
        StartSetup.answer(LAUNCH_CONFIG, "{\"err\":-1,\"err_msg\":\"busy\"}");
        // Three failed answers in a row use up the attempts. After the third, the error view shows
        // and no fourth request is waiting.
        StartSetup.answer(LAUNCH_CONFIG, "{\"err\":-1,\"err_msg\":\"busy\"}");
        View error = verify.findViewById(R.id.empty_placeholder);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(null, StartSetup.take(LAUNCH_CONFIG));

        ((ViewGroup) error).getChildAt(3).performClick(); // retry
        // The retry sends a new request. Its success opens the main screen with the verify
        // screen's own extras, so "tab" stays "video", and then the verify screen finishes.
        StartSetup.answer(LAUNCH_CONFIG, "{\"err\":0,\"idx\":0,\"order\":\"live,follow\"}");
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video", next.getStringExtra("tab"));
        assertTrue(verify.isFinishing());
    }

    private static Fragment tabFragment(MainActivity main, String value) {
        // Each tab's fragment is tagged "main_tab_" plus its tab value, for example
        // "main_tab_live".
        return main.getSupportFragmentManager().findFragmentByTag("main_tab_" + value);
    }

    private static Fragment homePage(MainActivity main) {
        // Takes the first ViewPager found inside the live tab and asks its adapter for the item at
        // the current position. Only the class of that item is compared.
        ViewPager pager = findPager(tabFragment(main, "live").getView());
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static ViewPager findPager(View view) {
        // A depth-first search in child order that returns the first pager found, or null when the
        // tree has none.
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) return pager;
            }
        }
        return null;
    }
}

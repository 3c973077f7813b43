/*
 * Drives teen mode under Robolectric with the shared Screens helper. setUp signs in user 100,
 * turns the mode off and holds Volley's queue, so each request waits until the test hands in an
 * answer. tearDown turns the mode off again and resets the queue and sign-in, so no test leaves
 * state for the next. The tests open screens from the intents the app itself starts, take pending
 * requests by URL prefix, answer them with JSON built by video(), and read the outcome from views
 * and the AccountManager flag. The reminder test hosts its dialog in a bare activity and checks
 * the AppSettings flag instead.
 */
package qsbk.app.remix.ui.adolescent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.ui.widget.VerticalViewPager;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.NotificationHelper;

/** Teen mode: turned on from its page, the app shows only the teen video list, whose videos play without social actions; turned off, the main screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class AdolescentModeTest {

    @Before
    public void setUp() {
        Screens.signIn(100, "看客");
        // Clearing the flag here means every test starts with the mode off, whatever an earlier
        // run left behind.
        AccountManager.getInstance().setAdolescentMode(false);
        // While the queue is held, each step can inspect the screen both before and after the
        // server's answer.
        Screens.holdRequests();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().setAdolescentMode(false);
        Screens.reset();
    }

    @Test
    public void turnedOnTheAppShowsTeenVideosOnly() throws Exception {
        // The page is built straight from an intent, and with the mode off its switch offers to
        // turn it on.
        AdolescentModeActivity mode = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AdolescentModeActivity.class));
        assertEquals("开启青少年模式", text(mode, R.id.btn_adolescent_switch));
        mode.findViewById(R.id.btn_adolescent_switch).performClick();
        assertTrue(AccountManager.getInstance().isAdolescentMode());

        // Turning the mode on starts the teen list; the typed nextStarted passes over any other
        // activity started on the way.
        AdolescentVideoListActivity list = Screens.open(Screens.nextStarted(mode, AdolescentVideoListActivity.class));
        Request<?> feed = Screens.take("https://api.videoapp.example/v1/feed/index_alpha");
        assertEquals("inc", Uri.parse(feed.getUrl()).getQueryParameter("order"));
        // Each item's score equals its id, so after this page the last score is 32.
        Screens.answer(feed, "{\"err\":0,\"score\":30,\"feeds\":[" + video(31, "小猫") + "," + video(32, "小狗") + "]}");
        RecyclerView grid = list.findViewById(R.id.recyclerview);
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        Screens.layOut(grid);
        assertEquals("小猫", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.newest_video_item_tv_title)).getText().toString());

        // The wall-clock pause lets the tap on the second row pass the app's double-tap guard.
        Screens.later();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        AdolescentVideoDetailActivity detail = Screens.open(Screens.nextStarted(list, AdolescentVideoDetailActivity.class));
        VerticalViewPager pager = detail.findViewById(R.id.pager);
        // The tapped row was index 1, and the detail pager opens on that same index.
        assertEquals(1, pager.getCurrentItem());
        // In teen mode the author info, gift and share controls are all hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_user_info).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_gift).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_share).getVisibility());
        // the last video is on screen: the feed goes on from the last score
        Request<?> more = Screens.take("https://api.videoapp.example/v1/feed/index_alpha");
        // Paging onward flips the order from inc to desc and sends score 32, the score of the last
        // video shown.
        assertEquals("desc", Uri.parse(more.getUrl()).getQueryParameter("order"));
        assertEquals("32", Uri.parse(more.getUrl()).getQueryParameter("score"));
    }

    @Test
    public void leavingTeenModeGoesBackToTheMainScreenAndNoticesLeadToTheTeenList() throws Exception {
        AccountManager.getInstance().setAdolescentMode(true);
        // With the mode on, the route of a system_notice redirect ends on the teen list.
        Intent notice = NotificationHelper.getRedirectIntent(RuntimeEnvironment.getApplication(), "system_notice", new JSONObject());
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build(notice.getData()).navigation(RuntimeEnvironment.getApplication());
        // ARouter's interceptors run off the main thread, so nextStarted polls until the started
        // intent appears.
        AdolescentVideoListActivity list = Screens.open(Screens.nextStarted());

        list.findViewById(R.id.tv_adolescent_exit).performClick();
        AdolescentModeActivity mode = Screens.open(Screens.nextStarted(list, AdolescentModeActivity.class));
        // With the mode on, the same switch now offers to turn it off.
        assertEquals("关闭青少年模式", text(mode, R.id.btn_adolescent_switch));
        mode.findViewById(R.id.btn_adolescent_switch).performClick();
        assertFalse(AccountManager.getInstance().isAdolescentMode());
        // The typed nextStarted returns null when no MainActivity was started, so the non-null
        // check is the assertion.
        assertTrue(Screens.nextStarted(mode, qsbk.app.remix.ui.MainActivity.class) != null);
    }

    @Test
    public void theReminderIsShownOnceAndLeadsToTheTeenModePage() throws Exception {
        // The flag starts false, so the test can see the dialog's tap set it to true.
        AppSettings.INSTANCE.setAdolescentModeRemind(false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new AdolescentModeRemindDialog(host).show();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("为呵护未成年人健康成长，我们推出了青少年模式，开启后只能观看精选内容。"));
        dialog.findViewById(R.id.tv_adolescent_enter).performClick();
        // Idling the main looper runs the dismiss and the activity start posted by the tap.
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertTrue(AppSettings.INSTANCE.getAdolescentModeRemind());
        assertEquals(AdolescentModeActivity.class.getName(), Screens.nextStarted(host).getComponent().getClassName());
    }

    /**
     * Builds one feed item whose score equals its id; for example, video(32, …) has score 32, the
     * value a later load-more request must send.
     */
    private static String video(long id, String content) {
        return "{\"id\":" + id + ",\"content\":\"" + content + "\",\"score\":" + id + ",\"video_url\":\"https://v.example/" + id
                + ".mp4\",\"pic_url\":\"https://v.example/" + id + ".jpg\",\"author\":{\"id\":200,\"source\":1,\"source_id\":200,"
                + "\"name\":\"作者\"},\"share\":{\"url\":\"https://v.example/s/" + id + "\"}}";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

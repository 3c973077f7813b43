/*
 * Drives the feed pager fragment inside a bare FragmentActivity under Robolectric, with the
 * TestSetup rule letting each test read a request's parameters and hand in the server's JSON by
 * hand. Every test starts from showFeedTab, so the fragment is already showing and its first list
 * request already made. The tests read request parameters, answer them, then check the visible
 * texts, the tab titles' red dots, the activity a row starts and the local broadcasts the fragment
 * sends.
 */
package qsbk.app.feed.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.R;
import qsbk.app.core.TestSetup;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.feed.ui.FeedDetailActivity;

/** The feed tab as the main screen hosts it: follow, hot and all lists, their red dots, the gender filter and deleting from a row. */
@RunWith(RobolectricTestRunner.class)
public class FeedGridPagerFragmentTest {
    @Rule
    public final TestSetup app = new TestSetup();
    /**
     * Request URLs are matched on these: the list of a tab, and the red-dot check.
     */
    private static final String LIST = "https://api.app.example/v1/community/index";
    private static final String NOTICE = "https://api.app.example/v1/community/notice";
    /**
     * One post with id 5 and position 9: the detail test expects id 5 in the started intent, and
     * the red-dot test expects 9 back as jx_pos.
     */
    private static final String POST = "{\"id\":5,\"content\":\"今天去爬山\",\"community_type\":\"comm\",\"position\":9,"
            + "\"author\":{\"id\":7,\"name\":\"小红\"}}";
    private FragmentActivity main;
    private FeedGridPagerFragment feed;

    @Before
    public void showFeedTab() throws Exception {
        // setup() takes the activity through create, start and resume, so a fragment can be added
        // and shown at once.
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        feed = FeedGridPagerFragment.newInstance(true);
        // commitNow runs the transaction before returning, so feed.getView() and the first list
        // request exist when a test body starts.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
    }

    @Test
    public void theHotListOpensFirstAndAPostOpensItsDetail() throws Exception {
        // The hot tab ("jingxuan") is the one whose list is asked for first, read before anything
        // is answered.
        assertEquals("jingxuan", TestSetup.params(LIST).getString("cate"));
        TestSetup.answer(LIST, "{\"err\":0,\"data\":[" + POST + "]}");
        List<String> texts = TestSetup.texts(feed.getView());
        // The first three texts are the tab titles in order: follow, hot, all.
        assertEquals(List.of("关注", "精选", "全部"), texts.subList(0, 3));
        assertTrue(texts.toString(), texts.containsAll(List.of("小红", "今天去爬山")));

        // The rows live in the current page's own fragment, inside its RefreshRecyclerView.
        RecyclerView list = ((RefreshRecyclerView<?>) feed.getCurrentFragmentFromViewPagerAdapter().getView()
                .findViewById(R.id.refresh_recycler_view)).getRecyclerView();
        // Clicking the first row starts FeedDetailActivity with the post as a serialized FeedItem
        // under "data".
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, ((FeedItem) detail.getSerializableExtra("data")).id);

        ((View) feed.getPagerTitleView(2)).performClick();
        // After the third title is clicked, the latest list request asks for "newest".
        assertEquals("newest", TestSetup.params(LIST).getString("cate"));
    }

    @Test
    public void redDotsFollowTheServerAndALoadedTabClearsItsOwn() throws Exception {
        // Each red-dot broadcast's flag extra, or -1 if it has none.
        List<Integer> flags = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                flags.add(intent.getIntExtra(FeedGridPagerFragment.EXTRA_KEY_RED_DOT_FLAG, -1));
            }
        }, new IntentFilter(FeedGridPagerFragment.ACTION_UPDATE_RED_DOT_VISIBLE));

        // follow_new 2, jx_new 1 and all_new 0 put dots on tabs 0 and 1 but not 2, and one
        // broadcast carries the FOLLOW and FEAT bits together.
        TestSetup.answer(NOTICE, "{\"err\":0,\"follow_new\":2,\"jx_new\":1,\"all_new\":0,\"duration\":60}");
        assertTrue(redDot(0));
        assertTrue(redDot(1));
        assertFalse(redDot(2));
        assertEquals(List.of(FeedGridPagerFragment.RED_DOT_FLAG_FOLLOW | FeedGridPagerFragment.RED_DOT_FLAG_FEAT), flags);

        // Loading the hot list clears its own dot; the next broadcast keeps only the FOLLOW bit,
        // since the follow tab is still unread.
        TestSetup.answer(LIST, "{\"err\":0,\"data\":[" + POST + "]}");
        assertFalse(redDot(1));
        assertEquals(FeedGridPagerFragment.RED_DOT_FLAG_FOLLOW, (int) flags.get(flags.size() - 1));
    }

    /**
     * Tab index 0 is follow, 1 hot, 2 all.
     */
    private boolean redDot(int tab) {
        return ((SimplePagerTitleView) feed.getPagerTitleView(tab)).isRedDotVisible();
    }

    @Test
    public void theRedDotCheckSendsTheListsPositionTheFilterItsGenderAndADeletedRowGoes() throws Exception {
        // The same post with author fields 1001, the author for whom the more-menu test shows a
        // delete action.
        String mine = "{\"err\":0,\"data\":[" + POST.replace("\"id\":7,", "\"id\":1001,\"source\":1,\"source_id\":1001,") + "]}";
        TestSetup.answer(LIST, mine);
        feed.setUserVisibleHint(true); // the tab shown again checks its red dots
        // The red-dot check sends the loaded hot list's position, here the post's position 9, as a
        // string.
        assertEquals("9", TestSetup.params(NOTICE).getString("jx_pos"));

        // The filter icon opens a popup window; choosing female sends the list again with gender
        // "F".
        feed.getView().findViewById(R.id.iv_filter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_filter_female).performClick();
        assertEquals("F", TestSetup.params(LIST).getString("gender"));
        // The refetched list is answered too, so the row is there for the delete below.
        TestSetup.answer(LIST, mine);

        RefreshRecyclerView<?> rows = feed.getCurrentFragmentFromViewPagerAdapter().getView().findViewById(R.id.refresh_recycler_view);
        Finger.tap(rows.getRecyclerView().getChildAt(0).findViewById(R.id.iv_more)); // the row's ⋯, within the window
        // For this author the dialog's action deletes, which sends the op request for post 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        // Only once the op request is answered with err 0 is the row taken out of the list.
        TestSetup.answer("https://api.service.example/v1/community/5/op", "{\"err\":0}");
        assertTrue(rows.getData().isEmpty());
    }
}

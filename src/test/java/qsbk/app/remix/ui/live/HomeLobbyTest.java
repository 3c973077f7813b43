/*
 * Covers the lobby pager of the main screen's live tab. Most tests call openMain with a chosen tab
 * order and an optional top index, answer the list request of the current page, and check its rows
 * through the adapter or the laid-out views. The tests whose names mention servers use
 * StartSetup.signInOnServers and callServers instead of canned answers, and poll with
 * TestSetup.waitFor. Helpers find the lobby fragment by tag, its pager, the current page fragment,
 * that page's laid-out list and a row by adapter position.
 */
package qsbk.app.remix.ui.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.app.hubert.guide.core.GuideLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.stream.IntStream;

import qsbk.app.core.Finger;
import qsbk.app.core.TestSetup;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.util.LaunchConfigHelper;

/** The home tab of the main screen: the lobby's rooms on air (a tap opens one), its tabs, and the rules of each list. */
@RunWith(RobolectricTestRunner.class)
public class HomeLobbyTest {

    @Before
    public void setUp() {
        // Every test starts signed in as user 100, and one test relies on this to drop the
        // viewer's own room.
        Screens.signIn(100, "看客");
        Screens.holdRequests();
    }

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void theHomeTabListsRoomsOnAirAndATapOpensOne() throws Exception {
        MainActivity activity = openMain("live,video,message", "", "live");
        HomeGridPagerFragment home = home(activity);
        // With this launch config the lobby has four pages and opens on index 1, the page whose
        // list is answered next.
        assertEquals(4, home.getPageCount());
        assertEquals(1, pager(home).getCurrentItem());
        Screens.answer("https://api.videoapp.example/v1/live/stream/list",
                "{\"err\":0,\"feeds\":[" + room(1, 301, "主播甲") + "," + room(2, 302, "主播乙") + "]}");

        // row lays the list out and takes the view holder at adapter position 0, the first room.
        View first = row(page(home), 0);
        assertEquals("主播甲", ((TextView) first.findViewById(R.id.newest_live_item_tv_username)).getText().toString());
        first.performClick();
        Intent room = Screens.nextStarted(activity);
        assertEquals("qsbk.app.live.ui.LivePullActivity", room.getComponent().getClassName());
        assertEquals(1, ((CommonVideo) room.getSerializableExtra("live")).roomId);
    }

    @Test
    public void aNewAccountsLobbyShowsOneGuideWhenItsTabIsShownAgainAsTheFirstPageComes() throws Exception {
        // The guide state is set for account 100 before the screen opens.
        GuideManager.setState(RuntimeEnvironment.getApplication(), 100, true); // a new account
        MainActivity activity = openMain("live,video,message", "", "live");
        HomeGridPagerFragment home = home(activity);
        // due is 450 ms from now and the guide is due at 500 ms, so the page switches below land
        // 50 ms before it would show.
        long due = SystemClock.uptimeMillis() + 450; // the list scrolled up, its guide due at 500 ms
        Screens.answer("https://api.videoapp.example/v1/live/stream/list", "{\"err\":0,\"feeds\":[" + room(1, 301, "主播甲") + "]}");
        list(page(home));
        // Advances the main looper up to due, while the guide has not yet shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due - SystemClock.uptimeMillis()));
        // Switching away and straight back without animation shows the tab again, yet the check
        // after two seconds demands exactly one guide layer on the decor view.
        pager(home).setCurrentItem(2, false); // away and back just before it shows
        pager(home).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertEquals(1, IntStream.range(0, decor.getChildCount()).filter(i -> decor.getChildAt(i) instanceof GuideLayout).count());
    }

    @Test
    public void eachAnchorShowsOnceWithoutTheViewerOrAudioRoomsAndAShortPageAsksForMore() throws Exception {
        // audioListShow is 0 here, where the other tests use the default of 1.
        MainActivity activity = openMain("live,video,message", "", "live", 0);
        HomeGridPagerFragment home = home(activity);
        // Four rooms: two from anchor 301, one from 100 (the signed-in viewer), and one changed to
        // room_type 1.
        Screens.answer("https://api.videoapp.example/v1/live/stream/list", "{\"err\":0,\"feeds\":[" + room(1, 301, "主播甲") + ","
                + room(2, 301, "主播甲") + "," + room(3, 100, "看客") + "," + room(4, 303, "主播丙").replace("\"room_type\":0", "\"room_type\":1") + "]}");
        // Only the first room of 301 is left: the repeated anchor, the viewer's own room and the
        // room_type 1 room are all dropped, so one item remains.
        assertEquals(1, list(page(home)).getAdapter().getItemCount());
        // A page holding one item counts as short, so a second request follows with page=2.
        Request<?> more = Screens.take("https://api.videoapp.example/v1/live/stream/list");
        assertEquals("2", Uri.parse(more.getUrl()).getQueryParameter("page"));
    }

    @Test
    public void theFirstPageAddsTheBannerTheOneOnOneEntryAndNewAnchors() throws Exception {
        MainActivity activity = openMain("live,video,message", "", "live");
        HomeGridPagerFragment home = home(activity);
        StringBuilder rooms = new StringBuilder();
        // Six rooms with ids 1 to 6 and anchors 301 to 306.
        for (int i = 1; i <= 6; i++) {
            rooms.append(i > 1 ? "," : "").append(room(i, 300 + i, "主播" + i));
        }
        Screens.answer("https://api.videoapp.example/v1/live/stream/list", "{\"err\":0,\"feeds\":[" + rooms
                + "],\"banners\":[{\"id\":1,\"url\":\"https://b.example/1.jpg\"}],"
                + "\"ovo_enter\":{\"title\":\"1对1视频\",\"sub_title\":\"心动就现在\",\"index\":0},"
                + "\"hot_newanchor\":[" + room(9, 309, "新主播") + "]}");
        NewestAdapter adapter = (NewestAdapter) list(page(home)).getAdapter();
        // The banner becomes one header rather than a data item.
        assertEquals(1, adapter.getHeaderLayoutCount());
        // The 8 items are the entry, rooms 1 to 3, the new-anchor item, then rooms 4 to 6.
        assertEquals(8, adapter.getData().size());
        // With the header at adapter position 0, row 1 is data item 0, which is the entry at its
        // given index 0.
        assertEquals("1对1视频", ((TextView) row(page(home), 1).findViewById(R.id.live_video_item_ovo_tv_title)).getText().toString());
        assertEquals(true, adapter.getData().get(4).isRcmdLiveType());
        // The new-anchor item at data index 4 pushes room 4 to data index 5.
        assertEquals("主播4", adapter.getData().get(5).getLive().getAuthorName());
    }

    @Test
    public void aShortFirstPageShowsARoomWithoutAnAuthorAndPutsTheOneOnOneEntryLast() throws Exception {
        MainActivity activity = openMain("live,video,message", "", "live");
        HomeGridPagerFragment home = home(activity);
        // The regex strips the author object from room 1, so that room has no author.
        Screens.answer("https://api.videoapp.example/v1/live/stream/list", "{\"err\":0,\"feeds\":["
                + room(1, 301, "主播甲").replaceAll(",\"author\":.*}$", "}") + "," + room(2, 302, "主播乙") + "],"
                + "\"ovo_enter\":{\"title\":\"1对1视频\",\"sub_title\":\"心动就现在\",\"index\":4}}");
        NewestAdapter adapter = (NewestAdapter) list(page(home)).getAdapter();
        // Three items: the two rooms plus the entry, whose index 4 lies past the end of the list,
        // so the entry ends up last at item 2.
        assertEquals(3, adapter.getData().size());
        // The authorless room still keeps item 0 and is read through getLiveUncertainly.
        assertEquals(1, adapter.getData().get(0).getLiveUncertainly().roomId);
        // There is no header here, so adapter rows match data items, and row 1 is room 2.
        assertEquals("主播乙", ((TextView) row(page(home), 1).findViewById(R.id.newest_live_item_tv_username)).getText().toString());
        assertEquals("1对1视频", ((TextView) row(page(home), 2).findViewById(R.id.live_video_item_ovo_tv_title)).getText().toString());
    }

    @Test
    public void theServersTopIndexChoosesTheTabsAndTheFirstOne() throws Exception {
        // openMain escapes the quotes of this index_top array and embeds it as a string; it lists
        // three keys, with the second marked selected.
        MainActivity activity = openMain("live,video,message",
                "[{\"key\":\"new\",\"name\":\"新开播\"},{\"key\":\"hot\",\"name\":\"热门\",\"selected\":1},{\"key\":\"audio\",\"name\":\"语音\"}]", "live");
        HomeGridPagerFragment home = home(activity);
        // One page per key, in the given order, and the selected key's page at index 1 is the
        // current one.
        assertEquals(3, home.getPageCount());
        assertEquals(true, home.getFragmentFromViewPagerAdapter(0) instanceof NewLiveListFragment);
        assertEquals(true, home.getFragmentFromViewPagerAdapter(2) instanceof AudioListFragment);
        assertEquals(1, pager(home).getCurrentItem());
    }

    @Test
    public void theNewestAndAudioTabsAskForTheirOwnRooms() throws Exception {
        MainActivity activity = openMain("live,video,message", "", "live");
        HomeGridPagerFragment home = home(activity);
        // In the default four-page lobby, page 2 loads the newest rooms from its own endpoint.
        pager(home).setCurrentItem(2);
        Screens.idle();
        Screens.answer("https://api.videoapp.example/v1/live/stream/newest_list", "{\"err\":0,\"feeds\":[" + room(5, 305, "新人") + "]}");
        assertEquals("新人", ((TextView) row(page(home), 0).findViewById(R.id.newest_live_item_tv_username)).getText().toString());

        pager(home).setCurrentItem(3);
        Screens.idle();
        // An empty answer for page 3 leaves the page's empty view showing its no-audio-rooms text.
        Screens.answer("https://api.app.example/v1/audio/stream/list", "{\"err\":0,\"feeds\":[]}");
        View empty = page(home).getView().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(true, Screens.texts(empty).contains("暂时没有语音房间"));
    }

    @Test
    public void theFollowTabShowsFollowedAnchorsOnAirElseRecommendsSome() throws Exception {
        MainActivity activity = openMain("live,video,message", "", "live");
        HomeGridPagerFragment home = home(activity);
        // Page 0 is the follow page, with follow-feed and recommend endpoints on yet another host.
        pager(home).setCurrentItem(0);
        Screens.idle();
        Screens.answer("https://api.live-app.example/v1/user/follow/feed/list", "{\"err\":0,\"stream\":[],\"last\":0}");
        Screens.answer("https://api.live-app.example/v1/user/follow/recommend", "{\"err\":0,\"feeds\":[" + room(6, 306, "推荐主播") + "]}");
        List<String> texts = Screens.texts(list(page(home)));
        // Checks the first three texts and the second-to-last in one string. Replacing the
        // sublist's closing bracket with a comma and space lets the fourth text join the same
        // list, so "[a, b, c]" and d become "[a, b, c, d]".
        assertEquals("[我的关注, 你关注的主播都不在线, 推荐关注, 推荐主播]", String.valueOf(texts.subList(0, 3)).replace("]", ", ") + texts.get(texts.size() - 2) + "]");
    }

    @Test
    public void theRankTabOfTheBarShowsTheWeeksGiftRanks() throws Exception {
        // With rank second in the order, the rank tab is bar child 1.
        MainActivity activity = openMain("live,rank,video", "", "live");
        ViewGroup bar = activity.findViewById(R.id.main_tab_bar);
        bar.getChildAt(1).performClick();
        Screens.idle();
        View rank = activity.getSupportFragmentManager().findFragmentByTag("main_tab_rank").getView();
        assertEquals(true, Screens.texts(rank).containsAll(java.util.Arrays.asList("贡献榜", "魅力榜")));
        // The rank pager is expected to have no bottom margin in this tab.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) rank.findViewById(R.id.pager).getLayoutParams()).bottomMargin);
    }

    @Test
    public void theServersBannerBringsTheLobbyHeaderWithItsSearchEntry() throws Exception {
        StartSetup.signInOnServers(); // the tab config comes with the sign-in
        HomeGridPagerFragment home = home(Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "live")));
        NewestAdapter adapter = (NewestAdapter) list(page(home)).getAdapter();
        // With real servers the header comes later, so the list is polled until one is present,
        // and then the search entry must be shown inside the list.
        TestSetup.waitFor(() -> adapter.getHeaderLayoutCount() > 0);
        assertEquals(true, list(page(home)).findViewById(R.id.search_lin).isShown());
    }

    @Test
    public void theServersLobbyListsNoCallRooms() throws Exception {
        StartSetup.signInOnServers(); // an anchor waiting for calls, then one on air after them
        // The roomID in each reply identifies the two rooms looked for below.
        long call = StartSetup.callServers("https://live.app.example/v1/onematch/create1v1", java.util.Map.of()).getLong("roomID");
        StartSetup.signInOnServers();
        long live = StartSetup.callServers("https://live.app.example/create", java.util.Map.of("content", "开播啦")).getLong("roomID");
        StartSetup.signInOnServers();
        HomeGridPagerFragment home = home(Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "live")));
        List<Long> rooms = new java.util.ArrayList<>();
        // Each poll scrolls far down so further pages load, rebuilds the ids from the live items,
        // and stops once the on-air room is found.
        TestSetup.waitFor(() -> { // scrolled down page by page to the later room
            RecyclerView list = list(page(home));
            list.scrollBy(0, 100000);
            // Cleared on every poll so that ids from an earlier pass are not counted twice.
            rooms.clear();
            ((NewestAdapter) list.getAdapter()).getData().stream().filter(NewestAdapter.AdapterItem::isLiveTypeUncertainly)
                    .forEach(item -> rooms.add(item.getLiveUncertainly().roomId));
            return rooms.contains(live);
        });
        assertEquals(true, rooms.contains(live));
        // The waiting call room must not be among the ids gathered on the way to the on-air room.
        assertEquals(false, rooms.contains(call));
    }

    @Test
    public void theServersLobbyLeadsANewUserToOneOnOneCalls() throws Exception {
        StartSetup.signInOnServers();
        MainActivity activity = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "live"));
        NewestAdapter adapter = (NewestAdapter) list(page(home(activity))).getAdapter();
        // Waits until the first data item is the one-on-one entry.
        TestSetup.waitFor(() -> adapter.getData().size() > 0 && adapter.getData().get(0).isOvoEntryType());
        Thread.sleep(1000); // the list's other answers come in before a finger touches it
        Screens.idle();
        // Data items come after the headers, so the header count is the adapter position of the
        // entry.
        Finger.tap(row(page(home(activity)), adapter.getHeaderLayoutCount()));
        // a new account has no gender yet: it is asked before the call lists
        assertEquals(true, Screens.nextStarted(activity, qsbk.app.live.ui.user.GenderPickerActivity.class) != null);
    }

    /** Stores the launch config the server answers, then opens the main screen on a tab. */
    static MainActivity openMain(String order, String indexTop, String tab) throws Exception {
        // Uses an audio_list_show of 1.
        return openMain(order, indexTop, tab, 1);
    }

    static MainActivity openMain(String order, String indexTop, String tab, int audioListShow) throws Exception {
        LaunchConfigHelper.update(RuntimeEnvironment.getApplication());
        // index_top is placed inside a JSON string, so its quotes are escaped first. idx is 0
        // here, and the opening tab comes from the intent extra instead.
        Screens.answer("https://api.app.example/v1/launch/stay/tab_v2", "{\"err\":0,\"idx\":0,\"audio_list_show\":" + audioListShow + ",\"order\":\""
                + order + "\",\"index_top\":\"" + indexTop.replace("\"", "\\\"") + "\"}");
        MainActivity activity = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", tab));
        // Lays out the whole window so the tab fragments' views exist before they are looked up.
        Screens.layOut(activity.getWindow().getDecorView());
        return activity;
    }

    static String room(long id, long anchor, String name) {
        // room(1, 301, name) gives id and room_id 1, room_type 0, status 1, visitors_count 8 and
        // stream id stream1, with author 301 as both id and source_id.
        return "{\"id\":" + id + ",\"room_id\":" + id + ",\"room_type\":0,\"content\":\"" + name + "的直播\",\"status\":1,"
                + "\"visitors_count\":8,\"stream_id\":\"stream" + id + "\",\"author\":{\"id\":" + anchor + ",\"source\":1,"
                + "\"source_id\":" + anchor + ",\"name\":\"" + name + "\"}}";
    }

    static HomeGridPagerFragment home(MainActivity activity) {
        return (HomeGridPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("main_tab_live");
    }

    static ViewPager pager(HomeGridPagerFragment home) {
        return home.getView().findViewById(R.id.viewpager);
    }

    static RecyclerView list(BaseFragment page) {
        RecyclerView recycler = page.getView().findViewById(R.id.recyclerview);
        Screens.layOut(recycler);
        return recycler;
    }

    static BaseFragment page(HomeGridPagerFragment home) {
        // Returns the pager's current fragment, so it follows any setCurrentItem call.
        return (BaseFragment) home.getCurrentFragmentFromViewPagerAdapter();
    }

    static View row(BaseFragment list, int position) {
        // If the position has no view holder after layout, such as a row outside the laid-out
        // area, the itemView access throws a NullPointerException.
        return list(list).findViewHolderForAdapterPosition(position).itemView;
    }
}

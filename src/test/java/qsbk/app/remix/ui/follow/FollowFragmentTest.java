/*
 * Checks the follow tab of the main screen against canned server answers. Each test signs a user
 * in or out, opens the main screen through an answered launch config, and reaches the follow tab.
 * It then answers the recommend and follow-feed requests, reads the list's texts, and taps rows to
 * check the intents they start. The helpers at the end build room and video JSON and find the
 * tab's fragment and list by tag and id. The list helper lays the list out first so that its rows
 * exist.
 */
package qsbk.app.remix.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.feed.UserVideoActivity;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.util.LaunchConfigHelper;

/** The follow tab of the main screen: followed anchors on air and followed users' videos; without any, recommendations and the hot feed. */
@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    @Before
    public void setUp() {
        // Runs before each test, and the tests then supply every server reply themselves through
        // Screens.answer.
        Screens.holdRequests();
    }

    @After
    public void tearDown() {
        // Runs after each test even when an assertion failed.
        Screens.reset();
    }

    @Test
    public void theFollowTabShowsFollowedAnchorsOnAirAndTheirVideos() throws Exception {
        Screens.signIn(100, "看客");
        MainActivity activity = openFollowTab();
        // The recommendation answer is empty, so the rows below come only from the follow-feed
        // answer.
        Screens.answer("https://api.app.example/v1/user/follow/recommend", "{\"err\":0,\"feeds\":[]}");
        // With one room in the stream, the list opens with the followed-lives header rather than
        // the recommend header seen in the test without follows.
        Screens.answer("https://api.app.example/v1/user/follow/feed/list", "{\"err\":0,\"last\":9,\"stream\":["
                + room(1, 301, "主播甲") + "],\"feeds\":[" + video(21, 302, "旅行日记") + "]}");
        RecyclerView list = list(activity);
        List<String> texts = Screens.texts(list);
        assertEquals("关注的直播", texts.get(0));
        assertTrue(texts.contains("主播甲"));
        assertTrue(texts.contains("个人作品"));
        assertTrue(texts.contains("旅行日记"));

        // The followed rooms sit in an inner horizontal list inside the row at adapter position 1.
        RecyclerView lives = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.newest_item_inner_rv_live);
        // The inner list has to be laid out on its own before it has view holders that can be
        // clicked.
        Screens.layOut(lives);
        lives.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent room = Screens.nextStarted(activity);
        assertEquals("qsbk.app.live.ui.LivePullActivity", room.getComponent().getClassName());
        // roomId 1 is the id passed to room(1, ...), so the intent carries the tapped room itself.
        assertEquals(1, ((CommonVideo) room.getSerializableExtra("live")).roomId);

        // a video row opens the scrolling videos at that video, for more of its author's
        Screens.later();
        // The row is found by its text, here the video's content.
        StartSetup.row(list, "旅行日记").performClick();
        Intent video = Screens.nextStarted(activity);
        assertEquals(UserVideoActivity.class.getName(), video.getComponent().getClassName());
        // Position 0 and author id 302 both come from video(21, 302, ...), and the app
        // controller's temporary feed cache holds the tapped video first, id 21.
        assertEquals(0, video.getIntExtra("pos", -1));
        assertEquals(302, video.getLongExtra("userId", 0));
        assertEquals(21, AppController.getInstance().getTempCachedFeeds().get(0).id);
        // there its author's videos follow it, none twice
        UserVideoActivity videos = Screens.open(video);
        // The author's page repeats 21 and adds 20, so a pager count of 2 shows that the cached 21
        // was not added a second time.
        Screens.answer("https://api.app.example/v1/user/302/pic", "{\"err\":0,\"page\":2,\"feeds\":["
                + video(21, 302, "旅行日记") + "," + video(20, 302, "旧作") + "]}");
        assertEquals(2, ((ViewPager) videos.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void aMainScreenOpeningOnTheFollowTabLoadsIt() throws Exception {
        Screens.signIn(100, "看客");
        MainActivity activity = openMain(1);
        // idx 1 in the launch answer makes the follow tab current without any tab click.
        assertEquals(1, activity.getCurrentItem());
        Screens.answer("https://api.app.example/v1/user/follow/recommend", "{\"err\":0,\"feeds\":[]}");
        Screens.answer("https://api.app.example/v1/user/follow/feed/list", "{\"err\":0,\"last\":0,\"stream\":[],\"feeds\":["
                + video(21, 302, "旅行日记") + "]}");
        assertTrue(Screens.texts(list(activity)).contains("旅行日记"));
    }

    @Test
    public void withoutFollowedVideosItRecommendsAnchorsAndShowsTheHotFeed() throws Exception {
        Screens.signIn(100, "看客");
        MainActivity activity = openFollowTab();
        Screens.answer("https://api.app.example/v1/user/follow/recommend", "{\"err\":0,\"feeds\":[" + room(2, 303, "新星") + "]}");
        Screens.answer("https://api.app.example/v1/user/follow/feed/list", "{\"err\":0,\"last\":0,\"stream\":[],\"feeds\":[]}");
        // With no followed rooms and no followed videos the tab asks for the hot feed. take hands
        // back that request so its URL can be checked before it is answered.
        Request<?> hot = Screens.take("https://api.app.example/v1/feed/index_alpha");
        assertEquals("inc", Uri.parse(hot.getUrl()).getQueryParameter("order"));
        Screens.answer(hot, "{\"err\":0,\"score\":7,\"feeds\":[" + video(22, 304, "热门视频") + "]}");
        RecyclerView list = list(activity);
        List<String> texts = Screens.texts(list);
        // The recommend header takes the place of the followed-lives header from the first test.
        assertEquals("为你推荐", texts.get(0));
        assertTrue(texts.contains("新星"));
        assertTrue(texts.contains("热门视频"));

        // following a recommended anchor from the card
        RecyclerView cards = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.newest_item_inner_rv_live);
        Screens.layOut(cards);
        View follow = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_follow);
        follow.performClick();
        // The follow button's request goes to a separate host, and the is_follow field of this
        // answer drives the button's label.
        Screens.answer("https://service.example/user/follow", "{\"err\":0,\"is_follow\":true}");
        // Laid out again so the rebound card shows its new label.
        Screens.layOut(cards);
        assertEquals("已关注", ((android.widget.TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_follow)).getText().toString());
    }

    @Test
    public void signedOutItAsksToSignIn() throws Exception {
        Screens.signOut();
        MainActivity activity = openFollowTab();
        // Signed out, the tab shows its empty view, and take returning null below proves that no
        // follow-feed request was sent.
        View empty = followTab(activity).findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(Screens.texts(empty).contains("登录后查看更多"));
        assertEquals(null, Screens.take("https://api.app.example/v1/user/follow/feed/list"));
    }

    private static MainActivity openFollowTab() throws Exception {
        // Opens on the live tab (idx 0) so the follow tab is reached by a click, as a user would
        // reach it.
        MainActivity activity = openMain(0);
        // the bottom bar's second tab: 关注
        ViewGroup bar = activity.findViewById(R.id.main_tab_bar);
        // The tab order comes from the launch config, so the test first checks that the second bar
        // child is the follow tab before clicking it.
        assertEquals("关注", Screens.texts(bar.getChildAt(1)).get(0));
        bar.getChildAt(1).performClick();
        Screens.idle();
        Screens.layOut(activity.getWindow().getDecorView());
        return activity;
    }

    /** The main screen with the launch config's tabs (live, follow, video), opening on the tab at idx. */
    private static MainActivity openMain(int idx) throws Exception {
        // Refreshes the launch config, whose request is answered on the next line with the given
        // idx and the order live, follow, video.
        LaunchConfigHelper.update(RuntimeEnvironment.getApplication());
        Screens.answer("https://api.app.example/v1/launch/stay/tab_v2", "{\"err\":0,\"idx\":" + idx + ",\"audio_list_show\":1,\"order\":\"live,follow,video\"}");
        MainActivity activity = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Screens.layOut(activity.getWindow().getDecorView());
        return activity;
    }

    private static View followTab(MainActivity activity) {
        // Every test here finds the follow fragment by this tag.
        return activity.getSupportFragmentManager().findFragmentByTag("main_tab_follow").getView();
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = followTab(activity).findViewById(R.id.recyclerview);
        Screens.layOut(list);
        return list;
    }

    /**
     * room(1, 301, name) gives id and room_id 1, room_type 0, status 1 and stream id stream1, with
     * an author whose id and source_id are both 301.
     */
    private static String room(long id, long anchor, String name) {
        return "{\"id\":" + id + ",\"room_id\":" + id + ",\"room_type\":0,\"content\":\"" + name + "的直播\",\"status\":1,"
                + "\"stream_id\":\"stream" + id + "\",\"author\":{\"id\":" + anchor + ",\"source\":1,\"source_id\":" + anchor
                + ",\"name\":\"" + name + "\"}}";
    }

    /**
     * The score equals the id, the video URL ends in id.mp4, and the author's name is a fixed
     * prefix plus the author id.
     */
    private static String video(long id, long author, String content) {
        return "{\"id\":" + id + ",\"content\":\"" + content + "\",\"score\":" + id + ",\"video_url\":\"https://v.example/" + id
                + ".mp4\",\"author\":{\"id\":" + author + ",\"source\":1,\"source_id\":" + author + ",\"name\":\"作者" + author + "\"}}";
    }
}

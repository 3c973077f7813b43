/*
 * Drives the profile screens under Robolectric. Each test builds an activity, lets it send its
 * requests, replies to them through StartSetup with JSON built around the RED user, then checks
 * the views, the request bodies and the next activity started. setUp signs in user 1001 and holds
 * requests before every test, and tearDown releases them, so every reply comes from the test, in
 * the order it gives them. The last test instead signs in on the servers, posts there directly and
 * waits for the detail screen to fill.
 */
package qsbk.app.remix.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import qsbk.app.core.Finger;
import qsbk.app.core.TestSetup;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.live.ui.LiveRankActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.ui.search.SearchUserActivity;
import qsbk.app.remix.ui.user.feed_video.UserPageFeedVideoListActivity;

/** Finding a user, their profile with their hobbies, following them; the follow and block lists; a user's posts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * One user, id 2002, with an intro and followed_count 3. It serves as the search hit, the
     * profile, a list row and a post's author, so each screen can be checked by the name and
     * numbers it shows.
     */
    private static final String RED = "{\"id\":2002,\"source\":1,\"source_id\":2002,\"platform_id\":2002,\"name\":\"小红\",\"intro\":\"爱唱歌\",\"followed_count\":3}";

    @Before
    public void setUp() {
        StartSetup.signIn(1001);
        // From here on requests wait for the test to answer them, which lets a test read a
        // request's URL or body before it sends the reply.
        StartSetup.holdRequests();
    }

    @After
    public void tearDown() {
        // Pairs with holdRequests in setUp.
        StartSetup.releaseRequests();
    }

    @Test
    public void aUserFoundBySearchIsShownAndFollowed() throws Exception {
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("小红");
        search.findViewById(R.id.tv_search).performClick();
        // The search request is already pending after the click, and its URL must carry the typed
        // key as the key parameter.
        assertTrue(StartSetup.take("https://api.app.example/v1/user/search").getUrl().contains("key=%E5%B0%8F%E7%BA%A2"));
        StartSetup.answer("https://api.app.example/v1/user/search", "{\"err\":0,\"users\":[" + RED + "]}");
        StartSetup.row(search.findViewById(R.id.recyclerview), "小红").performClick();

        // The tap on the row starts UserPageActivity. Its intent is passed on to buildActivity, so
        // the page opens with exactly what the list sent.
        Intent detail = StartSetup.nextStarted();
        assertEquals(UserPageActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UserPageActivity.class, detail).setup().get();
        // Besides the user, the reply holds an extra of category 2 with one hobby item, whose
        // value 篮球 must show on the page.
        StartSetup.answer("https://api.app.example/v1/user/2002", "{\"err\":0,\"user\":" + RED + ",\"extra\":[{\"category\":2,"
                + "\"items\":[{\"pid\":\"3\",\"name\":\"兴趣\",\"values\":[{\"id\":\"1\",\"value\":\"篮球\"}]}]}]}");
        View root = page.getWindow().getDecorView();
        assertNotNull(StartSetup.find(root, "爱唱歌"));
        assertNotNull(StartSetup.find(root, "篮球"));
        // followed_count 3 shows as "3", and "4" must not be there yet. The later check for "4"
        // then proves that following raised the count by one.
        assertNotNull(StartSetup.find(root, "3"));
        assertEquals(null, StartSetup.find(root, "4"));

        page.findViewById(R.id.action_follow).performClick();
        // The follow request names the followed user in f_uid, as a string.
        JSONObject follow = StartSetup.body("https://service.example/user/follow");
        assertEquals("2002", follow.getString("f_uid"));
        StartSetup.answer("https://service.example/user/follow", "{\"err\":0}");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Once the follow succeeds, the follow button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.action_follow).getVisibility());
        assertNotNull(StartSetup.find(root, "4")); // one fan more

        RecyclerView figures = page.findViewById(R.id.rv_user_info);
        // The figures list is laid out before it is searched, because a RecyclerView has no row
        // views until layout runs.
        Screens.layOut(figures);
        StartSetup.row(figures, "收到礼物").performClick();
        assertEquals(LiveRankActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theFollowListAndTheBlacklistShowTheServersUsersAndUnblockingDropsOne() throws Exception {
        // signIn returns the signed-in user, who is passed as the list's owner; type "follow"
        // picks the follow list.
        Intent follows = new Intent().putExtra("user", StartSetup.signIn(1001)).putExtra("type", "follow");
        Activity list = Robolectric.buildActivity(UserListActivity.class, follows).setup().get();
        StartSetup.answer("https://api.app.example/v1/user/1001/followlist", "{\"err\":0,\"data\":[" + RED + "]}");
        assertNotNull(StartSetup.find(list.getWindow().getDecorView(), "小红"));

        BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        // Unlike the follow list, the blacklist's request is answered only after the looper has
        // been idled.
        StartSetup.idle();
        StartSetup.answer("https://api.app.example/v1/user/blocklist", "{\"err\":0,\"data\":[" + RED + "]}");
        View row = StartSetup.row(blacklist.findViewById(R.id.recyclerview), "小红");
        row.findViewById(R.id.tv_delete).performClick();
        assertEquals("2002", StartSetup.body("https://api.app.example/v1/user/2002/unblock").getString("f_uid"));
        StartSetup.answer("https://api.app.example/v1/user/2002/unblock", "{\"err\":0}");
        // When the unblock is answered with err 0, the 小红 row is gone from the blacklist.
        assertEquals(null, StartSetup.find(blacklist.findViewById(R.id.recyclerview), "小红"));
    }

    @Test
    public void aUsersPostsOpenedByLinkAreFetchedAndLeadToThePost() throws Exception {
        // The link names the posts' owner by ouid and source, both as longs.
        Intent link = new Intent().putExtra("ouid", 2002L).putExtra("source", 1L);
        Activity posts = Robolectric.buildActivity(UserPageFeedVideoListActivity.class, link).setup().get();
        assertTrue(StartSetup.take("https://api.service.example/v1/community/user").getUrl().contains("uid=2002"));
        StartSetup.answer("https://api.service.example/v1/community/user", "{\"err\":0,\"data\":[{\"id\":5,"
                + "\"content\":\"今天去爬山\",\"author\":" + RED + "}]}");
        ViewGroup list = ((RefreshRecyclerView<?>) posts.findViewById(R.id.refresh_recycler_view)).getRecyclerView();
        View row = StartSetup.row(list, "今天去爬山");
        Finger.tap(row.findViewById(R.id.iv_more)); // the row's ⋯, within the window
        // The menu dialog's action button offers 举报 (report).
        assertEquals("举报", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_action)).getText().toString());
        // A tap on the row itself, not on its menu, opens the post's detail.
        row.performClick();
        assertEquals(FeedDetailActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPublishedVideoShowsAsAVideoThatOpensThePlayer() throws Exception {
        // No held requests here: the post is created on the servers. res_type 1 marks it as a
        // video, and ids carries the file's URL.
        StartSetup.signInOnServers();
        JSONObject posted = StartSetup.callServers("https://api.app.example/v1/community/deliver",
                Map.of("res_type", "1", "content", "我的视频", "ids", "https://static.liveapp.example/files/mine.mp4"));
        Intent route = new Intent().putExtra("id", posted.getJSONObject("data").getLong("id")); // as its route opens it
        View detail = Robolectric.buildActivity(FeedDetailActivity.class, route).setup().get().getWindow().getDecorView();
        TestSetup.waitFor(() -> StartSetup.find(detail, "我的视频") != null); // the server's copy came
        // The detail shows the video view, because the post came back as a video.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_video).getVisibility());
        detail.findViewById(R.id.view_video).performClick();
        assertEquals(FeedVideoPlayActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
    }
}

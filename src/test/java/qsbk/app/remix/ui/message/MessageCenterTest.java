/*
 * Exercises the notice centre and the per-kind notice screens. Most tests sign in a fixed user
 * through Screens, hold requests and answer the centre's list with NOTICES, so its three rows
 * appear in the order of the data array. Clicking a row starts the next screen, which is then
 * opened from the caught Intent. The last two tests instead create a family and a join request
 * through StartSetup.callServers, switch accounts by setting the user and token on AccountManager,
 * and poll with TestSetup.waitFor until rows arrive. All tests share the helpers openCenter, row
 * and text.
 */
package qsbk.app.remix.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.ui.feed.FeedActivity;

/** The notice centre: notices by kind with their unread counts; a kind opens its notices, and a notice what it is about. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    /**
     * Three kinds, one per row. Row 0 is the likes with unread 3 from 小美, shown as "小美 等人…". Row 1
     * is a follow from user 202. Row 2 is a system notice whose redirect names video 9, which is
     * why tapping it opens FeedActivity with article id 9.
     */
    private static final String NOTICES = "{\"err\":0,\"anchor\":88,\"data\":["
            + "{\"type\":\"article_vote\",\"unread\":3,\"time\":1700000000,\"icon\":\"https://v.example/7.jpg\",\"user\":{\"id\":201,\"name\":\"小美\"}},"
            + "{\"type\":\"user_follow\",\"unread\":1,\"time\":1700000000,\"user\":{\"id\":202,\"source\":1,\"source_id\":202,\"name\":\"阿强\"}},"
            + "{\"type\":\"system_notice\",\"unread\":1,\"time\":1700000000,\"cont\":\"你的视频上了推荐\",\"redirect_type\":\"video\","
            + "\"redirect_id\":\"9\",\"user\":{\"id\":1,\"name\":\"官方通知\"}}]}";

    @Before
    public void setUp() {
        // Signing in gives the user a token, which the drawer's requests must carry.
        Screens.signIn(100, "看客");
        Screens.holdRequests();
    }

    @After
    public void tearDown() {
        // Undoes the sign-in and the held requests for the next test.
        Screens.reset();
    }

    @Test
    public void noticesByKindOpenTheirNoticesAndTheWorkTheyAreAbout() throws Exception {
        // Starts from 5 unread so the later 0 shows that loading the list clears the count.
        AppSettings.INSTANCE.setMessageUnread(5);
        MessageActivity center = openCenter();
        Screens.answer("https://api.yuanbobo.com/v1/notice/get_list_v1", NOTICES);
        assertEquals(0, AppSettings.INSTANCE.getMessageUnread());
        // Row 0 is the article_vote kind because it is the first element of NOTICES' data.
        View likes = row(center, 0);
        assertEquals("赞了你的作品", text(likes, R.id.tv_name));
        assertEquals("3", text(likes, R.id.tv_count));
        assertEquals("小美 等人赞了你的作品", text(likes, R.id.tv_message_type));

        likes.performClick();
        // The clicked kind decides the drawer's title and which list request it makes.
        MessageDrawerActivity drawer = Screens.open(Screens.nextStarted(center, MessageDrawerActivity.class));
        assertEquals("赞了你的作品", ((TextView) drawer.findViewById(R.id.tv_title)).getText().toString());
        Request<?> votes = Screens.take("https://api.yuanbobo.com/v1/notice/votes");
        // The drawer asks for page 1 first.
        assertEquals("1", Uri.parse(votes.getUrl()).getQueryParameter("page"));
        // the app's own server: signed, with the user's token
        assertTrue(votes.getUrl().contains("sign=") && Uri.parse(votes.getUrl()).getQueryParameter("token") != null);
        Screens.answer(votes, "{\"err\":0,\"data\":[{\"type\":\"article_vote\",\"time\":1700000000,\"icon\":\"https://v.example/7.jpg\","
                + "\"user\":{\"id\":201,\"name\":\"小美\"},\"article\":{\"id\":7}}]}");
        View vote = row(drawer, 0);
        assertTrue(Screens.texts(vote).contains("赞了你的作品"));
        Screens.later();
        vote.performClick();
        Intent video = Screens.nextStarted(drawer, FeedActivity.class);
        // The opened feed gets the notice's article, id 7.
        assertEquals(7, ((Video) video.getSerializableExtra("article")).id);
    }

    @Test
    public void aFollowerIsFollowedBackFromTheirNotice() throws Exception {
        MessageActivity center = openCenter();
        Screens.answer("https://api.yuanbobo.com/v1/notice/get_list_v1", NOTICES);
        row(center, 1).performClick();
        MessageDrawerActivity drawer = Screens.open(Screens.nextStarted(center, MessageDrawerActivity.class));
        assertEquals("关注了你", ((TextView) drawer.findViewById(R.id.tv_title)).getText().toString());
        Screens.answer("https://api.yuanbobo.com/v1/notice/follows", "{\"err\":0,\"data\":[{\"type\":\"user_follow\",\"time\":1700000000,"
                + "\"user\":{\"id\":202,\"source\":1,\"source_id\":202,\"name\":\"阿强\",\"is_follow\":false}}]}");
        View follower = row(drawer, 0);
        assertEquals("阿强", text(follower, R.id.tv_name));
        assertEquals("关注", text(follower, R.id.iv_follow));
        // The window is laid out first, as in the family test, before a tap on the follow button.
        Screens.layOut(drawer.getWindow().getDecorView());
        qsbk.app.core.Finger.tap(follower.findViewById(R.id.iv_follow));
        Request<?> follow = Screens.take("https://service.example/user/follow");
        // The follow request names the follower's id 202 as f_uid.
        assertEquals("202", Screens.body(follow).getString("f_uid"));
        Screens.answer(follow, "{\"err\":0,\"is_follow\":true}");
        // The row is looked up again after the reply instead of reusing the view taken before it.
        follower = row(drawer, 0);
        // Once followed, the follow button is hidden and the followed label is shown in its place.
        assertEquals(View.GONE, follower.findViewById(R.id.iv_follow).getVisibility());
        assertEquals(View.VISIBLE, follower.findViewById(R.id.tv_followed).getVisibility());
    }

    @Test
    public void aSystemNoticeOpensWhatItNames() throws Exception {
        MessageActivity center = openCenter();
        Screens.answer("https://api.yuanbobo.com/v1/notice/get_list_v1", NOTICES);
        View notice = row(center, 2);
        assertEquals("你的视频上了推荐", text(notice, R.id.tv_message_type));
        Screens.later();
        notice.performClick();
        Intent video = Screens.nextStarted(center, FeedActivity.class);
        assertEquals(9, ((Video) video.getSerializableExtra("article")).id);
    }

    @Test
    public void signedOutTheNoticesOfAKindAskToSignIn() throws Exception {
        // Signed out, the drawer must not ask for its list.
        Screens.signOut();
        MessageDrawerActivity drawer = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MessageDrawerActivity.class)
                .putExtra("from", "article_reward"));
        assertEquals("打赏了你的作品", ((TextView) drawer.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(Screens.texts(drawer.findViewById(R.id.empty)).contains("登录后查看消息"));
        // No list request was queued, since the empty view asks the user to sign in instead.
        assertEquals(null, Screens.take("https://api.yuanbobo.com/v1/notice/article_rewards"));
    }

    /** Against the stand-in servers: a request to join a family is the head's family notice, which opens the family's requests. */
    @Test
    public void aRequestToJoinTheFamilyIsTheHeadsNotice() throws Exception {
        // The first account becomes the family head; its user and token are kept so they can be
        // restored after the second sign-in.
        String token = StartSetup.signInOnServers();
        qsbk.app.core.model.User head = qsbk.app.remix.util.AccountManager.getInstance().getUser();
        // Two CJK ideographs are taken from nanoTime, each 0x4E00 plus a value below 20000, so
        // every run creates a family with a fresh badge and name.
        String badge = "" + (char) (0x4E00 + System.nanoTime() % 20000) + (char) (0x4E00 + System.nanoTime() / 7 % 20000);
        long family = StartSetup.callServers("https://live.app.example/v1/family/create",
                java.util.Map.of("familyname", "家族" + badge, "familybadge", badge)).getLong("family_id");
        // Signing in again switches to a second account, which sends the join request.
        StartSetup.signInOnServers();
        StartSetup.callServers("https://live.app.example/v1/family/enter/request", java.util.Map.of("family_id", String.valueOf(family)));
        // Signs the applicant out, then restores the head's user and token so the centre loads the
        // head's notices.
        StartSetup.signOut(); // the head again
        qsbk.app.remix.util.AccountManager.getInstance().setUser(head);
        qsbk.app.remix.util.AccountManager.getInstance().setToken(token);
        MessageActivity center = openCenter();
        // Polls until the server's notices have filled the list, since no reply is fed by hand
        // here.
        qsbk.app.core.TestSetup.waitFor(() -> findRecycler(center.getWindow().getDecorView()).getAdapter().getItemCount() > 0);
        Screens.layOut(center.getWindow().getDecorView()); // the window at the rows' phone size
        View notice = row(center, 0);
        assertEquals("家族消息", text(notice, R.id.tv_name));
        assertTrue(text(notice, R.id.tv_message_type).endsWith("申请加入家族"));
        qsbk.app.core.Finger.tap(notice);
        // Tapping the family notice opens the family message screen.
        assertEquals(qsbk.app.live.ui.family.FamilyMessageActivity.class.getName(), Screens.nextStarted(center).getComponent().getClassName());
    }

    /** Against the stand-in servers: the head's answer is also in the applicant's family messages. */
    @Test
    public void theHeadsAnswerIsInTheApplicantsFamilyMessages() throws Exception {
        // Each signInOnServers returns the new account's token, so head and applicant can be
        // switched later by token alone.
        String head = StartSetup.signInOnServers();
        String badge = "" + (char) (0x4E00 + System.nanoTime() % 20000) + (char) (0x4E00 + System.nanoTime() / 7 % 20000);
        String family = StartSetup.callServers("https://live.app.example/v1/family/create",
                java.util.Map.of("familyname", "家族" + badge, "familybadge", badge)).getString("family_id");
        String applicant = StartSetup.signInOnServers();
        StartSetup.callServers("https://live.app.example/v1/family/enter/request", java.util.Map.of("family_id", family));
        // As the head, lists the family messages and audits the first entry with op "1"; the first
        // entry is taken to be this request.
        qsbk.app.remix.util.AccountManager.getInstance().setToken(head);
        String request = StartSetup.callServers("https://api.example/v1/family/message/list", java.util.Map.of()).getJSONArray("list").getJSONObject(0).getString("id");
        StartSetup.callServers("https://api.example/v1/family/enter/audit", java.util.Map.of("id", request, "op", "1"));
        // Back to the applicant's token before opening their family messages by route.
        qsbk.app.remix.util.AccountManager.getInstance().setToken(applicant);
        ARouter.getInstance().build("/live/message/family").navigation(RuntimeEnvironment.getApplication());
        Activity messages = Screens.open(Screens.nextStarted());
        qsbk.app.core.TestSetup.waitFor(() -> findRecycler(messages.getWindow().getDecorView()).getAdapter().getItemCount() > 0);
        // The first row must name the family created above.
        assertEquals("你已加入家族「家族" + badge + "」", text(row(messages, 0), R.id.tv_content));
    }

    /**
     * Routes to the centre as the app would, opens the started activity and lays it out so its
     * rows can be found.
     */
    static MessageActivity openCenter() throws Exception {
        ARouter.getInstance().build("/message/center").navigation(RuntimeEnvironment.getApplication());
        MessageActivity center = Screens.open(Screens.nextStarted());
        Screens.layOut(center.getWindow().getDecorView());
        return center;
    }

    /**
     * Lays out the list before the lookup: findViewHolderForAdapterPosition returns null for a
     * position with no bound view, and .itemView would then throw.
     */
    static View row(Activity activity, int position) {
        RecyclerView recycler = findRecycler(activity.getWindow().getDecorView());
        Screens.layOut(recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a child TextView's text; the id must be a TextView inside the given row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first RecyclerView under the view, itself included; returns null
     * when there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Exercises FeedDetailActivity for post 5, opened through the "/feed/detail" route so that the
 * activity is built from the intent ARouter produced. Before each case the post's detail request
 * is answered with its text, type "comm", one comment and two likes. The cases then answer or
 * inspect further requests by URL through TestSetup, tap views with Finger, and read on-screen
 * texts and toasts. They cover the comment list request and posting a comment, a like shown at
 * once and rolled back on a server error, the placement of comment rows, paging against the
 * servers LiveTestSupport sets up, and refusing an empty comment.
 */
package qsbk.app.feed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.TestSetup;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.feed.R;
import qsbk.app.live.LiveTestSupport;

/** A post opened by its route (as from a notice): the post, its comments, commenting and liking. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();
    private static final String API = "https://api.community.example/v1/community/";
    private FeedDetailActivity detail;

    @Before
    public void openPostFive() throws Exception {
        // Navigating by route starts the activity; TestSetup.started() then returns that intent
        // for Robolectric to build.
        ARouter.getInstance().build("/feed/detail").withLong("id", 5).navigation();
        detail = Robolectric.buildActivity(FeedDetailActivity.class, TestSetup.started()).setup().get();
        // The community_type "comm" in this answer is what the later comment requests carry.
        TestSetup.answer(API + "5/detail", "{\"err\":0,\"data\":{\"id\":5,\"content\":\"今天去爬山\","
                + "\"community_type\":\"comm\",\"comment_count\":1,\"like_count\":2,\"author\":{\"id\":7,\"name\":\"小红\"}}}");
    }

    @Test
    public void postAndCommentsShowAndANewCommentGoesOnTop() throws Exception {
        // The comment list request carries the post id as the string target_id and the
        // community_type from the detail answer.
        JSONObject list = TestSetup.params(API + "comment/list");
        assertEquals("5", list.getString("target_id"));
        assertEquals("comm", list.getString("community_type"));
        TestSetup.answer(API + "comment/list", "{\"err\":0,\"data\":[{\"comment_id\":31,\"content\":\"好看\","
                + "\"author\":{\"id\":8,\"name\":\"小明\"}}]}");
        EditText box = detail.findViewById(R.id.et_comment);
        // Leading and trailing spaces are trimmed before sending, as the "content" check below
        // shows.
        box.setText("  真不错 ");
        Finger.tap(detail.findViewById(R.id.tv_send)); // on the window's layout (texts() lays the screen out larger)
        JSONObject sent = TestSetup.params(API + "comment");
        assertEquals("真不错", sent.getString("content"));
        assertEquals("5", sent.getString("target_id"));
        // Everything checked below follows this err 0 answer: the success toast, the share-comment
        // stat event with feed id and text, and the new comment placed above the one already
        // listed.
        TestSetup.answer(API + "comment", "{\"err\":0}");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSetup.events.toString(), TestSetup.events.stream().anyMatch(event -> event.startsWith("mobile_share_comment_click")
                && event.contains("\"feed_id\":\"5\"") && event.contains("\"share_content\":\"真不错\"")));
        // The index check relies on texts listing the screen's texts from top to bottom.
        List<String> texts = TestSetup.texts(detail.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.containsAll(List.of("小红", "今天去爬山", "小明", "好看")));
        assertTrue(texts.toString(), texts.indexOf("真不错") < texts.indexOf("好看"));
        // The count goes from the detail's 1 to 2 once the comment is accepted, and the input box
        // is cleared.
        assertEquals("评论 2", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
        assertEquals("", box.getText().toString());
    }

    @Test
    public void aLikeShowsAtOnceAndIsTakenBackWhenTheServerRefusesIt() throws Exception {
        TextView likes = detail.findViewById(R.id.tv_like);
        // The like is applied before any answer: 2 becomes 3 and the view is selected, while the
        // like request for target 5 is still waiting.
        Finger.tap(likes);
        assertEquals("3", likes.getText().toString());
        assertTrue(likes.isSelected());
        assertEquals("5", TestSetup.params(API + "like").getString("target_id"));

        // A non-zero err undoes it: the count goes back to 2 and the view is unselected.
        TestSetup.answer(API + "like", "{\"err\":-1,\"err_msg\":\"操作太频繁\"}");
        assertEquals("2", likes.getText().toString());
        assertFalse(likes.isSelected());
    }

    /** A comment row as a phone shows one: the picture at the left; name, gender and age, VIP side by side; the text and time under them. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as a phone measures it
    public void commentRowsLieBesideTheirPictureAndTwoFitAboveTheCommentBar() throws Exception {
        String comment = "{\"comment_id\":31,\"content\":\"好看\",\"author\":{\"id\":8,\"name\":\"小明\",\"gender\":\"F\",\"age\":20,\"vip\":1}}";
        // Five copies of one comment fill the list; only the first two rows are checked.
        TestSetup.answer(API + "comment/list", "{\"err\":0,\"data\":[" + String.join(",", java.util.Collections.nCopies(5, comment)) + "]}");
        RecyclerView list = ((RefreshRecyclerView<?>) detail.findViewById(R.id.recyclerview)).getRecyclerView();
        View row = list.getChildAt(0), avatar = row.findViewById(R.id.iv_avatar);
        View name = row.findViewById(R.id.user_name), text = row.findViewById(R.id.tv_content);
        int[] age = at(row.findViewById(R.id.gender_age)), vip = at(row.findViewById(R.id.iv_vip));
        // Horizontal order along the first row: the avatar's right edge is at or before the name's
        // left edge, then come gender-age, then the VIP badge.
        assertTrue(at(avatar)[0] + avatar.getWidth() <= at(name)[0] && at(name)[0] < age[0] && age[0] < vip[0]);
        // The tops of gender-age and VIP lie above the name's bottom, so they share its line, and
        // the text starts at or below that bottom.
        assertTrue(Math.max(age[1], vip[1]) < at(name)[1] + name.getHeight() && at(name)[1] + name.getHeight() <= at(text)[1]);
        // The text aligns with the name's left edge, and the time lies lower than the text.
        assertTrue(at(text)[0] == at(name)[0] && at(text)[1] < at(row.findViewById(R.id.tv_time))[1]);
        // The comment bar is the parent of the input box; the second row must end at or above the
        // bar's top.
        View second = list.getChildAt(1), bar = (View) detail.findViewById(R.id.et_comment).getParent();
        assertTrue(at(second)[1] + second.getHeight() <= at(bar)[1]); // the window is 470dp tall
    }

    /**
     * Returns the view's position in its window as {x, y}, so that rows and the bar are compared
     * in one frame of reference.
     */
    private static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** Against the stand-in servers: the next page starts after the last comment shown, so each is listed once. */
    @Test
    public void aPostsCommentsAreListedOnceEach() throws Exception {
        // Switches requests to LiveTestSupport's servers; the post and its two comments are then
        // created through api.
        LiveTestSupport.standIn();
        // The new post's id comes back in data.id and is reused as the comments' target_id and as
        // the route's id.
        String id = LiveTestSupport.api("https://api.app.example/v1/community/deliver", "res_type", "0", "content", "爬山")
                .getJSONObject("data").getString("id");
        LiveTestSupport.api(API + "comment", "target_id", id, "content", "好看");
        LiveTestSupport.api(API + "comment", "target_id", id, "content", "真高");
        ARouter.getInstance().build("/feed/detail").withLong("id", Long.parseLong(id)).navigation();
        FeedDetailActivity post = Robolectric.buildActivity(FeedDetailActivity.class, TestSetup.started()).setup().get();
        RefreshRecyclerView<?> comments = post.findViewById(R.id.recyclerview);
        // getPage passes 2 only after the second page has been answered, so by then a repeated
        // comment would already have been appended.
        LiveTestSupport.await(() -> comments.getPage() > 2); // the second page answered
        // Two comments were created, so exactly two rows mean the second page brought no repeat.
        assertEquals(2, comments.dataSize());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        ((EditText) detail.findViewById(R.id.et_comment)).setText("   ");
        // Text of only spaces counts as empty: the send handler shows the empty-comment toast and
        // makes no request.
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals(detail.getString(R.string.comment_error_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, TestSetup.request(API + "comment"));
    }
}

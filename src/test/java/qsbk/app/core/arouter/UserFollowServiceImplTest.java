/*
 * Drives a feed detail screen through following the post's author and then unfollowing after a
 * confirm, checking both what the screen shows and what it sends. The screen is built for post id
 * 5, and its detail request is answered with an author whose id and source_id are 7 and whose
 * source is 1. Each click on the follow label sends a request whose parameters the test reads
 * before answering it with a canned reply. The toast and the label text follow each answered
 * reply, and the unfollow goes out only after the confirm dialog's positive button is pressed.
 */
package qsbk.app.core.arouter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.TestSetup;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.feed.R;
import qsbk.app.feed.ui.FeedDetailActivity;

/** Following a post's author from the post, through the routed follow service, and unfollowing after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class UserFollowServiceImplTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void followThenConfirmedUnfollow() throws Exception {
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, new Intent().putExtra("id", 5L)).setup().get();
        // The detail reply is given after setup, so the follow label is read only once the author
        // is known; id and source_id are both 7, so the f_uid of 7 checked below holds whichever
        // of them is sent.
        TestSetup.answer("https://api.community.example/v1/community/5/detail",
                "{\"err\":0,\"data\":{\"id\":5,\"author\":{\"id\":7,\"source\":1,\"source_id\":7,\"name\":\"小红\"}}}");
        TextView follow = detail.findViewById(R.id.tv_follow);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        // The parameters are read while the follow request is still unanswered; the success toast
        // and the label change come only after its reply.
        JSONObject sent = TestSetup.params("https://service.example/user/follow");
        assertEquals("7", sent.getString("f_uid"));
        assertEquals("1", sent.getString("f_source"));
        TestSetup.answer("https://service.example/user/follow", "{\"err\":0,\"is_follow\":true}");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", follow.getText().toString());

        // With the author followed, a second click asks for a confirm instead of unfollowing at
        // once; idling the main looper lets the dialog fragment's transaction run, so it can be
        // found by its class's simple name.
        follow.performClick();
        ShadowLooper.idleMainLooper();
        Dialog confirm = ((DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(DialogFragment.class.getSimpleName())).getDialog();
        assertEquals("确定不再关注TA吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positive).performClick();
        // Unfollow names the author as unf_uid, where follow used f_uid together with f_source.
        assertEquals("7", TestSetup.params("https://service.example/user/unfollow").getString("unf_uid"));
        TestSetup.answer("https://service.example/user/unfollow", "{\"err\":0,\"is_follow\":false}");
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("关注", follow.getText().toString());
    }
}

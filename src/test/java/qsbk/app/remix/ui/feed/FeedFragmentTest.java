/*
 * Checks video page rules one at a time, and most tests open video 7 through Screens. The held
 * queue lets each test answer a request with either success or an error code and then read the
 * page. setUp holds the queue and waits past the double-tap guard so the first tap of a test is
 * not swallowed. tearDown resets the queue and sign-in. The helpers read text views and the pay
 * dialog, which is a DialogFragment tagged pay_dialog.
 */
package qsbk.app.remix.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.util.AccountManager;

/** The rules of one video page: likes the server refuses, gifts the balance can't cover, a like before sign-in, a deleted video, the comment bar. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @Before
    public void setUp() {
        Screens.holdRequests();
        // Waiting out the guard matters because an earlier test's last tap may still be within
        // half a second of the wall clock.
        Screens.later();
    }

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void refusedLikesSettleOnWhatTheServerKnows() throws Exception {
        Screens.signIn(100, "看客");
        Activity activity = Screens.openVideo7(2);
        // already liked elsewhere: the like stands
        activity.findViewById(R.id.ll_vote).performClick();
        // Error -100 counts as already liked: the page stays liked at 4 instead of rolling back to
        // 3.
        Screens.answer("https://api.videoapp.example/v1/pic/7/like", "{\"err\":-100,\"err_msg\":\"已经赞过了\"}");
        assertTrue(activity.findViewById(R.id.iv_vote).isSelected());
        assertEquals("4", text(activity, R.id.tv_vote));
        // any other refusal puts back what was shown before the tap
        activity.findViewById(R.id.ll_vote).performClick();
        // The second tap is an unlike, so the count drops to 3 at once and the request goes to the
        // unlike path.
        assertEquals("3", text(activity, R.id.tv_vote));
        Screens.answer("https://api.videoapp.example/v1/pic/7/unlike", "{\"err\":-1,\"err_msg\":\"操作太频繁\"}");
        assertTrue(activity.findViewById(R.id.iv_vote).isSelected());
        // Error -1 puts back the liked state and the count of 4 from before the tap, and shows
        // err_msg as a toast.
        assertEquals("4", text(activity, R.id.tv_vote));
        assertEquals("操作太频繁", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGiftTheBalanceCannotCoverAsksToRecharge() throws Exception {
        Screens.signIn(100, "看客");
        FragmentActivity activity = (FragmentActivity) Screens.openVideo7(2);
        Screens.answer("https://live.liveapp.example/v1/live/config", Screens.GIFT_CONFIG);
        activity.findViewById(R.id.ll_gift).performClick();
        GiftBox box = activity.findViewById(R.id.gift_box);
        // the box opening fetches the account's balance, shows it and checks gifts against it
        Screens.answer("https://live.streamapp.example/user/balance", "{\"err\":0,\"coin\":5,\"package_coin\":0}");
        assertEquals("钻石：5", text(activity, R.id.tv_balance));
        RecyclerView gifts = box.findViewById(R.id.gift_recycler_view);
        Screens.layOut(gifts);
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.later();
        box.getGiftSendBtn().performClick();
        // When the known balance is short, no pay request is sent and the recharge prompt shows
        // instead.
        assertNull(Screens.take("https://api.videoapp.example/v1/pic/7/pay"));
        assertEquals("余额不足，是否去充值？", payDialogText(activity));
        payDialog(activity).dismiss();

        // the balance known here covers it, the server's does not
        AccountManager.getInstance().setBalance(50, 0);
        // Pausing again lets the second send tap pass the double-tap guard.
        Screens.later();
        box.getGiftSendBtn().performClick();
        // Server error -1505 brings up the same recharge prompt as the local check and also toasts
        // err_msg.
        Screens.answer("https://api.videoapp.example/v1/pic/7/pay", "{\"err\":-1505,\"err_msg\":\"余额不足\"}");
        assertEquals("余额不足，是否去充值？", payDialogText(activity));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLikeBeforeSignInIsSentOnceSignedIn() throws Exception {
        Screens.signOut();
        Activity activity = Screens.openVideo7(2);
        activity.findViewById(R.id.ll_vote).performClick();
        // The like tap starts LoginActivity and holds the like back rather than sending it.
        Intent login = Screens.nextStarted(activity);
        assertEquals("qsbk.app.remix.ui.login.LoginActivity", login.getComponent().getClassName());
        assertNull(Screens.take("https://api.videoapp.example/v1/pic/7/like"));

        Screens.signIn(100, "看客");
        // A RESULT_OK for the login intent, after signing in, makes the page send the held like
        // once the posted work runs.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        Screens.idle();
        assertTrue(Screens.take("https://api.videoapp.example/v1/pic/7/like") != null);
    }

    @Test
    public void aDeletedVideoClosesItsPage() throws Exception {
        Screens.signIn(100, "看客");
        // The page is opened from a Video extra instead of a route, and the fetch of video 7 is
        // still sent.
        Activity activity = Screens.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeedActivity.class)
                .putExtra("article", qsbk.app.remix.model.Video.generate(7)));
        Screens.answer("https://api.videoapp.example/v1/pic/7?", "{\"err\":-303,\"err_msg\":\"视频已删除\"}");
        // An answer of error -303 finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCommentFromTheVideoPageShowsTheNewCount() throws Exception {
        Screens.signIn(100, "看客");
        Activity activity = Screens.openVideo7(2);
        EditText input = activity.findViewById(R.id.comment);
        input.setText("真好看");
        // Typing text makes the send button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send).getVisibility());
        activity.findViewById(R.id.send).performClick();
        com.android.volley.Request<?> add = Screens.take("https://api.video.example/v1/pic/7/comment/add");
        assertEquals("真好看", Screens.body(add).getString("content"));
        // The comment count comes from comment_count in the answer (3, one more than the 2 at
        // open), and the input is cleared.
        Screens.answer(add, "{\"err\":0,\"vote_count\":3,\"comment_count\":3}");
        assertEquals("3", text(activity, R.id.tv_comment));
        assertEquals("", input.getText().toString());
        assertFalse(activity.isFinishing());
    }

    /**
     * Idles first so a dialog fragment committed by the tap is attached; if the tag is not found,
     * getDialog is called on null and throws.
     */
    private static Dialog payDialog(FragmentActivity activity) {
        Screens.idle();
        return ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pay_dialog")).getDialog();
    }

    private static String payDialogText(FragmentActivity activity) {
        return ((TextView) payDialog(activity).findViewById(qsbk.app.core.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

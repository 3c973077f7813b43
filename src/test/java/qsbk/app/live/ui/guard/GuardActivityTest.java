/*
 * Checks the guard flow through GuardActivity and its rank pages, with requests handled under a
 * LiveTestSupport rule, a signed-in viewer and a bare activity as the launching room. Each test
 * launches from the room, builds the activity from the intent that launch started, answers the
 * guardian request with GUARDIAN and reads the views. The balance set at the start decides the
 * path: a balance that covers the price sends a pay request, while one that does not opens a
 * recharge dialog. The last test instead opens a room through openServedRoom and reaches the guard
 * page by tapping that room's guard count.
 */
package qsbk.app.live.ui.guard;

import qsbk.app.message.IMTestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.Finger;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.pay.ui.PayActivity;

/** A viewer guards an anchor: the guard page offers the packages, pays for the one picked, and its count and intimacy open the guard and month ranks; a package the balance cannot cover offers a recharge. */
@RunWith(RobolectricTestRunner.class)
public class GuardActivityTest {
    /**
     * The rule comes from LiveTestSupport and wraps every test, each of which sends and answers
     * its requests through that class.
     */
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    /**
     * Two packages, pid 1 at 300 and pid 3 at 800; count 1 and intimacy 30 fill the figures whose
     * taps open the ranks, and self is marked not valid.
     */
    private static final String GUARDIAN = "{\"err\":0,\"count\":1,\"intimacy\":30,\"ruleUrl\":\"\","
            + "\"pay_info\":{\"payItems\":[{\"pid\":1,\"m\":1,\"p\":300,\"rm\":0,\"des\":\"1个月\"},"
            + "{\"pid\":3,\"m\":3,\"p\":800,\"rm\":1,\"des\":\"3个月\"}],\"privileges\":[]},"
            + "\"self\":{\"valid\":false,\"expire\":\"\",\"level\":1},\"task_info\":[]}";

    private User mAnchor;
    private Activity mRoom;

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "小明");
        // The anchor's originId 9 is what the pay request later sends as t_id.
        mAnchor = new User();
        mAnchor.origin = 1;
        mAnchor.originId = 9;
        mAnchor.name = "主播";
        mAnchor.headUrl = "https://img.example/9.jpg";
        // The guard pages are launched from this bare Activity, so started(mRoom) yields the
        // intent they produced.
        mRoom = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void packagePickedIsPaidForAndTheFiguresOpenTheRanks() throws Exception {
        // A balance of 1000 covers either package, 300 or 800.
        AppHelper.getInstance().getUserInfoProvider().setBalance(1000, 0);
        GuardActivity.launch(mRoom, mAnchor);
        GuardActivity activity = Robolectric.buildActivity(GuardActivity.class, LiveTestSupport.started(mRoom)).setup().get();
        LiveTestSupport.answer("/user/guardian", GUARDIAN);
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_guard_count)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        // Idling lets the pager build its page before its package list is read.
        LiveTestSupport.idle();
        RecyclerView items = activity.mPager.findViewById(R.id.recycler_view);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("续费", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());

        // Adapter position 1 is the second package, pid 3 at 800.
        Finger.tap(items.findViewHolderForAdapterPosition(1).itemView);
        Finger.tap(activity.findViewById(R.id.btn_pay));
        Uri pay = Uri.parse(LiveTestSupport.request("/user/pay4guardian").getUrl());
        assertEquals("3", pay.getQueryParameter("pid"));
        assertEquals("9", pay.getQueryParameter("t_id"));
        LiveTestSupport.answer("/user/pay4guardian", "{\"err\":0,\"coin\":200}");
        // 200 equals both the reply's coin and 1000 minus the 800 price, so this assertion holds
        // whether the balance is taken from the reply or reduced by the price.
        assertEquals(200, AppHelper.getInstance().getUserInfoProvider().getBalance());

        // Tapping the count opens the member rank, where the viewer's m entry fills the name and
        // the bottom guard layout shows.
        Finger.tap(activity.findViewById(R.id.tv_guard_count));
        GuardMemberRankActivity rank = Robolectric.buildActivity(GuardMemberRankActivity.class,
                LiveTestSupport.started(activity)).setup().get();
        LiveTestSupport.answer("/guardian/rank", "{\"err\":0,\"t\":\"\",\"m\":{\"a\":\"\",\"n\":\"小明\",\"p\":7,\"b\":7,\"s\":1,\"il\":1,\"iy\":30},"
                + "\"f\":[{\"a\":\"\",\"n\":\"小明\",\"p\":7,\"b\":7,\"s\":1,\"il\":1,\"iy\":30,\"r\":1}]}");
        assertEquals("小明", ((TextView) rank.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, rank.findViewById(R.id.bottom_guard_layout).getVisibility());

        // Tapping intimacy opens the month rank, titled from the live_guard_month_rank string.
        Finger.tap(activity.findViewById(R.id.tv_intimacy));
        GuardMonthRankActivity month = Robolectric.buildActivity(GuardMonthRankActivity.class,
                LiveTestSupport.started(activity)).setup().get();
        assertEquals(month.getString(R.string.live_guard_month_rank), ((TextView) month.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theGuardListsEmptyWordsAndRetryStandWhereTheListWouldBe() throws Exception {
        GuardMemberRankActivity.launch(mRoom, mAnchor, 0);
        GuardMemberRankActivity rank = Robolectric.buildActivity(GuardMemberRankActivity.class, LiveTestSupport.started(mRoom)).setup().get();
        // A failed reply leaves the empty view carrying a retry text, which is found by a text
        // search and tapped.
        LiveTestSupport.answer("/guardian/rank", "{\"err\":-1,\"err_msg\":\"网络不好\"}");
        View empty = ((qsbk.app.core.widget.RefreshRecyclerView<?>) rank.findViewById(R.id.refresh_recycler_view)).getEmptyView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        empty.findViewsWithText(found, "点击重试", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(found.get(0));
        // found is not cleared between the two searches, so the no-members text is expected at
        // index 1, after the single retry match; its positive width shows it was laid out where
        // the list would be.
        LiveTestSupport.answer("/guardian/rank", "{\"err\":0,\"f\":[]}");
        empty.findViewsWithText(found, "还没有守护成员", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(1).isShown() && found.get(1).getWidth() > 0);
    }

    @Test
    public void aPackageTheBalanceCannotCoverOffersARechargeInstead() throws Exception {
        // 299 is one below the cheaper package's 300, so whichever package is selected the balance
        // falls short.
        AppHelper.getInstance().getUserInfoProvider().setBalance(299, 0);
        GuardActivity.launch(mRoom, mAnchor);
        GuardActivity activity = Robolectric.buildActivity(GuardActivity.class, LiveTestSupport.started(mRoom)).setup().get();
        LiveTestSupport.answer("/user/guardian", GUARDIAN);
        LiveTestSupport.idle();
        // Paying with no package tapped sends no pay4guardian request; the pay_dialog fragment
        // appears instead, and its positive button starts PayActivity.
        Finger.tap(activity.findViewById(R.id.btn_pay));
        LiveTestSupport.idle();
        assertNull(LiveTestSupport.request("/user/pay4guardian"));
        DialogFragment recharge = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pay_dialog");
        Finger.tap(recharge.getDialog().findViewById(R.id.positive));
        assertEquals(PayActivity.class.getName(), LiveTestSupport.started(activity).getComponent().getClassName());
    }

    /** Against the stand-in servers: a finger on the served room's 暂无守护, beside its week-star banner, opens the guard page; its 12个月 package lies on the screen. */
    @Test
    public void theServersOfferANewGuardToWhoNeverGuarded() throws Exception {
        LiveTestSupport.signInAtServers("守护者");
        LivePullActivity room = LiveTestSupport.openServedRoom();
        // The test waits until fl_activities holds exactly one child before it taps the room's
        // guard count.
        LiveTestSupport.await(() -> ((FrameLayout) room.findViewById(R.id.fl_activities)).getChildCount() == 1);
        Finger.tap(room.findViewById(R.id.tv_guard_count_1));
        GuardActivity activity = Robolectric.buildActivity(GuardActivity.class, LiveTestSupport.started(room)).setup().get();
        // This reply is not answered by the test, so it waits until mGuardResponse is set and then
        // idles so the views show it.
        IMTestEnv.waitFor(() -> activity.mGuardResponse != null);
        LiveTestSupport.idle();
        // A viewer who never guarded sees 立即开通 on the status.
        assertEquals("立即开通", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        RecyclerView items = activity.mPager.findViewById(R.id.recycler_view);
        // Adapter position 2 is the third package; after it is tapped its right edge must stay
        // within the list's width less the right padding, and the message gives both numbers when
        // it does not.
        View year = items.findViewHolderForAdapterPosition(2).itemView;
        Finger.tap(year);
        assertTrue(year.getRight() + " of " + items.getWidth(), year.getRight() <= items.getWidth() - items.getPaddingRight());
    }
}

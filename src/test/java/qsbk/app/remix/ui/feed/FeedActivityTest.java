/*
 * Opens video 7 through its route for a signed-in user who holds 50 diamonds, then checks the page
 * against the server's copy. It then answers a like and a gift payment by hand and checks the page
 * again. Because the queue is held, the optimistic like count can be read before the server
 * answers and the confirmed state after. tearDown resets the queue and sign-in.
 */
package qsbk.app.remix.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.content.Screens;
import qsbk.app.remix.util.AccountManager;

/** A short video opened by its route: the server's copy shows, a like and a gift reach the server and their answers show. */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    @After
    public void tearDown() {
        Screens.reset();
    }

    @Test
    public void videoFromItsRouteIsWatchedLikedAndRewarded() throws Exception {
        Screens.signIn(100, "看客");
        // A balance of 50 covers the 10-diamond gift in GIFT_CONFIG, so a pay request goes out
        // instead of a recharge prompt.
        AccountManager.getInstance().setBalance(50, 0);
        Screens.holdRequests();
        FeedActivity activity = (FeedActivity) Screens.openVideo7(2);
        // The gift box takes its gifts from this config answer, which holds a single gift with id
        // 5.
        Screens.answer("https://live.liveapp.example/v1/live/config", Screens.GIFT_CONFIG);
        View page = activity.findViewById(R.id.video_detail).getRootView();
        assertEquals("小美", text(page, R.id.tv_name));
        assertEquals("3", text(page, R.id.tv_vote));
        assertEquals("2", text(page, R.id.tv_comment));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_follow).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_action).getVisibility());

        page.findViewById(R.id.ll_vote).performClick();
        // The count rises from 3 to 4 as soon as the tap lands, before the server answers.
        assertEquals("4", text(page, R.id.tv_vote));
        Screens.answer("https://api.videoapp.example/v1/pic/7/like", "{\"err\":0,\"count\":4,\"comment_count\":2}");
        assertTrue(page.findViewById(R.id.iv_vote).isSelected());

        page.findViewById(R.id.ll_gift).performClick();
        GiftBox box = page.findViewById(R.id.gift_box);
        assertTrue(box.isShowing());
        RecyclerView gifts = box.findViewById(R.id.gift_recycler_view);
        Screens.layOut(gifts);
        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pause lets the send tap pass the double-tap guard right after the gift tap.
        Screens.later();
        box.getGiftSendBtn().performClick();
        Request<?> pay = Screens.take("https://api.videoapp.example/v1/pic/7/pay");
        // The pay body names gift 5, the only gift in the config.
        assertEquals("5", Screens.body(pay).getString("gift_id"));
        Screens.answer(pay, "{\"err\":0,\"coin_count\":10,\"balance\":40,\"package_coin\":0,\"vote_count\":4,\"comment_count\":2}");
        assertEquals(View.GONE, box.getVisibility());
        // The box closes and shows the balance from the answer: 50 less 10 leaves 40.
        assertEquals("钻石：40", text(box, R.id.tv_balance));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

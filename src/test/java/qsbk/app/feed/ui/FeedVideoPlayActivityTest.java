/*
 * Opens FeedVideoPlayActivity for video post 5 through its launch helper from a plain activity,
 * after loading a gift config of two gifts priced 10 and 500. The tip helper opens the gift box,
 * picks a gift by its list position and presses send. The cases set the signed-in balance and then
 * check the pay request and how its answer is handled. They also check the recharge prompt, shown
 * when the balance is short either locally or according to the server.
 */
package qsbk.app.feed.ui;

import qsbk.app.core.Finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.TestSetup;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.feed.R;

/** A feed video opened from the list, and tipping its author with a gift. */
@RunWith(RobolectricTestRunner.class)
public class FeedVideoPlayActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();
    /**
     * The pay URL is on the live domain, with the post id 5 in its path.
     */
    private static final String PAY = "https://api.liveapp.example/v1/community/5/pay";
    private FeedVideoPlayActivity play;

    @Before
    public void playVideo() throws Exception {
        // loadGiftConfig makes the config request answered next; gifts 1 and 2 sit in one classify
        // group, so list places 0 and 1 are gift 1 at 10 and gift 2 at 500.
        AppHelper.getInstance().loadGiftConfig();
        TestSetup.answer(DomainConfig.getLiveDomain() + "/v1/live/config", "{\"err\":0,\"config\":{\"config_version\":3,"
                + "\"all_gift_data\":{\"1\":{\"gd\":1,\"gn\":\"玫瑰\",\"pr\":10},\"2\":{\"gd\":2,\"gn\":\"跑车\",\"pr\":500}},"
                + "\"gift_classify\":[{\"id\":1,\"name\":\"礼物\",\"gift_ids\":[1,2]}]}}");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        FeedItem video = AppHelper.fromJson("{\"id\":5,\"like_count\":3,\"video_urls\":[{\"source\":\"https://v.app.example/5.mp4\"}],"
                + "\"author\":{\"id\":7,\"source\":1,\"source_id\":7,\"name\":\"小红\"}}", FeedItem.class);
        // launch starts an activity from the plain activity; its intent is then taken from the
        // shadow so the player is built as it was launched.
        FeedVideoPlayActivity.launch(list, video, "feed");
        play = Robolectric.buildActivity(FeedVideoPlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Opens the gift box (unless it is open) and sends the gift in the given place of its list. */
    private void tip(int gift) throws InterruptedException {
        Thread.sleep(500); // a send within half a second of the last one is taken as a double tap
        if (!play.isGiftBoxVisible()) { // a box left open keeps its list
            Finger.tap(play.findViewById(R.id.feed_video_gift));
        }
        // Runs posted work so that the gift list has view holders before one is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView gifts = play.findViewById(R.id.gift_recycler_view);
        Finger.tap(gifts.findViewHolderForAdapterPosition(gift).itemView);
        Finger.tap(play.findViewById(R.id.btn_send_gift));
    }

    @Test
    public void aTipIsSentForThePickedGiftAndTheBoxCloses() throws Exception {
        TestSetup.signedIn.balance = 100;
        // The like count from the feed item, 3, shows on open.
        assertEquals("3", ((TextView) play.findViewById(R.id.feed_video_like_num)).getText().toString());
        tip(0);
        // The box stays open while the pay request is pending.
        assertTrue(play.isGiftBoxVisible());
        // gift_id 1 is the gift in place 0.
        assertEquals("1", TestSetup.params(PAY).getString("gift_id"));
        TestSetup.answer(PAY, "{\"err\":0,\"balance\":90,\"package_coin\":0}");
        // The box closes only after the err 0 answer.
        assertFalse(play.isGiftBoxVisible());
    }

    @Test
    public void aTipTheBalanceCannotCoverAsksToRecharge() throws Exception {
        TestSetup.signedIn.balance = 100;
        tip(1); // 500 diamonds: refused here, nothing sent
        // The price of 500 exceeds the balance of 100, so the refusal comes before any request:
        // none is made, and the dialog shows the balance-not-sufficient text.
        assertNull(TestSetup.request(PAY));
        assertEquals(play.getString(R.string.live_balance_not_sufficient_hint), dialogMessage());

        // The first dialog is dismissed so that getLatestDialog below refers to the one raised by
        // the server's answer.
        ShadowDialog.getLatestDialog().dismiss();
        tip(0); // the server finds the balance short
        // Error -1505 shows its err_msg as a toast and raises a dialog again, while the gift box
        // stays open.
        TestSetup.answer(PAY, "{\"err\":-1505,\"err_msg\":\"余额不足\"}");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(play.isGiftBoxVisible());
    }

    /**
     * Returns the first text in the latest dialog's window, taken as its message, or null when the
     * dialog shows no text.
     */
    private static String dialogMessage() {
        List<String> texts = TestSetup.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        return texts.isEmpty() ? null : texts.get(0);
    }
}

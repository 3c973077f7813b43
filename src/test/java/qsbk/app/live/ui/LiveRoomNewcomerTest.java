/*
 * Robolectric tests for the offers a new user meets in a room. setUp builds a room and feeds a
 * config reply that names gift 5, which the offer text and the local gift count depend on. Three
 * tests drive socket messages, taps and canned replies, then check dialogs, toasts, button
 * visibility and the captured order requests of the special-gift pay page. Two tests sign in a new
 * user against served endpoints and wait for the bind-phone gift, the first top-up page with its
 * countdown, the discount dialog and the special gift's pay page.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.JsonRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.Finger;
import qsbk.app.core.net.DomainConfig;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.widget.DiscountDialog;
import qsbk.app.live.widget.NewerBindPhoneGiftDialog;
import qsbk.app.live.widget.NewerSpecialGiftDialog;
import qsbk.app.message.IMTestEnv;
import qsbk.app.live.R;
import qsbk.app.live.ui.pay.NewerSpecialGiftPayActivity;

/** Newcomer offers in a room: a free gift for binding a phone, the first top-up button with its countdown, the special gift's order; the stand-in servers offer them to a new user. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomNewcomerTest {
    /**
     * A fresh room for each test, built in setUp.
     */
    private LivePullActivity mRoom;

    @Before
    public void setUp() {
        ExtraScreens.start();
        mRoom = ExtraScreens.room(null);
        // Gift 5's name from this config is what the offer text and the wish tests' gift names
        // come from.
        ExtraScreens.answer(DomainConfig.getLiveDomain() + "/v1/live/config", "{\"err\":0,\"config\":{\"config_version\":7,"
                + "\"all_gift_data\":{\"5\":{\"gd\":5,\"gn\":\"小心心\",\"ig\":\"https://img.example/5.png\"}}}}");
    }

    @Test
    public void freeGiftForABoundPhoneIsCollected() {
        // The message offers gift 5 with count 3, shown as the gift's name followed by x3.
        ExtraScreens.message(mRoom, "{\"p\":136,\"m\":{\"g\":5,\"n\":3}}");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("小心心x3", ((TextView) offer.findViewById(R.id.tv_gift)).getText().toString());
        Finger.tap(offer.findViewById(R.id.btn_get));
        // The reply's g and n are added to the local gift store, so gift 5's count reads 3
        // afterwards.
        ExtraScreens.answer("https://live.example/user/getfreegift", "{\"err\":0,\"data\":{\"g\":5,\"n\":3}}");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, TemplateUtils.instance().getGiftCountById(5));
        assertFalse(offer.isShowing());
    }

    @Test
    public void firstTopUpButtonCountsDownAndShowsOnReturn() {
        View button = mRoom.findViewById(R.id.ll_promote_first_charge);
        // The first top-up button stays hidden until an offer message arrives.
        assertEquals(View.GONE, button.getVisibility());
        // The page URL carries countdown=90000 in milliseconds, which is 1 minute 30 seconds.
        ExtraScreens.message(mRoom, "{\"p\":61,\"m\":{\"e\":\"https://act.example/first?countdown=90000\",\"t\":0}}");
        TextView countDown = mRoom.findViewById(R.id.tv_first_charge_count_down);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        assertTrue(countDown.getText().toString().startsWith("01:")); // 90 s in minutes and seconds

        // Pausing and resuming the room is what makes the button show.
        ExtraScreens.controller.pause().resume(); // back from the activity page
        assertEquals(View.VISIBLE, button.getVisibility());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Finger.tap(button);
        // Tapping the button hides it again.
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void specialGiftOrderStaysUnpaidWithoutThePayApps() throws Exception {
        // as the special-gift offer opens it for this room
        Intent intent = new Intent(mRoom, NewerSpecialGiftPayActivity.class).putExtra("toId", 123L).putExtra("giftId", 5L).putExtra("money", 6f);
        NewerSpecialGiftPayActivity pay = ExtraScreens.open(intent);
        // The WeChat button sends the order request with the intent's giftId 5 and money 6f, sent
        // as the string 6.0.
        Finger.tap(pay.findViewById(R.id.pay_wechat));
        JsonRequest<?> order = ExtraScreens.sent("https://api.videochat.example/v1/wxcharge/buygift");
        assertEquals("5", ExtraScreens.param(order, "gift_id"));
        assertEquals("6.0", ExtraScreens.param(order, "money"));
        // A prepay reply leads only to the not-installed toast, and the page stays open.
        ExtraScreens.answer("https://api.videochat.example/v1/wxcharge/buygift", "{\"err\":0,\"res\":{\"appid\":\"wx1\",\"prepayid\":\"p1\"}}");
        assertEquals(pay.getString(qsbk.app.pay.R.string.pay_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // Alipay is missing too: its unpaid order is told as unpaid and the page stays
        Finger.tap(pay.findViewById(R.id.pay_ali));
        // The Alipay result is reported asynchronously, so the unpaid toast is awaited rather than
        // asserted.
        ExtraScreens.answer("https://api.videochat.example/v1/alicharge/buygift", "{\"err\":0,\"res\":\"out_trade_no=1&total_amount=6.0&subject=5\"}");
        LiveTestSupport.await(() -> pay.getString(qsbk.app.pay.R.string.pay_unpaid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void theServersOfferANewUserTheGiftAndTheFirstTopUp() throws Exception {
        LiveTestSupport.signInAtServers("新人");
        // pictures are fetched into Java memory: Fresco's native memory can't load on the JVM
        Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication()).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        LivePullActivity room = LiveTestSupport.openServedRoom();
        // The served offer opens as a dialog among others, so it is found by type.
        IMTestEnv.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NewerBindPhoneGiftDialog));
        Dialog gift = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NewerBindPhoneGiftDialog).findFirst().get();
        // The served gift shows as a rose with a count of 5.
        assertEquals("玫瑰x5", ((TextView) gift.findViewById(R.id.tv_gift)).getText().toString());
        assertTrue(LiveTestSupport.started(room).getStringExtra("url").contains("countdown=")); // the first top-up page
        // After 1.5 seconds of idling, the countdown text is expected to be showing.
        LiveTestSupport.idleFor(1500);
        assertEquals(View.VISIBLE, room.findViewById(R.id.tv_first_charge_count_down).getVisibility());
        LiveTestSupport.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DiscountDialog)); // the first top-up's discount, once its picture is fetched
    }

    @Test
    public void theServersOfferANewUserTheSpecialGiftsPayPage() throws Exception {
        LiveTestSupport.signInAtServers("新人");
        LivePullActivity room = LiveTestSupport.openServedRoom();
        IMTestEnv.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NewerSpecialGiftDialog)); // once its frames are fetched
        Dialog offer = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NewerSpecialGiftDialog).findFirst().get();
        // The dialog window is laid out before the tap so its animation view can take it.
        LiveTestSupport.layout(offer.getWindow().getDecorView());
        qsbk.app.core.Finger.tap(offer.findViewById(R.id.animation_view));
        // Tapping the offer starts the pay page, and the test reads the giftId and money it was
        // given.
        Intent pay = qsbk.app.remix.ui.content.Screens.nextStarted(room, NewerSpecialGiftPayActivity.class);
        assertEquals(3, pay.getLongExtra("giftId", 0)); // 跑车 for 6 yuan
        assertEquals(6f, pay.getFloatExtra("money", 0), 0);
    }
}

/*
 * Covers the noble centre and its pay page: NobleActivity loads the rank config and the buy
 * status, shows one pager page per rank that is not hidden, and its price line and button follow
 * the current page. Picking a rank by its tab and tapping the button starts NoblePayActivity with
 * that rank, and its action button asks for an order through the selected pay path. Even order
 * replies with err 0 end with nothing bought, which the test reads from a toast and a button left
 * enabled. The second test reaches the same page from a room's noble count dialog.
 */
package qsbk.app.live.ui.noble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.Finger;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

/** The noble centre lists the ranks the server offers with their prices; picking one by its tab and paying for it shows its price and asks the pay app for an order, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class NobleActivityTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    /**
     * Ranks 1 and 2 carry prices and rank 3 is hidden, so the pager shows 2 pages; light lists the
     * privileges each rank has lit, out of the 2 in privileges.
     */
    private static final String CONFIG = "{\"err\":0,\"nobles\":{"
            + "\"1\":{\"level\":1,\"name\":\"骑士\",\"medal\":\"\",\"hide\":false,\"price\":{\"first\":100,\"first_present\":50,\"renew\":80,\"renew_present\":40}},"
            + "\"2\":{\"level\":2,\"name\":\"子爵\",\"medal\":\"\",\"hide\":false,\"price\":{\"first\":400,\"first_present\":200,\"renew\":320,\"renew_present\":160}},"
            + "\"3\":{\"level\":3,\"name\":\"隐藏\",\"medal\":\"\",\"hide\":true}},"
            + "\"light\":{\"1\":[1],\"2\":[1,2]},\"privileges\":[{\"id\":1,\"label\":\"专属勋章\"},{\"id\":2,\"label\":\"进场特效\"}]}";

    private User mAnchor;

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "小明");
        // originId 9 is what the order request later sends as toid.
        mAnchor = new User();
        mAnchor.origin = 1;
        mAnchor.originId = 9;
        mAnchor.name = "主播";
    }

    @Test
    public void ranksShowWithPricesAndTheChosenOneIsPaidFor() throws Exception {
        // The level extra 2 selects rank 2, which is index 1 of the two pages shown.
        NobleActivity activity = Robolectric.buildActivity(NobleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NobleActivity.class).putExtra("anchor", mAnchor).putExtra("level", 2L)).setup().get();
        LiveTestSupport.answer("/noble_config", CONFIG);
        LiveTestSupport.answer("/noble/loadstatus", "{\"1\":{\"has_buy\":false},\"2\":{\"has_buy\":false}}");

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The price line reads rank 2's first price 400 and its first_present 200.
        assertEquals("开通400钻/月 赠送200钻", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("立即开通", ((TextView) activity.findViewById(R.id.btn_draw)).getText().toString());
        List<String> privileges = new ArrayList<>(); // each rank's lit privileges of all
        // Pager children are read in child order, which need not be page order, so the texts are
        // gathered and checked with containsAll: rank 1 lights 1 of 2 and rank 2 lights 2 of 2.
        for (int i = 0; i < pager.getChildCount(); i++) {
            privileges.add(((TextView) LiveTestSupport.layout(pager.getChildAt(i)).findViewById(R.id.tv_privilege)).getText().toString());
        }
        assertTrue(privileges.toString(), privileges.containsAll(List.of("1/2项特权", "2/2项特权")));

        // the first rank is picked by its tab
        Finger.tap((View) ((CommonNavigator) ((MagicIndicator) activity.findViewById(R.id.tabs)).getNavigator()).getPagerTitleView(0));
        // Tab 0 moves the pager to rank 1, and the price line follows to 100 and 50.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("开通100钻/月 赠送50钻", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
        Finger.tap(activity.findViewById(R.id.btn_draw));
        // The button starts the pay page with rank 1's NobleData under the noble extra.
        Intent pay = LiveTestSupport.started(activity);
        assertEquals(1, ((NobleData) pay.getSerializableExtra("noble")).level);
        NoblePayActivity payActivity = Robolectric.buildActivity(NoblePayActivity.class, pay).setup().get();
        // The pay page shows rank 1's name and first price, and its tips open with the 50 given on
        // first purchase.
        assertEquals("骑士：100钻/月", ((TextView) payActivity.findViewById(R.id.tv_noble_price)).getText().toString());
        assertEquals("开通位置：", ((TextView) payActivity.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("立即开通", ((TextView) payActivity.findViewById(R.id.btn_action)).getText().toString());
        assertTrue(((TextView) payActivity.findViewById(R.id.tv_tips)).getText().toString().startsWith("开通赠送50钻，有效期至"));
        Finger.tap(payActivity.findViewById(R.id.btn_action));
        // The order request carries nid 1 and the anchor's originId 9 as toid.
        Uri order = Uri.parse(LiveTestSupport.request("/noble/weixin_charge").getUrl());
        assertEquals("1", order.getQueryParameter("nid"));
        assertEquals("9", order.getQueryParameter("toid"));

        // the pay app is not on the phone: nothing is bought
        LiveTestSupport.answer("/noble/weixin_charge", "{\"err\":0,\"res\":{\"appid\":\"wx1\",\"prepayid\":\"p1\"}}");
        // With the pay app absent, the err 0 reply ends in the not-installed toast, and the button
        // stays enabled for another try.
        assertEquals(payActivity.getString(R.string.pay_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(payActivity.findViewById(R.id.btn_action).isEnabled());

        // nor is Alipay: the order stays unpaid, the page says so and nothing changes
        Finger.tap(payActivity.findViewById(R.id.pay_ali));
        Finger.tap(payActivity.findViewById(R.id.btn_action));
        // The Alipay reply carries order fields, yet the payment ends unpaid: the test waits for
        // the pay_unpaid toast, then finds the button's text and enabled state unchanged.
        LiveTestSupport.answer("/noble/ali_charge", "{\"err\":0,\"res\":\"out_trade_no=1&total_amount=400&subject=2\"}");
        LiveTestSupport.await(() -> payActivity.getString(R.string.pay_unpaid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("立即开通", ((TextView) payActivity.findViewById(R.id.btn_action)).getText().toString());
        assertTrue(payActivity.findViewById(R.id.btn_action).isEnabled());
    }

    /** In a room with no nobles a finger on the noble count opens the room's nobles and 贵族中心 the noble page, whose rank's header spans its list. */
    @Test
    public void aRoomsNobleCountLeadsToTheNoblePage() throws Exception {
        LivePullActivity room = LiveTestSupport.openRoom();
        // Tapping the noble count in a room with no nobles opens a dialog whose list still has a
        // height above 0.
        Finger.tap(room.findViewById(R.id.tv_noble_count));
        Dialog nobles = ShadowDialog.getLatestDialog();
        assertTrue(nobles.findViewById(R.id.recyclerview).getHeight() > 0);
        // The redirect button starts the noble page from the room.
        Finger.tap(nobles.findViewById(R.id.btn_redirect));
        NobleActivity activity = Robolectric.buildActivity(NobleActivity.class, LiveTestSupport.started(room)).setup().get();
        LiveTestSupport.answer("/noble_config", CONFIG);
        LiveTestSupport.answer("/noble/loadstatus", "{\"1\":{\"has_buy\":false},\"2\":{\"has_buy\":false}}");
        // The first page's list is read after the config and status replies, and its first child,
        // the header, must be exactly as wide as the list.
        RecyclerView list = ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.recycler_view);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth()); // the header, the privileges four a row under it
    }
}

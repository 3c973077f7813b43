/*
 * Robolectric tests drive the store and bag screens, opened through their ARouter paths. Each test
 * opens a screen with ExtraScreens.open and answers the list request it sent with fixed JSON
 * through ExtraScreens.answer. It then reads the first laid-out row through the row helper and
 * taps its controls. A purchase or use is checked twice: by the parameters of the request that
 * ExtraScreens.sent recorded, and by the toast, dialog, balance or started intent that the answer
 * leads to. The last two tests sign in at servers through LiveTestSupport instead, and poll with
 * IMTestEnv.waitFor until rows arrive.
 */
package qsbk.app.live.ui.bag;

import qsbk.app.core.Finger;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.message.IMTestEnv;
import qsbk.app.live.LiveTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.toolbox.JsonRequest;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.ui.base.BaseGridPagerFragment;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** The store and the bag: goods listed per page, bought with diamonds, used and put away. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {

    /**
     * Runs before each test: ExtraScreens.start comes before any screen is opened through
     * ExtraScreens. The balance of 1000 is a known start, so the prices paid (100 and 300) and the
     * balances the pay answers report (900 and 700) line up.
     */
    @Before
    public void setUp() {
        ExtraScreens.start();
        ExtraScreens.signedIn.balance = 1000;
    }

    /** The first row of a tab of the store or bag, laid out; a finger picks the tab first. */
    static View row(FragmentActivity activity, int tab) {
        // The store and the bag both hold a BaseGridPagerFragment in R.id.fragment. The tab index
        // picks both the ViewPager page and, further down, that page's fragment from the adapter.
        // A tab title is tapped only when the pager is not already on the wanted page, so calling
        // this twice for the same tab taps nothing the second time.
        BaseGridPagerFragment pager = (BaseGridPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ViewPager pages = pager.getView().findViewById(R.id.viewpager);
        if (pages.getCurrentItem() != tab) {
            Finger.tap((View) ((CommonNavigator) ((MagicIndicator) pager.getView().findViewById(R.id.tabs)).getNavigator()).getPagerTitleView(tab));
            // One second of main-looper time lets the tap's page change and its scroll tasks run
            // before the page is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            pages.computeScroll(); // the slide's frame once it has run (no frames are drawn here)
        }
        // The fragment for this tab must already exist when it is looked up, which is why the tab
        // switch above comes first.
        RefreshRecyclerView<?> refresher = pager.getFragmentFromViewPagerAdapter(tab).getView().findViewById(R.id.refresher);
        RecyclerView list = refresher.getRecyclerView();
        ShadowLooper.idleMainLooper(); // the window lays the list out
        // This is null while the list has no laid-out rows. The server-backed tests poll on that
        // null until the answer has arrived.
        return list.getChildAt(0);
    }

    /**
     * The id must name a TextView inside the view; anything else throws a ClassCastException at
     * the cast.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void propIsBoughtFromItsDetail() {
        // With no tab extra the store opens on its first tab, which lists props from the mall
        // props endpoint.
        MarketActivity store = ExtraScreens.open(ARouter.getInstance().build("/live/store"));
        assertEquals("商城", text(store.getWindow().getDecorView(), R.id.tv_title));
        // One item with coin 100: the row shows its title and "100" as the price.
        ExtraScreens.answer("https://api.example/v2/mall/props", "{\"err\":0,\"feed\":[{\"id\":3,\"type\":\"barrage\",\"title\":\"弹幕卡\","
                + "\"coin\":100,\"rt\":16,\"popup\":\"p.png\",\"intro2\":\"发一条弹幕\"}]}");
        View row = row(store, 0);
        assertEquals("弹幕卡", text(row, R.id.tv_name));
        assertEquals("100", text(row, R.id.tv_price));
        assertEquals(View.GONE, row.findViewById(R.id.tv_buy).getVisibility()); // props are bought from their detail

        // The cover opens a detail dialog, and ShadowDialog.getLatestDialog picks it up because it
        // is the newest dialog shown.
        Finger.tap(row.findViewById(R.id.iv_cover));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("购买", text(detail.getWindow().getDecorView(), R.id.tv_buy));
        Finger.tap(detail.findViewById(R.id.tv_buy));
        // The pay request carries the item id 3 and the type "props", although the item's own type
        // field is "barrage".
        JsonRequest<?> pay = ExtraScreens.sent("https://api.example/v2/mall/pay/goods");
        assertEquals("3", ExtraScreens.param(pay, "id"));
        assertEquals("props", ExtraScreens.param(pay, "type"));
        // The answer reports coin 900, and the test reads the toast and the signed-in balance only
        // after this answer.
        ExtraScreens.answer("https://api.example/v2/mall/pay/goods", "{\"err\":0,\"coin\":900}");
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(900, ExtraScreens.signedIn.balance);
    }

    @Test
    public void entryEffectIsBoughtFromItsRowAndOtherGoodsRedirect() {
        // The tab extra 1 opens the store on its second tab, whose list comes from the join-scene
        // endpoint.
        MarketActivity store = ExtraScreens.open(ARouter.getInstance().build("/live/store").withInt("tab", 1));
        ExtraScreens.answer("https://api.example/v2/mall/join/scene", "{\"err\":0,\"feed\":[{\"id\":7,\"title\":\"座驾\",\"coin\":300,\"rt\":16}]}");
        View row = row(store, 1);
        // On this tab the row itself shows a buy button, unlike the props row above, where it is
        // hidden.
        assertEquals("购买", text(row, R.id.tv_buy));
        Finger.tap(row.findViewById(R.id.tv_buy));
        // Buying from the row first asks for confirmation in a dialog fragment tagged
        // "market_pay". Its message puts the price of 300 into the sentence.
        Dialog confirm = ExtraScreens.actionDialog(store, "market_pay");
        assertEquals("确定花费300钻购买吗？", ExtraScreens.message(confirm));
        Finger.tap(confirm.findViewById(qsbk.app.core.R.id.positive));
        // The pay type for this tab is join_scene.
        assertEquals("join_scene", ExtraScreens.param(ExtraScreens.sent("https://api.example/v2/mall/pay/goods"), "type"));
        ExtraScreens.answer("https://api.example/v2/mall/pay/goods", "{\"err\":0,\"coin\":700}");
        assertEquals(700, ExtraScreens.signedIn.balance);
        // After the answer, the success part of the latest dialog is on screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_success).isShown());

        // goods that are not sold here lead to the page they name: a task card to the task centre
        ExtraScreens.answer("https://api.example/v2/mall/props", "{\"err\":0,\"feed\":[{\"id\":4,\"title\":\"任务卡\",\"rt\":5,\"ru\":\"1\"}]}");
        // This item has no coin price and carries rt 5 and ru "1". Its detail button reads "详细信息"
        // instead of the buy label.
        row = row(store, 0);
        Finger.tap(row.findViewById(R.id.iv_cover));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("详细信息", text(detail.getWindow().getDecorView(), R.id.tv_buy));
        Finger.tap(detail.findViewById(R.id.tv_buy));
        // The tap starts UserTaskActivity with a showMode extra of 1, the same 1 the item's ru
        // field carries.
        Intent task = ExtraScreens.started();
        assertEquals("qsbk.app.live.ui.task.UserTaskActivity", task.getComponent().getClassName());
        assertEquals(1, task.getIntExtra("showMode", 0));
    }

    @Test
    public void bagPutsGoodsToUseAndAway() {
        // The bag opens on its first tab, whose props come from the backpack props endpoint.
        Activity bag = ExtraScreens.open(ARouter.getInstance().build("/live/bag"));
        assertEquals("我的背包", text(bag.getWindow().getDecorView(), R.id.tv_title));
        // count 2 is shown as "X2", and type "noble" names the enable endpoint that the use button
        // calls.
        ExtraScreens.answer("https://api.example/v2/backpack/props", "{\"err\":0,\"feed\":[{\"id\":5,\"type\":\"noble\",\"title\":\"骑士体验卡\",\"count\":2}]}");
        View row = row((FragmentActivity) bag, 0);
        assertEquals("使用", text(row, R.id.tv_buy));
        assertEquals("X2", text(row, R.id.tv_price_desc));
        // Using the item sends its id 5 to that noble enable endpoint, and the answer produces a
        // success toast.
        Finger.tap(row.findViewById(R.id.tv_buy));
        assertEquals("5", ExtraScreens.param(ExtraScreens.sent("https://api.example/user/backpack/enable/noble"), "id"));
        ExtraScreens.answer("https://api.example/user/backpack/enable/noble", "{\"err\":0}");
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast());

        // Tab 2 lists avatar frames. An item with enable true shows the stop button, and tapping
        // it sends enable "false", the opposite of the item's current state.
        ExtraScreens.answer("https://api.example/v2/backpack/avatar/frame", "{\"err\":0,\"feed\":[{\"id\":6,\"title\":\"头像框\",\"enable\":true}]}");
        row = row((FragmentActivity) bag, 2);
        assertEquals("停用", text(row, R.id.tv_buy));
        Finger.tap(row.findViewById(R.id.tv_buy));
        assertEquals("false", ExtraScreens.param(ExtraScreens.sent("https://api.example/v2/backpack/enable/avatar/frame"), "enable"));
        ExtraScreens.answer("https://api.example/v2/backpack/enable/avatar/frame", "{\"err\":0,\"coin\":1000}");
        assertEquals("已停用", ShadowToast.getTextOfLatestToast());

        // The bag's action button starts MarketActivity.
        Finger.tap(bag.findViewById(R.id.tv_action));
        assertEquals(MarketActivity.class.getName(), shadowOf(bag).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServersThirtyDayGoodsShowThirtyDays() throws Exception {
        // Signs in against the servers, so lists and prices come from real answers rather than
        // from ExtraScreens.answer.
        LiveTestSupport.signInAtServers("买家");
        MarketActivity store = ExtraScreens.open(ARouter.getInstance().build("/live/store").withInt("tab", 1));
        // row returns null until the join-scene list has arrived, so this waits for the first row.
        IMTestEnv.waitFor(() -> row(store, 1) != null);
        assertEquals("30天", text(row(store, 1), R.id.market_valid_time));
        // bought, it lasts thirty days in the bag
        Finger.tap(row(store, 1).findViewById(R.id.tv_buy));
        // Confirms the purchase in the same "market_pay" dialog that the second test uses.
        Finger.tap(ExtraScreens.actionDialog(store, "market_pay").findViewById(qsbk.app.core.R.id.positive));
        IMTestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_success) != null);
        // The bag, opened on tab 1, shows the bought entry effect together with how many days it
        // has left.
        FragmentActivity bag = ExtraScreens.open(ARouter.getInstance().build("/live/bag").withInt("tab", 1));
        IMTestEnv.waitFor(() -> row(bag, 1) != null);
        assertEquals("30天后过期", text(row(bag, 1), R.id.backpack_valid_time));
    }

    @Test
    public void theServersBagPropLeadsToTheLobby() throws Exception {
        LiveTestSupport.signInAtServers("买家");
        // Buys a barrage card (id 401) straight through the API, so the bag's first tab has a prop
        // to use.
        LiveTestSupport.api("https://api.liveapp.example/v2/mall/pay/goods", "id", "401", "type", "props"); // a barrage card bought
        FragmentActivity bag = ExtraScreens.open(ARouter.getInstance().build("/live/bag"));
        IMTestEnv.waitFor(() -> row(bag, 0) != null);
        // Using this card starts MainActivity.
        Finger.tap(row(bag, 0).findViewById(R.id.tv_buy)); // 使用
        assertEquals("qsbk.app.remix.ui.MainActivity", ExtraScreens.started().getComponent().getClassName());
    }
}

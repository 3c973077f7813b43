/*
 * Checks the "me" tab of MainActivity and the withdraw screens it leads to. The first three tests
 * sign in user 1001 locally, hold requests and answer the profile and balance calls with fixed
 * replies before reading the tab's views. The last test creates a post and a gift on it under two
 * accounts, then watches the withdraw screens with TestSetup.waitFor. tearDown releases held
 * requests after every test.
 */
package qsbk.app.remix.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import qsbk.app.core.Finger;
import qsbk.app.core.TestSetup;
import qsbk.app.core.model.User;
import qsbk.app.pay.ui.WithdrawActivity;
import qsbk.app.pay.ui.WithdrawRecordActivity;

import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.login.RecommendFollowActivity;
import qsbk.app.remix.util.AccountManager;

/** The "me" tab: the user's own figures and balance, and the way to their diamonds, bag and tasks. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageFragmentTest {

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void theMePageShowsTheUsersFiguresAndLeadsOn() throws Exception {
        // signIn returns the user; platform id 1001 is also set, so the profile request is the one
        // answered at user/1001.
        StartSetup.signIn(1001).platformId = 1001;
        StartSetup.holdRequests();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        StartSetup.row(tabs, "我的").performClick();
        StartSetup.answer("https://api.streamapp.example/v1/user/1001", "{\"err\":0,\"user\":{\"id\":1001,\"source\":1,\"source_id\":1001,"
                + "\"platform_id\":1001,\"name\":\"小明\",\"follow_count\":12,\"followed_count\":34}}");
        StartSetup.answer("https://live.streamapp.example/user/balance", "{\"err\":0,\"coin\":88,\"package_coin\":5}");
        View page = main.findViewById(R.id.personal_page_frag_vg_diamond).getRootView();
        assertNotNull(StartSetup.find(page, "小明"));
        assertNotNull(StartSetup.find(page, "12"));
        assertNotNull(StartSetup.find(page, "34"));
        // The balance is taken from coin, 88; package_coin 5 is not added to it.
        assertEquals(88, AccountManager.getInstance().getBalance());

        // Each pair is a view id name and the activity class its click must start; both noble
        // entries lead to the same screen.
        String[][] links = {
                {"personal_page_frag_vg_diamond", "qsbk.app.pay.ui.PayActivity"},
                {"personal_page_frag_vg_bag", "qsbk.app.live.ui.bag.BagActivity"},
                {"personal_page_frag_vg_market", "qsbk.app.live.ui.bag.MarketActivity"},
                {"personal_page_frag_vg_exp", "qsbk.app.live.ui.LiveUserLevelActivity"},
                {"personal_page_frag_vg_task", "qsbk.app.live.ui.task.UserTaskActivity"},
                {"personal_page_frag_iv_noble_nav", "qsbk.app.live.ui.noble.NobleActivity"},
                {"personal_page_frag_vg_noble", "qsbk.app.live.ui.noble.NobleActivity"},
                {"personal_page_frag_vg_family", "qsbk.app.live.ui.family.FamilyListActivity"},
        };
        for (String[] link : links) {
            Thread.sleep(510); // past the double-tap guard (wall clock)
            // getIdentifier resolves the id name at run time, so each pair can be written as a
            // string.
            main.findViewById(main.getResources().getIdentifier(link[0], "id", main.getPackageName())).performClick();
            Intent next = StartSetup.nextStarted();
            // link[0] is the failure message, so a broken entry names itself; a click that started
            // nothing compares as null.
            assertEquals(link[0], link[1], next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void theRecommendedFollowsMadeOverTheMePageShowOnIt() throws Exception {
        StartSetup.signIn(1001).platformId = 1001;
        StartSetup.holdRequests();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Finger.tap(StartSetup.row(main.get().findViewById(R.id.main_tab_bar), "我的"));
        StartSetup.answer("https://api.streamapp.example/v1/user/1001", "{\"err\":0,\"user\":{\"id\":1001,\"source\":1,\"source_id\":1001,\"follow_count\":0}}");
        // Pausing and stopping the main screen mirrors it being covered while the recommended
        // follows are shown.
        main.pause().stop(); // the recommended follows come over it
        RecommendFollowActivity follows = Robolectric.buildActivity(RecommendFollowActivity.class).setup().get();
        StartSetup.answer("https://api.service.example/v1/user/newrecommend", "{\"err\":0,\"recom\":[{\"name\":\"主播甲\",\"source\":1,\"source_id\":11}]}");
        // Entering follows the single recommendation from the reply.
        Finger.tap(follows.findViewById(R.id.tv_enter));
        StartSetup.answer("https://live.service.example/user/batchfollow", "{\"err\":0}");
        // The refreshed profile now has follow_count 1.
        StartSetup.answer("https://api.videoapp.example/v1/user/1001", "{\"err\":0,\"user\":{\"id\":1001,\"source\":1,\"source_id\":1001,\"follow_count\":1}}");
        // Bringing the screen back must show the new count from the refresh answered while it was
        // covered.
        main.restart().resume();
        assertEquals("1", ((TextView) main.get().findViewById(R.id.personal_page_frag_tv_follow_count)).getText().toString());
    }

    @Test
    public void aNobleExpiryWithoutATimeShowsItsDate() throws Exception {
        StartSetup.signIn(1001).platformId = 1001;
        StartSetup.holdRequests();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Finger.tap(StartSetup.row(main.findViewById(R.id.main_tab_bar), "我的"));
        StartSetup.answer("https://api.streamapp.example/v1/user/1001", "{\"err\":0,\"user\":{\"id\":1001,\"source\":1,\"source_id\":1001,"
                + "\"platform_id\":1001,\"noble\":3,\"noble_expire\":\"2025-06-30\"}}");
        // A date with no time is shown after the prefix with dots in place of hyphens.
        assertEquals("有效期 2025.06.30", ((TextView) main.findViewById(R.id.personal_page_frag_tv_noble_expire)).getText().toString());
    }

    @Test
    public void earningsExchangedForDiamondsStayTodaysAndAreListedAsExchanges() throws Exception {
        // The author's user and token are kept so they can be restored after the second account
        // pays.
        StartSetup.signInOnServers();
        User author = AccountManager.getInstance().getUser();
        String token = AccountManager.getInstance().getToken();
        String post = StartSetup.callServers("https://api.app.example/v1/community/deliver", Map.of("res_type", "0", "content", "今天的心情"))
                .getJSONObject("data").getString("id");
        StartSetup.signInOnServers();
        StartSetup.callServers("https://api.app.example/v1/community/" + post + "/pay", Map.of("gift_id", "2")); // 10 diamonds: a yuan earned
        StartSetup.signOut();
        AccountManager.getInstance().setUser(author);
        AccountManager.getInstance().setToken(token);

        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        TextView available = withdraw.findViewById(qsbk.app.pay.R.id.tv_available_money);
        // Polls until the earned amount shows as 1 available.
        TestSetup.waitFor(() -> "1".contentEquals(available.getText()));
        withdraw.findViewById(qsbk.app.pay.R.id.withdraw_diamond_view).performClick();
        Dialog exchange = ShadowDialog.getLatestDialog();
        // Exchange-all, then confirm, moves the whole available amount into diamonds.
        exchange.findViewById(qsbk.app.pay.R.id.tv_exchange_all).performClick();
        exchange.findViewById(qsbk.app.pay.R.id.tv_confirm).performClick();
        TestSetup.waitFor(() -> "0".contentEquals(available.getText()));
        // After the exchange, available drops to 0 while today's earnings still read 1.
        assertEquals("1", ((TextView) withdraw.findViewById(qsbk.app.pay.R.id.tv_money_today)).getText().toString());

        withdraw.findViewById(qsbk.app.pay.R.id.tv_withdraw_record).performClick();
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class, StartSetup.nextStarted()).setup().get();
        // The second fragment holds the exchange list.
        RecyclerView exchanges = records.getSupportFragmentManager().getFragments().get(1).getView().findViewById(qsbk.app.pay.R.id.recyclerview);
        // Waits until the list has at least two children, then reads the amount on the second.
        TestSetup.waitFor(() -> exchanges.getChildCount() > 1);
        assertEquals("1", ((TextView) exchanges.getChildAt(1).findViewById(qsbk.app.pay.R.id.tv_money)).getText().toString());
    }
}

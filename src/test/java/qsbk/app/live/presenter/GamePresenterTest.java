/*
 * Opens a room through LiveTestSupport, starts a game by id and name, answers the game's HTTP
 * requests with canned JSON, then checks views, request bodies and the stored balance. Each test
 * keeps the order the UI needs. The game opens first and its config or info request is answered. A
 * tap then sends the paid request, and its answer sets the new balance. Setting a known balance
 * first makes the change to the answer's "coin" value visible.
 */
package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

/** Games in a room: the game menu lists the games and opens one; the lottery opens with its box prices and a draw is paid for from the balance; a mine is dug once its cost is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class GamePresenterTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "小明");
    }

    @Test
    public void lotteryDrawIsPaidFromTheBalance() throws Exception {
        // 100 coins cover the 10-coin box; the draw's answer then brings the balance to 90.
        AppHelper.getInstance().getUserInfoProvider().setBalance(100, 0);
        LivePullActivity room = LiveTestSupport.openRoom();
        // Game 1024 opens the lottery; the config answer below prices box "1" at 10 and box "10"
        // at 100.
        room.doGameOption(1024L, "礼品飘屏");
        LiveTestSupport.idle();
        assertTrue(room.isGameLive());
        LiveTestSupport.answer("/drawreward/boxconf", "{\"err\":0,\"show\":2,\"boxconf\":{\"boxconf1\":{\"1\":{\"box_price\":10},"
                + "\"10\":{\"box_price\":100}}}}");
        // The price is the last child of the first box's view, so it shows box "1"'s box_price,
        // 10.
        TextView price = (TextView) ((android.view.ViewGroup) room.findViewById(R.id.item_1)).getChildAt(
                ((android.view.ViewGroup) room.findViewById(R.id.item_1)).getChildCount() - 1);
        assertEquals("10", price.getText().toString());
        Finger.tap(room.findViewById(R.id.item_1));
        JsonRequest<?> draw = LiveTestSupport.request("/drawreward/draw");
        // The draw carries the tapped box's price, 10, and the room id 123 that openRoom's room
        // has.
        assertEquals("10", LiveTestSupport.body(draw).getString("box_price"));
        assertEquals("123", LiveTestSupport.body(draw).getString("room_id"));
        LiveTestSupport.answer("/drawreward/draw", "{\"err\":0,\"luck1\":1,\"luck2\":10,\"coin\":90,"
                + "\"result\":[{\"rwd_tp\":1,\"rwd_nm\":\"玫瑰\",\"rare\":0}]}");
        // The balance now equals the answer's coin field, 90.
        assertEquals(90, AppHelper.getInstance().getUserInfoProvider().getBalance());
    }

    @Test
    public void miningDrawAfterTheCostIsConfirmed() throws Exception {
        AppHelper.getInstance().getUserInfoProvider().setBalance(500, 0);
        LivePullActivity room = LiveTestSupport.openRoom();
        // Game 1026 opens mining; the info answer gives a silver round 11 with two items, a gold
        // round 12 with one, and costs s_cost 10 and g_cost 100.
        room.doGameOption(1026L, "聊天室");
        LiveTestSupport.idle();
        LiveTestSupport.answer("/mine/page/info", "{\"err\":0,\"s_cost\":10,\"g_cost\":100,\"coin\":500,\"show_g\":3,"
                + "\"s_mine_info_all\":[{\"mine_tp\":1,\"round_id\":11,\"area\":1,\"items\":[{\"n\":\"银\",\"c\":1,\"i\":1},{\"n\":\"铜\",\"c\":2,\"i\":2}]}],"
                + "\"g_mine_info_all\":[{\"mine_tp\":2,\"round_id\":12,\"area\":1,\"items\":[{\"n\":\"金\",\"c\":1,\"i\":1}]}]}");
        RecyclerView mine = room.findViewById(R.id.mine_items);
        LiveTestSupport.idle();
        // The list shows the two items of the silver round.
        assertEquals(2, mine.getAdapter().getItemCount());
        // Picks the second item, 铜, at adapter position 1.
        Finger.tap(mine.findViewHolderForAdapterPosition(1).itemView);
        // no free draw left: the cost is asked first
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        JsonRequest<?> draw = LiveTestSupport.request("/mine/draw?");
        // Position 1 is sent as mine_idx "2", one higher than the position, together with that
        // round's id 11.
        assertEquals("2", LiveTestSupport.body(draw).getString("mine_idx"));
        assertEquals("11", LiveTestSupport.body(draw).getString("round_id"));
        LiveTestSupport.answer("/mine/draw?", "{\"err\":0,\"coin\":490,\"package_coin\":0,"
                + "\"draw_item\":{\"n\":\"铜\",\"c\":2,\"i\":2,\"g\":1}}");
        // The toast joins the drawn item's n and c: 铜 and 2 give "铜x2".
        assertEquals("铜x2", ShadowToast.getTextOfLatestToast());
        assertEquals(490, AppHelper.getInstance().getUserInfoProvider().getBalance());
    }

    @Test
    public void theGameMenuListsTheGamesAndOpensOne() throws Exception {
        LivePullActivity room = LiveTestSupport.openRoom();
        // Opens the game menu, whose list request is matched by "itype=play"; the answer lists one
        // game, 宝箱.
        room.mLiveButtonPresenter.doGame();
        LiveTestSupport.answer("itype=play", "{\"err\":0,\"play\":[{\"type\":5,\"name\":\"宝箱\",\"icon\":\"\"}]}");
        RecyclerView games = room.findViewById(R.id.container_game_options);
        LiveTestSupport.idle();
        assertEquals("宝箱", ((TextView) games.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(games.getChildAt(0));
        // Tapping the row starts that game in the room.
        assertTrue(room.isGameLive());
    }
}

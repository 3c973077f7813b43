package qsbk.app.live.widget.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import qsbk.app.core.Finger;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.game.crystal.result.CrystalResultDialog;

/** The crystal boxes, opened from a served room's game menu: the view's rounds keep the servers' pace, a bet is paid and the boxes open. */
@RunWith(RobolectricTestRunner.class)
public class CrystalGameViewTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Test
    public void aBetInTheServersRoundOpensItsBox() throws Exception {
        LiveTestSupport.signInAtServers("水晶");
        int[] configLoads = new int[1];
        HttpClient.getInstance().getRequestHelper().getRequestQueue().addRequestFinishedListener(
                request -> configLoads[0] += request.getUrl().contains("/crystal/page/info") ? 1 : 0);
        LivePullActivity room = LiveTestSupport.openServedRoom();
        LiveTestSupport.framesAtTheLoopersPace();
        long balance = AppHelper.getInstance().getUserInfoProvider().getBalance();
        room.mLiveButtonPresenter.doGame();
        RecyclerView games = room.findViewById(R.id.container_game_options);
        LiveTestSupport.await(() -> { LiveTestSupport.idle(); return games.getChildCount() == 3; });
        assertEquals("水晶盒", ((TextView) games.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        games.getChildAt(2).performClick(); // not by finger: after some earlier tests the frames under the looper's pace hold a tap's posted click
        LiveTestSupport.idleFor(200);
        RecyclerView bets = room.findViewById(R.id.bet_options);
        LiveTestSupport.await(() -> bets.getAdapter().getItemCount() == 3);

        // a bet is taken while the round's betting runs (before it, the view reloads the round)
        View box = ((ViewGroup) room.findViewById(R.id.ll_box_items)).getChildAt(0);
        TextView mine = box.findViewById(R.id.tv_my_bet);
        for (int second = 0; second < 40 && mine.getVisibility() != View.VISIBLE; second++) {
            Finger.tap(box);
            realTime(1000);
        }
        assertEquals("赠送:10", mine.getText().toString());
        TextView shownBalance = ((View) box.getParent().getParent().getParent()).findViewById(R.id.tv_game_balance);
        assertEquals(String.valueOf(balance - 10), shownBalance.getText().toString());

        // betting ends: the boxes open and the bettor is told what they won
        for (int second = 0; second < 30 && !resultShown(); second++) {
            realTime(1000);
        }
        assertTrue(resultShown());
        // the boxes stay open for the opening's 5 s; then the view asks the servers for the next round, once
        configLoads[0] = 0;
        realTime(7000);
        assertEquals(1, configLoads[0]);
    }

    private static boolean resultShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof CrystalResultDialog);
    }

    /** Runs the main looper's clock along with real time for the given time, so the view's countdown keeps the servers' pace. */
    private static void realTime(long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long ran = 0, due; ran < millis; ran = due) {
            Thread.sleep(20);
            due = Math.min(millis, System.currentTimeMillis() - start);
            LiveTestSupport.idleFor(due - ran);
        }
    }
}

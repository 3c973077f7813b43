package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;

/** The viewer's room opened for a live room: a chat message shows in the chat list, the room's end shows its panel, the week count leads to the rank; a like floats up and back leaves. */
@RunWith(RobolectricTestRunner.class)
public class LivePullActivityTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "我");
    }

    @Test
    public void opensTheRoomAndShowsAChatMessage() throws Exception {
        LivePullActivity activity = LiveTestSupport.openRoom();
        assertFalse(activity.isFinishing());
        assertEquals(123, activity.getRoomId());
        assertTrue(activity.mLiving);

        // the room's socket connects and a viewer's comment comes in over it
        LiveTestSupport.connect(activity);
        LiveTestSupport.receive(activity, "{\"p\":1,\"i\":42,\"d\":7,\"m\":{\"c\":\"主播好\","
                + "\"u\":{\"i\":42,\"n\":\"小明\",\"l\":3}}}");
        LiveTestSupport.idleFor(1000);

        RecyclerView list = LiveTestSupport.layout((RecyclerView) activity.findViewById(R.id.recyclerview));
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().contains("主播好")) {
                shown = content.getText().toString().contains("小明");
            }
        }
        assertTrue(shown);
    }

    @Test
    public void theRoomsCloseMessageShowsTheEndPanel() throws Exception {
        LivePullActivity activity = LiveTestSupport.openRoom();
        LiveTestSupport.connect(activity);
        LiveTestSupport.receive(activity, "{\"p\":12,\"i\":77,\"m\":{}}");
        LiveTestSupport.idleFor(6000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_live_end).getVisibility());
        assertEquals("主播", ((TextView) activity.findViewById(R.id.tv_live_end_name)).getText().toString());
        activity.findViewById(R.id.btn_live_end_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWeekCountOpensTheWeeksReceivingRank() throws Exception {
        LivePullActivity activity = LiveTestSupport.openRoom();
        activity.findViewById(R.id.tv_gift_count_week).performClick();
        Intent rank = LiveTestSupport.started(activity);
        assertEquals(LiveRankActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(1, rank.getIntExtra("page", 0));
    }

    @Test
    public void aLikeFloatsUpAndBackLeavesTheRoom() {
        LivePullActivity activity = LiveTestSupport.openRoom();
        LiveTestSupport.layout(activity.getWindow().getDecorView());
        activity.doSendLove();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the recommended-anchors screen shown after sign-in. The recommend answer fills a list with
 * a tick box for each anchor. The enter button posts the ticked anchors to the batch follow
 * address as [source_id, source] pairs. The rcmd-follow setting is cleared as soon as the follow
 * is sent. A successful follow shows a toast, reads the account again and finishes the screen.
 */
package qsbk.app.remix.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.utils.AppSettings;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;

/** The anchors recommended after sign-in: the ticked ones are followed on entering. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFollowActivityTest {

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void enteringFollowsTheTickedAnchors() throws Exception {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        // Turned on before the screen opens so the test can see entering clear it.
        AppSettings.INSTANCE.setRcmdFollow(true);
        RecommendFollowActivity screen = Robolectric.buildActivity(RecommendFollowActivity.class).setup().get();
        StartSetup.answer("https://api.service.example/v1/user/newrecommend", "{\"err\":0,\"recom\":["
                + "{\"name\":\"主播甲\",\"source\":1,\"source_id\":11,\"fans_num\":5},"
                + "{\"name\":\"主播乙\",\"source\":1,\"source_id\":12,\"fans_num\":6}]}");
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Two rows for the two recommended anchors.
        assertEquals(2, list.getChildCount());
        ((CheckBox) StartSetup.row(list, "主播乙").findViewById(R.id.iv_choose)).setChecked(false);

        // The second anchor is unticked, so only source_id 11 should be sent.
        screen.findViewById(R.id.tv_enter).performClick();
        String url = "https://live.service.example/user/batchfollow";
        // Each pair is [source_id, source], here anchor 11 with source 1.
        assertEquals("[[11,1]]", StartSetup.body(url).getString("followlist"));
        // Already cleared before the follow answer arrives.
        assertFalse(AppSettings.INSTANCE.getRcmdFollow());
        StartSetup.answer(url, "{\"err\":0}");
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        StartSetup.answer("https://api.videoapp.example/v1/user/", "{\"err\":0}"); // the account read again
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTickChangedOnARowStaysWithItsAnchorWhenRowsAreReused() throws Exception {
        StartSetup.signIn(1001);
        StartSetup.holdRequests();
        RecommendFollowActivity screen = Robolectric.buildActivity(RecommendFollowActivity.class).setup().get();
        StringBuilder anchors = new StringBuilder();
        // Nine anchors with source_id 11 to 19, enough that scrolling makes the list reuse rows.
        for (int i = 1; i <= 9; i++) {
            anchors.append(i > 1 ? "," : "").append("{\"name\":\"主播").append(i).append("\",\"source\":1,\"source_id\":").append(10 + i).append("}");
        }
        StartSetup.answer("https://api.service.example/v1/user/newrecommend", "{\"err\":0,\"recom\":[" + anchors + "]}");
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        ((CheckBox) StartSetup.row(list, "主播2").findViewById(R.id.iv_choose)).setChecked(false);
        // down to the last row and back: the rows are bound again to other anchors
        list.scrollToPosition(8);
        // Each idle lets the list rebind its rows before the next scroll.
        StartSetup.idle();
        list.scrollToPosition(0);
        StartSetup.idle();

        screen.findViewById(R.id.tv_enter).performClick();
        // Eight pairs, every anchor except 12, because the untick stayed with its anchor and not
        // with the row view that later showed other anchors.
        assertEquals("[[11,1],[13,1],[14,1],[15,1],[16,1],[17,1],[18,1],[19,1]]",
                StartSetup.body("https://live.service.example/user/batchfollow").getString("followlist"));
    }
}

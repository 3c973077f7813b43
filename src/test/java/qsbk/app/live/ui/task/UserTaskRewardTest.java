/*
 * Drives the task screen through ExtraScreens: it opens the screen by route, answers its list
 * request with two daily tasks, lays out the pager's first page and that page's list, then taps
 * each row's action button. Tapping the first row must send a draw request with that task's
 * issueNo and type, toast the reward named in its desc, and fetch the list again. Tapping the
 * second row follows its chargelist jump and must start the pay screen, tagged with where it came
 * from.
 */
package qsbk.app.live.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.toolbox.JsonRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** A finished task's reward is claimed from its row; an open task leads to where it is done. */
@RunWith(RobolectricTestRunner.class)
public class UserTaskRewardTest {
    /**
     * The list endpoint serves two purposes: it answers the first fetch, and it is used later to
     * look up the refetch.
     */
    private static final String LIST = "https://live.app.example/usertask/list";

    @Test
    public void finishedTaskIsClaimedAndAnOpenOneLeadsToRecharge() {
        ExtraScreens.start();
        UserTaskActivity activity = ExtraScreens.open(ARouter.getInstance().build("/live/task"));
        ExtraScreens.answer(LIST, "{\"err\":0,\"pieceBalance\":0,\"piece4draw\":10,\"dailyTasks\":["
                + "{\"title\":\"送出礼物\",\"desc\":\"碎片x2\",\"count\":1,\"needCount\":1,\"status\":2,\"issueNo\":\"d1\",\"type\":3,\"cycleType\":1},"
                + "{\"title\":\"充值一次\",\"count\":0,\"needCount\":1,\"status\":1,\"jump\":{\"type\":\"chargelist\"}}]}");
        ViewPager pager = activity.findViewById(R.id.pager);
        // The pager is laid out before the list because the list only exists once the pager has
        // built its first page.
        ExtraScreens.layout(pager);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recycler_view);
        ExtraScreens.layout(list);

        // This request is kept so the later lookup can show that a new list request went out, not
        // the same one found again.
        JsonRequest<?> firstList = ExtraScreens.sent(LIST);
        list.getChildAt(0).findViewById(R.id.btn_action).performClick();
        JsonRequest<?> draw = ExtraScreens.sent("https://api.example/usertask/draw");
        assertEquals("d1", ExtraScreens.param(draw, "issueno"));
        // The task's numeric type field, 3, reaches the draw request as the taskTy param in string
        // form.
        assertEquals("3", ExtraScreens.param(draw, "taskTy"));
        ExtraScreens.answer("https://api.example/usertask/draw", "{\"err\":0}");
        assertEquals("领取成功，获得碎片x2", ShadowToast.getTextOfLatestToast());
        assertNotSame(firstList, ExtraScreens.sent(LIST)); // the list is asked for again

        list.getChildAt(1).findViewById(R.id.btn_action).performClick();
        Intent pay = ExtraScreens.started();
        assertEquals("qsbk.app.pay.ui.PayActivity", pay.getComponent().getClassName());
        assertEquals("我的任务", pay.getStringExtra("from"));
    }
}

/*
 * Checks that the task centre, once its task list request is answered, shows the piece balance
 * against the pieces needed for a draw, builds one pager tab each for newbie and daily tasks, and
 * writes each task row as its title with count over needCount. With pieceBalance 3 and piece4draw
 * 10 the reward text reads 3/10, and a daily task at 1 of 3 reads with (1/3) after its title. The
 * daily list is told apart from the newbie list only by its row count.
 */
package qsbk.app.live.ui.task;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;

/** The task centre asks for its task list and shows the answer: newbie and daily tabs, the piece balance, one row per task. */
@RunWith(RobolectricTestRunner.class)
public class UserTaskActivityTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Test
    public void taskListAnswerFillsTabsBalanceAndRows() throws Exception {
        LiveTestSupport.signIn(7, "小明");

        UserTaskActivity activity = Robolectric.buildActivity(UserTaskActivity.class).setup().get();
        // The full task list URL is answered; the newbie list holds one task and the daily list
        // two, one of them with status 2.
        LiveTestSupport.answer("https://live.app.example/usertask/list", "{\"err\":0,\"pieceBalance\":3,\"piece4draw\":10,"
                + "\"newbieTasks\":[{\"title\":\"绑定手机\",\"count\":0,\"needCount\":1,\"status\":0}],"
                + "\"dailyTasks\":[{\"title\":\"观看直播\",\"count\":1,\"needCount\":3,\"status\":0},"
                + "{\"title\":\"送出礼物\",\"count\":1,\"needCount\":1,\"status\":2}]}");

        assertEquals("3/10", ((TextView) activity.findViewById(R.id.tv_reward)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        // The daily list is the one with two rows, since the newbie list has only one.
        assertEquals("观看直播 (1/3)", firstTitleOfList(pager, 2));
    }

    /**
     * Searches only the pages the ViewPager has already created as children, picks the first whose
     * list adapter holds exactly rows items, lays it out so its row views exist, and returns the
     * first row's title; returns null if no page matches.
     */
    private static String firstTitleOfList(ViewPager pager, int rows) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows) {
                LiveTestSupport.layout(list);
                return ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
            }
        }
        return null;
    }
}

/*
 * Robolectric tests for the level pages and the level-up screen. The level activity is opened by
 * its router path and shows two fragments, one for the user and one for the anchor; both are
 * filled from the same expr reply, and the helpers page and text read their views.
 * UserLevelUpActivity shows the level and message it is launched with, and finishes when there is
 * no level. The last test waits for the values a newly signed-in account gets from served
 * endpoints.
 */
package qsbk.app.live.ui;

import qsbk.app.message.IMTestEnv;
import qsbk.app.live.LiveTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;
import qsbk.app.live.ui.fragment.LiveLevelOfAnchorFragment;
import qsbk.app.live.ui.fragment.LiveLevelOfUserFragment;
import qsbk.app.live.ui.user.UserLevelUpActivity;

/** The level page shows the user's and the anchor's level from one answer; a level-up is announced. */
@RunWith(RobolectricTestRunner.class)
public class LiveUserLevelActivityTest {

    @Before
    public void setUp() {
        ExtraScreens.start();
    }

    /**
     * Finds the fragment of the given type and fails with an AssertionError naming it, so a
     * missing page gives a clear failure.
     */
    private static View page(LiveUserLevelActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void userAndAnchorLevelsWithTheirProgress() {
        LiveUserLevelActivity activity = ExtraScreens.open(ARouter.getInstance().build("/live/level"));
        // The user has level 12 with 350 of 1000; the anchor part has level 0 with 20 of 100.
        ExtraScreens.answer("https://live.example/user/expr", "{\"err\":0,\"l\":12,\"e\":350,\"a\":1000,\"la\":0,\"ea\":20,\"eb\":100,"
                + "\"gift_level\":[{\"level\":20,\"name\":\"游戏礼物\"}]}");

        View user = page(activity, LiveLevelOfUserFragment.class);
        assertEquals("LV.12", text(user, R.id.live_level_frag_tv_big_curr_lv));
        // The next level is shown as the current one plus one, 12 to 13.
        assertEquals("LV.13", text(user, R.id.live_level_frag_tv_next_lv));
        assertEquals("350/1000", text(user, R.id.live_level_frag_tv_progress));
        RecyclerView privileges = user.findViewById(R.id.live_level_frag_rv_prv);
        assertEquals(6, privileges.getAdapter().getItemCount()); // no list from the server: the app's own
        // The user page shows the games lock.
        assertEquals(View.VISIBLE, user.findViewById(R.id.live_level_games_lock).getVisibility());

        View anchor = page(activity, LiveLevelOfAnchorFragment.class);
        // The big label shows level 0 as LV.1, while the small current label keeps LV.0.
        assertEquals("LV.1", text(anchor, R.id.live_level_frag_tv_big_curr_lv)); // level 0 shows as 1
        assertEquals("LV.0", text(anchor, R.id.live_level_frag_tv_curr_lv));
        assertEquals("20/100", text(anchor, R.id.live_level_frag_tv_progress));
        // The anchor page hides the games lock.
        assertEquals(View.GONE, anchor.findViewById(R.id.live_level_games_lock).getVisibility());
    }

    @Test
    public void levelUpIsShownAndANonLevelCloses() {
        // launch only starts an intent; the test opens the captured intent to create the page.
        UserLevelUpActivity.launch(RuntimeEnvironment.getApplication(), 8, "解锁新特权");
        UserLevelUpActivity up = ExtraScreens.open(ExtraScreens.started());
        assertEquals("LV.8", ((TextView) up.findViewById(R.id.level_tv)).getText().toString());
        assertEquals("解锁新特权", ((TextView) up.findViewById(R.id.msg_tv)).getText().toString());
        // The confirm button finishes the page.
        up.findViewById(R.id.confirm).performClick();
        assertTrue(up.isFinishing());

        // An intent with no level extras makes the page finish at once.
        UserLevelUpActivity none = ExtraScreens.open(new Intent(RuntimeEnvironment.getApplication(), UserLevelUpActivity.class));
        assertTrue(none.isFinishing());
    }

    @Test
    public void theServersSendTheNextLevelsExperience() throws Exception {
        LiveTestSupport.signInAtServers("升级");
        LiveUserLevelActivity activity = ExtraScreens.open(ARouter.getInstance().build("/live/level"));
        View user = page(activity, LiveLevelOfUserFragment.class);
        // A new account starts at 0 of 100 as a user and 0 of 1000 as an anchor; the replies
        // arrive asynchronously, so the test waits for the text.
        IMTestEnv.waitFor(() -> "0/100".equals(text(user, R.id.live_level_frag_tv_progress)));
        View anchor = page(activity, LiveLevelOfAnchorFragment.class);
        IMTestEnv.waitFor(() -> "0/1000".equals(text(anchor, R.id.live_level_frag_tv_progress)));
    }
}

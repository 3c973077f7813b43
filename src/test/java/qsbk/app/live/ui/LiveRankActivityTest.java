/*
 * Opens the site-wide gift rank screen through the signed-in user provider's toLiveRank, captures
 * it with ExtraScreens, and answers its two weekly rank requests. It checks the givers page's
 * first row, that tapping the row opens the user's page, and that the receivers page shows its
 * empty view when the list is empty.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** The site-wide gift ranks: who gave the most this week, which anchors received the most. */
@RunWith(RobolectricTestRunner.class)
public class LiveRankActivityTest {

    /**
     * Fragments are taken by index in the manager's list, 0 for givers and 1 for receivers, and
     * the main looper is idled so the rows are laid out before they are read.
     */
    private static View rows(LiveRankActivity activity, int page) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out in the window
        return list;
    }

    @Test
    public void weeklyRanksOfGiversAndAnchors() {
        ExtraScreens.start();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The rank screen is reached the way the app reaches it, from a plain host activity, and
        // ExtraScreens then opens the intent that was started.
        AppHelper.getInstance().getUserInfoProvider().toLiveRank(host);
        LiveRankActivity activity = ExtraScreens.open(ExtraScreens.started());
        assertTrue(activity.findViewById(R.id.ll_tab_gift_send).isSelected());

        ExtraScreens.answer("https://live.example/coupon/send/rank/week", "{\"err\":0,\"list\":["
                + "{\"r\":1,\"n\":\"土豪\",\"c\":999,\"l\":20,\"s\":1,\"b\":31,\"p\":31}]}");
        // The receivers' list is answered empty, which gives the receivers page its empty state.
        ExtraScreens.answer("https://live.example/coupon/receive/rank/week", "{\"err\":0,\"list\":[]}");
        RecyclerView givers = (RecyclerView) rows(activity, 0);
        View first = givers.getChildAt(0);
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("贡献 999", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        Finger.tap(first);
        // Tapping a row records a toUserPage call with the giver's name, and it is the first call
        // recorded.
        assertEquals("toUserPage 土豪", ExtraScreens.signedIn.calls.get(0));

        Finger.tap(activity.findViewById(R.id.ll_tab_gift_receive));
        assertTrue(activity.findViewById(R.id.ll_tab_gift_receive).isSelected());
        View anchors = activity.getSupportFragmentManager().getFragments().get(1).getView();
        // With no anchors, the empty view shows and the anchor rank block is hidden.
        assertEquals(View.VISIBLE, anchors.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, anchors.findViewById(R.id.ll_anchor_rank).getVisibility());
    }
}

/*
 * Robolectric tests for the anchor's wish. In the ExtraScreens tests, a viewer's room gets a wish
 * from a socket message or from its room data; opening the entrance sends a request whose reply
 * fills the WishDialog fragment, and helping it closes that dialog. The served tests run a
 * broadcasting room: one checks where the first-time wish guide sits against the entrance and the
 * admin button. The other posts a wish, then has a second account join over a socket and send
 * gifts, and waits for the wish's gift animation.
 */
package qsbk.app.live.ui;

import qsbk.app.core.Finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import qsbk.app.core.net.DomainConfig;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.wish.WishDialog;
import qsbk.app.live.ui.wish.widget.WishEntranceLabelView;

/** A viewer sees the anchor's wish come in, opens its progress and goes on to help it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomWishTest {
    /**
     * The rule from LiveTestSupport.releaseRequests() wraps every test in this class.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule rooms = LiveTestSupport.releaseRequests();

    /**
     * Returns null once the dialog is dismissed, which the first test relies on to check that
     * helping closes it.
     */
    private static WishDialog wishDialog(androidx.fragment.app.FragmentActivity room) {
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WishDialog) return (WishDialog) fragment;
        }
        return null;
    }

    @Test
    public void viewerOpensTheWishAndHelpsIt() {
        ExtraScreens.start();
        LivePullActivity room = ExtraScreens.room(null);
        ExtraScreens.answer(DomainConfig.getLiveDomain() + "/v1/live/config", "{\"err\":0,\"config\":{\"config_version\":7,"
                + "\"all_gift_data\":{\"5\":{\"gd\":5,\"gn\":\"小心心\",\"ig\":\"https://img.example/5.png\"}}}}");
        View entrance = room.findViewById(R.id.wish_anchor_view);

        // A wish for 10 of gift 5 with 3 already given makes the entrance visible.
        ExtraScreens.message(room, "{\"p\":160,\"m\":{\"wd\":[{\"gid\":5,\"cnt\":10,\"rwd\":\"唱首歌\",\"progress_cnt\":3}]}}");
        assertEquals(View.VISIBLE, entrance.getVisibility());
        Finger.tap(entrance);
        // Tapping the entrance asks for the wish details; the request carries t_id 77.
        assertEquals("77", ExtraScreens.param(ExtraScreens.sent("https://live.app.example/user/wished/gift"), "t_id"));
        // progress_cnt 3 of cnt 10 gives the progress text 3/10, and the gift's name comes from
        // the config fed above.
        ExtraScreens.answer("https://live.app.example/user/wished/gift", "{\"err\":0,\"assistRank\":[],"
                + "\"wish\":[{\"gid\":5,\"cnt\":10,\"rwd\":\"唱首歌\",\"progress_cnt\":3}]}");
        View dialog = wishDialog(room).getView();
        assertEquals("小心心", ((TextView) dialog.findViewById(R.id.tv_wish_item_gift_name)).getText().toString());
        assertEquals("完成进度 3/10", ((TextView) dialog.findViewById(R.id.tv_wish_progress_desc)).getText().toString());

        Finger.tap(dialog.findViewById(R.id.btn_wish_gift_assist));
        ExtraScreens.sent("");
        // Helping dismisses the dialog, so no WishDialog fragment is left.
        assertNull(wishDialog(room));
    }

    /** Against the stand-in servers: an anchor on air for the first time gets the wish guide, its words above the entrance, 管理 apart from it. */
    @Test
    public void theWishGuideSaysWhatToDoBesideTheEntrance() throws Exception {
        LiveTestSupport.standIn();
        LivePushActivity room = LiveTestSupport.onAirFirst();
        java.util.ArrayList<View> words = new java.util.ArrayList<>();
        // findViewsWithText appends matching views to the list, and the wait ends once one holding
        // the guide text exists.
        LiveTestSupport.await(() -> {
            room.getWindow().getDecorView().findViewsWithText(words, room.getString(R.string.live_guide_wish_gift), View.FIND_VIEWS_WITH_TEXT);
            return !words.isEmpty();
        });
        android.graphics.Rect said = new android.graphics.Rect(), at = new android.graphics.Rect(), admin = new android.graphics.Rect();
        assertTrue(words.get(0).getGlobalVisibleRect(said) && room.findViewById(R.id.wish_anchor_view).getGlobalVisibleRect(at));
        // The guide's bottom must be at or above the entrance's top, and its visible size must
        // equal the view's size, so it is not clipped.
        assertTrue(said + " above " + at, said.bottom <= at.top && said.height() == words.get(0).getHeight() && said.width() == words.get(0).getWidth());
        room.findViewById(R.id.btn_admin).getGlobalVisibleRect(admin);
        assertFalse(admin + " on " + at, android.graphics.Rect.intersects(admin, at)); // 管理 lies apart from the entrance the guide shows
    }

    @Test
    public void aViewerSeesTheAnchorsWishOnComingIn() {
        ExtraScreens.start();
        LivePullActivity room = ExtraScreens.room("{\"err\":0,\"roomID\":123,\"srvIP\":\"wss://socket.live.example/ws\","
                + "\"wish_info\":{\"wish\":[{\"gid\":5,\"cnt\":10,\"rwd\":\"唱首歌\",\"progress_cnt\":3}]}}");
        assertEquals(View.VISIBLE, room.findViewById(R.id.wish_anchor_view).getVisibility());
    }

    /** Against the stand-in servers: the anchor's wish entry, the wish reaching the room and a viewer's gifts fulfilling it. */
    @Test
    public void anchorWishesAndAViewerFulfilsIt() throws Exception {
        LiveTestSupport.standIn();
        LivePushActivity room = LiveTestSupport.onAir();
        WishEntranceLabelView entrance = room.findViewById(R.id.wish_anchor_view);
        LiveTestSupport.await(() -> entrance.getVisibility() == View.VISIBLE);
        Finger.tap(entrance); // 许愿, not 管理 beside it
        // The tap opens the wish dialog; it is dismissed so the wish can then be posted through
        // the API.
        wishDialog(room).dismiss();

        // The wish asks for 2 of gift 1.
        LiveTestSupport.api("https://live.app.example/user/wish/gift", "wish", "[{\"gid\":1,\"cnt\":2,\"rwd\":\"唱首歌\"}]");
        LiveTestSupport.await(() -> entrance.getMode() == 2);
        // A second account takes a seat in the same room and connects with its own token.
        JSONObject viewer = LiveTestSupport.account();
        JSONObject seat = LiveTestSupport.api("https://live.app.example/select", "room_id", String.valueOf(room.getRoomId()));
        // The values 1 and 2 sent here mirror the wish's gid and cnt.
        LiveTestSupport.socket(seat, viewer.getString("token"), new java.util.concurrent.CopyOnWriteArrayList<>())
                .send("{\"p\":6,\"m\":{\"g\":{\"i\":1},\"a\":2}}");
        LiveTestSupport.await(() -> room.findViewById(R.id.wish_gift_anim_view).getVisibility() == View.VISIBLE);
    }
}

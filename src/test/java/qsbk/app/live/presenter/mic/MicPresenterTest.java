/*
 * Covers the mic link from both sides. In the first test, p 52 frames drive a viewer's room: o 1
 * is an invite for the user id in m.i. The viewer answers o 4 to refuse or o 2 to accept, an o 2
 * from the anchor puts the viewer on the mic, and hanging up sends o 5. The second test runs an
 * anchor's room against LiveTestSupport's servers, with a separate socket acting as the viewer,
 * and repeats the ask, accept and end round twice on the same viewer.
 */
package qsbk.app.live.presenter.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.Finger;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.widget.UserCardDialog;

/** The anchor invites a viewer onto the mic (an invite for someone else is not shown): the viewer refuses, then answers the next invite by voice, is shown on the mic, and hangs up. The anchor asks a viewer up from their card in the online row, twice. */
@RunWith(RobolectricTestRunner.class)
public class MicPresenterTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "小明");
    }

    @Test
    public void invitedViewerRefusesThenJoinsByVoiceAndHangsUp() throws Exception {
        LivePullActivity room = LiveTestSupport.openRoom();
        List<JSONObject> frames = LiveTestSupport.connect(room);
        // an invite for another viewer is not for me
        LiveTestSupport.receive(room, "{\"p\":52,\"i\":77,\"m\":{\"o\":1,\"c\":\"ch1\",\"i\":8,\"s\":1}}");
        assertNull(ShadowDialog.getLatestDialog());
        LiveTestSupport.receive(room, "{\"p\":52,\"i\":77,\"m\":{\"o\":1,\"c\":\"ch1\",\"i\":7,\"s\":1}}");
        Dialog refused = ShadowDialog.getLatestDialog();
        Finger.tap(refused.findViewById(R.id.btn_mic_refuse));
        assertFalse(refused.isShowing());
        // Refusing sends o 4 and leaves the viewer off the mic.
        assertEquals(4, frames.get(frames.size() - 1).getJSONObject("m").getInt("o"));
        assertFalse(room.isMicConnecting());

        LiveTestSupport.receive(room, "{\"p\":52,\"i\":77,\"m\":{\"o\":1,\"c\":\"ch1\",\"i\":7,\"s\":1}}");
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        assertEquals("语音连麦", ((TextView) invite.findViewById(R.id.btn_mic_audio)).getText().toString());
        // Answering by voice sends o 2 on the invite's channel ch1.
        Finger.tap(invite.findViewById(R.id.btn_mic_audio));
        assertFalse(invite.isShowing());
        JSONObject answer = frames.get(frames.size() - 1);
        assertEquals(52, answer.getInt("p"));
        assertEquals(2, answer.getJSONObject("m").getInt("o"));
        assertEquals("ch1", answer.getJSONObject("m").getString("c"));

        // The anchor's o 2 for user 7 starts the link, and its n is the name shown on the mic.
        LiveTestSupport.receive(room, "{\"p\":52,\"i\":77,\"m\":{\"o\":2,\"c\":\"ch1\",\"i\":7,\"s\":1,\"n\":\"小明\"}}");
        assertTrue(room.isMicConnecting());
        assertEquals("小明", ((TextView) room.findViewById(R.id.mic_user_name)).getText().toString());
        View close = room.findViewById(R.id.mic_user_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Hanging up asks first; the confirm is a DialogFragment tagged "DialogFragment" that
        // exists only after the looper runs.
        close.performClick();
        LiveTestSupport.idle();
        DialogFragment confirm = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        confirm.getDialog().findViewById(R.id.positive).performClick();
        LiveTestSupport.idle();
        // Confirming sends o 5 and ends the link.
        assertEquals(5, frames.get(frames.size() - 1).getJSONObject("m").getInt("o"));
        assertFalse(room.isMicConnecting());
    }

    /** Against the stand-in servers: the anchor opens a viewer's card from the online row and asks them up; the viewer takes it and ends it; a second link connects as the first did. */
    @Test
    public void theAnchorAsksAViewerUpFromTheOnlineRowTwice() throws Exception {
        LiveTestSupport.standIn();
        LivePushActivity room = LiveTestSupport.onAir();
        JSONObject viewer = LiveTestSupport.account();
        // seat is the answer of the select lookup for the anchor's room; the viewer's socket uses
        // it together with the account's token.
        JSONObject seat = LiveTestSupport.api("https://live.app.example/select", "room_id", String.valueOf(room.getRoomId()));
        // The socket's thread appends while the test thread streams the list, so a copy-on-write
        // list avoids concurrent-modification failures.
        List<JSONObject> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        okhttp3.WebSocket socket = LiveTestSupport.socket(seat, viewer.getString("token"), heard);
        RecyclerView online = room.findViewById(R.id.live_online_user);
        // Waits until the viewer is the single entry in the online row.
        LiveTestSupport.await(() -> LiveTestSupport.layout(online).getChildCount() == 1);
        for (int link = 1; link <= 2; link++) {
            online.getChildAt(0).performClick();
            Dialog card = ShadowDialog.getLatestDialog();
            assertTrue(card instanceof UserCardDialog && card.isShowing());
            card.findViewById(R.id.btn_mic_connect).performClick();
            // The number of invites heard (p 52, o 1) must equal the round number, so round 2
            // proves a fresh invite was sent; asks copies link because the lambda needs an
            // effectively final value.
            int asks = link;
            LiveTestSupport.await(() -> heard.stream().filter(m -> m.optInt("p") == 52 && m.optJSONObject("m").optInt("o") == 1).count() == asks);
            // The viewer's o 2 accepts and its o 5 ends; the room must go onto and off the mic in
            // each round.
            socket.send("{\"p\":52,\"m\":{\"o\":2}}");
            LiveTestSupport.await(room::isMicConnecting);
            socket.send("{\"p\":52,\"m\":{\"o\":5}}");
            LiveTestSupport.await(() -> !room.isMicConnecting());
        }
        socket.close(1000, null);
    }
}

/*
 * Runs the anchor's side of a PK through p 111 and p 112 socket frames and through the PK list
 * dialog. The PK template takes the step ps. An invite has ps 1, a refusal answers ps 5, and
 * acceptance answers ps 4, echoing the inviter's ii and the r value. An incoming ps 4 switches the
 * room to PK mode. A p 112 frame with ps 6 starts the countdown from pl seconds, and ending
 * through doPk's confirm sends ps 12. The list test answers /pk/getMatcher and checks a row's
 * invite (ps 1 to ri) and the random match (ps 17).
 */
package qsbk.app.live.presenter.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.remix.StartSetup;

/** Another anchor invites the live anchor to a PK (the refuse button counts down): refusing and accepting answer over the socket, and the server's go splits the room into the two anchors' sides and counts the PK's minutes down, and the anchor ends it. The PK list names the anchors to invite, a row's button invites one, and its button starts a random match. */
@RunWith(RobolectricTestRunner.class)
public class PkPresenterTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    /**
     * %d takes the step ps; the inviter is anchor 90, 对手, in room 900, and the invitee is the
     * signed-in anchor 7 in room 555.
     */
    private static final String PK = "{\"p\":111,\"i\":90,\"m\":{\"ps\":%d,\"c\":\"pk1\",\"ii\":90,\"is\":1,\"ir\":900,\"in\":\"对手\",\"ia\":\"\","
            + "\"ri\":7,\"rs\":1,\"rr\":555,\"pl\":10,\"r\":33}}";

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "主播");
    }

    @Test
    public void aRefusedInviteAnswersNoAndAnAcceptedOneSplitsTheRoom() throws Exception {
        LivePushActivity room = LiveTestSupport.startBroadcast();
        List<JSONObject> frames = LiveTestSupport.connect(room);
        LiveTestSupport.receive(room, String.format(PK, 1));
        Dialog refused = ShadowDialog.getLatestDialog();
        Finger.tap(refused.findViewById(R.id.reject));
        assertFalse(refused.isShowing());
        // Refusing answers ps 5 and closes the dialog.
        assertEquals(5, frames.get(frames.size() - 1).getJSONObject("m").getInt("ps"));

        LiveTestSupport.receive(room, String.format(PK, 1));
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("对手", ((TextView) invite.findViewById(R.id.name)).getText().toString());
        // The refuse button shows a countdown of 10; accepting answers ps 4 with the inviter's ii
        // 90 and the invite's r 33.
        assertEquals("拒绝(10)", ((TextView) invite.findViewById(R.id.reject)).getText().toString());
        Finger.tap(invite.findViewById(R.id.accept));
        JSONObject accept = frames.get(frames.size() - 1);
        assertEquals(111, accept.getInt("p"));
        assertEquals(4, accept.getJSONObject("m").getInt("ps"));
        assertEquals(90, accept.getJSONObject("m").getLong("ii"));
        assertEquals(33, accept.getJSONObject("m").getLong("r"));

        // A ps 4 frame closes the invite, switches the room to PK mode and shows the other
        // anchor's name.
        LiveTestSupport.receive(room, String.format(PK, 4));
        assertFalse(invite.isShowing());
        assertTrue(room.isInPkMode());
        assertEquals("对手", ((TextView) room.findViewById(R.id.tv_pk_name_other)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_pk_info_other).getVisibility());
        android.view.ViewGroup screen = room.findViewById(R.id.container); // the PK bar lies over the room's chat
        // A child later in container draws above earlier ones, so the PK bar lies over
        // layout_content.
        assertTrue(screen.indexOfChild(room.findViewById(R.id.pk_container)) > screen.indexOfChild(room.findViewById(R.id.layout_content)));
        Finger.tap(room.findViewById(R.id.tv_noble_count_pk)); // the room's nobles, in the bar under the videos
        assertTrue(ShadowDialog.getLatestDialog() instanceof qsbk.app.live.ui.noble.NobleListDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // the server's go: five minutes left
        LiveTestSupport.receive(room, "{\"p\":112,\"m\":{\"ps\":6,\"pl\":300,\"c\":\"pk1\",\"ii\":90,\"is\":1,\"ir\":900,\"in\":\"对手\","
                + "\"ri\":7,\"rs\":1,\"rr\":555,\"r\":33}}");
        // pl 300 seconds is five minutes, shown as 00:05:0x; only the prefix is checked because a
        // second may pass before the text is read.
        assertTrue(((TextView) room.findViewById(R.id.tv_pk_time_left)).getText().toString().startsWith("PK进行中 00:05:0"));

        // ending it early loses it, and the anchor may think again
        room.doPk();
        LiveTestSupport.idle();
        Dialog close = ShadowDialog.getLatestDialog();
        assertEquals("提前结束PK将判负", ((TextView) close.findViewById(qsbk.app.core.R.id.message)).getText().toString());
        LiveTestSupport.layout(close.getWindow().getDecorView());
        Finger.tap(close.findViewById(qsbk.app.core.R.id.negative));
        // The negative button keeps the PK running.
        assertFalse(close.isShowing());
        assertTrue(room.isInPkMode());
        room.doPk(); // the room's PK button ends it
        LiveTestSupport.idle();
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        // Confirming the end sends ps 12.
        assertEquals(12, frames.get(frames.size() - 1).getJSONObject("m").getInt("ps"));
    }

    @Test
    public void theListShowsWhoToInviteAndTheButtonStartsAMatch() throws Exception {
        LivePushActivity room = LiveTestSupport.startBroadcast();
        List<JSONObject> frames = LiveTestSupport.connect(room);
        room.doPk();
        Dialog list = ShadowDialog.getLatestDialog();
        LiveTestSupport.answer("/pk/getMatcher", "{\"err\":0,\"msg\":[{\"AnchorId\":90,\"AnchorSource\":1,\"Name\":\"对手\",\"room_id\":900}]}");
        LiveTestSupport.idle();
        View row = ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildAt(0);
        // A matcher row shows the anchor's Name and the invite label.
        assertEquals(List.of("对手", "发起PK"), StartSetup.texts(row));
        Finger.tap(row.findViewById(R.id.tv_action));
        assertFalse(list.isShowing());
        JSONObject invite = frames.get(frames.size() - 1).getJSONObject("m");
        assertEquals(1, invite.getInt("ps"));
        // The row's invite goes as ps 1 to ri 90, the row's AnchorId.
        assertEquals(90, invite.getLong("ri"));

        room.doPk();
        list = ShadowDialog.getLatestDialog();
        LiveTestSupport.answer("/pk/getMatcher", "{\"err\":0,\"msg\":[{\"AnchorId\":90,\"AnchorSource\":1,\"Name\":\"对手\",\"room_id\":900}]}");
        LiveTestSupport.idle();
        Finger.tap(list.findViewById(R.id.btn_pk_match));
        assertFalse(list.isShowing());
        // The match button sends ps 17 and the status reads 匹配中….
        assertEquals(17, frames.get(frames.size() - 1).getJSONObject("m").getInt("ps"));
        assertEquals("匹配中…", ((TextView) room.findViewById(R.id.tv_pk_status)).getText().toString());
    }

    @Test
    public void theInviterIsToldTheInviteWasAccepted() throws Exception {
        LivePushActivity room = LiveTestSupport.startBroadcast();
        LiveTestSupport.connect(room);
        // Here the signed-in anchor 7 is the inviter (ii 7) and 90 the invitee, so ps 4 tells the
        // inviter that the invite was accepted.
        LiveTestSupport.receive(room, "{\"p\":111,\"i\":90,\"m\":{\"ps\":4,\"c\":\"pk1\",\"ii\":7,\"is\":1,\"ir\":555,\"in\":\"主播\","
                + "\"ri\":90,\"rs\":1,\"rr\":900,\"rn\":\"对手\",\"pl\":10,\"r\":33}}");
        assertEquals("对方已接受PK", ShadowToast.getTextOfLatestToast());
    }
}

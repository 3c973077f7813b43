/*
 * Checks red envelopes by feeding socket frames through LiveTestSupport.receive and reading the
 * room's outgoing frames from the list connect returns. A p 98 frame adds an envelope. The rob
 * button sends p 101. A p 102 frame with the same envelope id shows the amount won and marks the
 * envelope robbed. An envelope's wait counts from its t time. For sending, the config set before
 * the broadcast supplies the envelope item. A send goes out only once the pass-phrase fits and the
 * balance covers the item's coins.
 */
package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.RedEnvelopeItem;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

/** A red envelope sent in the room shows; robbing it sends a rob over the socket, and the result marks it robbed; its wait counts from when it came. The anchor sends one from 更多 and 红包: it takes its coins and a pass-phrase of at most ten characters. */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopesPresenterTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    /**
     * Envelope 88 from user 50 (土豪) with pass-phrase 发财, 500 coins and a wait l of 0, so it can be
     * robbed at once.
     */
    private static final String ENVELOPE = "{\"p\":98,\"i\":50,\"m\":{\"ei\":[{\"i\":88,\"p\":\"发财\",\"c\":500,\"l\":0,"
            + "\"u\":{\"i\":50,\"n\":\"土豪\",\"a\":\"\"}}]}}";

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "小明");
    }

    @Test
    public void envelopeIsRobbedAndTheResultShows() throws Exception {
        LivePullActivity room = LiveTestSupport.openRoom();
        // The returned list grows with each frame the room sends, so its last entry is the latest
        // send.
        List<JSONObject> frames = LiveTestSupport.connect(room);
        LiveTestSupport.receive(room, ENVELOPE);
        View envelope = room.findViewById(R.id.fl_red_envelopes);
        assertEquals(View.VISIBLE, envelope.getVisibility());
        // An envelope with nothing left to wait shows the rob label.
        assertEquals(room.getString(R.string.live_red_envelopes_rob),
                ((TextView) room.findViewById(R.id.tv_red_envelopes_status)).getText().toString());

        Finger.tap(envelope);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("土豪", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        // Robbing closes the dialog and sends p 101 from the signed-in user 7.
        Finger.tap(dialog.findViewById(R.id.btn_rob));
        assertFalse(dialog.isShowing());
        JSONObject rob = frames.get(frames.size() - 1);
        assertEquals(101, rob.getInt("p"));
        assertEquals(7, rob.getLong("i"));

        // p 102 addressed to user 7 for envelope 88 carries c 20, the amount the result dialog
        // shows.
        LiveTestSupport.receive(room, "{\"p\":102,\"i\":7,\"m\":{\"i\":88,\"c\":20}}");
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals("20", ((TextView) result.findViewById(R.id.tv_diamond)).getText().toString());
        assertEquals(room.getString(R.string.live_red_envelopes_robed),
                ((TextView) room.findViewById(R.id.tv_red_envelopes_status)).getText().toString());
        Finger.tap(result.findViewById(R.id.btn_view_others)); // who else robbed it
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_record).getVisibility());
        Finger.tap(result.findViewById(R.id.iv_up));

        // a robbed envelope does not open again
        result.dismiss();
        Finger.tap(envelope);
        // Tapping a robbed envelope builds no new dialog, so the result dialog is still the
        // latest.
        assertSame(result, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEnvelopeOpensWhenItsSecondsSinceItCameHaveRunOut() throws Exception {
        LivePullActivity room = LiveTestSupport.openRoom();
        LiveTestSupport.connect(room);
        // sent with ten seconds to wait, ten seconds ago
        LiveTestSupport.receive(room, ENVELOPE.replace("\"i\":88", "\"i\":89").replace("\"l\":0", "\"l\":10").replace("\"i\":50,\"m\"",
                "\"i\":50,\"t\":" + (System.currentTimeMillis() - 10000) + ",\"m\""));
        Finger.tap(room.findViewById(R.id.fl_red_envelopes));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btn_rob).isEnabled());
        assertEquals(room.getString(R.string.live_red_envelopes_rob), ((TextView) dialog.findViewById(R.id.btn_rob)).getText().toString());
    }

    @Test
    public void sendingAnEnvelopeNeedsItsCoins() throws Exception {
        // One item: id 1, 500 coins, size 10, with envelopes enabled.
        RedEnvelopesConfig redEnvelopes = new RedEnvelopesConfig();
        RedEnvelopeItem item = new RedEnvelopeItem();
        item.id = 1;
        item.coin = 500;
        item.size = 10;
        redEnvelopes.items = Collections.singletonList(item);
        redEnvelopes.enable = true;
        ConfigResponse config = new ConfigResponse();
        config.redPkgConfig = redEnvelopes;
        // The config is set before startBroadcast so the anchor's room starts with it.
        LiveTestSupport.config(config);
        qsbk.app.live.ui.LivePushActivity room = LiveTestSupport.startBroadcast();
        List<JSONObject> frames = LiveTestSupport.connect(room);
        // Counting frames first lets the blocked send below be proven by the count staying the
        // same.
        int before = frames.size();

        // 499 is one coin short of the item's 500.
        AppHelper.getInstance().getUserInfoProvider().setBalance(499, 0);
        Finger.tap(room.findViewById(R.id.btn_more)); // the anchor's 更多, then its 红包
        LiveTestSupport.idle();
        // The envelope entry is the sixth child of the more panel's list; its label is checked
        // before it is tapped.
        View red = ((androidx.recyclerview.widget.RecyclerView) room.findViewById(R.id.rv_content)).getChildAt(5);
        assertEquals(room.getString(R.string.live_red_envelopes_title), ((TextView) red.findViewById(R.id.desc)).getText().toString());
        Finger.tap(red);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LiveTestSupport.idle();
        ((EditText) dialog.findViewById(R.id.tv_pwd)).setText("恭喜发财大吉大利万事如意");
        Finger.tap(dialog.findViewById(R.id.btn_send));
        assertEquals("口令最多10个字", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.tv_pwd)).setText("恭喜发财");
        // A valid pass-phrase with only 499 coins leaves the dialog open and sends no frame.
        Finger.tap(dialog.findViewById(R.id.btn_send));
        assertTrue(dialog.isShowing());
        assertEquals(before, frames.size());

        AppHelper.getInstance().getUserInfoProvider().setBalance(500, 0);
        // At exactly 500 the send goes out: m carries the pass-phrase p, item id ii 1 and coins c
        // 500.
        Finger.tap(dialog.findViewById(R.id.btn_send));
        assertFalse(dialog.isShowing());
        JSONObject send = frames.get(frames.size() - 1).getJSONObject("m");
        assertEquals("恭喜发财", send.getString("p"));
        assertEquals(1, send.getLong("ii"));
        assertEquals(500, send.getLong("c"));
    }
}

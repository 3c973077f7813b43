package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.presenter.websocket.OvoWebSocketPresenter;

/** An anchor with the call privilege opens a call room, waits, and picks up a user's call. */
@RunWith(RobolectricTestRunner.class)
public class OvoAnchorActivityTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        LiveTestSupport.signIn(9, "小美").headUrl = "https://img.example/9.jpg";
        AppCheckUtils.setReviewState(false); // the app's review check has answered: out of review
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void anchorOpensTheCallRoomAndPicksUpACall() throws Exception {
        Activity invite = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/ovo/new").navigation(invite);
        OvoAnchorActivity room = Robolectric.buildActivity(OvoAnchorActivity.class, LiveTestSupport.started(invite)).setup().get();
        // the set-up page loads the anchor's call status: may take calls, no room yet
        LiveTestSupport.answer("/v1/onematch/anchor/info", "{\"err\":0,\"room_id\":0,\"price\":60,\"privilege\":1,\"call_on_hold\":0}");
        LiveTestSupport.answer("/v1/onematch/anchor/prepare4date", "{\"err\":0,\"data1v1\":{\"cover\":\"https://img.example/9.jpg\","
                + "\"tips\":\"等待中\",\"income\":12.5,\"my_price\":60}}");
        Finger.tap(room.findViewById(R.id.btn_start));
        JsonRequest<?> create = LiveTestSupport.request("/v1/onematch/create1v1");
        assertEquals("video", LiveTestSupport.body(create).getString("chat_type"));
        LiveTestSupport.answer("/v1/onematch/create1v1", "{\"err\":0,\"roomID\":900,\"srvIP\":\"socket.example:8443\"}");
        assertEquals(900, OvoHelper.getRoomId());
        List<JSONObject> frames = LiveTestSupport.connect(room);
        assertEquals(4, frames.get(0).getJSONObject("m").getInt("p"));

        // a user calls: it rings, the anchor picks up and the call is on
        LiveTestSupport.receive(room, "{\"p\":122,\"i\":7,\"m\":{\"p\":2,\"i\":56,\"t\":30,\"c\":9,\"s\":1,\"a\":7,\"o\":1,\"n\":\"小明\"}}");
        assertEquals("对方邀请你通话", ((android.widget.TextView) room.findViewById(R.id.tv_anchor_info)).getText().toString());
        View accept = room.findViewById(R.id.btn_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        Finger.tap(accept);
        JSONObject pickUp = frames.get(frames.size() - 1).getJSONObject("m");
        assertEquals(3, pickUp.getInt("p"));
        assertEquals(56, pickUp.getLong("i"));
        LiveTestSupport.receive(room, "{\"p\":122,\"i\":7,\"m\":{\"p\":3,\"l\":\"ch900\",\"i\":56,\"m\":1,\"w\":2,\"c\":9,\"s\":1,\"a\":7,\"o\":1}}");
        assertTrue(((OvoWebSocketPresenter) LiveTestSupport.presenter(room)).isOnCall());
    }

    /** A ring that opens the anchor's page reads the called side's text and offers the pick-up. */
    @Test
    public void aRingThatOpensThePageIsTheCalledSides() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/ovo/new").withString("from", "websocket").navigation(from);
        OvoAnchorActivity room = Robolectric.buildActivity(OvoAnchorActivity.class, LiveTestSupport.started(from)).setup().get();
        assertEquals("对方邀请你通话", ((android.widget.TextView) room.findViewById(R.id.tv_anchor_info)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.btn_accept).getVisibility());
    }

    /** An anchor whose call room is still open (from an earlier run), known at the start or heard of from the servers, joins it. */
    @Test
    public void anAnchorWithARoomLeftOpenJoinsIt() throws Exception {
        for (long stored : new long[]{0, 900}) {
            OvoHelper.updateRoomId(stored);
            qsbk.app.live.oneonone.OneOnOneRoom.create(false); // a new run holds no anchor's room channel
            Activity invite = Robolectric.buildActivity(Activity.class).setup().get();
            ARouter.getInstance().build("/ovo/new").navigation(invite);
            LiveTestSupport.open(OvoAnchorActivity.class, LiveTestSupport.started(invite));
            String status = "{\"err\":0,\"room_id\":900,\"price\":60,\"privilege\":1,\"call_on_hold\":0}";
            LiveTestSupport.answer("/v1/onematch/anchor/info", status); // the set-up page's
            LiveTestSupport.answer("/v1/onematch/anchor/info", status); // the socket's
            LiveTestSupport.await(() -> LiveTestSupport.request("/v1/onematch/select1v1") != null); // the socket asks for its room
            JsonRequest<?> select = LiveTestSupport.request("/v1/onematch/select1v1");
            select.cancel();
            assertEquals("900", android.net.Uri.parse(select.getUrl()).getQueryParameter("room_id"));
        }
    }

    /** On the set-up page the anchor turns call-on-hold on (the call room is made first) and off (the room is closed after), then closes the settings. */
    @Test
    public void anchorTurnsCallOnHoldOnAndOff() throws Exception {
        Activity invite = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/ovo/new").navigation(invite);
        OvoAnchorActivity room = Robolectric.buildActivity(OvoAnchorActivity.class, LiveTestSupport.started(invite)).setup().get();
        LiveTestSupport.answer("/v1/onematch/anchor/prepare4date", "{\"err\":0,\"data1v1\":{\"tips\":\"等待中\",\"my_price\":60,"
                + "\"callOnHoldIntro\":\"开启后可接听视频来电\"}}");
        Finger.tap(room.findViewById(R.id.btn_setting));
        View onHold = room.findViewById(R.id.btn_status);
        Finger.tap(onHold);
        LiveTestSupport.answer("/v1/onematch/create1v1", "{\"err\":0,\"roomID\":900,\"srvIP\":\"socket.example:8443\"}");
        assertEquals("1", LiveTestSupport.body(LiveTestSupport.request("/call_on_hold/switch")).getString("call_on_hold"));
        LiveTestSupport.answer("/call_on_hold/switch", "{\"err\":0}");
        assertTrue(OvoHelper.isCallOnHold());

        Finger.tap(onHold);
        assertEquals("0", LiveTestSupport.body(LiveTestSupport.request("/call_on_hold/switch")).getString("call_on_hold"));
        LiveTestSupport.answer("/call_on_hold/switch", "{\"err\":0}");
        LiveTestSupport.answer("/v1/onematch/close1v1", "{\"err\":0}");
        assertEquals(false, OvoHelper.isCallOnHold());
        assertEquals(0, OvoHelper.getRoomId());

        Finger.tap(room.findViewById(R.id.btn_close)); // closes the settings, not the page
        assertEquals(View.GONE, room.findViewById(R.id.container_setting).getVisibility());
        assertTrue(room.findViewById(R.id.btn_start).isShown());
    }

    /**
     * Against the stand-in servers, whose one-on-one anchors (test.sh) hold the phone 13800000035: the anchor,
     * newly started and then with the room left open, picks up a user's call and it connects.
     */
    @Test
    public void anAnchorPicksUpAUsersCallAtTheServers() throws Exception {
        qsbk.app.core.TestUser me = LiveTestSupport.standIn("13800000035");
        for (boolean leftOpen : new boolean[]{false, true}) {
            OvoHelper.updateRoomId(0); // a new run stores no room
            qsbk.app.live.oneonone.OneOnOneRoom.create(false);
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            ARouter.getInstance().build("/ovo/new").navigation(from);
            OvoAnchorActivity room = LiveTestSupport.open(OvoAnchorActivity.class, LiveTestSupport.started(from));
            OvoWebSocketPresenter socket = (OvoWebSocketPresenter) LiveTestSupport.presenter(room);
            if (!leftOpen) {
                // the set-up page is loaded and the anchor's status (its privilege) is in: before it, 开始 does nothing
                LiveTestSupport.await(() -> ((android.widget.TextView) room.findViewById(R.id.tv_start_tips)).length() > 0 && OvoHelper.hasPrivilege());
                Finger.tap(room.findViewById(R.id.btn_start));
            }
            LiveTestSupport.await(socket::isConnected);
            // a user calls the anchor from their own client
            String token = me.token;
            me.token = LiveTestSupport.account().getString("token");
            JSONObject call = LiveTestSupport.api("https://live.example/v1/onematch/select1v1", "room_id", String.valueOf(OvoHelper.getRoomId()));
            String caller = me.token;
            me.token = token;
            List<JSONObject> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
            okhttp3.WebSocket user = new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url("wss://" + call.getString("srvIP")
                    + "/access1v1?room_id=" + call.getLong("roomID") + "&token=" + caller).build(), new okhttp3.WebSocketListener() {
                @Override public void onMessage(okhttp3.WebSocket webSocket, String text) {
                    try {
                        heard.add(new JSONObject(text).getJSONObject("m"));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            user.send("{\"p\":121,\"m\":{\"p\":1,\"c\":" + me.me.getOriginId() + ",\"t\":1}}");
            View accept = room.findViewById(R.id.btn_accept);
            LiveTestSupport.await(() -> "对方邀请你通话".contentEquals(((android.widget.TextView) room.findViewById(R.id.tv_anchor_info)).getText())); // it rings
            // a heartbeat while it rings: the servers' answer agrees, so the anchor's socket doesn't ask again where the call stands
            java.util.Queue<Object> sent = socket.getAttachedWebSocketHandler().getSentQueue(); // what the socket sent
            sent.clear();
            LiveTestSupport.idleFor(20000);
            for (int i = 0; i < 5; i++) {
                Thread.sleep(100);
                LiveTestSupport.idle();
            }
            assertTrue(sent.stream().noneMatch(f -> ((qsbk.app.live.model.LiveDialRequestMessage) f).content.type == 4));
            Finger.tap(accept);
            LiveTestSupport.await(socket::isOnCall);
            LiveTestSupport.await(() -> heard.stream().anyMatch(m -> m.optInt("p") == 3));
            user.close(1000, null);
            socket.disconnect(); // the run ends with its room open
        }
        LiveTestSupport.api("https://live.example/v1/onematch/close1v1"); // and then it is closed, for the tests after
    }

    /** Against the stand-in servers: an account they hold as no one-on-one anchor is asked to apply at 开始. */
    @Test
    public void anAccountWithoutThePrivilegeIsAskedToApply() throws Exception {
        LiveTestSupport.standIn();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/ovo/new").navigation(from);
        OvoAnchorActivity room = LiveTestSupport.open(OvoAnchorActivity.class, LiveTestSupport.started(from));
        LiveTestSupport.await(() -> ((android.widget.TextView) room.findViewById(R.id.tv_start_tips)).length() > 0); // its set-up page is loaded
        Finger.tap(room.findViewById(R.id.btn_start));
        android.content.Intent apply = LiveTestSupport.started(room);
        assertEquals(OvoApplyForPrivilegeActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("你还没有视频聊天权限，请通过$意见反馈$申请开通", apply.getStringExtra("content"));
    }
}

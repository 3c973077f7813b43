package qsbk.app.live.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.remix.StartSetup;

/** A follower opens an audio room from a push: the seats fill from the socket, the notice shows, and accepting the host's invite asks for a seat. The owner's more menu names its items, and the owner edits the room's caption from its card and the notice from the gift count. A listener asks for the seat they tap, and the owner lets them up from the request panel. */
@RunWith(RobolectricTestRunner.class)
public class AudioRoomActivityTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "小明");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** The audio room of the given user, opened as a push opens it, with its detail answered. */
    private static AudioRoomActivity open(String userId, String author) throws Exception {
        Activity notice = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/audio/detail").withString("userId", userId).navigation(notice);
        AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, LiveTestSupport.started(notice)).setup().get();
        LiveTestSupport.answer("/v1/live/detail", "{\"err\":0,\"room_id\":321,\"room_type\":1,\"status\":1,\"content\":\"一起聊天\","
                + "\"author\":" + author + "}");
        return room;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as a phone measures it: the seats' height
    public void seatsFillTheNoticeShowsAndTheHostsInviteAsksForAMic() throws Exception {
        AudioRoomActivity room = open("77", "{\"id\":77,\"source\":2,\"source_id\":77,\"name\":\"主持\"}");
        LiveTestSupport.idleFor(1000); // the room looks its socket up
        LiveTestSupport.answer("/select", "{\"err\":0,\"roomID\":321,\"srvIP\":\"socket.example:8443\",\"audio_info\":{\"intro\":\"周五唱歌夜\"}}");
        List<JSONObject> frames = LiveTestSupport.connect(room);
        LiveTestSupport.receive(room, "{\"p\":211,\"i\":77,\"m\":{\"ms\":[{\"d\":77,\"s\":2,\"m\":1,\"u\":{\"i\":77,\"n\":\"主持\"}},"
                + "{\"d\":50,\"s\":2,\"m\":1,\"u\":{\"i\":50,\"n\":\"小红\"}},null]}}");
        LiveTestSupport.idleFor(1000); // the room shows its queued messages
        assertEquals("小红", ((TextView) room.findViewById(R.id.view_audio_mic_1).findViewById(R.id.tv_audio_mic_name)).getText().toString());
        assertNull(((AudioMicView) room.findViewById(R.id.view_audio_mic_2)).getLiveUser());
        View fifth = room.findViewById(R.id.view_audio_mic_5);
        int[] seat = new int[2], chat = new int[2];
        fifth.getLocationInWindow(seat);
        room.findViewById(R.id.chat_container).getLocationInWindow(chat);
        assertTrue(seat[1] + fifth.getHeight() <= chat[1]); // the chat lies under the seats, not over the second row's names
        assertEquals(List.of("说点什么…", "连麦"), StartSetup.texts(room.findViewById(R.id.ll_action))); // the bar's controls say what they do

        Finger.tap(room.findViewById(R.id.tv_gift_count_total));
        AudioRoomNoticeActivity shown = Robolectric.buildActivity(AudioRoomNoticeActivity.class, LiveTestSupport.started(room)).setup().get();
        assertEquals("周五唱歌夜", ((TextView) shown.findViewById(R.id.content_tv)).getText().toString());

        // the host invites the room onto the mic: accepting asks for a seat
        LiveTestSupport.receive(room, "{\"p\":212,\"i\":77,\"m\":{}}");
        LiveTestSupport.idleFor(1000);
        DialogFragment invite = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("audio_invite_mic");
        Finger.tap(invite.getDialog().findViewById(R.id.positive));
        JSONObject ask = frames.get(frames.size() - 1);
        assertEquals(212, ask.getInt("p"));
        assertEquals(7, ask.getJSONObject("m").getLong("u"));
    }

    @Test
    public void theOwnersMoreMenuNamesItsItemsAndTheCaptionIsEdited() throws Exception {
        AudioRoomActivity room = open("7", "{\"id\":7,\"source\":1,\"source_id\":7,\"name\":\"小明\"}");
        Finger.tap(room.findViewById(R.id.btn_more));
        android.app.Dialog more = ShadowDialog.getLatestDialog();
        assertEquals(List.of("主持", "关闭房间"), StartSetup.texts((View) more.findViewById(R.id.tv_more_close).getParent()));
        more.dismiss();

        // the room's card, from the top bar: its 编辑 edits the caption
        Thread.sleep(500); // a tap after the last one (quicker ones are taken as a double tap)
        Finger.tap(room.findViewById(R.id.ll_live_user_info));
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        Finger.tap(card.findViewById(R.id.tv_audio_room_modify));
        assertEquals(false, card.isShowing());
        AudioRoomNoticeActivity edit = Robolectric.buildActivity(AudioRoomNoticeActivity.class, LiveTestSupport.started(room)).setup().get();
        assertEquals("完成", ((TextView) edit.findViewById(R.id.confirm)).getText().toString());
        ((EditText) edit.findViewById(R.id.content)).setText("周五唱歌");
        Finger.tap(edit.findViewById(R.id.confirm));
        assertEquals("周五唱歌", LiveTestSupport.body(LiveTestSupport.answer("/audio/room/intro/modify", "{\"err\":0}")).getString("intro"));

        // the notice, from the gift count under the top bar: 编辑公告, then 完成
        LiveTestSupport.idleFor(1000); // the room looks its socket up
        LiveTestSupport.answer("/select", "{\"err\":0,\"roomID\":321,\"srvIP\":\"socket.example:8443\",\"audio_info\":{\"intro\":\"周五唱歌夜\"}}");
        Thread.sleep(500); // a tap after the last one (quicker ones are taken as a double tap)
        Finger.tap(room.findViewById(R.id.tv_gift_count_total));
        AudioRoomNoticeActivity notice = Robolectric.buildActivity(AudioRoomNoticeActivity.class, LiveTestSupport.started(room)).setup().get();
        TextView confirm = notice.findViewById(R.id.confirm);
        assertEquals("编辑公告", confirm.getText().toString());
        Finger.tap(confirm);
        ((EditText) notice.findViewById(R.id.content)).setText("周六唱歌夜");
        Finger.tap(confirm);
        JSONObject intro = LiveTestSupport.body(LiveTestSupport.request("/audio/room/intro/modify"));
        assertEquals("intro", intro.getString("type"));
        assertEquals("周六唱歌夜", intro.getString("intro"));
    }

    /** Against the stand-in servers: the owner holds the emcee seat; the notice opens; a listener's 连麦 is let up to a free seat. */
    @Test
    public void theOwnerHoldsTheEmceeSeatAndTheNoticeOpens() throws Exception {
        qsbk.app.core.TestUser me = LiveTestSupport.standIn();
        JSONObject owner = LiveTestSupport.anchorRoom(me, 1);
        List<JSONObject> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        okhttp3.WebSocket emceeSocket = LiveTestSupport.socket(owner, owner.getString("token"), heard);
        LiveTestSupport.await(() -> !heard.isEmpty());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/audio/detail").withString("userId", owner.getJSONObject("author").getString("id")).navigation(from);
        AudioRoomActivity room = LiveTestSupport.open(AudioRoomActivity.class, LiveTestSupport.started(from));
        AudioMicView emcee = room.findViewById(R.id.view_audio_mic_0);
        LiveTestSupport.await(() -> emcee.getLiveUser() != null);
        assertEquals(owner.getJSONObject("author").getLong("id"), emcee.getLiveUser().getOriginId());
        Finger.tap(room.findViewById(R.id.tv_gift_count_total));
        Intent next = LiveTestSupport.started(room);
        if (FullScreenWebActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = LiveTestSupport.started(room); // the first top-up page (61) a new account is shown on coming in, before or after
        }
        assertEquals(AudioRoomNoticeActivity.class.getName(), next.getComponent().getClassName());

        // 连麦 names no seat: the emcee hears the ask and lets the listener up
        Thread.sleep(500); // a tap after the last one (quicker ones are taken as a double tap)
        Finger.tap(room.findViewById(R.id.btn_mic_request));
        LiveTestSupport.idle();
        Finger.tap(((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("audio_request_mic")).getDialog().findViewById(R.id.positive));
        LiveTestSupport.await(() -> heard.stream().anyMatch(f -> f.optInt("p") == 203));
        JSONObject ask = heard.stream().filter(f -> f.optInt("p") == 203).findFirst().get().getJSONObject("m");
        emceeSocket.send("{\"p\":203,\"m\":{\"i\":" + ask.getInt("i") + ",\"u\":" + ask.getLong("u") + ",\"s\":" + ask.getLong("s") + "}}");
        AudioMicView seat = room.findViewById(R.id.view_audio_mic_1);
        LiveTestSupport.await(() -> seat.getLiveUser() != null);
        assertEquals(me.me.getOriginId(), seat.getLiveUser().getOriginId());
    }

    /** Against the stand-in servers: a listener taps seat 3 and asks for it; the owner lets them up and they sit there. */
    @Test
    public void aListenerAsksForTheSeatTheyTap() throws Exception {
        qsbk.app.core.TestUser me = LiveTestSupport.standIn();
        JSONObject owner = LiveTestSupport.anchorRoom(me, 1);
        List<JSONObject> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        okhttp3.WebSocket ownerSocket = LiveTestSupport.socket(owner, owner.getString("token"), heard);
        LiveTestSupport.await(() -> !heard.isEmpty());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/audio/detail").withString("userId", owner.getJSONObject("author").getString("id")).navigation(from);
        AudioRoomActivity room = LiveTestSupport.open(AudioRoomActivity.class, LiveTestSupport.started(from));
        LiveTestSupport.await(() -> ((AudioMicView) room.findViewById(R.id.view_audio_mic_0)).getLiveUser() != null);

        Finger.tap(room.findViewById(R.id.view_audio_mic_3));
        LiveTestSupport.idle();
        DialogFragment ask = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("audio_request_mic");
        assertEquals("确定向主持申请上麦吗？", ((android.widget.TextView) ask.getDialog().findViewById(R.id.message)).getText().toString());
        Finger.tap(ask.getDialog().findViewById(R.id.positive));
        LiveTestSupport.await(() -> heard.stream().anyMatch(m -> m.optInt("p") == 203));
        JSONObject request = heard.stream().filter(m -> m.optInt("p") == 203).findFirst().get().getJSONObject("m");
        assertEquals(3, request.getInt("i"));
        ownerSocket.send("{\"p\":203,\"m\":{\"i\":3,\"u\":" + me.me.id + "}}");
        AudioMicView third = room.findViewById(R.id.view_audio_mic_3);
        LiveTestSupport.await(() -> third.getLiveUser() != null && third.getLiveUser().getOriginId() == me.me.id);
        ownerSocket.close(1000, null);
    }

    /** Against the stand-in servers: the owner's request panel stays hidden until a listener asks for seat 3; 同意 lets them up. */
    @Test
    public void theOwnerLetsAListenerUpFromTheRequestPanel() throws Exception {
        LiveTestSupport.standIn();
        JSONObject made = LiveTestSupport.api("https://api.live.example/v1/live/stream/new", "content", "一起聊天", "contact_type", "1");
        qsbk.app.core.model.CommonVideo live = qsbk.app.core.utils.AppHelper.fromJson(made.toString(), qsbk.app.core.model.CommonVideo.class);
        live.roomType = 1; // as the start screen opens the room it made
        live.streamId = made.optString("stream_id");
        live.rtmpLiveUrl = made.optString("rtmp_publish_url");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        qsbk.app.core.utils.AppHelper.getInstance().getUserInfoProvider().toLive(from, live);
        AudioRoomActivity room = LiveTestSupport.open(AudioRoomActivity.class, LiveTestSupport.started(from));
        LiveTestSupport.await(() -> ((AudioMicView) room.findViewById(R.id.view_audio_mic_0)).getLiveUser() != null);
        View panel = room.findViewById(R.id.container_mic_request);
        assertEquals(View.GONE, panel.getVisibility());

        JSONObject listener = LiveTestSupport.account();
        JSONObject seat = LiveTestSupport.api("https://live.app.example/select", "room_id", String.valueOf(room.getRoomId()));
        okhttp3.WebSocket socket = LiveTestSupport.socket(seat, listener.getString("token"), new java.util.concurrent.CopyOnWriteArrayList<>());
        LiveTestSupport.framesAtTheLoopersPace(); // frames at the looper's pace: the request's countdown (20 s) runs as on a device
        socket.send("{\"p\":203,\"m\":{\"i\":3}}");
        LiveTestSupport.await(() -> panel.getVisibility() == View.VISIBLE);
        LiveTestSupport.await(() -> panel.getTranslationY() == 0); // it slides in
        Finger.tap(panel.findViewById(R.id.btn_mic_ignore)); // 忽略: the panel goes, no one comes up
        LiveTestSupport.await(() -> panel.getVisibility() == View.GONE);
        assertNull(((AudioMicView) room.findViewById(R.id.view_audio_mic_3)).getLiveUser());
        socket.send("{\"p\":203,\"m\":{\"i\":3}}");
        LiveTestSupport.await(() -> panel.getVisibility() == View.VISIBLE);
        LiveTestSupport.await(() -> panel.getTranslationY() == 0);
        assertEquals("申请上3号麦", ((TextView) panel.findViewById(R.id.tv_mic_tips)).getText().toString());
        assertEquals("忽略", ((TextView) panel.findViewById(R.id.btn_mic_ignore)).getText().toString());
        TextView accept = panel.findViewById(R.id.btn_mic_accept);
        assertEquals("同意", accept.getText().toString());
        Finger.tap(accept);
        long listenerId = listener.getJSONObject("user").getLong("id");
        AudioMicView third = room.findViewById(R.id.view_audio_mic_3);
        LiveTestSupport.await(() -> third.getLiveUser() != null && third.getLiveUser().getOriginId() == listenerId);
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);

        // the owner mutes their seat, then closes the room: they leave the emcee seat
        AudioMicView emcee = room.findViewById(R.id.view_audio_mic_0);
        boolean muted = emcee.isMute();
        Finger.tap(room.findViewById(R.id.btn_mic));
        LiveTestSupport.await(() -> emcee.isMute() != muted);
        Thread.sleep(500); // a tap after the last one (quicker ones are taken as a double tap)
        Finger.tap(room.findViewById(R.id.btn_more));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_more_close));
        Finger.tap(((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("audio_close_room")).getDialog().findViewById(R.id.positive));
        LiveTestSupport.await(() -> emcee.getLiveUser() == null);
        LiveTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AudioRoomOwnerEndDialog && ShadowDialog.getLatestDialog().isShowing());
        socket.close(1000, null);
    }
}

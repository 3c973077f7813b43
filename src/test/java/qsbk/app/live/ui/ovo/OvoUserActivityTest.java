/*
 * Drives the user side of one-on-one calls: the call page opened through the router, the
 * recommended anchor, the pre-call check, dialling over the socket, pick-up, hang-up, the closing
 * bill, and the grade, report and leave-message dialogs. Most tests answer each request by hand
 * through LiveTestSupport and push socket frames into the page, then read the frames and request
 * bodies the page sent back. Two tests talk to real servers instead, briefly swapping another
 * account's token into the shared test user and restoring it afterwards. A pre-call check refused
 * with -510 leads to the leave-message page, whose dialog either sends a chosen message or follows
 * the anchor.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.presenter.websocket.OvoWebSocketPresenter;

/** A user calls the anchor the call page recommends: the call is checked, dialled over the socket, talked and hung up, and the user reports and grades it; a busy anchor is left a message. */
@RunWith(RobolectricTestRunner.class)
public class OvoUserActivityTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        // User 7 is the caller in every hand-answered test; the anchor in those answers is always
        // 9, which is why 9 turns up as c, to_id, anchor_source_id and f_uid.
        LiveTestSupport.signIn(7, "小明");
        AppCheckUtils.setReviewState(false); // the app's review check has answered: out of review
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recommendedAnchorIsCalledTalkedToAndGraded() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The router starts the call page from a bare activity; started(list) yields the intent it
        // sent, which then builds OvoUserActivity with type 1 and the entry name.
        ARouter.getInstance().build("/ovo/detail").withInt("type", 1).withString("from", "ovo_list_entry").navigation(list);
        OvoUserActivity call = LiveTestSupport.open(OvoUserActivity.class, LiveTestSupport.started(list)); // ended with the test: the call it stays on after its end posts nothing into the next test
        // The recommend answer names anchor 9 in room 900; that 9 comes back as c in the dial
        // frame below.
        LiveTestSupport.answer("/v1/onematch/recommend", "{\"err\":0,\"stream_type\":1,\"recommend_list\":{\"room_id\":900,\"price\":60,"
                + "\"status\":1,\"author\":{\"id\":9,\"source\":1,\"source_id\":9,\"name\":\"小美\"}}}");
        Finger.tap(call.findViewById(R.id.btn_start));
        // The call is checked before dialling: only after call/valid and select1v1 (room 900 and
        // its socket address) are answered does connect return the frames the page sends.
        LiveTestSupport.answer("/v1/onematch/call/valid", "{\"err\":0}");
        LiveTestSupport.answer("/v1/onematch/select1v1", "{\"err\":0,\"roomID\":900,\"srvIP\":\"socket.example:8443\"}");
        // The first frame sent is the dial: p 1 with c 9.
        List<JSONObject> frames = LiveTestSupport.connect(call);
        JSONObject dial = frames.get(0).getJSONObject("m");
        assertEquals(1, dial.getInt("p"));
        assertEquals(9, dial.getLong("c"));

        // the anchor picks up: the call is on
        LiveTestSupport.receive(call, "{\"p\":122,\"i\":9,\"m\":{\"p\":3,\"l\":\"ch900\",\"i\":55,\"m\":1,\"w\":2,\"c\":9,\"s\":1,\"a\":7,\"o\":1}}");
        OvoWebSocketPresenter socket = (OvoWebSocketPresenter) LiveTestSupport.presenter(call);
        assertTrue(socket.isOnCall());
        // Closing while on a call does not hang up by itself; it opens the dialog tagged
        // ovo_close_dialog, and only its positive button sends the hang-up frame.
        Finger.tap(call.findViewById(R.id.btn_close)); // hung up on a call: after its confirmation
        Finger.tap(((androidx.fragment.app.DialogFragment) call.getSupportFragmentManager().findFragmentByTag("ovo_close_dialog")).getDialog().findViewById(R.id.positive));
        // The last frame sent is the hang-up, p 2, carrying round 55, the i of the pick-up frame
        // received above.
        JSONObject hangUp = frames.get(frames.size() - 1).getJSONObject("m");
        assertEquals(2, hangUp.getInt("p"));
        assertEquals(55, hangUp.getLong("i"));

        // the server closes the round with its bill: the user grades the anchor
        LiveTestSupport.receive(call, "{\"p\":122,\"i\":9,\"m\":{\"p\":5,\"i\":55,\"t\":125,\"f\":120,\"g\":20,\"c\":9,\"s\":1}}");
        // The p 5 frame closing the round opens the grade dialog; its g of 20 is shown in the pay
        // description, with the title and unit as asserted.
        Dialog grade = ShadowDialog.getLatestDialog();
        assertTrue(grade.isShowing());
        assertEquals("其中礼物20钻石", ((TextView) grade.findViewById(R.id.tv_pay_desc)).getText().toString());
        assertEquals("本次消费", ((TextView) grade.findViewById(R.id.tv_pay_title)).getText().toString()); // what the user paid, in 钻石
        assertEquals("钻石", ((TextView) grade.findViewById(R.id.tv_pay_unit)).getText().toString());
        // the user reports the anchor from the grade sheet
        Finger.tap(grade.findViewById(R.id.tv_report));
        // The report dialog opened from the grade sheet is now the latest dialog; its fourth
        // button sends that reason's text as comment, with round 55 as a string.
        Dialog report = ShadowDialog.getLatestDialog();
        Finger.tap(report.findViewById(R.id.btn_report_4));
        JsonRequest<?> reported = LiveTestSupport.request("/v1/onematch/user/report");
        assertEquals("广告诈骗", LiveTestSupport.body(reported).getString("comment"));
        assertEquals("55", LiveTestSupport.body(reported).getString("round_id"));
        LiveTestSupport.answer("/v1/onematch/user/report", "{\"err\":0}");
        // A report accepted with err 0 closes only the report dialog; the grade sheet stays open
        // for the score.
        assertFalse(report.isShowing());

        // Star five sends score "5", round "55" and to_id "9", all as strings; err 0 then closes
        // the grade sheet.
        Finger.tap(grade.findViewById(R.id.iv_grade_5));
        Finger.tap(grade.findViewById(R.id.tv_submit));
        JsonRequest<?> mark = LiveTestSupport.request("/v1/onematch/user/mark");
        assertEquals("5", LiveTestSupport.body(mark).getString("score"));
        assertEquals("55", LiveTestSupport.body(mark).getString("round_id"));
        assertEquals("9", LiveTestSupport.body(mark).getString("to_id"));
        LiveTestSupport.answer("/v1/onematch/user/mark", "{\"err\":0}");
        assertFalse(grade.isShowing());
    }

    /** A report the server refuses shows its reason and leaves the sheet open. */
    @Test
    public void aRefusedReportIsNotShownAsDone() throws Exception {
        // The report dialog is built on its own over a bare activity for round 55; idle lets its
        // show() finish before the tap.
        OvoReportDialog report = new OvoReportDialog(Robolectric.buildActivity(Activity.class).setup().get(), 55, null);
        report.show();
        LiveTestSupport.idle();
        Finger.tap(report.findViewById(R.id.btn_report_4));
        // With err -1 the toast shows err_msg and the dialog stays showing, unlike the err 0 path
        // in the test above.
        LiveTestSupport.answer("/v1/onematch/user/report", "{\"err\":-1,\"err_msg\":\"举报太频繁\"}");
        assertEquals("举报太频繁", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isShowing());
    }

    /** Against the stand-in servers: a call hung up before the anchor answers offers another anchor who takes calls. */
    @Test
    public void aCallHungUpUnansweredOffersAnotherAnchor() throws Exception {
        // Two more accounts go on air first, so once the first anchor rung is hung up on there is
        // still another anchor to offer.
        qsbk.app.core.TestUser me = LiveTestSupport.standIn();
        long first = onAirForCalls(me), second = onAirForCalls(me);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/ovo/detail").withInt("type", 1).withString("from", "ovo_list_entry").navigation(list);
        OvoUserActivity call = LiveTestSupport.open(OvoUserActivity.class, LiveTestSupport.started(list));
        // Polls until the server's match has filled mOvo.author; tapping start before that has no
        // anchor to call.
        LiveTestSupport.await(() -> call.mOvo != null && call.mOvo.author != null); // the servers' match
        Finger.tap(call.findViewById(R.id.btn_start));
        OvoWebSocketPresenter socket = (OvoWebSocketPresenter) LiveTestSupport.presenter(call);
        LiveTestSupport.await(socket::isRingingOrCalling);
        // Read only after ringing starts, since the match may be asked for again before the tap;
        // the expected offer is whichever of the two was not rung.
        long called = call.mOvo.author.getOriginId(); // the one rung (the match may be asked for again before the tap)
        Finger.tap(call.findViewById(R.id.btn_hand_off));
        android.content.Intent offer = null;
        // Up to 100 rounds of a 50 ms sleep and 100 ms of idling; an activity started that is not
        // ChooseAnchorActivity is dropped and polling goes on.
        for (int i = 0; i < 100 && offer == null; i++) {
            Thread.sleep(50); // the servers answer on another thread
            LiveTestSupport.idleFor(100);
            offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            offer = offer != null && offer.getComponent().getClassName().endsWith("ChooseAnchorActivity") ? offer : null;
        }
        List<qsbk.app.live.model.RecommendUser> offered = (List<qsbk.app.live.model.RecommendUser>) offer.getSerializableExtra("user");
        assertEquals(1, offered.size());
        // For example, if first is rung then second must be the single offer, and the other way
        // round.
        assertEquals(called == first ? second : first, offered.get(0).author.getOriginId());

        // the user picks the offered anchor: a call page opens for them
        qsbk.app.live.ui.share.ChooseAnchorActivity choose = LiveTestSupport.open(qsbk.app.live.ui.share.ChooseAnchorActivity.class, offer);
        // Calling the first offered row shows OvoTypeDialog once the call is checked and priced;
        // choosing video then starts OvoUserActivity from the chooser.
        Finger.tap(choose.recyclerView.getChildAt(0).findViewById(R.id.anchor_call));
        LiveTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof OvoTypeDialog); // the call is checked and priced
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ovo_type_dialog_ll_video));
        android.content.Intent picked = null;
        // Same bounded polling, this time on the chooser's own started activities, since the
        // router's interceptors finish on other threads.
        for (int i = 0; i < 100 && picked == null; i++) {
            Thread.sleep(50); // ARouter's interceptors run on its own threads
            LiveTestSupport.idleFor(100);
            picked = shadowOf(choose).getNextStartedActivity();
        }
        assertEquals(OvoUserActivity.class.getName(), picked.getComponent().getClassName());
        // The new page's data extra must carry the offered anchor, so the pick reaches the page
        // unchanged.
        assertEquals(offered.get(0).author.getOriginId(), ((qsbk.app.core.model.Ovo) picked.getSerializableExtra("data")).author.getOriginId());
    }

    /** Another account goes on air for calls at the stand-in servers, its socket in its call room: its id. */
    private static long onAirForCalls(qsbk.app.core.TestUser me) throws Exception {
        // The current token is saved, another account's token is used to create a video room and
        // join its socket, then the saved token is put back so later requests go out as the test's
        // own user.
        String token = me.token;
        me.token = LiveTestSupport.account().getString("token");
        JSONObject room = LiveTestSupport.api("https://live.videochat.example/v1/onematch/create1v1", "chat_type", "video");
        List<JSONObject> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        LiveTestSupport.socket(room, me.token, heard);
        me.token = token;
        // Returns only once the room socket has heard its first frame, then hands back the room
        // author's id for comparison with the one rung.
        LiveTestSupport.await(() -> !heard.isEmpty());
        return room.getJSONObject("author").getLong("id");
    }

    @Test
    public void aBusyAnchorIsLeftAMessageInstead() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/ovo/detail").withInt("type", 1).withString("from", "ovo_list_entry").navigation(list);
        OvoUserActivity call = Robolectric.buildActivity(OvoUserActivity.class, LiveTestSupport.started(list)).setup().get();
        LiveTestSupport.answer("/v1/onematch/recommend", "{\"err\":0,\"recommend_list\":{\"room_id\":900,\"price\":60,"
                + "\"status\":1,\"author\":{\"id\":9,\"source\":1,\"source_id\":9,\"name\":\"小美\"}}}");
        Finger.tap(call.findViewById(R.id.btn_start));
        // err -510 makes the call page start OvoLeaveMsgActivity instead of dialling; the next
        // line builds that page from the intent it started.
        LiveTestSupport.answer("/v1/onematch/call/valid", "{\"err\":-510,\"err_msg\":\"主播正忙\"}");

        OvoLeaveMsgActivity host = Robolectric.buildActivity(OvoLeaveMsgActivity.class, LiveTestSupport.started(call)).setup().get();
        // anchor_message becomes the dialog title and the first user_message fills the field; the
        // rest appear in a popup list under it.
        LiveTestSupport.answer("/v1/onematch/leave_message/info", "{\"err\":0,\"anchor_message\":\"我在忙，给我留言吧\","
                + "\"user_message\":[\"想和你聊聊\",\"等你上线\"]}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("我在忙，给我留言吧", ((TextView) dialog.findViewById(R.id.ovo_message_dialog_tv_title)).getText().toString());
        TextView message = dialog.findViewById(R.id.ovo_leave_msg_dialog_tv_msg);
        assertEquals("想和你聊聊", message.getText().toString());
        // the other message is picked from the list under the field
        Finger.tap(message);
        // The popup's content is a RecyclerView that needs a layout pass before its first row, the
        // other message, can be tapped.
        RecyclerView others = LiveTestSupport.layout((RecyclerView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView());
        Finger.tap(others.getChildAt(0));
        assertEquals("等你上线", message.getText().toString());

        // Send posts the chosen message with anchor_source_id 9; on err 0 a success toast shows
        // and the host page finishes.
        Finger.tap(dialog.findViewById(R.id.ovo_leave_msg_dialog_btn_send));
        JsonRequest<?> send = LiveTestSupport.request("/v1/onematch/leave_message/send");
        assertEquals("等你上线", LiveTestSupport.body(send).getString("message"));
        assertEquals("9", LiveTestSupport.body(send).getString("anchor_source_id"));
        LiveTestSupport.answer("/v1/onematch/leave_message/send", "{\"err\":0}");
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
    }

    @Test
    public void theMessageDialogsFollowButtonFollowsTheBusyAnchor() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/ovo/detail").withInt("type", 1).withString("from", "ovo_list_entry").navigation(list);
        OvoUserActivity call = Robolectric.buildActivity(OvoUserActivity.class, LiveTestSupport.started(list)).setup().get();
        LiveTestSupport.answer("/v1/onematch/recommend", "{\"err\":0,\"recommend_list\":{\"room_id\":900,\"price\":60,"
                + "\"status\":1,\"author\":{\"id\":9,\"source\":1,\"source_id\":9,\"name\":\"小美\",\"is_follow\":false}}}");
        Finger.tap(call.findViewById(R.id.btn_start));
        LiveTestSupport.answer("/v1/onematch/call/valid", "{\"err\":-510,\"err_msg\":\"主播正忙\"}");
        Robolectric.buildActivity(OvoLeaveMsgActivity.class, LiveTestSupport.started(call)).setup();
        // An info answer with no messages still opens the dialog with its follow button.
        LiveTestSupport.answer("/v1/onematch/leave_message/info", "{\"err\":0}");

        // the user (7) follows the anchor (9) from the message dialog
        View follow = ShadowDialog.getLatestDialog().findViewById(R.id.ovo_leave_msg_dialog_btn_follow);
        Finger.tap(follow);
        assertEquals("9", LiveTestSupport.body(LiveTestSupport.request("/user/follow")).getString("f_uid"));
        LiveTestSupport.answer("/user/follow", "{\"err\":0,\"is_follow\":true}");
        // Once the follow answer reports is_follow true, the button becomes INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, follow.getVisibility());
    }
}

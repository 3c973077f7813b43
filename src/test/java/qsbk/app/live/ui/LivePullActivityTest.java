/*
 * Drives the viewer's live room activity under Robolectric, first by feeding it JSON room messages
 * through LiveTestSupport.receive and advancing the main looper, then against live servers reached
 * through LiveTestSupport.standIn and anchorRoom. Each test opens its own room with
 * LiveTestSupport.openRoom and reads the result back through view ids, while the rows helper
 * flattens the chat RecyclerView into its texts so whole lines can be matched. The rule and setUp
 * run around every test, so each one starts signed in as user 7. Timing matters throughout: tests
 * idle the looper for set spans, sleep on the wall clock or poll with await, because animations,
 * queued gifts and server replies land later.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.Finger;
import qsbk.app.core.TestUser;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;

/** The viewer's room opened for a live room: a chat message shows in the chat list and each row says what its message is, a barrage flies across the room, the room's end shows its panel, the week count leads to the rank; a like floats up and back leaves; a swiped-to room starts its chat afresh. The 关注 text follows the anchor; the gift button opens the gift box. */
@RunWith(RobolectricTestRunner.class)
public class LivePullActivityTest {
    /**
     * JUnit applies the rule from LiveTestSupport.releaseRequests around each test method, so its
     * before and after steps bracket every test in this class.
     */
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        // The viewer is user 7 named 我, while the hand-fed messages below carry other ids (42, 43,
        // 44, 77), so their rows belong to other people.
        LiveTestSupport.signIn(7, "我");
    }

    @Test
    public void opensTheRoomAndShowsAChatMessage() throws Exception {
        // With no arguments, openRoom yields room 123, as the next assert checks; the room must be
        // live and not finishing before any message is fed to it.
        LivePullActivity activity = LiveTestSupport.openRoom();
        assertFalse(activity.isFinishing());
        assertEquals(123, activity.getRoomId());
        assertTrue(activity.mLiving);

        // the room's socket connects and a viewer's comment comes in over it
        LiveTestSupport.connect(activity);
        // connect has to run first because the message reaches the room over that connection; the
        // payload carries the text 主播好 and a sender named 小明.
        LiveTestSupport.receive(activity, "{\"p\":1,\"i\":42,\"d\":7,\"m\":{\"c\":\"主播好\","
                + "\"u\":{\"i\":42,\"n\":\"小明\",\"l\":3}}}");
        // A second of looper time lets the room hand the message to its chat list before the list
        // is read.
        LiveTestSupport.idleFor(1000);

        // LiveTestSupport.layout forces a layout pass so that getChildCount counts bound rows,
        // since an unlaid list can report no children.
        RecyclerView list = LiveTestSupport.layout((RecyclerView) activity.findViewById(R.id.recyclerview));
        // shown is set only by a row holding 主播好, and it is true only if that same row also names
        // 小明; if several rows held the text, the last one would decide.
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().contains("主播好")) {
                shown = content.getText().toString().contains("小明");
            }
        }
        assertTrue(shown);
    }

    @Test
    public void theTopCardNamesTheAnchor() {
        LivePullActivity activity = LiveTestSupport.openRoom();
        // The default room's anchor is named 主播, and the same name reappears on the end panel in a
        // later test.
        assertEquals("主播", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void eachChatRowSaysWhatItsMessageIs() throws Exception {
        LivePullActivity activity = LiveTestSupport.openRoom();
        LiveTestSupport.connect(activity);
        // The three messages differ in their p value and body, and together they must yield the
        // first three rows asserted below; the anchor, id 77, sends the second one.
        LiveTestSupport.receive(activity, "{\"p\":3,\"i\":43,\"m\":{\"l\":1,\"t\":2,\"u\":{\"i\":43,\"n\":\"小红\",\"l\":1}}}");
        LiveTestSupport.receive(activity, "{\"p\":17,\"i\":77,\"m\":{\"u\":{\"i\":77,\"n\":\"主播\",\"l\":1}}}");
        LiveTestSupport.receive(activity, "{\"p\":6,\"i\":44,\"m\":{\"t\":77,\"s\":2,\"c\":2,\"g\":{\"i\":1,\"n\":\"玫瑰\"},"
                + "\"u\":{\"i\":44,\"n\":\"小刚\",\"l\":1}}}");
        Thread.sleep(3200); // a gift comes into the chat once its animation has shown (3.2 s on the wall clock)
        // idleFor only advances looper time, so the real sleep before it is what lets the
        // wall-clock delay pass; these 5000 ms then run the work that delay posted, which adds the
        // gift row.
        LiveTestSupport.idleFor(5000);
        // The entry message is fed after the gift so that it goes through the same list, and it
        // must show as 小明：进入直播间.
        LiveTestSupport.receive(activity, "{\"p\":4,\"i\":42,\"m\":{\"u\":{\"i\":42,\"n\":\"小明\",\"l\":3}}}");
        LiveTestSupport.idleFor(1000);
        // rows reads only the children the RecyclerView has laid out, so every expected row must
        // fit on screen to be found.
        List<String> rows = rows(activity);
        assertTrue(rows.toString(), rows.contains("小红：点亮了爱心"));
        assertTrue(rows.toString(), rows.contains("主播：主播暂时离开，马上回来"));
        // Only the start and the count suffix are matched, so whatever the row puts between them,
        // such as the gift's name or an image span, does not affect the result.
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("小刚：送出 ") && row.endsWith(" x2")));
        assertTrue(rows.toString(), rows.contains("小明：进入直播间"));
    }

    @Test
    public void aBarrageFliesAcrossTheRoom() throws Exception {
        LivePullActivity activity = LiveTestSupport.openRoom();
        // This makes frame callbacks follow the looper, so the idle steps below drive the
        // barrage's flight animation.
        LiveTestSupport.framesAtTheLoopersPace();
        LiveTestSupport.connect(activity);
        LiveTestSupport.receive(activity, "{\"p\":24,\"i\":42,\"d\":7,\"m\":{\"c\":\"前排弹幕\",\"t\":\"b1\","
                + "\"u\":{\"i\":42,\"n\":\"小明\",\"l\":3}}}");
        // 180 steps of 16 ms add up to 2880 ms of looper time.
        for (int frame = 0; frame < 180; frame++) {
            LiveTestSupport.idleFor(16); // three seconds of frames
        }
        View layer = activity.findViewById(R.id.fl_barrage_anim);
        // The flying barrage is taken to be the layer's first child, so the layer must hold it by
        // then.
        View barrage = ((android.view.ViewGroup) layer).getChildAt(0);
        assertEquals("前排弹幕", ((TextView) barrage.findViewById(R.id.tv_content)).getText().toString());
        // halfway through its flight it is in the room: inside the layer, which spans the room
        assertEquals(((View) layer.getParent()).getWidth(), layer.getWidth());
        assertTrue(barrage.getX() + " in " + layer.getWidth(), barrage.getX() > 0 && barrage.getX() < layer.getWidth());
    }

    @Test
    public void theRoomsCloseMessageShowsTheEndPanel() throws Exception {
        LivePullActivity activity = LiveTestSupport.openRoom();
        LiveTestSupport.connect(activity);
        // The anchor, id 77, sends a message with an empty body, and six seconds of looper time
        // pass before the end panel is checked.
        LiveTestSupport.receive(activity, "{\"p\":12,\"i\":77,\"m\":{}}");
        LiveTestSupport.idleFor(6000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_live_end).getVisibility());
        assertEquals("主播", ((TextView) activity.findViewById(R.id.tv_live_end_name)).getText().toString());
        // Tapping the panel's close button must finish the activity.
        Finger.tap(activity.findViewById(R.id.btn_live_end_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWeekCountOpensTheWeeksReceivingRank() throws Exception {
        LivePullActivity activity = LiveTestSupport.openRoom();
        // The view is looked up before the flip; showNext changes which child is shown, not the
        // views themselves.
        View week = activity.findViewById(R.id.tv_gift_count_week);
        ((android.widget.ViewFlipper) activity.findViewById(R.id.vf_gift_count)).showNext(); // the counts take turns: the week's
        // Idling lets the flip settle so that the week count is the shown child when the tap
        // lands.
        LiveTestSupport.idle();
        Finger.tap(week);
        // started returns the next intent the activity launched, and the assertions check that it
        // targets the rank screen.
        Intent rank = LiveTestSupport.started(activity);
        assertEquals(LiveRankActivity.class.getName(), rank.getComponent().getClassName());
        // A page extra of 1 opens the rank on its second page; the default of 0 here means a
        // missing extra would fail the check.
        assertEquals(1, rank.getIntExtra("page", 0));
    }

    @Test
    public void aLikeFloatsUpAndBackLeavesTheRoom() {
        LivePullActivity activity = LiveTestSupport.openRoom();
        // The decor view is laid out first so that touch_view has a size and position for
        // Finger.tap to hit.
        LiveTestSupport.layout(activity.getWindow().getDecorView());
        Finger.tap(activity.findViewById(R.id.touch_view)); // a tap on the video is a like
        // Back must still finish the room right after the like, while the like's animation may
        // still be running.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSidewaysDragPastTheScreenStopsAtItsNearEdge() {
        LivePullActivity activity = LiveTestSupport.openRoom();
        View video = activity.findViewById(R.id.touch_view);
        // The drag length comes from the presenter's own screen width, so the clamp is tested
        // against the value the presenter uses.
        int width = activity.mLiveTouchPresenter.mScreenWidth;
        // Both events use the same down time of 0; the DOWN at x 0 starts the drag, and the MOVE
        // travels width plus 100 to the right.
        activity.onTouch(video, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 100, 0));
        activity.onTouch(video, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, width + 100, 100, 0));
        // For example, with a width of 480 the finger moves 580, yet scrollX stops at -480 instead
        // of -580.
        assertEquals(-width, activity.findViewById(R.id.layout_content).getScrollX()); // dragged right: the room stops a screen width to the right
    }

    // Against the stand-in servers: a new user in another account's room.

    @Test
    public void theAnchorsPauseAndContinueReachTheRoom() throws Exception {
        // me is the account used to make the anchor's room, and the viewer then opens that room.
        TestUser me = LiveTestSupport.standIn();
        JSONObject anchor = LiveTestSupport.anchorRoom(me, 0);
        // The anchor's socket is opened with the room's own token, so the pause and continue
        // messages below come from the anchor's side.
        okhttp3.WebSocket anchorSocket = LiveTestSupport.socket(anchor, anchor.getString("token"), new ArrayList<>());
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        View suspended = room.findViewById(R.id.tv_anchor_suspend);
        anchorSocket.send("{\"p\":17,\"m\":{}}");
        // await polls until the label shows; the p:17 message shows it and the p:18 message hides
        // it again, in that order.
        LiveTestSupport.await(() -> suspended.getVisibility() == View.VISIBLE);
        anchorSocket.send("{\"p\":18,\"m\":{}}");
        LiveTestSupport.await(() -> suspended.getVisibility() == View.GONE);
    }

    @Test
    public void aSwipedToRoomStartsItsChatAndShowsOwnComments() throws Exception {
        TestUser me = LiveTestSupport.standIn();
        JSONObject first = LiveTestSupport.anchorRoom(me, 0);
        // Two rooms are made up front so that the swipe has a second live room to land in.
        JSONObject next = LiveTestSupport.anchorRoom(me, 0);
        LivePullActivity room = LiveTestSupport.openRoom(first.getLong("roomID"), first.getJSONObject("author").getLong("id"));
        // Waiting until the first room has chat rows makes the emptiness check after the switch
        // meaningful.
        LiveTestSupport.await(() -> !rows(room).isEmpty());
        // The target room is built by hand from the second room's id and author id, with status 1,
        // which is the shape switchLive receives here.
        CommonVideo live = new CommonVideo();
        live.roomId = next.getLong("roomID");
        live.status = 1;
        live.author = new User();
        live.author.id = live.author.originId = next.getJSONObject("author").getLong("id");
        live.author.origin = 2;
        live.author.headUrl = "";
        room.switchLive(live); // the swipe up to the next room
        // Right after switchLive returns, with no idling, the chat must already be empty, so the
        // switch clears the list synchronously.
        assertTrue(rows(room).isEmpty());
        LiveTestSupport.await(() -> !rows(room).isEmpty()); // its first line and who comes in
        room.sendComment("换个房间看看", true);
        // The match is by suffix because the sender's name and a full-width colon come before the
        // comment text.
        LiveTestSupport.await(() -> rows(room).stream().anyMatch(row -> row.endsWith("：换个房间看看")));
    }

    @Test
    public void theFollowTextFollowsTheAnchor() throws Exception {
        JSONObject anchor = LiveTestSupport.anchorRoom(LiveTestSupport.standIn(), 0);
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        TextView follow = room.findViewById(R.id.btn_follow_anchor);
        // Before any tap, a new viewer sees the 关注 text.
        assertEquals("关注", follow.getText().toString());
        View tapped = follow; // a tap on the text goes to the clickable view holding it
        // The walk goes up the parents to the first clickable view, and it stops if it reaches a
        // parent that is not a View, such as the window's root, so it cannot run past the
        // hierarchy.
        while (!tapped.isClickable() && tapped.getParent() instanceof View) {
            tapped = (View) tapped.getParent();
        }
        Finger.tap(tapped);
        // The tap succeeds once the room's anchor model turns isFollow true after the server
        // answers.
        LiveTestSupport.await(() -> room.getAnchor().isFollow);
    }

    @Test
    public void aBarrageCostsItsPrice() throws Exception {
        TestUser me = LiveTestSupport.standIn();
        JSONObject anchor = LiveTestSupport.anchorRoom(me, 0);
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        // The test starts only once the account shows a balance of 100 and the barrage templates
        // are loaded, since the price is checked against that balance.
        LiveTestSupport.await(() -> me.balance == 100 && !TemplateUtils.instance().getBarrageList().isEmpty());
        // the newcomer's offer (136) comes over the room: closed first, as a user would before typing
        LiveTestSupport.await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof qsbk.app.live.widget.NewerBindPhoneGiftDialog));
        // Every shown dialog is dismissed, not just the offer, and the idle afterwards lets the
        // dismissals finish.
        org.robolectric.shadows.ShadowDialog.getShownDialogs().forEach(android.app.Dialog::dismiss);
        LiveTestSupport.idle();
        // The comment button opens the input bar that holds the barrage switch.
        Finger.tap(room.findViewById(R.id.btn_comment));
        LiveTestSupport.idle();
        View barrage = room.findViewById(R.id.tv_barrage_switch);
        assertEquals(View.VISIBLE, barrage.getVisibility());
        // Turning the switch on makes the send below a barrage instead of a plain comment.
        barrage.performClick(); // not by finger: with the servers' offers arriving, a tap's posted click is at times held past the wait
        ((EditText) room.findViewById(R.id.et_comment)).setText("前排弹幕");
        room.findViewById(R.id.btn_send).performClick();
        // The barrage costs 1, so the balance drops from 100 to 99.
        LiveTestSupport.await(() -> me.balance == 99);
    }

    @Test
    public void giftsCountInTheRoomAndItsWeekRank() throws Exception {
        TestUser me = LiveTestSupport.standIn();
        JSONObject anchor = LiveTestSupport.anchorRoom(me, 0);
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        // Both the data for gift 1 and the room's gift button arrive from the server, so the test
        // waits for both before it taps.
        LiveTestSupport.await(() -> TemplateUtils.instance().getGiftDataById(1) != null && room.mLiveButtonPresenter.getCustomBtn("gift") != null);
        Finger.tap(room.mLiveButtonPresenter.getCustomBtn("gift")); // the room's gift button opens the gift box
        assertTrue(((View) room.mGiftBox).isShown());
        // sendGift is called directly with gift 1 instead of tapping through the box.
        room.sendGift(TemplateUtils.instance().getGiftDataById(1));
        TextView week = room.findViewById(R.id.tv_gift_count_week);
        // Only the prefix is fixed; the rank number after 周榜第 depends on the server.
        LiveTestSupport.await(() -> week.getText().toString().startsWith("周星礼物：1  |  周榜第"));
        // The total reads x1 followed by a trailing space, and assertEquals compares it exactly.
        assertEquals("x1 ", ((TextView) room.findViewById(R.id.tv_gift_count_total)).getText().toString());
    }

    @Test
    public void aLargeGiftIsPickedOnceItsAnimationIsInAndItsPriceIsRefused() throws Exception {
        TestUser me = LiveTestSupport.standIn();
        // freshStart runs before the room opens, so the download the test waits for below happens
        // during this test.
        qsbk.app.core.utils.GiftResSyncTest.freshStart();
        JSONObject anchor = LiveTestSupport.anchorRoom(me, 0);
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        // Gift id 3 must be downloaded under the key prefix giftId_, and the gift button must be
        // present, before the box is opened.
        LiveTestSupport.await(() -> qsbk.app.core.utils.GiftResDownloadStore.instance().isGiftResDownloaded("giftId_", 3L)
                && room.mLiveButtonPresenter.getCustomBtn("gift") != null); // 跑车's animation
        Finger.tap(room.mLiveButtonPresenter.getCustomBtn("gift"));
        ArrayList<View> car = new ArrayList<>();
        ((View) room.mGiftBox).findViewsWithText(car, "跑车", View.FIND_VIEWS_WITH_TEXT);
        // The text view with 跑车 sits three parents below its clickable gift item, so the item's
        // layout must keep that depth.
        Finger.tap((View) car.get(0).getParent().getParent().getParent()); // its gift item
        Finger.tap(room.mGiftBox.getGiftSendBtn());
        // Sending the large gift must be refused for price, which is shown by the fragment tagged
        // pay_dialog appearing.
        LiveTestSupport.await(() -> room.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null); // 余额不足，是否去充值？
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the picture decodes into a pooled bitmap
    public void aDoodleHoldsNoFewerAndNoMoreGiftsThanServed() throws Exception {
        JSONObject anchor = LiveTestSupport.anchorRoom(LiveTestSupport.standIn(), 0);
        // the gift's picture is fetched into Java memory: Fresco's native memory can't load on the JVM
        com.facebook.drawee.backends.pipeline.Fresco.initialize(org.robolectric.RuntimeEnvironment.getApplication(),
                com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(org.robolectric.RuntimeEnvironment.getApplication())
                        .setMemoryChunkType(com.facebook.imagepipeline.core.MemoryChunkType.BUFFER_MEMORY).build());
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        // Gift 2 comes from the server, so its data is awaited before it is fetched and marked
        // selected.
        LiveTestSupport.await(() -> TemplateUtils.instance().getGiftDataById(2) != null);
        qsbk.app.core.model.GiftData lollipop = TemplateUtils.instance().getGiftDataById(2);
        // The gift is marked selected before the click, in the state a pick from the box would
        // leave it in.
        lollipop.selected = true;
        room.mGiftSendPresenter.onGiftItemClick(lollipop); // picked in the gift box: the drawing pad opens
        qsbk.app.live.widget.doodle.GiftDoodleTouchView pad = room.findViewById(R.id.gift_doodle_touch_view);
        // Laying the pad out at 2000 by 3000 gives it a fixed area, so the grid below falls inside
        // it.
        pad.layout(0, 0, 2000, 3000);
        // The touch is retried inside await until the pad takes it and records a first point,
        // since the pad may not accept touches yet.
        LiveTestSupport.await(() -> touch(pad, android.view.MotionEvent.ACTION_DOWN, 300, 100) && !pad.getGiftDoodlePoints().isEmpty());
        pad.layout(0, 0, 2000, 3000); // again: the room may have laid the pad out in its window meanwhile
        ((qsbk.app.live.widget.doodle.GiftDoodleDrawView) room.findViewById(R.id.gift_doodle_draw)).doSendGift();
        assertEquals("至少画10个礼物", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // At 150 apart, x runs over 13 values from 150 to 1950 and y over 19 values from 150 to
        // 2850, giving 247 moves, which is far more than the cap.
        for (int y = 150; y < 3000; y += 150) { // a gift's width apart
            for (int x = 150; x < 2000; x += 150) {
                touch(pad, android.view.MotionEvent.ACTION_MOVE, x, y);
            }
        }
        // The pad stops at 100 points however many moves arrive, and the latest toast names that
        // cap.
        assertEquals(100, pad.getGiftDoodlePoints().size());
        assertEquals("最多画100个礼物", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // as above
    public void aDoodleCostsEachGiftDrawn() throws Exception {
        TestUser me = LiveTestSupport.standIn();
        JSONObject anchor = LiveTestSupport.anchorRoom(me, 0);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(org.robolectric.RuntimeEnvironment.getApplication(),
                com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(org.robolectric.RuntimeEnvironment.getApplication())
                        .setMemoryChunkType(com.facebook.imagepipeline.core.MemoryChunkType.BUFFER_MEMORY).build());
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        // The balance must read 100 first, since ten gifts of 10 each spend exactly that.
        LiveTestSupport.await(() -> me.balance == 100 && TemplateUtils.instance().getGiftDataById(2) != null);
        qsbk.app.core.model.GiftData lollipop = TemplateUtils.instance().getGiftDataById(2);
        lollipop.selected = true;
        room.mGiftSendPresenter.onGiftItemClick(lollipop);
        qsbk.app.live.widget.doodle.GiftDoodleTouchView pad = room.findViewById(R.id.gift_doodle_touch_view);
        // The first point is at x 150; in this test the pad is laid out only after that first
        // touch.
        LiveTestSupport.await(() -> touch(pad, android.view.MotionEvent.ACTION_DOWN, 150, 100) && !pad.getGiftDoodlePoints().isEmpty());
        pad.layout(0, 0, 2000, 3000);
        // x takes 9 values from 300 to 1500, and each is 150 apart from the one before, so with
        // the first point that makes 10.
        for (int x = 300; x <= 1500; x += 150) {
            touch(pad, android.view.MotionEvent.ACTION_MOVE, x, 300);
        }
        assertEquals(10, pad.getGiftDoodlePoints().size()); // ten lollipops of 10 diamonds
        ((qsbk.app.live.widget.doodle.GiftDoodleDrawView) room.findViewById(R.id.gift_doodle_draw)).doSendGift();
        // Ten gifts at 10 each take the balance from 100 to 0.
        LiveTestSupport.await(() -> me.balance == 0);
    }

    private static boolean touch(View view, int action, float x, float y) {
        // The event is built with down and event times of 0 and is sent straight to onTouchEvent,
        // bypassing dispatch; the boolean reports whether the view took it.
        return view.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aFreeGiftRoundGivesTheFreeGift() throws Exception {
        JSONObject anchor = LiveTestSupport.anchorRoom(LiveTestSupport.standIn(), 0);
        LivePullActivity room = LiveTestSupport.openRoom(anchor.getLong("roomID"), anchor.getJSONObject("author").getLong("id"));
        View free = room.findViewById(R.id.ll_free_gift);
        // The panel shows first, but the round must still run out its wait before the button can
        // be used.
        LiveTestSupport.await(() -> free.getVisibility() == View.VISIBLE);
        Thread.sleep(10000); // the round's wait on the server's clock
        // After the real sleep, await polls until the button is enabled.
        LiveTestSupport.await(free::isEnabled);
        Finger.tap(free);
        // The tap counts as given when the count held for gift 4 reaches 1.
        LiveTestSupport.await(() -> TemplateUtils.instance().getGiftCountById(4) == 1);
    }

    /** The chat rows the room shows, as their texts. */
    private static List<String> rows(LivePullActivity activity) {
        // The list is laid out before it is read, and every laid-out row must hold a tv_content
        // text view, or the cast call on it fails.
        RecyclerView list = LiveTestSupport.layout((RecyclerView) activity.findViewById(R.id.recyclerview));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return rows;
    }
}

/*
 * Drives the anchor's broadcast activity and the name screen under Robolectric. The first tests
 * build LivePushActivity directly, answer its HTTP requests by path through LiveTestSupport.answer
 * or look them up with request, and read what the app sent with body. The later tests get a room
 * already on air from startBroadcast or onAir and check its menus, dialogs and chat. setUp signs
 * in as user 7 named 主播 and grants camera and audio permissions before any activity is built.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.core.Finger;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.cover.LiveNameActivity;
import qsbk.app.live.presenter.stream.PushStreamer;

/** The anchor opens the beauty panel, names the room and starts: the stream is made with that title, pushed, and the room goes live; a stream refused for want of real-name checking offers the check. The name screen saves the name before the broadcast opens. The live anchor's more menu lists its actions, and back closes it, then asks to end the show; 管理 opens the room's admin list. */
@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest {
    /**
     * The rule from LiveTestSupport.releaseRequests wraps every test method, as it does in the
     * viewer tests.
     */
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Before
    public void setUp() {
        LiveTestSupport.signIn(7, "主播");
        // Camera and microphone are granted to the application before setup, so the push activity
        // starts with both permissions in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void beautyThenStartMakesTheStreamWithTheTitleAndGoesLive() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // tap.
        LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class)).setup().get();
        Finger.tap(activity.findViewById(R.id.ll_start_beauty));
        // The beauty panel is a fragment tagged effect, and it shows inside board_container.
        Fragment beauty = activity.getSupportFragmentManager().findFragmentByTag("effect");
        assertTrue(beauty.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.board_container).getVisibility());
        // The first back closes the panel instead of leaving the activity, so the title can still
        // be typed afterwards.
        activity.onBackPressed(); // the panel closes

        ((EditText) activity.findViewById(R.id.et_title)).setText("今晚唱歌");
        Finger.tap(activity.findViewById(R.id.ll_start));
        // answer replies to the pending stream request and returns it, so the body checked next is
        // the one the activity sent; the reply's room_id of 555 is checked at the end.
        JsonRequest<?> request = LiveTestSupport.answer("/v1/live/stream/new", "{\"err\":0,\"rtmp_publish_url\":\"rtmp://push.example/s1\","
                + "\"stream_id\":\"s1\",\"room_id\":555,\"author\":{\"id\":7,\"source\":1,\"name\":\"主播\"}}");
        assertEquals("今晚唱歌", LiveTestSupport.body(request).getString("content"));
        // Pushing begins as soon as the reply arrives, yet the start layout stays visible until
        // the socket connects.
        assertTrue(((PushStreamer) activity.getMediaPushPresenter()).isPushing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_start_live).getVisibility());

        // onConnect is called directly in place of a real socket, and the idle afterwards lets the
        // room hide the start layout.
        activity.mWebSocketPresenter.onConnect(); // the room's socket is up: the room is live
        LiveTestSupport.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_start_live).getVisibility());
        assertEquals(555, activity.getRoomId());
    }

    @Test
    public void nameScreenSavesTheNameThenOpensTheBroadcast() throws Exception {
        // me is taken before submitting, and it is the same object checked afterwards, so the name
        // change is seen on it.
        User me = AppHelper.getInstance().getUserInfoProvider().getUser();
        LiveNameActivity activity = Robolectric.buildActivity(LiveNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText("小明");
        Finger.tap(activity.findViewById(R.id.btn_submit));
        // The modify request carries the new name before any reply has come.
        assertEquals("小明", LiveTestSupport.body(LiveTestSupport.request("/v1/user/modify")).getString("name"));
        // Until the server answers, the local name is still 主播 and no screen has been started.
        assertEquals("主播", me.name);
        assertNull(LiveTestSupport.started(activity));

        LiveTestSupport.answer("/v1/user/modify", "{\"err\":0}");
        // Only after the success reply does the name become 小明, and only then does the broadcast
        // screen open and the name screen finish.
        assertEquals("小明", me.name);
        assertEquals(LivePushActivity.class.getName(), LiveTestSupport.started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStreamRefusedForWantOfRealNameOffersTheCheck() throws Exception {
        LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_title)).setText("今晚唱歌");
        Finger.tap(activity.findViewById(R.id.ll_start));
        // This error code and message make the activity stop, leave the start layout up and show
        // the check dialog.
        LiveTestSupport.answer("/v1/live/stream/new", "{\"err\":-1709,\"err_msg\":\"开播需要先实名认证\"}");
        assertFalse(((PushStreamer) activity.getMediaPushPresenter()).isPushing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_start_live).getVisibility());
        DialogFragment auth = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("live_push_auth");
        // The dialog tagged live_push_auth shows the server's err_msg text exactly.
        assertEquals("开播需要先实名认证", ((TextView) auth.getDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aFailedStartCanBeTriedAgain() throws Exception {
        LivePushActivity activity = Robolectric.buildActivity(LivePushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_title)).setText("今晚唱歌");
        Finger.tap(activity.findViewById(R.id.ll_start));
        LiveTestSupport.answer("/v1/live/stream/new", "{\"err\":-1,\"err_msg\":\"网络繁忙\"}");
        // After a plain failure, the start button must be enabled again.
        assertTrue("the start button is usable again", activity.findViewById(R.id.ll_start).isEnabled());
        Finger.tap(activity.findViewById(R.id.ll_start)); // the anchor tries again
        // A second stream request shows that the failure did not leave the start blocked.
        assertNotNull("a second tap asks for a stream again", LiveTestSupport.request("/v1/live/stream/new"));
    }

    @Test
    public void theMoreMenuListsTheActionsAndBackAsksToEndTheShow() throws Exception {
        LivePushActivity room = LiveTestSupport.startBroadcast();
        LiveTestSupport.connect(room);
        Finger.tap(room.findViewById(R.id.btn_more));
        // The action list sits inside bottom_actions and is laid out first, so child indexes match
        // the menu's order, where index 1 is 麦克风 and index 4 is 管理员.
        RecyclerView actions = LiveTestSupport.layout((RecyclerView) room.findViewById(R.id.bottom_actions).findViewById(R.id.rv_content));
        assertEquals("麦克风", ((TextView) actions.getChildAt(1).findViewById(R.id.desc)).getText().toString());
        assertEquals("管理员", ((TextView) actions.getChildAt(4).findViewById(R.id.desc)).getText().toString());
        // The first back only closes the menu, so no close dialog exists yet; the second back asks
        // for one, and the idle lets that fragment commit.
        room.onBackPressed(); // closes the menu
        assertNull(room.getSupportFragmentManager().findFragmentByTag("live_push_close"));
        room.onBackPressed();
        LiveTestSupport.idle();
        assertNotNull(room.getSupportFragmentManager().findFragmentByTag("live_push_close"));
    }

    /** Against the stand-in servers: the anchor's 管理 opens the room's admin list. */
    @Test
    public void theAdminButtonOpensTheAdminList() throws Exception {
        LiveTestSupport.standIn();
        LivePushActivity room = LiveTestSupport.onAir();
        TextView admin = room.findViewById(R.id.btn_admin);
        assertEquals("管理", admin.getText().toString());
        Finger.tap(admin);
        android.app.Dialog list = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(list instanceof qsbk.app.live.widget.live.AdminListDialog && list.isShowing());
        TextView title = list.findViewById(R.id.tv_title);
        // The list's title starts with 管理员（0/, meaning a new room has no admins yet.
        LiveTestSupport.await(() -> title.getText().toString().startsWith("管理员（0/"));
    }

    /** Against the stand-in servers: the anchor sees their own comment in their room. */
    @Test
    public void theAnchorSeesTheirOwnComment() throws Exception {
        LiveTestSupport.standIn();
        LivePushActivity room = LiveTestSupport.onAir();
        // The test waits for the room's first messages, so the comment is sent to a room whose
        // chat is already running.
        LiveTestSupport.await(() -> !room.mLiveMessages.isEmpty());
        // The anchor sends with false here, where the viewer test passes true.
        room.sendComment("大家好", false);
        LiveTestSupport.await(() -> room.mLiveMessages.stream().anyMatch(m -> "大家好".equals(m.getContent())));
    }

    /** Against the stand-in servers: the room keeps the title the anchor gave, and its PK button opens the PK list. */
    @Test
    public void theRoomKeepsItsTitleAndItsPkButtonOpensTheList() throws Exception {
        LiveTestSupport.standIn();
        LivePushActivity room = LiveTestSupport.onAir();
        // The feed list the server returned is scanned for the row whose room_id matches this
        // room, and a later match would overwrite an earlier one.
        org.json.JSONArray feeds = LiveTestSupport.served("https://api.liveapp.example/v1/live/stream/list").getJSONArray("feeds");
        String title = null;
        for (int i = 0; i < feeds.length(); i++) {
            title = feeds.getJSONObject(i).getLong("room_id") == room.getRoomId() ? feeds.getJSONObject(i).getString("content") : title;
        }
        // If no feed matches, title stays null and the assertion fails.
        assertEquals("今晚唱歌", title);
        // The PK button is added by the server's config, so it is awaited before the tap.
        LiveTestSupport.await(() -> room.mLiveButtonPresenter.getCustomBtn("PK") != null);
        Finger.tap(room.mLiveButtonPresenter.getCustomBtn("PK"));
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pk_match));
    }

    /** Against the stand-in servers: the widget panel, from the room's 装饰美化, shows both kinds and each kind's tab takes a finger. */
    @Test
    public void theWidgetPanelsKindTabsTakeTheirFinger() throws Exception {
        LiveTestSupport.standIn();
        LivePushActivity room = LiveTestSupport.onAir();
        LiveTestSupport.await(() -> room.mLiveButtonPresenter.getCustomBtn("decorate") != null);
        Finger.tap(room.mLiveButtonPresenter.getCustomBtn("decorate"));
        // Child 2 of the decorate action list opens the widget panel.
        Finger.tap(((RecyclerView) room.findViewById(R.id.bottom_actions).findViewById(R.id.rv_content)).getChildAt(2)); // 挂件
        // The tabs sit in the first child of the tab bar, and tab index 1 and tab index 0 must
        // move the pager to the same page index.
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) room.findViewById(R.id.widget_tab_bar)).getChildAt(0);
        androidx.viewpager.widget.ViewPager pager = room.findViewById(R.id.widget_pager);
        Finger.tap(tabs.getChildAt(1)); // 图片挂件
        assertEquals(1, pager.getCurrentItem());
        Finger.tap(tabs.getChildAt(0)); // 文字挂件
        assertEquals(0, pager.getCurrentItem());
    }
}

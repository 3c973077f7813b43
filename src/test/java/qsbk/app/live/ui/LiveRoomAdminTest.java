/*
 * Robolectric tests for a viewing room's order-keeping screens: the admin list dialog, a report on
 * a user, and the actions an inspector picks from a user card. Most tests follow the same steps:
 * act on the room built in setUp, take the captured request with ExtraScreens.sent and check its
 * parameters, feed a JSON reply through ExtraScreens.answer, then check the dialog text or toast.
 * inspectorsMenu is shared by two tests and leaves the inspector's action list open as the latest
 * alert dialog. The last test works against served endpoints, so its replies arrive on their own
 * and it waits for the toast.
 */
package qsbk.app.live.ui;

import qsbk.app.core.Finger;
import qsbk.app.message.IMTestEnv;
import qsbk.app.live.LiveTestSupport;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.JsonRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.model.User;
import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;
import qsbk.app.live.widget.UserCardDialog;

/** Keeping order in a room: the admin list, reports on a user, and the inspector's actions. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomAdminTest {
    /**
     * A fresh room is built for every test; the tests expect its room id to be 123, as the room_id
     * and rid parameters and the 123L card argument show.
     */
    private LivePullActivity mRoom;

    @Before
    public void setUp() {
        ExtraScreens.start();
        mRoom = ExtraScreens.room(null);
    }

    /**
     * The originId 8 here matches the sourceId in the admin list reply, and it is the value the
     * report and mute requests are expected to carry.
     */
    private static User viewer() {
        User user = new User();
        user.origin = 1;
        user.originId = 8;
        user.name = "小红";
        return user;
    }

    @Test
    public void adminListShowsTheRoomsAdminsAndOneIsDismissed() {
        mRoom.showAdminList();
        // showAdminList sends the list request at once, so it can be checked before any reply is
        // given.
        assertEquals("123", ExtraScreens.param(ExtraScreens.sent("https://live.example/user/manager/list"), "room_id"));
        // The reply gives a total t of 3 and one entry in m, so the title reads one of three
        // admins.
        ExtraScreens.answer("https://live.example/user/manager/list", "{\"err\":0,\"t\":3,\"m\":[{\"sourceId\":8,\"source\":1,\"name\":\"小红\",\"userLevel\":5}]}");
        Dialog list = ShadowDialog.getLatestDialog();
        TextView title = list.findViewById(R.id.tv_title);
        assertEquals("管理员（1/3）", title.getText().toString());
        RecyclerView admins = list.findViewById(R.id.recyclerview);
        // Until the main looper idles, the RecyclerView has no laid-out children and getChildAt(0)
        // would return nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out in its window
        assertEquals("小红", ((TextView) admins.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Cancelling goes through a confirmation dialog; only its positive button sends the cancel
        // request.
        Finger.tap(admins.getChildAt(0).findViewById(R.id.tv_cancel_admin));
        Finger.tap(ExtraScreens.actionDialog(mRoom, "DialogFragment").findViewById(qsbk.app.core.R.id.positive));
        JsonRequest<?> cancel = ExtraScreens.sent("https://api.example/user/manager/cancel");
        assertEquals("8", ExtraScreens.param(cancel, "cm_uid"));
        assertEquals("123", ExtraScreens.param(cancel, "rid"));
        // After a successful reply the count in the title drops from 1 to 0, and the total of 3
        // stays.
        ExtraScreens.answer("https://api.example/user/manager/cancel", "{\"err\":0}");
        assertEquals("管理员（0/3）", title.getText().toString());
    }

    @Test
    public void reportCarriesTheReasonAndAnInspectorMutes() {
        UserCardDialog card = new UserCardDialog(mRoom, mRoom.getAnchor(), ExtraScreens.signedIn.me, viewer(), 123L, false);
        // With the room as listener, the card's report and manage buttons reach the room's
        // handlers, which open the reason list and the manage menu.
        card.setOnUserCardBtnClickListener(mRoom);
        card.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Finger.tap(card.findViewById(R.id.tv_report));
        android.widget.ListView reasons = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picking position 1 sends the reason at that place in the list as c_content.
        reasons.performItemClick(null, 1, 1);
        JsonRequest<?> report = ExtraScreens.sent("https://live.host.example/user/report");
        assertEquals("政治敏感", ExtraScreens.param(report, "c_content"));
        assertEquals("8", ExtraScreens.param(report, "s_uid"));
        // The toast repeats the reply's msg field.
        ExtraScreens.answer("https://live.host.example/user/report", "{\"err\":0,\"msg\":\"举报已提交\"}");
        assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());

        inspectorsMenu(viewer(), "小红");
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, actions.getListView().getCount()); // another user's card: ban or mute
        // Item 1 of the two actions is mute; it only sends its request once the confirmation's
        // positive button is clicked.
        shadowOf(actions).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("8", ExtraScreens.param(ExtraScreens.sent("https://api.example/admin/user/mute"), "r_uid"));
    }

    @Test
    public void theInspectorsWarningToTheAnchorIsSubmitted() {
        // The same inspector menu, opened on the anchor's own card instead of another viewer's.
        inspectorsMenu(mRoom.getAnchor(), "主播");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 弹窗警告
        assertEquals("提交", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** An inspector (the signed-in user) opens the card of the given user and picks 管理, then 审核操作. */
    private void inspectorsMenu(User shown, String name) {
        UserCardDialog card = new UserCardDialog(mRoom, mRoom.getAnchor(), ExtraScreens.signedIn.me, shown, 123L, false);
        card.setOnUserCardBtnClickListener(mRoom);
        card.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only after the card is shown and the looper idled is this user-info reply fed in; its
        // is_inspector true is what lets the manage menu offer the inspector entry picked below.
        ExtraScreens.answer("https://api.live.example/user/info", "{\"err\":0,\"name\":\"" + name + "\",\"is_inspector\":true}");
        Finger.tap(card.findViewById(R.id.tv_manage));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 审核操作
    }

    @Test
    public void theServersAnswerAReportWithItsMessage() throws Exception {
        // Here the report goes to served endpoints, so there is no answer() call and the test
        // waits until the server's message shows as a toast.
        LiveTestSupport.signInAtServers("举报人");
        LivePullActivity room = LiveTestSupport.openServedRoom();
        room.doReport(room.getAnchor());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        IMTestEnv.waitFor(() -> "举报成功，我们会尽快核实处理".equals(ShadowToast.getTextOfLatestToast()));
    }
}

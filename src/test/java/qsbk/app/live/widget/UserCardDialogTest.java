/*
 * Builds UserCardDialog instances from three kinds of users made by the user helper, and records
 * each listener call as a string in mCalls. Tests compare which actions reached the room and in
 * what order. Each test shows a card, then taps a button or reads a visibility, and checks whether
 * the card closed, whether a manage entry appears, and what the manage menus contain. setUp
 * initializes settings, AppHelper and Fresco and builds a fresh activity before each test, so
 * every card is shown in that activity.
 */
package qsbk.app.live.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.Finger;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;

/** A user's card hands its actions on to the room (@, report, silence) and offers management only to whom the room allows it. */
@RunWith(RobolectricTestRunner.class)
public class UserCardDialogTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule requests = LiveTestSupport.releaseRequests();

    /**
     * Shared by every card a test shows, so one list assertion covers all taps made so far in that
     * test, in order.
     */
    private final List<String> mCalls = new ArrayList<>();
    private Activity mActivity;

    /**
     * Users differ only by originId, name and admin flag; origin is always 1.
     */
    private static User user(long id, String name, boolean admin) {
        User user = new User();
        user.origin = 1;
        user.originId = id;
        user.name = name;
        user.setAdmin(admin);
        return user;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        AppHelper.init(app, 0, "", "test");
        Fresco.initialize(app);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every card gets the same listener and the same 100L and false arguments, so tests vary only
     * the anchor, viewer and card user.
     */
    private UserCardDialog show(User anchor, User me, User user) {
        UserCardDialog dialog = new UserCardDialog(mActivity, anchor, me, user, 100L, false);
        dialog.setOnUserCardBtnClickListener(new UserCardDialog.UserCardListener() {
            @Override
            public void onAtTa(User u) {
                mCalls.add("at " + u.name);
            }

            @Override
            public void doReport(User u) {
                mCalls.add("report " + u.name);
            }

            @Override
            public void doSilent(User u, int silentLabel) {
                mCalls.add("silent " + u.name + " " + silentLabel);
            }

            @Override
            public void doMicConnect(User u) {
                mCalls.add("mic " + u.name);
            }

            // The two success callbacks stay empty because no test here follows the anchor or
            // changes admins.
            @Override
            public void onFollowAnchorSuccess(User u) {
            }

            @Override
            public void onAddOrCancelAdminSuccess(User u) {
            }
        });
        dialog.show();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out in its window
        return dialog;
    }

    @Test
    public void atAndReportGoToTheRoomAndCloseTheCard() {
        User anchor = user(1, "主播", false);
        User me = user(2, "我", false);
        User other = user(3, "小明", false);

        UserCardDialog card = show(anchor, me, other);
        assertEquals(View.GONE, card.findViewById(R.id.tv_manage).getVisibility());
        Finger.tap(card.findViewById(R.id.btn_at));
        assertFalse(card.isShowing());

        card = show(anchor, me, other);
        Finger.tap(card.findViewById(R.id.tv_report));
        assertFalse(card.isShowing());
        assertEquals(List.of("at 小明", "report 小明"), mCalls);

        // my own card offers neither
        card = show(anchor, me, me);
        // Passing the viewer as the card user hides both the at and report buttons.
        assertEquals(View.GONE, card.findViewById(R.id.btn_at).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.tv_report).getVisibility());
    }

    @Test
    public void anInspectorGetsTheRoomsToolsOnTheAnchorsCardAndTheUsersOnOthers() throws Exception {
        User anchor = user(1, "主播", false);
        // The inspector is signed in through LiveTestSupport rather than built with the user
        // helper like the others.
        User inspector = LiveTestSupport.signIn(2, "巡查");
        for (User user : new User[]{anchor, user(3, "小明", false)}) {
            UserCardDialog card = show(anchor, inspector, user);
            // The user info answer arrives after the card is shown, so the decor view is laid out
            // again before the manage entry is tapped.
            LiveTestSupport.answer("/user/info", "{\"err\":0,\"is_inspector\":true}");
            LiveTestSupport.layout(card.getWindow().getDecorView());
            Finger.tap(card.findViewById(R.id.tv_manage));
            // The first item of the first menu opens a second list; that list's first entry must
            // differ between the anchor's card and another user's.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 审核
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(user == anchor ? "关闭房间" : "禁止用户", menu.getListView().getAdapter().getItem(0));
        }
    }

    @Test
    public void anchorSilencesAViewerButAnAdminCannotManageAnotherAdmin() {
        User anchor = user(1, "主播", false);
        User viewer = user(3, "小明", false);

        UserCardDialog card = show(anchor, anchor, viewer);
        Finger.tap(card.findViewById(R.id.tv_manage));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // For a viewer, the anchor's menu holds three items, and the first one reports silence
        // with label 1.
        assertEquals(3, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(0);
        assertEquals(List.of("silent 小明 1"), mCalls);

        User admin = user(4, "管理员", true);
        // An admin viewing another admin gets no manage entry, while the same admin viewing a
        // plain viewer does.
        card = show(anchor, admin, user(5, "另一位管理员", true));
        assertEquals(View.GONE, card.findViewById(R.id.tv_manage).getVisibility());
        card = show(anchor, admin, viewer);
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_manage).getVisibility());
    }
}

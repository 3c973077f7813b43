/*
 * Tests the saved-accounts screen. Before each test, two accounts are stored on the device and
 * 1001 is signed in; a tap on a row sends the switch request with that account's token. On
 * success, the current user and token move to the other account and its saved token is updated. An
 * expired-session answer removes that saved account, keeps the current user and opens the sign-in
 * dialog screen. Each tap is followed by 300 ms of main-looper time because the switch is
 * scheduled 200 ms after the click.
 */
package qsbk.app.remix.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import qsbk.app.core.model.LoginData;
import qsbk.app.core.TestSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.LoginDataManager;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.ui.DialogToLoginActivity;
import qsbk.app.remix.util.AccountManager;

/** Switching between the accounts saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {
    /**
     * The sent body carries the chosen account's saved token as ntoken.
     */
    private static final String URL = "https://api.live.example/v1/user/alteracc";
    private User other;

    @Before
    public void setUp() {
        StartSetup.holdRequests();
        // Each save signs that account in and stores it with token "token" plus its id; the final
        // signIn leaves 1001 as the current account.
        other = save(2002, "小红");
        save(1001, "小明");
        StartSetup.signIn(1001);
    }

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void tappingASavedAccountSwitchesToIt() throws Exception {
        AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // One row for each saved account.
        assertEquals(2, list.getChildCount());
        assertTrue(StartSetup.find(list, "小明") != null);
        tap(list, "小红");
        // token2002 is the token that save stored for 2002.
        assertEquals("token2002", StartSetup.body(URL).getString("ntoken"));
        StartSetup.answer(URL, "{\"err\":0,\"nrenew_token\":\"renewed\"}");
        assertEquals(2002, AccountManager.getInstance().getUser().originId);
        assertEquals("renewed", AccountManager.getInstance().getToken());
        // The saved entry at index 1 also takes the renewed token.
        assertEquals("renewed", LoginDataManager.getInstance().getLoginDataList().feeds.get(1).token);
    }

    @Test
    public void aTouchTheListTakesOverForAScrollSwitchesNoAccount() {
        AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        View row = StartSetup.row(screen.findViewById(R.id.recyclerview), "小红");
        long now = SystemClock.uptimeMillis();
        // A down followed by a cancel, as when the list takes over the gesture for a scroll, must
        // not count as a click.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 30, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 105, 90, 0)); // the list scrolls
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // past the 200 ms a switch waits
        // Null means no switch request was made, even after the delay had passed.
        assertNull("a switch was asked for", StartSetup.take(URL));
        assertEquals(1001, AccountManager.getInstance().getUser().originId);
    }

    @Test
    public void anAccountWhoseSessionEndedIsDroppedAndSignInIsOffered() throws Exception {
        AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        tap(list, "小红");
        // Error -407 is the ended-session answer.
        StartSetup.answer(URL, "{\"err\":-407,\"err_msg\":\"登录已过期\"}");
        assertEquals(1001, AccountManager.getInstance().getUser().originId);
        // Only one saved account is left once the other has been dropped.
        assertEquals(1, LoginDataManager.getInstance().getLoginDataList().feeds.size());
        assertEquals(DialogToLoginActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
    }

    @Test
    public void accountsSignedInOnTheServersCanBeSwitchedAndOneWhoseSessionEndedIsDropped() throws Exception {
        // ended holds the token of the first server sign-in, which is signed out on the servers
        // further down.
        String ended = StartSetup.signInOnServers();
        String first = AccountManager.getInstance().getUser().name;
        StartSetup.signInOnServers();
        User second = AccountManager.getInstance().getUser();
        StartSetup.signInOnServers();
        StartSetup.callServers("https://api.live.example/v1/user/logout", Map.of("token", ended)); // signed out elsewhere
        AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals(5, list.getChildCount()); // the three with the server's head picture, and the two saved before

        tap(list, second.name);
        TestSetup.waitFor(() -> AccountManager.getInstance().getUserId() == second.originId);
        assertEquals(second.originId, AccountManager.getInstance().getUserId());
        while (StartSetup.nextStarted() != null) ; // screens opened so far
        tap(list, first);
        // Tapping the signed-out account opens the sign-in dialog screen and keeps the second
        // account current, and the saved list shrinks from five entries to four.
        assertEquals(DialogToLoginActivity.class.getName(), StartSetup.nextStarted().getComponent().getClassName());
        assertEquals(second.originId, AccountManager.getInstance().getUserId());
        assertEquals(4, LoginDataManager.getInstance().getLoginDataList().feeds.size());
    }

    private static User save(long id, String name) {
        // The user returned by signIn is renamed, given a picture URL ending in its id, and saved
        // with token "token" plus its id.
        User user = StartSetup.signIn(id);
        user.name = name;
        user.headUrl = "https://img.example/" + id + ".jpg";
        LoginDataManager.getInstance().addNewLoginDataIfNotExists(new LoginData(user, "token" + id, 0));
        return user;
    }

    private static void tap(RecyclerView list, String name) {
        StartSetup.row(list, name).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the switch starts 200 ms later
    }
}

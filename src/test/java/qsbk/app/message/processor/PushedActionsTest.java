/*
 * Feeds server JSON to a signed-in IMTestEnv through IMTestEnv.receive and checks the effect of
 * each push in turn. The steps share one state and must stay in this order. m1 is stored first,
 * the type -8 push then moves that same m1 to STATE_ERROR, and type 1100 starts an activity. Type
 * -5 signs out last, after which the manager has no user and no repository.
 */
package qsbk.app.message.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.message.IMTestEnv;
import qsbk.app.message.chat.ChatDetailActivity;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMChatMessage;

/**
 * Actions the server pushes through chat: a diamond limit marks the refused message failed, a
 * route opens its page, an auth failure signs the chat out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushedActionsTest {

    @After
    public void tearDown() throws InterruptedException {
        // Runs after the test whether it passed or failed.
        IMTestEnv.signOut();
    }

    @Test
    public void diamondLimitRouteAndAuthFailure() throws Exception {
        Application app = IMTestEnv.start(true);
        IMManager manager = IMTestEnv.signIn();
        // a message of mine as the server delivers it back: stored as sent
        IMTestEnv.receive("{\"type\":1,\"client_id\":\"m1\",\"fid\":\"100\",\"tid\":\"200\",\"ts\":1700000000000,"
                + "\"data\":{\"content\":\"在吗\",\"theme\":0}}");
        // The test polls with waitFor rather than reading right after receive, and goes on only
        // once the row exists.
        IMTestEnv.waitFor(() -> manager.getLocalRepo().getMessageSync("m1") != null);
        assertEquals(IMChatMessage.STATE_SENT, manager.getLocalRepo().getMessageSync("m1").getState());

        // Type -8 names m1 by client_id. It has to come after m1 is stored, or there is no row to
        // mark failed.
        IMTestEnv.receive("{\"type\":-8,\"data\":{\"client_id\":\"m1\",\"reason\":\"钻石不足\"}}");
        IMTestEnv.waitFor(() -> manager.getLocalRepo().getMessageSync("m1").getState() == IMChatMessage.STATE_ERROR);

        // Type 1100 carries a route in e. /im/session with sessionId=300 should open
        // ChatDetailActivity with "300" as its sessionId extra.
        IMTestEnv.receive("{\"type\":1100,\"data\":{\"e\":\"/im/session?sessionId=300\",\"t\":0}}");
        Intent[] page = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        IMTestEnv.waitFor(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ChatDetailActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("300", page[0].getStringExtra("sessionId"));

        // Comes last because it signs the chat out; any step after it would find no repository.
        IMTestEnv.receive("{\"type\":-5,\"data\":{\"reason\":\"token invalid\"}}");
        IMTestEnv.waitFor(() -> manager.getImUserId() == null);
        // Sign-out also drops the local repository, so getLocalRepo returns null.
        assertNull(manager.getLocalRepo());
    }
}

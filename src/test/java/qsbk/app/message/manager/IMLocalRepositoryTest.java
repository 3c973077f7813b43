/*
 * Exercises IMLocalRepository for user "1" over an in-memory Room IMDatabase. Messages are stored
 * synchronously through store. The repository's suspend queries and updates are then driven from
 * Java by runBlocking inside await, and results are read back with getMessageSync. setUp installs
 * the message Gson on IMManager first, and the data read back is checked to still be an IMText.
 */
package qsbk.app.message.manager;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.google.gson.GsonBuilder;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qsbk.app.message.model.IMBaseMessage;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMData;
import qsbk.app.message.model.IMText;
import qsbk.app.message.persistence.IMDatabase;
import qsbk.app.message.timer.exclusion.AnnotationExclusion;
import qsbk.app.message.typemap.IMDataClassMapper;
import qsbk.app.message.typemap.IMMessageClassMapper;

/** The user's message database: unread counts, mark read, and messages left sending at start. */
@RunWith(RobolectricTestRunner.class)
public class IMLocalRepositoryTest {

    private IMLocalRepository repo;

    @Before
    public void setUp() {
        IMManager.getInstance().setMessageGson(new GsonBuilder()
                .registerTypeAdapter(IMBaseMessage.class, new IMMessageClassMapper())
                .registerTypeAdapter(IMData.class, new IMDataClassMapper())
                .addSerializationExclusionStrategy(AnnotationExclusion.INSTANCE)
                .create());
        // In-memory, so each test starts with no rows. allowMainThreadQueries lets the synchronous
        // calls run on the test thread, where Room would otherwise refuse them.
        IMDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), IMDatabase.class)
                .allowMainThreadQueries()
                .build();
        repo = new IMLocalRepository("1", db);
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, releasing the repository built in setUp.
        repo.close();
    }

    /**
     * Stores one type-1 chat message with the given id, sender and state. Its timestamp is 1000
     * plus id.hashCode(), so it depends only on the id.
     */
    private void store(String id, String from, int state) {
        IMChatMessage message = new IMChatMessage(1, "1", id, from, "1", "single", 1000L + id.hashCode());
        message.setData(new IMText("hi " + id, 0));
        message.setState(state);
        repo.insertMessageSync(message);
    }

    /**
     * Bridges a Kotlin suspend function. The lambda gets the scope s and continuation c and passes
     * c to the repository call, and runBlocking waits on the current thread for the result.
     */
    private static <T> T await(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
        } catch (InterruptedException e) {
            // runBlocking declares InterruptedException; it is rethrown unchecked so the test
            // methods need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void unreadCountsAndMarkRead() {
        // Three unread (a1 and a2 from "2", b1 from "3") and one read (a3 from "2"). So the count
        // for session "2" is 2 and the total is 3.
        store("a1", "2", IMChatMessage.STATE_UNREAD);
        store("a2", "2", IMChatMessage.STATE_UNREAD);
        store("a3", "2", IMChatMessage.STATE_READ);
        store("b1", "3", IMChatMessage.STATE_UNREAD);

        assertEquals(2, (int) await((s, c) -> repo.getSessionUnReadNum("2", c)));
        assertEquals(3, (int) await((s, c) -> repo.getAllUnreadNum(c)));

        // Marks only session "2": its count drops to 0 while "3" keeps 1.
        await((s, c) -> repo.markSessionRead("2", c));
        assertEquals(0, (int) await((s, c) -> repo.getSessionUnReadNum("2", c)));
        assertEquals(1, (int) await((s, c) -> repo.getSessionUnReadNum("3", c)));
        // Reading the row back shows the state change reached the stored message and left its data
        // as it was.
        assertEquals(IMChatMessage.STATE_READ, repo.getMessageSync("a1").getState());
        assertEquals(new IMText("hi a1", 0), repo.getMessageSync("a1").getData());

        // After markAllRead the last unread message, b1, is cleared too, so the total is 0.
        await((s, c) -> repo.markAllRead(c));
        assertEquals(0, (int) await((s, c) -> repo.getAllUnreadNum(c)));
    }

    @Test
    public void messagesLeftSendingBecomeFailed() {
        // One message still sending and one already sent, both from "1".
        store("s1", "1", IMChatMessage.STATE_SENDING);
        store("s2", "1", IMChatMessage.STATE_SENT);

        // Only the message in STATE_SENDING becomes STATE_ERROR; the one in STATE_SENT keeps its
        // state.
        await((s, c) -> repo.markSendingMsgFail(c));
        assertEquals(IMChatMessage.STATE_ERROR, repo.getMessageSync("s1").getState());
        assertEquals(IMChatMessage.STATE_SENT, repo.getMessageSync("s2").getState());
    }
}

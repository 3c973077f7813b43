package qsbk.app.message.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.message.exception.IMSyncException;
import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMBaseMessage;
import qsbk.app.message.model.IMChatMessage;

/** The seq-id rules of synced messages: in order they pass, a gap is dropped, a second gap throws. */
@RunWith(RobolectricTestRunner.class)
public class SyncInterceptorTest {

    private final SyncInterceptor sync = new SyncInterceptor(IMManager.getInstance());
    private final List<IMBaseMessage> delivered = new ArrayList<>();
    private final MessageInterceptor recorder = new MessageInterceptor() {
        @Override
        public IMBaseMessage intercept(Chain chain) {
            delivered.add(chain.pre());
            return chain.pre();
        }

        @Override
        public boolean interest(IMBaseMessage message) {
            return true;
        }

        @Override
        public void close() {
        }
    };

    @After
    public void tearDown() {
        sync.close();
    }

    private static IMChatMessage synced(long pre, long seq) {
        IMChatMessage message = new IMChatMessage();
        message.setLocalId("m" + seq);
        message.setNeedSync(true);
        message.setSyncType("s");
        message.setPreSeq(pre);
        message.setThisSeq(seq);
        return message;
    }

    private IMBaseMessage receive(IMBaseMessage message) throws IMSyncException {
        return new InterceptorChain(message, Arrays.asList(sync, recorder), 0).proceed(message);
    }

    @Test
    public void seqIdsInOrderGapAndSecondGap() throws IMSyncException {
        IMChatMessage first = synced(0, 1);
        assertSame(first, receive(first));
        assertNotNull(receive(synced(1, 2)));

        // a gap: dropped, the chain after the check never sees it
        assertNull(receive(synced(5, 6)));
        assertEquals(2, delivered.size());

        // a second gap before anything is delivered again
        try {
            receive(synced(7, 8));
            fail("a second gap must throw");
        } catch (IMSyncException expected) {
        }

        // the missing message arrives: accepted, and the cursor moves on
        assertNotNull(receive(synced(2, 3)));
        assertNotNull(receive(synced(3, 4)));
        assertEquals(Arrays.asList("m1", "m2", "m3", "m4"), ids());

        // a message that is not synced passes whatever its seq ids
        IMChatMessage plain = synced(40, 41);
        plain.setNeedSync(false);
        assertSame(plain, receive(plain));
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (IMBaseMessage m : delivered) {
            ids.add(((IMChatMessage) m).getLocalId());
        }
        return ids;
    }
}

/*
 * Checks how LiveMessage.parse turns the live socket's JSON into message subclasses chosen by the
 * "p" type code. One test feeds one sample per type and reads its fields back. The other feeds
 * malformed input and expects null.
 */
package qsbk.app.live.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The live socket's JSON turned into message classes by type. */
@RunWith(RobolectricTestRunner.class)
public class LiveMessageTest {

    @Test
    public void parsesEachTypeIntoItsClass() {
        LiveMessage comment = LiveMessage.parse("{\"p\":1,\"i\":7,\"d\":-1,\"o\":2,\"t\":5,"
                + "\"m\":{\"c\":\"hello\",\"e\":3,\"u\":{\"i\":7,\"n\":\"Tom\",\"l\":12,\"a\":\"x.png\",\"t\":\"av\"}}}",
                Collections.singletonMap("av", "https://img.example/$"));
        assertTrue(comment instanceof LiveCommentMessage);
        assertEquals("hello", comment.getContent());
        assertEquals(3, comment.getChatEffectId());
        assertEquals(12, comment.getUserLevel());
        assertEquals("https://img.example/x.png", comment.getUserAvatar());
        // This sample carries a "d" of -1, and the test expects such a comment to count as
        // history.
        assertTrue(comment.isHistoryCommentMessage());

        LiveMessage gift = LiveMessage.parse("{\"p\":6,\"i\":8,\"m\":{\"g\":{\"i\":300,\"g\":1},\"c\":99,\"t\":42,\"a\":1}}");
        assertTrue(gift instanceof LiveGiftMessage);
        LiveGiftMessage giftMessage = (LiveGiftMessage) gift;
        assertEquals(300, giftMessage.getGiftId());
        assertEquals(99, giftMessage.getGiftCount());
        assertEquals(42, giftMessage.getToId());
        // All three flags are asserted together, so if any one is false the check fails without
        // saying which.
        assertTrue(giftMessage.isGroupSend() && giftMessage.isPkMagicGift() && gift.isGiftMessage());

        // Here "c" gives the balance (1000) and "n" the free gift count (3); the "p" and "g"
        // inside "m" go unchecked.
        LiveMessage balance = LiveMessage.parse("{\"p\":202,\"m\":{\"c\":1000,\"p\":20,\"n\":3,\"g\":5}}");
        assertEquals(1000, ((LiveBalanceMessage) balance).getBalance());
        assertEquals(3, ((LiveBalanceMessage) balance).getFreeGiftCount());

        LiveMessage error = LiveMessage.parse("{\"p\":9,\"d\":55,\"m\":{\"m\":\"余额不足\"}}");
        assertTrue(error instanceof LiveSendErrorMessage);
        // The top-level "d" (55) is read back as the client message id.
        assertEquals(55, error.getClientMessageId());

        // a type no handler knows is read as a plain message with its text
        LiveMessage closed = LiveMessage.parse("{\"p\":12,\"m\":{\"m\":\"直播已结束\"}}");
        assertEquals(LiveCommonMessage.class, closed.getClass());
        assertEquals("直播已结束", closed.getContent());
    }

    @Test
    public void wrongInputGivesNull() {
        // Not JSON, no "p", an array, and a gift whose "g" is a string must each give null rather
        // than throw.
        assertNull(LiveMessage.parse("not json"));
        assertNull(LiveMessage.parse("{\"m\":{\"m\":\"no type\"}}"));
        assertNull(LiveMessage.parse("[1,2]"));
        // content of the wrong shape for its type
        assertNull(LiveMessage.parse("{\"p\":6,\"m\":{\"g\":\"not a gift\"}}"));
    }
}

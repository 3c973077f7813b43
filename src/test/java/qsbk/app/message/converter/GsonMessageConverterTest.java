/*
 * Checks that GsonMessageConverter maps chat JSON bytes to the message class chosen by the type
 * field, and back again. setUp installs a Gson on the IMManager singleton with the message and
 * data class mappers and the annotation exclusion, before any parse runs. The single test then
 * parses a text, gift, send-fail, time and offline-list message. It also parses an unknown type
 * and a data body of the wrong shape.
 */
package qsbk.app.message.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.message.manager.IMManager;
import qsbk.app.message.model.IMBaseMessage;
import qsbk.app.message.model.IMChatMessage;
import qsbk.app.message.model.IMData;
import qsbk.app.message.model.IMGiftDetail;
import qsbk.app.message.model.IMGiftMessage;
import qsbk.app.message.model.IMInvalidMessage;
import qsbk.app.message.model.IMOfflineListMessage;
import qsbk.app.message.model.IMSendFailMessage;
import qsbk.app.message.model.IMText;
import qsbk.app.message.model.IMTimeMessage;
import qsbk.app.message.timer.exclusion.AnnotationExclusion;
import qsbk.app.message.typemap.IMDataClassMapper;
import qsbk.app.message.typemap.IMMessageClassMapper;

/** Chat message JSON through the converter to its class and back, as the MQTT connection does. */
@RunWith(RobolectricTestRunner.class)
public class GsonMessageConverterTest {

    private final GsonMessageConverter converter = new GsonMessageConverter();

    /**
     * Runs before each test so the singleton's Gson is in place before any parse.
     * IMMessageClassMapper on IMBaseMessage and IMDataClassMapper on IMData let each polymorphic
     * field pick its concrete class.
     */
    @Before
    public void setUp() {
        // the Gson that IMLoginHelper gives the manager
        IMManager.getInstance().setMessageGson(new GsonBuilder()
                .registerTypeAdapter(IMBaseMessage.class, new IMMessageClassMapper())
                .registerTypeAdapter(IMData.class, new IMDataClassMapper())
                .addSerializationExclusionStrategy(AnnotationExclusion.INSTANCE)
                .create());
    }

    /**
     * Encodes the literal as UTF-8 bytes, the form the converter takes, so the Chinese text keeps
     * its characters.
     */
    private IMBaseMessage parse(String json) {
        return converter.convertToMessage(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void messagesOfSeveralTypesRoundTrip() {
        // Type 1 with content and theme should give an IMChatMessage. In it, client_id becomes the
        // local id and this_seqid the sync seq.
        IMBaseMessage text = parse("{\"type\":1,\"client_id\":\"c1\",\"fid\":\"7\",\"tid\":\"8\","
                + "\"session_type\":\"single\",\"ts\":1700000000000,\"data\":{\"content\":\"你好\",\"theme\":0},"
                + "\"need_sync\":true,\"sync_type\":\"s\",\"pre_seqid\":4,\"this_seqid\":5}");
        assertEquals(IMChatMessage.class, text.getClass());
        IMChatMessage chat = (IMChatMessage) text;
        assertEquals("c1", chat.getLocalId());
        // A fresh IMText with the same content and theme must equal the parsed data, so the
        // comparison is by value.
        assertEquals(new IMText("你好", 0), chat.getData());
        assertTrue(chat.getNeedSync());
        assertEquals(5, chat.getThisSeq());

        // back to bytes and in again: the same message
        IMChatMessage again = (IMChatMessage) converter.convertToMessage(converter.convertToByteArray(chat));
        // Type, sender and timestamp are checked after a second pass, so each must survive
        // convertToByteArray as well as parsing.
        assertEquals("c1", again.getLocalId());
        assertEquals(1, again.getType());
        assertEquals("7", again.getFromId());
        assertEquals(1700000000000L, again.getTimeMs());
        assertEquals(chat.getData(), again.getData());

        // Type 6 selects IMGiftMessage. Its data parses as IMGiftDetail, with send_info read as a
        // nested object.
        IMBaseMessage gift = parse("{\"type\":6,\"client_id\":\"c2\",\"fid\":\"7\",\"tid\":\"8\","
                + "\"data\":{\"gift_id\":12,\"send_info\":{\"gift_count\":3}}}");
        assertEquals(IMGiftMessage.class, gift.getClass());
        IMGiftDetail detail = (IMGiftDetail) ((IMChatMessage) gift).getData();
        assertEquals(12, detail.getGiftId());
        assertEquals(3, detail.getSendInfo().getGiftCount());

        // Type -6 is a send failure. Its data carries the client_id of the refused message and a
        // reason text.
        IMBaseMessage fail = parse("{\"type\":-6,\"data\":{\"client_id\":\"c1\",\"reason\":\"余额不足\"}}");
        assertEquals(IMSendFailMessage.class, fail.getClass());
        assertEquals("余额不足", ((IMSendFailMessage) fail).getClientIdContainer().getReason());

        // now is 1700000000, in seconds unlike the millisecond ts above, and is read back as a
        // long.
        IMTimeMessage time = (IMTimeMessage) parse("{\"type\":-4,\"data\":{\"now\":1700000000,\"sync_interval\":20}}");
        assertEquals(1700000000L, time.getTimeInfo().getNow());
        assertEquals(20, time.getTimeInfo().getSyncInterval());

        // The list embeds whole messages, and each element goes through the same type mapping. So
        // item 0 (type 1) and item 1 (type 6) get different classes.
        IMOfflineListMessage offline = (IMOfflineListMessage) parse("{\"type\":-1,\"data\":{\"is_last_offline\":true,"
                + "\"messages\":[{\"type\":1,\"client_id\":\"c3\",\"data\":{\"content\":\"离线\",\"theme\":0}},"
                + "{\"type\":6,\"client_id\":\"c4\",\"data\":{\"gift_id\":1}}]}}");
        assertEquals(IMChatMessage.class, offline.getMessagesData().getMessageList().get(0).getClass());
        assertEquals(IMGiftMessage.class, offline.getMessagesData().getMessageList().get(1).getClass());

        // A type with no mapping, here 5000, yields an IMInvalidMessage rather than null or an
        // exception.
        assertEquals(IMInvalidMessage.class, parse("{\"type\":5000}").getClass());
        // a known data type that does not parse leaves the message without data
        IMChatMessage broken = (IMChatMessage) parse("{\"type\":1,\"client_id\":\"c5\",\"data\":{\"content\":{\"x\":1}}}");
        // content given as an object cannot fill IMText. The message still parses, and getData
        // returns null.
        assertNull(broken.getData());
    }
}

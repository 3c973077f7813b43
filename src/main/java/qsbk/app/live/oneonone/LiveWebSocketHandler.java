package qsbk.app.live.oneonone;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Map;

import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.model.LiveMessage;

/**
 * The live room's message socket (rooms at {@code /access}, one-on-one calls at
 * {@code /access1v1}): text JSON both ways over {@link WebSocketClient}. Each frame in is one
 * message parsed by {@link LiveMessage#parse(String, Map)} with the room's image templates (a frame
 * that is no message is dropped); each message out is written with its wire keys (the annotated
 * fields). Reconnecting is the presenter's business.
 */
public class LiveWebSocketHandler extends WebSocketClient {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    private Map<String, String> mImageTemplateMap;

    protected LiveWebSocketHandler() {
    }

    public static LiveWebSocketHandler create() {
        return new LiveWebSocketHandler();
    }

    /**
     * @param imageTemplateMap the room's image templates, completing the avatars of messages in
     */
    public void attach(Map<String, String> imageTemplateMap) {
        mImageTemplateMap = imageTemplateMap;
    }

    /**
     * Stops telling the listener; the connection stays as it is.
     */
    public void detach() {
        setOnMessageListener(null);
    }

    @Override
    protected String encodeMessage(Object message) throws Exception {
        return MAPPER.writeValueAsString(message);
    }

    @Override
    protected Object decodeMessage(String text) {
        return LiveMessage.parse(text, mImageTemplateMap);
    }
}

/*
 * Carries a list of online users inside its "m" payload.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveOnlineUserMessage extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveOnlineUserMessageContent content;

    /**
     * Returns null, not an empty list, when the payload is missing, so callers must check; ignored
     * by Jackson so the list is not written a second time.
     */
    @JsonIgnore
    public List<LiveOnlineUser> getOnlineUsers() {
        return content != null ? content.onlineUsers : null;
    }

    @Override
    public LiveOnlineUserMessageContent getLiveMessageContent() {
        return content;
    }
}

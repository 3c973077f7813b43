/*
 * Incoming silence message whose payload is filled only by deserialization.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public class LiveSilentMessage extends LiveMessage {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveSilentMessageContent content;

    /**
     * Returns null when the payload was absent from the input.
     */
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}

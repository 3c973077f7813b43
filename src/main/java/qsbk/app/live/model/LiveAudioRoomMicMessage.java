/*
 * Incoming mic-request message. getLiveMessageContent returns its "m" payload typed as the common
 * content base, so callers must cast to reach the mic fields.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAudioRoomMicMessage extends LiveMessage implements Serializable {

    @JsonProperty(value = "m")
    @SerializedName("m")
    public LiveAudioRoomMicMessageContent content;
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }
}

/*
 * Incoming mic-queue message. getLiveMessageContent returns its "m" payload typed as the common
 * content base, so callers must cast to reach the mic list.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAudioRoomMicQueueMessage extends LiveMessage implements Serializable{

    @JsonProperty(value = "m")
    @SerializedName("m")
    public LiveAudioRoomMicQueueMessageContent content;
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return content;
    }

}

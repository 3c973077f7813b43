/*
 * Queue payload that holds the list of LiveAudioRoomMic seats under "ms" for both Jackson and
 * Gson; each seat itself is read by Jackson only.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveAudioRoomMicQueueMessageContent extends LiveCommonMessageContent implements Serializable {
    @JsonProperty("ms")
    @SerializedName("ms")
    public List<LiveAudioRoomMic> mics;

}

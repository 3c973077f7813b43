/*
 * Incoming invite-to-mic message that exposes its payload under "m". Unlike its siblings, it does
 * not override getLiveMessageContent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveAudioRoomInviteMicMessage extends LiveMessage implements Serializable {
    @JsonProperty(value = "m")
    @SerializedName("m")
    public LiveAudioRoomInviteMicMessageContent content;
}

/*
 * Builds the outgoing type-208 express message for one mic position. The no-argument constructor
 * leaves content null for deserializers.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.core.user.UserInfoHelper;

public class LiveAudioRoomMicExpressMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveAudioRoomMicExpressMsgContent content;

    public LiveAudioRoomMicExpressMsg (){}

    public LiveAudioRoomMicExpressMsg(long position) {
        // Passes the current user's id and the fixed type 208; only the position is set in the
        // payload.
        super(UserInfoHelper.getUserId(), 208);
        content = new LiveAudioRoomMicExpressMsgContent();
        content.position = position;
    }

}

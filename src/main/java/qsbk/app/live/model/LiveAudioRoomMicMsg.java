/*
 * Builds outgoing mic-control messages whose type the caller chooses. The payload holds a position
 * and an optional target user.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import app.core.user.UserInfoHelper;

public class LiveAudioRoomMicMsg extends LiveMessageBase {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveAudioRoomMicMsgContent content;

    public LiveAudioRoomMicMsg (){}

    public LiveAudioRoomMicMsg(int type, int position) {
        // Targets no user by passing 0 for both the user id and the source.
        this(type, position, 0, 0);
    }

    public LiveAudioRoomMicMsg(int type, int position, long userId, long userSource) {
        // Passes the current user's id with the caller's type; the int position widens into the
        // long field.
        super(UserInfoHelper.getUserId(), type);
        content = new LiveAudioRoomMicMsgContent();
        content.position = position;
        content.userId = userId;
        content.userSource = userSource;
    }


}

/*
 * Builds the outgoing type-212 message that invites a user to the mic or withdraws the invite. The
 * no-argument constructor leaves content null for deserializers.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.core.user.UserInfoHelper;

public class LiveAudioRoomInviteMicMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveAudioRoomInviteMicMsgContent content;

    public LiveAudioRoomInviteMicMsg(){}

    public LiveAudioRoomInviteMicMsg(long userId, long userSource, int invite) {
        // Passes the current user's id and the fixed type 212 to the base; the invite int is
        // copied unchanged, with no check that it is 0 or 1.
        super(UserInfoHelper.getUserId(), 212);
        content = new LiveAudioRoomInviteMicMsgContent();
        content.invite = invite;
        content.userId = userId;
        content.userSource = userSource;
    }

}

/*
 * Builds the outgoing type-206 message that mutes or unmutes one mic position. The no-argument
 * constructor leaves content null for deserializers.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.core.user.UserInfoHelper;

public class LiveAudioRoomMicMuteMsg extends LiveMessageBase implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveAudioRoomMicMuteMsgContent content;

    public LiveAudioRoomMicMuteMsg(){}

    /**
     * @param position
     * @param mute true -- 麦序静音
     *             false -- 麦序取消静音
     */
    public LiveAudioRoomMicMuteMsg(int position, boolean mute) {
        // Passes the current user's id and the fixed type 206 to the base.
        super(UserInfoHelper.getUserId(), 206);
        content = new LiveAudioRoomMicMuteMsgContent();
        content.position = position;
        // The boolean goes out as a number, so mute=true sends 1 and false sends 0.
        content.mute = mute ? 1 : 0;
    }

}

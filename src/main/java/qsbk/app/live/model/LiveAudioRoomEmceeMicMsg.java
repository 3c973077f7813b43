/*
 * Builds the type-205 emcee message, which puts a user on the mic or takes them off. It is stamped
 * with the current user's id from UserInfoHelper.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.core.user.UserInfoHelper;

public class LiveAudioRoomEmceeMicMsg extends LiveMessage implements Serializable {
    @JsonProperty("m")
    @SerializedName("m")
    public LiveAudioRoomEmceeMicMsgContent content;

    public LiveAudioRoomEmceeMicMsg(){}

    /**
     * @param set true上，false下
     * @param userId
     * @param userSource
     */
    public LiveAudioRoomEmceeMicMsg(boolean set, long userId, long userSource) {
        // Passes the current user's id and the fixed type 205 to LiveMessage; callers cannot
        // choose either one.
        super(UserInfoHelper.getUserId(), 205);
        content = new LiveAudioRoomEmceeMicMsgContent();
        // The boolean goes out as an int, so set=true sends 1 and false sends 0.
        content.set = set ? 1 : 0;
        content.userId = userId;
        content.userSource = userSource;
    }

}

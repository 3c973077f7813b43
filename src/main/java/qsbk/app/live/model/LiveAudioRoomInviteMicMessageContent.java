/*
 * Jackson-only invite payload with the invite flag under "ivt" and the invited user's id and
 * source under "u" and "s".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LiveAudioRoomInviteMicMessageContent extends LiveMessageContent implements Serializable {

    /**
     * 1 -- 邀请
     * 0 -- 取消邀请
     */
    @JsonProperty("ivt")
    public int invite;

    @JsonProperty("u")
    public long userId;
    @JsonProperty("s")
    public long userSource;

}

/*
 * Type-212 payload that uses the same keys as the incoming invite content: "ivt" for the flag, and
 * "u" and "s" for the user.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 消息类型: 212
 */
public class LiveAudioRoomInviteMicMsgContent extends LiveMessageContent implements Serializable {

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
